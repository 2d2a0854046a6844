package com.vivo.transfer.fragments;

import android.os.AsyncTask;

/** Pull to refresh: reads the history again, then closes the list's refreshing header. */
public class RefreshTask extends AsyncTask<Void, Void, Void> {
    private final HistoryFragment fragment;

    public RefreshTask(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.refreshAdapter();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        fragment.chatListView.onRefreshComplete();
    }
}
