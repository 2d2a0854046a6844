package com.vivo.transfer.fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.transfer.entity.GroupInfo;

/**
 * The group list's messages: 1, a group another phone announced (a GroupInfo), is stored and
 * shown.
 */
public class GroupHandler extends Handler {
    private final GroupListFragment fragment;

    public GroupHandler(GroupListFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && fragment.shareManager != null) {
            fragment.shareManager.createGroup((GroupInfo) msg.obj);
            fragment.groupAdapter.updateData();
        }
    }
}
