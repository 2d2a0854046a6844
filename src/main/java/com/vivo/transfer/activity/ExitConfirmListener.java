/*
 * The confirm button of the exit dialog: it dismisses the dialog, passes 24 to DisconnectLink when
 * the fragment is the home page, then finishes the activity.
 */
package com.vivo.transfer.activity;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.vivo.transfer.fragments.MainLayoutFragment;

/**
 * Exit confirmed: tells the peers this phone leaves, closes its hotspot, and closes the app.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final Fragment fragment;

    public ExitConfirmListener(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // For any other fragment, or null, the activity closes without DisconnectLink being
        // called.
        if (fragment instanceof MainLayoutFragment) {
            ((MainLayoutFragment) fragment).DisconnectLink(24);
        }
        activity.finish();
    }
}
