/*
 * Loads the music and video lists off the main thread, then wires them into the fragment's list
 * and grid. The progress dialog is shown before the work and dismissed both when it finishes and
 * when it is cancelled. The adapters are built only after both lists are set, because they read
 * the fragment's list fields.
 */
package com.vivo.transfer.fragments;

import android.os.AsyncTask;

import com.vivo.transfer.media.MediaItemAdapter;

/** Reads the music and videos behind a progress dialog, then shows the open tab. */
public class MediaLoadTask extends AsyncTask<Object, Void, Void> {
    private final MediaFragment fragment;

    public MediaLoadTask(MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Object... params) {
        fragment.mediaItemAdapter = new MediaItemAdapter(fragment.context);
        fragment.musicItems = fragment.mediaItemAdapter.searchMusic(null);
        fragment.videoItems = fragment.mediaItemAdapter.searchVideoThumbnail(null);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        fragment.progressDialog.dismiss();
        fragment.musicAdapter = new MusicAdapter(fragment);
        fragment.videoAdapter = new VideoAdapter(fragment);
        fragment.musicListView.setAdapter(fragment.musicAdapter);
        fragment.mediaGrid.setAdapter(fragment.videoAdapter);
        // Shows whichever tab was current when loading began.
        fragment.updateView(fragment.currentTab);
    }

    @Override
    protected void onCancelled() {
        fragment.progressDialog.dismiss();
    }
}
