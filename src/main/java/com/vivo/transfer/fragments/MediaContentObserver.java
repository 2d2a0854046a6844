package com.vivo.transfer.fragments;

import android.database.ContentObserver;
import android.os.Handler;

/** A change in the operation table: the selected videos go to the send bar again. */
public class MediaContentObserver extends ContentObserver {
    private final MediaFragment fragment;

    public MediaContentObserver(MediaFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        SelectedFiles.broadcast(fragment.context, fragment.contentProvider, 3);
    }
}
