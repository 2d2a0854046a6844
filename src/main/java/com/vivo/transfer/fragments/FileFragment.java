/*
 * Shows the file category page and adds rows to the operation table for installed apps (filetype
 * 1), pictures (2) and videos (3) that it does not hold yet. onCreateView resets every row's type
 * to 0, builds the category views and starts a FileScanTask; scanAllCategories runs the three save
 * steps in order. The scanning and destroyed flags, guarded by this object's lock, decide whether
 * onDestroy or the end of a running scan closes the provider's database, so it is closed once and
 * never during an active scan. Category clicks switch pages through the listener, and the send
 * button picks a file whose path or content Uri is then sent.
 */
package com.vivo.transfer.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.app.AppInfo;
import com.vivo.transfer.dao.OperationContenProvider;
import com.vivo.transfer.entity.Message;
import com.vivo.transfer.file.explore.ExploreFileItem;
import com.vivo.transfer.adapter.FragmentSwitchListener;
import com.vivo.transfer.adapter.MyFragmentPagerAdapter;
import com.vivo.transfer.media.MediaItemAdapter;
import com.vivo.transfer.picture.ImageInfo;
import com.vivo.transfer.picture.PictureSearcher;
import com.vivo.transfer.util.CursorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileFragment extends Fragment implements View.OnClickListener {
    /**
     * 媒体列表
     */
    private RelativeLayout mediaCategoryLayout;
    /**
     * 应用列表
     */
    private RelativeLayout appCategoryLayout;
    /**
     * 图片列表
     */
    private RelativeLayout pictureCategoryLayout;
    /**
     * 其他列表
     */

    private RelativeLayout otherCategoryLayout;
    private TextView sdTipView;
    private View mRootView;
    private Context context;
    private OperationContenProvider operationProvider;
    /**
     * The same Uri AppFragment uses; rows carry name, path, size, date, type, filetype and
     * progress.
     */
    private Uri operationUri = Uri
            .parse("content://com.vivo.transfer.operation/operation");
    /**
     * Replaced by the list getInstalledApps returns on each scan.
     */
    private ArrayList appInfos = new ArrayList();
    private FragmentSwitchListener switchListener;
    private LayoutInflater layoutInflater;
    private FileScanTask scanTask;
    /**
     * True only while scanAllCategories is inside its try block; read and written under the lock
     * on this.
     */
    private boolean scanning;
    /**
     * Set once by onDestroy; after that, a scan that has not started yet returns at once.
     */
    private boolean destroyed;
    /**
     * 选择的文件路径
     */
    protected String selectedFilePath;

    public FileFragment() {
    }

    /**
     * Keeps the listener that onClick and backPressed use.
     */
    public FileFragment(FragmentSwitchListener switchFragmentListener) {
        switchListener = switchFragmentListener;

    }

    /**
     * context must be set before the provider is built, and the provider before
     * resetOperationTypes writes through it. The scan starts last, after the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.file_fragment_layout, container,
                false);
        context = getActivity();
        // Rebuilt by the system through the empty constructor, the page takes its pager's listener.
        if (switchListener == null) {
            switchListener = MyFragmentPagerAdapter.listenerOf(container);
        }
        operationProvider = new OperationContenProvider(context);
        // 重置数据库里所有的操作状态位
        resetOperationTypes();
        this.layoutInflater = inflater;
        // 初始化View
        initView();
        // 开始扫描文件列表
        scanTask = new FileScanTask(this);
        // A new task on every onCreateView, since an AsyncTask runs only once.
        scanTask.execute();
        return mRootView;
    }

    @Override
    public void onDetach() {
        // Only a task that is still pending or running is cancelled; cancel(true) may interrupt
        // its thread.
        if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
            scanTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Closes the provider's database, or leaves that to a scan that is still running.
        synchronized (this) {
            destroyed = true;
            // Example: destroyed while saveVideosToDb runs, scanning is true, so nothing closes
            // here and the scan's finally block closes the database when it ends.
            if (!scanning) {
                operationProvider.closeDB();
            }
        }
        super.onDestroy();
    }

    /**
     * 扫描所有分类文件
     */
    final void scanAllCategories() {
        // The check and the set happen under one lock, so onDestroy cannot close the database
        // between the check and the start of the scan.
        synchronized (this) {
            if (destroyed) {
                return;
            }
            scanning = true;
        }
        try {
            // 扫描应用列表
            saveAppsToDb();
            // 扫描图片列表
            savePicturesToDb();
            // 扫描视频列表
            saveVideosToDb();
        } finally {
            // Runs even when a save step throws, so scanning is always cleared and a pending close
            // still happens.
            synchronized (this) {
                scanning = false;
                if (destroyed) {
                    operationProvider.closeDB();
                }
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        appCategoryLayout = (RelativeLayout) mRootView
                .findViewById(R.id.rl_app);
        pictureCategoryLayout = (RelativeLayout) mRootView
                .findViewById(R.id.rl_picture);
        mediaCategoryLayout = (RelativeLayout) mRootView
                .findViewById(R.id.rl_media);
        otherCategoryLayout = (RelativeLayout) mRootView
                .findViewById(R.id.rl_others);
        sdTipView = (TextView) mRootView.findViewById(R.id.tv_SDTip);
        // Each category view and the send button report to onClick on this fragment.
        appCategoryLayout.setOnClickListener(this);
        pictureCategoryLayout.setOnClickListener(this);
        mediaCategoryLayout.setOnClickListener(this);
        otherCategoryLayout.setOnClickListener(this);
        mRootView.findViewById(R.id.btnsend).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // 1代表图片，2代表媒体，3表示其他，其余为0
        int index = 0;
        // Unknown ids leave index 0, the same page as rl_app; btnsend opens the picker and returns
        // without switching.
        switch (view.getId()) {
            case R.id.rl_app:
                index = 0;
                break;
            case R.id.rl_picture:
                index = 1;
                break;
            case R.id.rl_media:
                index = 2;
                break;
            case R.id.rl_others:
                index = 3;
                break;
            case R.id.btnsend:
                openFilePicker();
                return;
            default:
                break;
        }
        switchListener.onSwitchToNextFragment(index);
    }

    /**
     * 保存应用列表到数据库
     */
    private void saveAppsToDb() {
        double time1 = System.currentTimeMillis();
        // getInstalledApps reads only its argument, so a fresh AppFragment that never gets a view
        // is enough to call it.
        AppFragment appFragment = new AppFragment(new AppSwitchCallback(this));
        appInfos = appFragment.getInstalledApps(context.getPackageManager());
        Cursor cursor1 = operationProvider.query(operationUri, null,
                "filetype=?", new String[]{String.valueOf(1)}, null);
        // One timestamp for every row inserted in this pass.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date());
        // Column 1 of each stored filetype 1 row becomes a key. Items are then looked up by their
        // name, as stored.
        int appCount = cursor1.getCount();
        List appList1 = null;
        HashMap appHashMap = null;
        // With no stored app rows, appHashMap stays null and every installed app counts as new.
        if (appCount > 0) {
            appHashMap = new HashMap();
            cursor1.moveToFirst();
            for (int a = 0; a < appCount; a++) {
                appHashMap.put(cursor1.getString(1), null);
                cursor1.moveToNext();
            }
        }
        for (final AppInfo appInfo : (ArrayList<AppInfo>) appInfos) {
            // Example: stored keys A and B, installed A, B and C: only C gets a new row.
            if (appHashMap == null
                    || !appHashMap.containsKey(appInfo.appName)) {
                if (appList1 == null)
                    appList1 = new ArrayList();
                ContentValues values = new ContentValues();
                values.put("name", appInfo.appName);
                values.put("path", appInfo.apkPath);
                values.put("size", appInfo.size);
                values.put("date", date);
                // type 0 未选中
                values.put("type", 0);
                values.put("filetype", 1);
                values.put("progress", 0);
                appList1.add(values);
            }
        }
        // appList1 stays null when nothing is new, so no insert call is made; otherwise all new
        // rows go in one call.
        if (appList1 != null) {
            operationProvider.insert(operationUri, appList1);
        }
        double time2 = System.currentTimeMillis();
        Log.i("FileFragment", "saveAppToDB take" + (time2 - time1) + "ms");
        CursorUtil.closeCursor(cursor1);
    }

    /**
     * 保存图片列表到数据库
     */
    private void savePicturesToDb() {
        double time1 = System.currentTimeMillis();
        PictureSearcher pictureItemAdapter = new PictureSearcher(context);
        // searchAllImageInfo is called with null here.
        List pictureInfos = pictureItemAdapter.searchAllImageInfo(null);

        Cursor cursor4 = operationProvider.query(operationUri, null,
                "filetype=?", new String[]{String.valueOf(2)}, null);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date());
        List pictureList1 = null;
        int pictureCount = cursor4.getCount();
        HashMap pictureHashMap = null;
        // Keys come from the "path" column found by name, unlike the app step, which reads column
        // 1.
        if (pictureCount > 0) {
            pictureHashMap = new HashMap();
            cursor4.moveToFirst();
            for (int a = 0; a < pictureCount; a++) {
                pictureHashMap.put(cursor4.getString(cursor4.getColumnIndex("path")), null);
                cursor4.moveToNext();
            }
        }
        // Only pictures whose path is not already stored are added.
        for (final ImageInfo picture : (List<ImageInfo>) pictureInfos) {
            if (pictureHashMap == null
                    || !pictureHashMap.containsKey(picture.path)) {
                if (pictureList1 == null)
                    pictureList1 = new ArrayList();
                ContentValues values = new ContentValues();
                values.put("name", picture.name);
                values.put("path", picture.path);
                values.put("size", picture.size);
                values.put("date", date);
                // type 0 未选中
                values.put("type", 0);
                values.put("filetype", 2);
                values.put("progress", 0);
                pictureList1.add(values);
            }
        }
        if (pictureList1 != null) {
            operationProvider.insert(operationUri, pictureList1);
        }
        double time2 = System.currentTimeMillis();
        Log.i("FileFragment", "savePicToDB take" + (time2 - time1) + "ms");
        CursorUtil.closeCursor(cursor4);

    }

    /**
     * 保存视频列表到数据库
     */
    private void saveVideosToDb() {
        double time4 = System.currentTimeMillis();
        MediaItemAdapter mediaItemAdapter = new MediaItemAdapter(context);
        // Videos come from MediaItemAdapter.searchVideoThumbnail, called with null.
        List mediaInfos = mediaItemAdapter.searchVideoThumbnail(null);
        Cursor cursor5 = operationProvider.query(operationUri, null,
                "filetype=?", new String[]{String.valueOf(3)}, null);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date());
        List mediaList1 = null;
        int mediaCount = cursor5.getCount();
        HashMap mediaHashMap = null;
        if (mediaCount > 0) {
            mediaHashMap = new HashMap();
            cursor5.moveToFirst();
            for (int a = 0; a < mediaCount; a++) {
                mediaHashMap.put(cursor5.getString(cursor5.getColumnIndex("path")), null);
                cursor5.moveToNext();
            }
        }
        // Same rule as for pictures: only videos whose path is not already stored are added.
        for (final ExploreFileItem media : (List<ExploreFileItem>) mediaInfos) {
            if (mediaHashMap == null
                    || !mediaHashMap.containsKey(media.path)) {
                if (mediaList1 == null) {
                    mediaList1 = new ArrayList();
                }
                ContentValues values = new ContentValues();
                values.put("name", media.fileName);
                values.put("path", media.path);
                // Size is stored as a Long here, while the other steps store the value as they get
                // it.
                values.put("size", Long.valueOf(media.size));
                values.put("date", date);
                // type 0 未选中
                values.put("type", 0);
                values.put("filetype", 3);
                values.put("progress", 0);
                mediaList1.add(values);
            }
        }
        if (mediaList1 != null) {
            operationProvider.insert(operationUri, mediaList1);
        }
        double time5 = System.currentTimeMillis();
        Log.i("FileFragment", "saveVideoToDB take" + (time5 - time4) + "ms");
        CursorUtil.closeCursor(cursor5);
    }

    /**
     * Request code 4 is the one onActivityResult handles, whichever picker answers.
     */
    private void openFilePicker() {
        // The generic picker is built first but used only in the fallback: any type, openable
        // content only.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            Intent intents = new Intent();
            intents.setAction("com.android.filemanager.MESSAGE_FILE_SELECTOR");
            intents.setFlags(0x00080000);
            startActivityForResult(intents, 4);
        } catch (android.content.ActivityNotFoundException ex) {
            // No vendor file manager: the system's picker, built above, chooses the file.
            try {
                startActivityForResult(intent, 4);
            } catch (android.content.ActivityNotFoundException noPicker) {
                // Reached only when neither picker activity exists.
                Toast.makeText(context, "请安装文件管理器", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                // -1 is Activity.RESULT_OK; other results, such as a cancelled pick, do nothing.
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    // The system's picker answers with the Uri as the intent's data, no extras.
                    Uri uri = data.getData();
                    if (uri == null) {
                        System.out.println("keySet=" + extras.keySet().toString());
                        // The vendor selector answers through this extra key instead of the data
                        // Uri.
                        Object obj = extras.getParcelable("MESSAGE_CHOOSED_FILE_URI");
                        uri = (Uri) obj;
                    }
                    // A provider's Uri, the system picker's answer, names no file: a copy is sent.
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        // PickedFileTask works from the host context; break skips the path send
                        // below.
                        new PickedFileTask(context).execute(uri);
                        break;
                    }
                    // A file Uri's path is used as it is and sent as a FILE message; the cast
                    // needs the host to be MainActivity.
                    String filePath = uri.getPath();
                    Log.i("接收文件路径：", filePath);
                    selectedFilePath = filePath;
                    ((MainActivity) context).sendMessage(selectedFilePath,
                            Message.CONTENT_TYPE.FILE);
                }
            default:
                break;
        }
    }

    public void backPressed() {
        // Asks the listener for page 99.
        switchListener.onSwitchToNextFragment(99);
    }

    private void resetOperationTypes() {
        // Same Uri as the field it shadows.
        Uri operationUri = Uri
                .parse("content://com.vivo.transfer.operation/operation");
        ContentValues values = new ContentValues();
        values.put("type", 0);
        // A null where clause updates every row, so selections left from an earlier session are
        // cleared.
        operationProvider.updateData(getActivity(), operationUri, values, null,
                null);
    }

}
