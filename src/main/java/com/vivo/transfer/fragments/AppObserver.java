package com.vivo.transfer.fragments;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/** A change in the operation table: the selected apps go to the send bar again. */
public class AppObserver extends ContentObserver {
    private final AppFragment fragment;

    public AppObserver(AppFragment fragment) {
        super(new Handler(Looper.getMainLooper()));
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        fragment.sendSelectedPaths();
    }
}
