/*
 * Drives a one-page pager whose single page is swapped between different screen fragments.
 * currentFragment holds the fragment in that slot: getItem creates a MainLayoutFragment with the
 * adapter's switcher only when the slot is empty and otherwise returns whatever the slot holds,
 * and instantiateItem writes back the fragment the pager actually shows. To change screens, the
 * slot is set to another fragment and notifyDataSetChanged is called; getItemPosition then decides
 * from the types of the old page and the new slot whether the pager drops the old page.
 */
package com.vivo.transfer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.vivo.transfer.fragments.BlogFragment;
import com.vivo.transfer.fragments.ChattingFragment;
import com.vivo.transfer.fragments.GroupListFragment;
import com.vivo.transfer.fragments.MainLayoutFragment;
import com.vivo.transfer.fragments.PhoneExchangeFragment;
import com.vivo.transfer.fragments.PlayScreenFragment;
import com.vivo.transfer.fragments.ShareScreenFragment;
import com.vivo.transfer.fragments.ShareScreenMainFragment;
import com.vivo.transfer.fragments.TransferMainLayoutFragment;

public class MainLayoutPageAdapter extends FragmentPagerAdapter {

    final FragmentManager fragmentManager;


    /**
     * Created with this adapter; handed to the first MainLayoutFragment and returned by switcherOf
     * to pages rebuilt without it.
     */
    public FragmentSwitcher callback = new FragmentSwitcher(this);
    public Fragment currentFragment;

    public MainLayoutPageAdapter(FragmentManager castInfoManager) {
        super(castInfoManager);
        fragmentManager = castInfoManager;

    }

    /**
     * The position is ignored because getCount is 1, so it is always 0.
     */
    @Override
    public Fragment getItem(int position) {
        if (currentFragment == null) {
            currentFragment = new MainLayoutFragment(callback);
        }
        return currentFragment;
    }

    /**
     * The page shown is the current one, also a page the system brought back with the screen,
     * which the pager finds by its tag without asking getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Overwrites the slot with what the pager shows, whether getItem made it or it was found
        // by tag.
        currentFragment = (Fragment) super.instantiateItem(container, position);
        return currentFragment;
    }

    /**
     * The switcher of the pager that shows a page. A page the system rebuilt through its empty
     * constructor has none, and takes it in onCreateView, whose container is that pager.
     */
    public static FragmentSwitcher switcherOf(ViewGroup pager) {
        // The pager must be a ViewPager whose adapter is this class; any other container fails the
        // casts with a ClassCastException.
        return ((MainLayoutPageAdapter) ((ViewPager) pager).getAdapter()).callback;
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Compares the type of the page in place (object) with the slot's type. A listed pair answers
     * POSITION_NONE, which makes the pager remove that page and ask for the slot's content; e.g.
     * object MainLayoutFragment with slot ChattingFragment gives POSITION_NONE. A pair that is not
     * listed, such as object PlayScreenFragment with slot ShareScreenMainFragment, keeps the old
     * page, so a new screen type needs its own pairs in both directions.
     */
    @Override
    public int getItemPosition(Object object) {
        // MainLayoutFragment swaps in both directions with TransferMainLayoutFragment,
        // ChattingFragment, PhoneExchangeFragment, BlogFragment and ShareScreenMainFragment.
        if (object instanceof MainLayoutFragment && currentFragment instanceof TransferMainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof TransferMainLayoutFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof MainLayoutFragment && currentFragment instanceof ChattingFragment) {
            return POSITION_NONE;
        }

        if (object instanceof ChattingFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof MainLayoutFragment && currentFragment instanceof PhoneExchangeFragment) {
            return POSITION_NONE;
        }

        if (object instanceof PhoneExchangeFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof MainLayoutFragment && currentFragment instanceof BlogFragment) {
            return POSITION_NONE;
        }

        if (object instanceof BlogFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof MainLayoutFragment && currentFragment instanceof ShareScreenMainFragment) {
            return POSITION_NONE;
        }

        if (object instanceof ShareScreenMainFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        // ShareScreenFragment swaps both ways with MainLayoutFragment and ShareScreenMainFragment.
        if (object instanceof MainLayoutFragment && currentFragment instanceof ShareScreenFragment) {
            return POSITION_NONE;
        }

        if (object instanceof ShareScreenMainFragment && currentFragment instanceof ShareScreenFragment) {
            return POSITION_NONE;
        }

        if (object instanceof ShareScreenFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof ShareScreenFragment && currentFragment instanceof ShareScreenMainFragment) {
            return POSITION_NONE;
        }

        // GroupListFragment swaps both ways with MainLayoutFragment, ShareScreenMainFragment and
        // ShareScreenFragment.
        if (object instanceof MainLayoutFragment && currentFragment instanceof GroupListFragment) {
            return POSITION_NONE;
        }

        if (object instanceof ShareScreenMainFragment && currentFragment instanceof GroupListFragment) {
            return POSITION_NONE;
        }

        if (object instanceof GroupListFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof GroupListFragment && currentFragment instanceof ShareScreenMainFragment) {
            return POSITION_NONE;
        }

        if (object instanceof ShareScreenFragment && currentFragment instanceof GroupListFragment) {
            return POSITION_NONE;
        }

        if (object instanceof GroupListFragment && currentFragment instanceof ShareScreenFragment) {
            return POSITION_NONE;
        }

        // PlayScreenFragment swaps both ways only with MainLayoutFragment and GroupListFragment.
        if (object instanceof MainLayoutFragment && currentFragment instanceof PlayScreenFragment) {
            return POSITION_NONE;
        }

        if (object instanceof GroupListFragment && currentFragment instanceof PlayScreenFragment) {
            return POSITION_NONE;
        }

        if (object instanceof PlayScreenFragment && currentFragment instanceof MainLayoutFragment) {
            return POSITION_NONE;
        }

        if (object instanceof PlayScreenFragment && currentFragment instanceof GroupListFragment) {
            return POSITION_NONE;
        }


        // Same type on both sides, or an unlisted pair: the page stays.
        return POSITION_UNCHANGED;
    }
}
