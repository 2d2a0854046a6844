/*
 * Dismisses the dialog on any button it is set on and leaves the activity open.
 */
package com.vivo.transfer.activity;

import android.content.DialogInterface;

public class ExitCancelListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public ExitCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
