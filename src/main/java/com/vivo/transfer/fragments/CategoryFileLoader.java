package com.vivo.transfer.fragments;

/** Lists the files of the list's category off the main thread and hands them to its handler. */
public class CategoryFileLoader extends Thread {
    private final OthersListFragment fragment;
    private final int type;

    public CategoryFileLoader(OthersListFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void run() {
        fragment.mHandler.obtainMessage(1,
                fragment.categoryHelper.getCategoryFiles(fragment.getFileCategory(type))).sendToTarget();
    }
}
