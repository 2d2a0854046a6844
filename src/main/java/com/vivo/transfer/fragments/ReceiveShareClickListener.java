/*
 * Handles the receive-share dialog button by asking the fragment to show its group-name dialog for
 * the group given at construction; the dialog and the pressed button are not used.
 */
package com.vivo.transfer.fragments;

import android.content.DialogInterface;

import com.vivo.transfer.entity.GroupInfo;

/**
 * Receive share: asks for the group's entry key.
 */
public class ReceiveShareClickListener implements DialogInterface.OnClickListener {
    private final GroupListFragment fragment;
    private final GroupInfo group;

    public ReceiveShareClickListener(GroupListFragment fragment, GroupInfo group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showGroupNameDialog(group);
    }
}
