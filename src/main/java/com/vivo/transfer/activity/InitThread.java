package com.vivo.transfer.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads this phone's profile from "share_app_tag", then tells the screen (arg1 1: the first run,
 * no profile saved yet).
 */
public class InitThread extends Thread {
    private final MainActivity activity;

    public InitThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferences prefs = activity.getSharedPreferences("share_app_tag", Context.MODE_PRIVATE);
        activity.loadUserPrefs(prefs);
        boolean first = prefs.getBoolean("first", true);
        activity.handler.obtainMessage(activity.whatOne, first ? 1 : 0, 0).sendToTarget();
    }
}
