package com.vivo.transfer.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads this phone's profile from "share_app_tag"; on the first run (no profile saved yet) asks
 * the screen to open the profile editor.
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
        if (prefs.getBoolean("first", true)) {
            activity.handler.sendEmptyMessage(activity.whatOne);
        }
    }
}
