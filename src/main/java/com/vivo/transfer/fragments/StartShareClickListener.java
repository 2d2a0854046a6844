package com.vivo.transfer.fragments;

import android.content.DialogInterface;
import android.view.View;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.entity.GroupInfo;

/**
 * Start share: the group is marked sharing, the others are told (ShareThread), and the
 * notification shows while this phone shares.
 */
public class StartShareClickListener implements DialogInterface.OnClickListener {
    private final GroupListFragment fragment;
    private final GroupInfo group;
    private final View view;

    public StartShareClickListener(GroupListFragment fragment, GroupInfo group, View view) {
        this.fragment = fragment;
        this.group = group;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShareScreenFragment.groupName = group.name;
        fragment.addSharingGroup(group.name);
        fragment.startShareThread();
        BaseApplication.getInstance().showShareScreenNotification();
    }
}
