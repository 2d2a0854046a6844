package com.vivo.transfer.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/** A plain placeholder that a view shows while its thumbnail is loading; it knows the load. */
public class AsyncLoadDrawable extends ColorDrawable {
    private final WeakReference<ImageLoadTask> taskRef;

    public AsyncLoadDrawable(ImageLoadTask task) {
        super(Color.LTGRAY);
        taskRef = new WeakReference<ImageLoadTask>(task);
    }

    public ImageLoadTask getLoadImageTask() {
        return taskRef.get();
    }
}
