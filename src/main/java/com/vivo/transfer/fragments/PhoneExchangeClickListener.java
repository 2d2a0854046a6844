/*
 * Passes a tap on the phone-exchange tile to the fragment's switcher with code 3, which opens that
 * page; the tapped view is not used.
 */
package com.vivo.transfer.fragments;

import android.view.View;

/**
 * The phone-exchange tile opens its page (switch code 3).
 */
public class PhoneExchangeClickListener implements View.OnClickListener {
    private final MainLayoutFragment fragment;

    public PhoneExchangeClickListener(MainLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.fragmentSwitcher.onSwitchToNextFragment(3);
    }
}
