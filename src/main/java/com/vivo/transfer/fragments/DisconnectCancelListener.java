/*
 * Cancel in the disconnect dialog: it only dismisses the dialog, so the connection stays as it is.
 */
package com.vivo.transfer.fragments;

import android.content.DialogInterface;

public class DisconnectCancelListener implements DialogInterface.OnClickListener {
    private final MainLayoutFragment fragment;

    public DisconnectCancelListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
