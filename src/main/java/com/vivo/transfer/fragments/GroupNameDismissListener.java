package com.vivo.transfer.fragments;

import android.content.DialogInterface;

import com.vivo.transfer.dialog.GroupNameDialog;

/**
 * When the entry-key dialog closes, the keyboard it opened goes too.
 */
public class GroupNameDismissListener implements DialogInterface.OnDismissListener {
    private final GroupListFragment fragment;

    public GroupNameDismissListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.hideKeyboard(((GroupNameDialog) dialog).getEditText().getWindowToken());
    }
}
