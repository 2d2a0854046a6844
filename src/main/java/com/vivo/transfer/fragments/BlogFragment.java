package com.vivo.transfer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.PCTools.R;
import com.vivo.transfer.adapter.FragmentSwitcher;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;

public class BlogFragment extends Fragment {
    private View view;
    private FragmentSwitcher switcher;

    public BlogFragment() {
    }

    /**
     * This constructor takes the switcher. backPressed asks the switcher for fragment index 4.
     */
    public BlogFragment(FragmentSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt by the system through the empty constructor, the page takes its pager's switcher.
        if (switcher == null) {
            switcher = MainLayoutPageAdapter.switcherOf(container);
        }
        view = inflater.inflate(R.layout.fragment_blog, container, false);
        return view;
    }

    public void backPressed() {
        switcher.onSwitchToNextFragment(4);
    }
}
