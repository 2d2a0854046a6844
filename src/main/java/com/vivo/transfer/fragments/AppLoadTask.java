/*
 * Shows the fragment's progress dialog, then reads the installed apps on a background thread
 * through the fragment's static package manager. On the main thread it dismisses the dialog and
 * stores the list in appInfos for the grid.
 */
package com.vivo.transfer.fragments;

import android.os.AsyncTask;

import java.util.ArrayList;

/** Reads the installed apps behind a progress dialog, then shows them in the grid. */
public class AppLoadTask extends AsyncTask<Void, Void, ArrayList> {
    private final AppFragment fragment;

    public AppLoadTask(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressDialog.show();
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return fragment.getInstalledApps(AppFragment.mPackageManager);
    }

    @Override
    protected void onPostExecute(ArrayList apps) {
        fragment.progressDialog.dismiss();
        // A null result keeps the previous list, but the grid is still redrawn.
        if (apps != null) {
            fragment.appInfos = apps;
        }
        fragment.appAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCancelled() {
        // onPostExecute does not run after a cancel, so the dialog is dismissed here too.
        fragment.progressDialog.dismiss();
    }
}
