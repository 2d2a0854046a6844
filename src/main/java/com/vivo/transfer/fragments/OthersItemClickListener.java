package com.vivo.transfer.fragments;

import android.view.View;
import android.widget.AdapterView;

/** A category row opens its file list: the switcher gets the row, which is the list's type. */
public class OthersItemClickListener implements AdapterView.OnItemClickListener {
    private final OthersFragment fragment;

    public OthersItemClickListener(OthersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.switchListener.onSwitchToNextFragment(position);
    }
}
