/*
 * Drives a two-page pager: page 0 is a slot held in currentFragment that starts as a FileFragment
 * and can be set to other fragments, and page 1 is the HistoryFragment from getInstance. Both
 * pages receive the adapter's fileFragmentListener, which listenerOf also returns to pages rebuilt
 * without it. instantiateItem keeps currentFragment in step with what page 0 shows.
 * getItemPosition compares each page's type with that slot, so notifyDataSetChanged drops the
 * pages that no longer match it.
 */
package com.vivo.transfer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.vivo.transfer.fragments.AppFragment;
import com.vivo.transfer.fragments.FileFragment;
import com.vivo.transfer.fragments.HistoryFragment;
import com.vivo.transfer.fragments.MediaFragment;
import com.vivo.transfer.fragments.OthersFragment;
import com.vivo.transfer.fragments.OthersListFragment;
import com.vivo.transfer.fragments.PictureFragment;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    final FragmentManager fragmentManager;


    /**
     * Created with this adapter and given to both pages.
     */
    public FileFragmentListener fileFragmentListener = new FileFragmentListener(this);
    /**
     * Tracks page 0 only; page 1's fragment is never stored here.
     */
    public Fragment currentFragment;


    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        switch (position) {

            case 0: {
                // Created once; after that, whatever fragment the slot holds is returned for page
                // 0.
                if (currentFragment == null) {
                    currentFragment = new FileFragment(fileFragmentListener);
                }

                fragment = currentFragment;
                break;
            }
            case 1: {
                // The listener is set again each time page 1 is built.
                fragment = HistoryFragment.getInstance();
                ((HistoryFragment) fragment).setFragmentSwitcher(fileFragmentListener);
                break;

            }
            // Only reached for a position above 1, which a count of 2 does not produce.
            default: {
                fragment = HistoryFragment.getInstance();
                break;

            }
        }
        return fragment;
    }

    /**
     * The page shown first is the current one, also a page the system brought back with the
     * screen, which the pager finds by its tag without asking getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        // Only page 0 updates the slot, so building page 1 never replaces it.
        if (position == 0) {
            currentFragment = (Fragment) page;
        }
        return page;
    }

    /**
     * The listener of the pager that shows a page. A page the system rebuilt through its empty
     * constructor has none, and takes it in onCreateView, whose container is that pager.
     */
    public static FileFragmentListener listenerOf(ViewGroup pager) {
        // The container must be a ViewPager whose adapter is this class, or the casts throw a
        // ClassCastException.
        return ((MyFragmentPagerAdapter) ((ViewPager) pager).getAdapter()).fileFragmentListener;
    }

    @Override
    public int getCount() {
        return 2;
    }


    /**
     * Answers by the type of the page asked about (object) against the page-0 slot. With
     * AppFragment in the slot, both FileFragment and HistoryFragment pages get POSITION_NONE, so
     * both pages are rebuilt. With FileFragment in the slot, a HistoryFragment page also gets
     * POSITION_NONE, so page 1 is rebuilt on each notifyDataSetChanged even when page 0 is
     * unchanged.
     */
    @Override
    public int getItemPosition(Object object) {
        if ((object instanceof FileFragment || object instanceof HistoryFragment)
                && currentFragment instanceof AppFragment) {
            return POSITION_NONE;
        }
        if (object instanceof AppFragment && currentFragment instanceof FileFragment) {
            return POSITION_NONE;
        }
        if (object instanceof HistoryFragment && currentFragment instanceof AppFragment) {
            return POSITION_NONE;
        }
        if (object instanceof FileFragment && currentFragment instanceof MediaFragment) {
            return POSITION_NONE;
        }
        if (object instanceof MediaFragment && currentFragment instanceof FileFragment) {
            return POSITION_NONE;
        }
        if (object instanceof FileFragment && currentFragment instanceof PictureFragment) {
            return POSITION_NONE;
        }
        if (object instanceof PictureFragment && currentFragment instanceof FileFragment) {
            return POSITION_NONE;
        }
        if (object instanceof FileFragment && currentFragment instanceof OthersFragment) {
            return POSITION_NONE;
        }
        if (object instanceof OthersFragment && currentFragment instanceof FileFragment) {
            return POSITION_NONE;
        }
        if (object instanceof OthersFragment && currentFragment instanceof OthersListFragment) {
            return POSITION_NONE;
        }
        if (object instanceof OthersListFragment && currentFragment instanceof OthersFragment) {
            return POSITION_NONE;
        }
        if (object instanceof OthersListFragment && currentFragment instanceof FileFragment) {
            return POSITION_NONE;
        }
        if (object instanceof HistoryFragment && currentFragment instanceof FileFragment) {
            return POSITION_NONE;
        }

        if (object instanceof HistoryFragment && currentFragment instanceof OthersFragment) {
            return POSITION_NONE;
        }
        if (object instanceof HistoryFragment && currentFragment instanceof OthersListFragment) {
            return POSITION_NONE;
        }


        // Same type on both sides, or an unlisted pair such as a FileFragment page with
        // OthersListFragment in the slot: the page stays.
        return POSITION_UNCHANGED;
    }
}
