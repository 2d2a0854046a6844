package com.vivo.transfer.view;

/** Told when the list is pulled past its header and let go. */
public interface ActionListener {
    void onRefresh();
}
