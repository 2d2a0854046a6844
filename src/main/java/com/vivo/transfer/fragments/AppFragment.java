/*
 * Lists the non-system and updated system apps in a grid, and keeps each app's selection in the
 * operation table that FileFragment fills. onCreateView sets up the context, package manager, a
 * load task and the grid. An observer on the operation Uri is registered in initView and removed
 * in onDestroyView. updateApp writes a row's type (2 selected, 0 not) with a fresh date.
 * sendSelectedPaths reads the selected app rows (filetype 1, type 2), newest first, and broadcasts
 * their paths. getInstalledApps builds AppInfo entries straight from PackageManager and uses no
 * fragment state, so FileFragment calls it on an instance that never gets a view.
 */
package com.vivo.transfer.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.app.AppInfo;
import com.vivo.transfer.dao.OperationContenProvider;
import com.vivo.transfer.adapter.FragmentSwitchListener;
import com.vivo.transfer.adapter.MyFragmentPagerAdapter;
import com.vivo.transfer.util.CursorUtil;
import com.vivo.PCTools.util.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 应用列表
 */
public class AppFragment extends Fragment {
    /**
     * 已安装应用列表
     */
    ArrayList appInfos = new ArrayList();
    /**
     * 应用列表适配器
     */
    AppGridAdapter appAdapter;
    /**
     * 布局Inflater
     */
    LayoutInflater layoutInflater;
    /**
     * Set to the host activity in onCreateView; the provider, resources and content resolver are
     * all reached through it, so those methods only work after that call.
     */
    Context context;
    /**
     * Static, so one reference is shared by every instance; each onCreateView overwrites it with
     * the current activity's manager.
     */
    static PackageManager mPackageManager;
    ProgressDialog progressDialog;
    private View rootView;
    private GridView appGrid;
    /**
     * 切换监听器
     */
    private FragmentSwitchListener switchListener;
    /**
     * 文件夹标题
     */
    private TextView firstTitleView;
    private OperationContenProvider operationProvider;
    /**
     * Rows here are matched by name in updateApp and by filetype and type in sendSelectedPaths.
     */
    private Uri operationUri = Uri
            .parse("content://com.vivo.transfer.operation/operation");
    private List pendingItems = new ArrayList();
    /**
     * Rebuilt on every sendSelectedPaths call; holds the path strings of the selected app rows.
     */
    private List selectedPaths;
    /**
     * Column order matters: sendSelectedPaths reads index 3, which is "path".
     */
    private String[] projection = {"_id", "name", "size", "path", "date",
            "type", "filetype", "progress"};
    /**
     * Created in startLoadingApps and cancelled in onDetach.
     */
    private AppLoadTask loadAppTask;
    /**
     * Registered in initView, then unregistered and cleared in onDestroyView, so each created view
     * has its own observer.
     */
    private AppObserver appObserver;

    /**
     * Leaves switchListener null. The system rebuilds the page through it: onCreateView then takes
     * the pager's listener.
     */
    public AppFragment() {
    }

    /**
     * Keeps the listener that backPressed asks for page 0.
     */
    public AppFragment(FragmentSwitchListener switchFragmentListener) {
        switchListener = switchFragmentListener;
    }

    /**
     * context comes first because the provider, the package manager and the progress dialog are
     * all built from it. A fragment rebuilt by the system has no listener, so it takes the one
     * MyFragmentPagerAdapter ties to container. The load task is started before initView builds
     * the grid and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        if (switchListener == null) {
            switchListener = MyFragmentPagerAdapter.listenerOf(container);
        }
        operationProvider = new OperationContenProvider(context);
        rootView = inflater.inflate(R.layout.app_fragment_layout, container,
                false);
        mPackageManager = context.getPackageManager();
        initProgressDialog();
        startLoadingApps();// start thread to get apps
        initView();
        return rootView;
    }

    /**
     * Does nothing when no listener was found; otherwise asks for page 0.
     */
    public void backPressed() {
        if (switchListener != null) {
            switchListener.onSwitchToNextFragment(0);
        }
    }

    /**
     * 加载安装的应用
     */
    private void startLoadingApps() {
        // A new task on each call, since an AsyncTask can run only once.
        loadAppTask = new AppLoadTask(this);
        loadAppTask.execute();
    }

    private void initView() {
        appGrid = (GridView) rootView.findViewById(R.id.gv_app);
        // tv_first shows the file title and is made clickable below through
        // FirstTitleClickListener; tv_second shows the application title.
        firstTitleView = (TextView) rootView.findViewById(R.id.tv_first);
        firstTitleView.setText(R.string.title_file);
        ((TextView) rootView.findViewById(R.id.tv_second))
                .setText(R.string.title_application);
        appAdapter = new AppGridAdapter(this);
        appGrid.setAdapter(appAdapter);
        appGrid.setOnItemClickListener(new AppItemClickListener(this));
        firstTitleView.setOnClickListener(new FirstTitleClickListener(this));
        appObserver = new AppObserver(this);
        // notifyForDescendants is true, so changes to any Uri under the operation path also reach
        // appObserver.
        context.getContentResolver().registerContentObserver(operationUri,
                true, appObserver);

    }

