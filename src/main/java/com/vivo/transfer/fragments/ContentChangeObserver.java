package com.vivo.transfer.fragments;

import android.database.ContentObserver;
import android.os.Handler;

/** A change in the operation table: the selected pictures go to the send bar again. */
public class ContentChangeObserver extends ContentObserver {
    private final PictureFragment fragment;

    public ContentChangeObserver(PictureFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        SelectedFiles.broadcast(fragment.context, fragment.dataProvider, 2);
    }
}
