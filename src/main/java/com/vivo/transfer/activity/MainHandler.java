package com.vivo.transfer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The home screen's handler: what 1 (first run) opens the profile editor, what 2 (back on the
 * home page) asks whether to exit.
 */
public class MainHandler extends Handler {
    private final MainActivity activity;

    public MainHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == activity.whatOne) {
            activity.openProfile();
        } else if (msg.what == activity.whatTwo) {
            activity.showExitDialog();
        }
    }
}
