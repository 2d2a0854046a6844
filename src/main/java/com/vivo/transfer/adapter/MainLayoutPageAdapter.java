package com.vivo.transfer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

// PENDING(issue 13) import com.vivo.transfer.fragments.BlogFragment;
// PENDING(issue 13) import com.vivo.transfer.fragments.ChattingFragment;
// PENDING(issue 13) import com.vivo.transfer.fragments.GroupListFragment;
import com.vivo.transfer.fragments.MainLayoutFragment;
// PENDING(issue 13) import com.vivo.transfer.fragments.PhoneExchangeFragment;
// PENDING(issue 13) import com.vivo.transfer.fragments.PlayScreenFragment;
// PENDING(issue 13) import com.vivo.transfer.fragments.ShareScreenFragment;
// PENDING(issue 13) import com.vivo.transfer.fragments.ShareScreenMainFragment;
import com.vivo.transfer.fragments.TransferMainLayoutFragment;

/**
 * A single page whose content is switched by replacing currentFragment and refreshing the pager.
 */
public class MainLayoutPageAdapter extends FragmentPagerAdapter {

    final FragmentManager fragmentManager;


    public FragmentSwitcher callback = new FragmentSwitcher(this);
    public Fragment currentFragment;

    public MainLayoutPageAdapter(FragmentManager castInfoManager) {
        super(castInfoManager);
        fragmentManager = castInfoManager;

    }

    @Override
    public Fragment getItem(int position) {
        // Created only once; after that getItem returns whatever currentFragment holds.
        if (currentFragment == null) {
            currentFragment = new MainLayoutFragment(callback);
        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Returns POSITION_NONE only for listed (shown page, new currentFragment) pairs of different
     * types, which makes the pager drop the old page.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof MainLayoutFragment && currentFragment instanceof TransferMainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof TransferMainLayoutFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        // Chatting, PhoneExchange and Blog swap only to and from MainLayoutFragment.
// PENDING(issue 13)         if (object instanceof MainLayoutFragment && currentFragment instanceof ChattingFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof ChattingFragment && currentFragment instanceof MainLayoutFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof MainLayoutFragment && currentFragment instanceof PhoneExchangeFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof PhoneExchangeFragment && currentFragment instanceof MainLayoutFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof MainLayoutFragment && currentFragment instanceof BlogFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof BlogFragment && currentFragment instanceof MainLayoutFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof MainLayoutFragment && currentFragment instanceof ShareScreenMainFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof ShareScreenMainFragment && currentFragment instanceof MainLayoutFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof MainLayoutFragment && currentFragment instanceof ShareScreenFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

        // ShareScreenMain, ShareScreen, GroupList and PlayScreen may also swap among each other,
        // but only in the listed directions.
// PENDING(issue 13)         if (object instanceof ShareScreenMainFragment && currentFragment instanceof ShareScreenFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof ShareScreenFragment && currentFragment instanceof MainLayoutFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof ShareScreenFragment && currentFragment instanceof ShareScreenMainFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof MainLayoutFragment && currentFragment instanceof GroupListFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof ShareScreenMainFragment && currentFragment instanceof GroupListFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof GroupListFragment && currentFragment instanceof MainLayoutFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof GroupListFragment && currentFragment instanceof ShareScreenMainFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof ShareScreenFragment && currentFragment instanceof GroupListFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof GroupListFragment && currentFragment instanceof ShareScreenFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof MainLayoutFragment && currentFragment instanceof PlayScreenFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof GroupListFragment && currentFragment instanceof PlayScreenFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof PlayScreenFragment && currentFragment instanceof MainLayoutFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }

// PENDING(issue 13)         if (object instanceof PlayScreenFragment && currentFragment instanceof GroupListFragment) {
// PENDING(issue 13)             return POSITION_NONE;
// PENDING(issue 13)         }


        // Any pair not listed, including same-type pairs, keeps the existing page.
        return POSITION_UNCHANGED;
    }
}
