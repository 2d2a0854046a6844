/*
 * Shows the share groups stored by GroupDao in a grid and runs the dialogs for sharing them.
 * onCreateView loads groupList and groupNames from the DAO and hands grid clicks to
 * GroupItemClickListener; onResume reloads groupList. showShareOptionsDialog offers start, receive
 * and stop buttons, each handled by its own listener class. showGroupNameDialog asks to confirm a
 * group's name. addSharingGroup records a group as sharing under the current device id. Back asks
 * the switcher for page 7, and the home button sends a broadcast.
 */
package com.vivo.transfer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.adapter.FragmentSwitcher;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;
import com.vivo.transfer.dialog.GroupNameDialog;
import com.vivo.transfer.entity.GroupInfo;
import com.vivo.transfer.sharescreen.dao.GroupDao;
import com.vivo.transfer.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends Fragment implements View.OnClickListener {
    /**
     * Public, and filled from GroupDao.queryGroupName in onCreateView.
     */
    public List groupNames = new ArrayList();
    /**
     * 布局Inflater
     */
    LayoutInflater layoutInflater;
    String TAG = "GroupListFragment";
    /**
     * Host activity, set in onCreateView; the dialogs and the DAO are built from it.
     */
    Context context;
    /**
     * 小组列表
     */
    List groupList;
    /**
     * 小组列表适配器
     */
    public GroupAdapter groupAdapter;
    /**
     * 共享管理数据库管理类
     */
    GroupDao shareManager;
    /**
     * 共享对话框
     */
    Dialog shareDialog;
    /**
     * 共享名称对话框
     */
    GroupNameDialog groupNameDialog;
    /**
     * 父Activity
     */
    private Activity activity;
    /**
     * 共享小组布局
     */
    private GridView groupGrid;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    private TextView homeButton;
    /**
     * 根布局
     */
    private View rootView;

    /**
     * 当前应用程序
     */
    BaseApplication app;
    private TelephonyManager telephonyManager;
    /**
     * Empty until onCreateView reads it from DeviceUtil.
     */
    String IMEI = "";

    /**
     * 切换监听器
     */
    FragmentSwitcher switcher;
    /**
     * Leaves switcher null. The system rebuilds the page through it: onCreateView then takes the
     * pager's switcher.
     */
    public GroupListFragment() {
    }

    /**
     * Keeps the switcher that backPressed uses.
     */
    public GroupListFragment(FragmentSwitcher switchFragmentListener) {
        switcher = switchFragmentListener;
    }

    /**
     * 获取对应的Activity对象
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        // A page rebuilt by the system has no switcher, so it takes the one MainLayoutPageAdapter
        // ties to this container.
        if (switcher == null) {
            switcher = MainLayoutPageAdapter.switcherOf(container);
        }
        // The application object must be a BaseApplication, or this cast throws.
        app = (BaseApplication) context.getApplicationContext();
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Apps may not read the device id on current Android: the app's own id stands for it. It
        // is read again before each share dialog.
        IMEI = DeviceUtil.getIMEI();
        rootView = inflater.inflate(R.layout.fragment_group, container,
                false);
        // 获取共享管理实例
        shareManager = new GroupDao(context);
        // 共享状态列表
        groupList = new ArrayList();
        groupList = shareManager.searchGroupList();
        groupNames = shareManager.queryGroupName();
        groupGrid = (GridView) rootView
                .findViewById(R.id.gv_list);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        homeButton = (TextView) rootView.findViewById(R.id.tv_back_home);
        groupAdapter = new GroupAdapter(this);
        groupGrid.setAdapter(groupAdapter);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        // Item clicks go to GroupItemClickListener; back and home go to onClick.
        groupGrid.setOnItemClickListener(new GroupItemClickListener(this));
        return rootView;
    }

    /**
     * Builds a new dialog on each call and keeps it in shareDialog so dismissShareDialog can close
     * it. The start and stop listeners also get the clicked view; receive gets only the group.
     */
    void showShareOptionsDialog(GroupInfo group, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        IMEI = DeviceUtil.getIMEI();
        builder.setTitle(null)
                .setIcon(null)
                .setMessage(
                        context.getResources().getString(R.string.share_bt_sharemsg))
                .setPositiveButton(
                        context.getResources().getString(R.string.share_bt_starttoshare),
                        new StartShareClickListener(this, group, view))
                .setNegativeButton(
                        context.getResources().getString(R.string.share_bt_receiveshare),
                        new ReceiveShareClickListener(this, group))
                .setNeutralButton(
                        context.getResources().getString(R.string.share_bt_stopshare),
                        new StopShareClickListener(this, group, view));

        shareDialog = builder.create();
        shareDialog.show();
    }

    public void dismissShareDialog() {
        // Only a showing dialog is dismissed and dropped; a hidden one stays referenced.
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
                shareDialog = null;
            }
        }
    }

    /**
     * 清空临时共享小组
     */
    public void cleartemporaryGroup() {
        // The DAO drops the temporary groups, then the adapter reloads its data.
        shareManager.cleartemporaryGroup();
        groupAdapter.updateData();
    }

    /**
     * 启动共享线程
     */
    final void startShareThread() {
        // Each call starts another ShareThread built from this fragment.
        ShareThread shareThread = new ShareThread(this);
        shareThread.start();
    }

    @Override
    public void onResume() {
        // groupList is read again from the DAO on every resume, and the adapter is told to redraw.
        groupList = shareManager.searchGroupList();
        groupAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 显示共享名称对话框
     */
    void showGroupNameDialog(GroupInfo group) {
        // A new dialog on each call; the sure listener gets the name as read now, together with
        // the group.
        groupNameDialog = new GroupNameDialog(context);

        String groupName = group.name;
        groupNameDialog.setTitle(groupName);
        groupNameDialog.setCloseVisibility(View.GONE);
        groupNameDialog.setButton1(
                context.getResources().getString(R.string.bt_sure),
                new GroupNameSureListener(this, groupName, group));
        groupNameDialog.setButton2(
                context.getResources().getString(R.string.bt_cancel),
                new GroupNameCancelListener(this));
        groupNameDialog.show();
        // The dismiss listener is set after show and applies when the dialog is later closed.
        groupNameDialog.setOnDismissListener(new GroupNameDismissListener(this));
    }

    /**
     * Built when the fragment object is constructed, before any view exists.
     */
    public Handler handler = new GroupHandler(this);

    public void backPressed() {
        if (switcher != null) {
            // Page 7; with no switcher, back does nothing.
            switcher.onSwitchToNextFragment(7);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                backPressed();
                break;
            case R.id.tv_back_home:
                // Home is a broadcast, not a page switch.
                Intent intent = new Intent(
                        "com.vivo.transfer.backhome");
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    public void addSharingGroup(String groupName) {
        // Marks the named group as sharing under the current IMEI, then refreshes the adapter.
        shareManager.updateSharingStatus(groupName,IMEI);
        groupAdapter.updateData();
    }

    public void stopShare() {
        groupAdapter.updateData();
        // Closes the name dialog only when it is showing, and drops it then.
        if (groupNameDialog != null) {
            if (groupNameDialog.isShowing()) {
                groupNameDialog.dismiss();
                groupNameDialog = null;
            }
        }
    }

    void hideKeyboard(IBinder token) {
        // A null token is ignored; HIDE_NOT_ALWAYS leaves up a keyboard the user opened
        // explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
