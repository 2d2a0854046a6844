package com.vivo.transfer.fragments;

import android.view.View;

/** The "File" title above the app grid: back to the file categories. */
public class FirstTitleClickListener implements View.OnClickListener {
    private final AppFragment fragment;

    public FirstTitleClickListener(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
