package com.vivo.transfer.fragments;

import com.vivo.transfer.adapter.FragmentSwitchListener;

/** The switcher of the app list that FileFragment makes only to read the installed apps: no page. */
public class AppSwitchCallback implements FragmentSwitchListener {

    public AppSwitchCallback(FileFragment fragment) {
    }

    @Override
    public void onSwitchToNextFragment(int code) {
    }
}
