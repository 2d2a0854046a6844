/*
 * Dismisses the dialog whose button was pressed and does nothing more, so the home screen stays as
 * it was.
 */
package com.vivo.transfer.activity;

import android.content.DialogInterface;

public class ConnectApCancelListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public ConnectApCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
