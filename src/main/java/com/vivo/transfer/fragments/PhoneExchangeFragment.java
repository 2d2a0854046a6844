/*
 * Inflates a static layout and keeps a page switcher; its only behavior is backPressed, which asks
 * the switcher to move with code 3. When the system rebuilds it, the switcher comes from
 * MainLayoutPageAdapter, unlike sibling pages that use MyFragmentPagerAdapter.
 */
package com.vivo.transfer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.PCTools.R;
import com.vivo.transfer.adapter.FragmentSwitchListener;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;

public class PhoneExchangeFragment extends Fragment {

    private View view;
    private FragmentSwitchListener fragmentSwitcher;

    public PhoneExchangeFragment() {
    }

    public PhoneExchangeFragment(FragmentSwitchListener fragmentSwitcher) {
        this.fragmentSwitcher = fragmentSwitcher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt by the system through the empty constructor, the page takes its pager's switcher.
        if (fragmentSwitcher == null) {
            fragmentSwitcher = MainLayoutPageAdapter.switcherOf(container);
        }
        view = inflater.inflate(R.layout.fragment_phoneexchange, container, false);
        return view;
    }

    /**
     * The switcher comes from the constructor or from onCreateView, so the view must have been
     * created before this is called.
     */
    public void backPressed() {
            fragmentSwitcher.onSwitchToNextFragment(3);
    }
}