    /**
     * 初始化应用获取进度条
     */
    private void initProgressDialog() {
        // Configured here but not shown; setCancelable(true) lets the back key dismiss it once
        // shown.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getResources().getString(
                R.string.app_getting));
        progressDialog.setIcon(android.R.drawable.btn_star);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
    }

    /**
     * 发送选中的列表
     */
    final void sendSelectedPaths() {
        // Selects app rows (filetype 1, as FileFragment.saveAppsToDb writes them) whose type is 2,
        // the value updateApp writes for a selected app.
        String[] whereValues = new String[]{"1",
                "2"};
        Cursor selectCursor = operationProvider.query(operationUri, projection,
                " filetype=? AND type =?", whereValues, "date DESC");
        selectedPaths = new ArrayList();
        // Column 3 of the projection is "path"; rows arrive newest date first, and the list keeps
        // that order.
        while (selectCursor.moveToNext()) {
            String path = selectCursor.getString(3);
            selectedPaths.add(path);
        }
        if (selectedPaths != null) {
            // The broadcast goes out even with no selected app, carrying an empty "sendData" list.
            Intent chostserviceintent = new Intent("COM.VIVO.TREANSFER.SEND");
            chostserviceintent.putStringArrayListExtra("sendData",
                    (ArrayList) selectedPaths);
            context.sendBroadcast(chostserviceintent);
        }
        // Closed only after every path has been copied out of it.
        CursorUtil.closeCursor(selectCursor);
    }

    /**
     * 更新数据库的操作类型状态
     *
     * @param app 应用实体
     */
    public void updateApp(AppInfo app) {
        // "HH" is the 24-hour clock, e.g. 13:05 is written as 13:05.
        // sendSelectedPaths sorts rows by this string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date());
        ContentValues values = new ContentValues();
        values.put("date", date);
        // Selected apps get type 2, which sendSelectedPaths looks for; deselected ones return to
        // 0. Example: selecting A at 10:00 and B at 10:05 makes sendSelectedPaths list B's path
        // before A's.
        if (app.isSelect == true) {
            values.put("type", 2);
        } else {
            values.put("type", 0);
        }
        // Every row whose name equals app.appName is updated, whatever its filetype.
        operationProvider.updateData(context, operationUri, values, "name=?",
                new String[]{app.appName});

    }

    @Override
    public void onDestroyView() {
        // Removed here and set to null, so a later onDestroyView does not unregister the same
        // observer again.
        if (appObserver != null) {
            context.getContentResolver().unregisterContentObserver(appObserver);
            appObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // cancel(true) may interrupt the loading thread; the next onCreateView makes a new task.
        loadAppTask.cancel(true);
        super.onDetach();
    }

    /**
     * 获取已安装应用列表
     */
    public ArrayList getInstalledApps(PackageManager packageManager) {
        ArrayList apps = new ArrayList();
        // GET_UNINSTALLED_PACKAGES also returns apps uninstalled with their data kept.
        List packages = packageManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // A null list from the package manager gives a null result rather than an empty list.
        if (packages == null) {
            return null;
        } else {
            List mPackages = new ArrayList();
            Iterator it = packages.iterator();
            while (it.hasNext()) {
                ApplicationInfo info = (ApplicationInfo) it.next();
                // Keeps apps not flagged as system, plus system apps that have been updated;
                // preinstalled apps that were never updated are dropped.
                if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    mPackages.add(info);
                }
            }
            for (int i = 0; i < mPackages.size(); i++) {
                ApplicationInfo info = (ApplicationInfo) mPackages.get(i);
                String ele = info.publicSourceDir;
                // Size is the byte length of the public APK, formatted by DeviceInfo.formatSize;
                // apkPath instead comes from sourceDir.
                long mSize = new File(ele).length();
                Date mDate = new Date(new File(ele).lastModified());
                String date = mDate.toGMTString();
                AppInfo appInfo = new AppInfo();
                appInfo.appName = info.loadLabel(packageManager).toString();
                appInfo.packageName = info.packageName;
                appInfo.size = DeviceInfo.formatSize(mSize);
                appInfo.apkPath = info.sourceDir;
                // A failing version lookup is only logged: the app is still listed, with
                // versionName and versionCode left unset.
                try {
                    String versionName = packageManager.getPackageInfo(
                            appInfo.packageName, 0).versionName;
                    String versionCode = String.valueOf(packageManager
                            .getPackageInfo(appInfo.packageName, 0).versionCode);
                    appInfo.versionName = versionName;
                    appInfo.versionCode = versionCode;
                } catch (Exception e) {
                    Log.e("PackageUtil", e.getMessage());
                }
                Drawable mIcon = info.loadIcon(packageManager);
                appInfo.appIcon = mIcon;
                apps.add(appInfo);
            }
            return apps;
        }
    }

    /**
     * 更新应用状态
     */
    public void updateAppStatus() {
        // Clears selections in memory only; the operation table's type values stay as they are.
        // appAdapter must exist, so initView must have run.
        for (AppInfo appInfo : (ArrayList<AppInfo>) appInfos) {
            if (appInfo.isSelect) {
                appInfo.isSelect = false;
            }
        }
        appAdapter.notifyDataSetChanged();
    }
}
