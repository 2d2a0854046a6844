package com.vivo.transfer.slidingmenu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub behind BaseActivity's static senders: hands each message, on the main thread, to every
 * screen in the activity stack (oldest first).
 */
public class MessageHandler extends Handler {

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        List screens = new ArrayList(BaseActivity.activityStack);
        for (Object screen : screens) {
            ((BaseActivity) screen).processMessage(msg);
        }
    }
}
