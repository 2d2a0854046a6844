package com.vivo.transfer.adapter;

/**
 * Asks the home screen's pager to show another page; the code names the page (see
 * FragmentSwitcher).
 */
public interface FragmentSwitchListener {
    void onSwitchToNextFragment(int code);
}
