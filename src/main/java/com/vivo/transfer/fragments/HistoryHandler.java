package com.vivo.transfer.fragments;

import android.os.Handler;
import android.os.Message;

/** History was read again (arg1: how many rows): the list shows it, or the empty view shows. */
public class HistoryHandler extends Handler {
    private final HistoryFragment fragment;

    public HistoryHandler(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && fragment.messageAdapter != null) {
            fragment.messageAdapter.setData(HistoryFragment.historyMessages);
            fragment.showEmpty(msg.arg1);
        }
    }
}
