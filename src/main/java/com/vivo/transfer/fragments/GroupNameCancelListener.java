/*
 * Cancel in the entry-key dialog: it only dismisses the dialog, so nothing is stored and no share
 * is joined.
 */
package com.vivo.transfer.fragments;

import android.content.DialogInterface;

/**
 * The entry key's Cancel closes the dialog.
 */
public class GroupNameCancelListener implements DialogInterface.OnClickListener {
    private final GroupListFragment fragment;

    public GroupNameCancelListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
