package com.vivo.transfer.fragments;

import android.content.DialogInterface;

/**
 * Disconnect confirmed; status tells where it was asked (21 the drawer, 22 the waiting view).
 */
public class DisconnectConfirmListener implements DialogInterface.OnClickListener {
    private final MainLayoutFragment fragment;
    private final int status;

    public DisconnectConfirmListener(MainLayoutFragment fragment, int status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.DisconnectLink(status);
    }
}
