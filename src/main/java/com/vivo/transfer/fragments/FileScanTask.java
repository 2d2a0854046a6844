package com.vivo.transfer.fragments;

import android.os.AsyncTask;

/** Stores the installed apps, pictures and videos in the operation table, off the main thread. */
public class FileScanTask extends AsyncTask<Void, Void, Void> {
    private final FileFragment fragment;

    public FileScanTask(FileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.scanAllCategories();
        return null;
    }
}
