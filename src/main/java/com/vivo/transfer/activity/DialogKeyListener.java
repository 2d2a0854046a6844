/*
 * A key listener for the home screen's dialogs that dismisses the dialog on Back.
 */
package com.vivo.transfer.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the dialog.
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final MainActivity activity;

    public DialogKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting on ACTION_UP alone handles each press once; returning true consumes it, and other
        // keys pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
