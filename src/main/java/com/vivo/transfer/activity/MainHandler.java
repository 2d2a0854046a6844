package com.vivo.transfer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The home screen's handler: what 1 (the profile is loaded) opens the profile editor on the first
 * run, else shows the profile in the side menu; what 2 (back on the home page) asks whether to
 * exit.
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
            if (msg.arg1 == 1) {
                activity.openProfile();
            } else {
                activity.sendBroadcast(new Intent("com.vivo.transfer.updateinfo"));
            }
        } else if (msg.what == activity.whatTwo) {
            activity.showExitDialog();
        }
    }
}
