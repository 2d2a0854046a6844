/*
 * Shows the chatting layout and, on back, asks its switcher for page 2.
 */
package com.vivo.transfer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.PCTools.R;
import com.vivo.transfer.adapter.FragmentSwitcher;

public class ChattingFragment extends Fragment {

    private View view;
    private FragmentSwitcher switcher;

    public ChattingFragment() {
    }

    public ChattingFragment(FragmentSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chatting, container, false);
        return view;
    }

    /**
     * onCreateView here fetches no switcher, unlike BlogFragment's, so an instance made by the
     * empty constructor ignores back.
     */
    public void backPressed() {
        if (switcher != null) {
            switcher.onSwitchToNextFragment(2);
        }
    }
}
