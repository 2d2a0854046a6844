/*
 * Cancel in the close-hotspot dialog: it only dismisses the dialog, so the hotspot stays on.
 */
package com.vivo.transfer.fragments;

import android.content.DialogInterface;

public class CloseApCancelListener implements DialogInterface.OnClickListener {
    private final MainLayoutFragment fragment;

    public CloseApCancelListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
