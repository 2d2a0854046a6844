/*
 * Dialog button handler for the hotspot scan screen: any button it is set on only dismisses the
 * dialog.
 */
package com.vivo.transfer.activity;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnClickListener {
    private final ScanAPActivity activity;

    public CancelListener(ScanAPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
