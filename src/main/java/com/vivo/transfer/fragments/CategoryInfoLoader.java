package com.vivo.transfer.fragments;

/** Counts the file categories off the main thread. */
public class CategoryInfoLoader extends Thread {
    private final OthersFragment fragment;

    public CategoryInfoLoader(OthersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshIfSdCardReady();
    }
}
