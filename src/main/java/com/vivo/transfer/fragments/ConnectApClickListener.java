package com.vivo.transfer.fragments;

import android.content.Intent;
import android.view.View;

import com.vivo.transfer.activity.ScanAPActivity;

/**
 * Join a hotspot: opens the search for the app's hotspots nearby.
 */
public class ConnectApClickListener implements View.OnClickListener {
    private final MainLayoutFragment fragment;

    public ConnectApClickListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), ScanAPActivity.class));
    }
}
