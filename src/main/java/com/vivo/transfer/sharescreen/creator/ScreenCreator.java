package com.vivo.transfer.sharescreen.creator;

import android.content.Context;

/**
 * The share screen's helper for the screens it creates; it keeps the context it is made with.
 */
public class ScreenCreator {
    private final Context context;

    public ScreenCreator(Context context) {
        this.context = context;
    }
}
