package com.vivo.transfer.fragments;

import android.content.DialogInterface;

/**
 * No phone joined for a while and the user agreed: closes the hotspot.
 */
public class CloseApConfirmListener implements DialogInterface.OnClickListener {
    private final MainLayoutFragment fragment;

    public CloseApConfirmListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.DisconnectLink(24);
    }
}
