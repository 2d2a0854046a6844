/*
 * Closes the main screen from a dialog button: it dismisses the dialog first, then finishes the
 * held activity, whichever button was pressed.
 */
package com.vivo.transfer.activity;

import android.content.DialogInterface;

/**
 * No storage to work with: the app closes.
 */
public class StorageSureListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public StorageSureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
