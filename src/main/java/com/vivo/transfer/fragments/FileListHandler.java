/*
 * On the main thread, copies the loaded files into a new list, gives the list view a new
 * FileListAdapter, hides the loading view, and shows either the list or the empty view.
 */
package com.vivo.transfer.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The category's files are read: the list shows them, or the empty view shows. */
public class FileListHandler extends Handler {
    private final OthersListFragment fragment;

    public FileListHandler(OthersListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a List; the copy keeps the fragment's list apart from the one the loader
        // built.
        fragment.items = new ArrayList((List) msg.obj);
        fragment.adapter = new FileListAdapter(fragment);
        fragment.listView.setAdapter(fragment.adapter);
        fragment.loadingView.setVisibility(View.GONE);
        boolean empty = fragment.items.isEmpty();
        fragment.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        fragment.listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
