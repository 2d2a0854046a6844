package com.vivo.transfer.adapter;

import android.support.v4.app.Fragment;

import com.vivo.transfer.fragments.AppFragment;
import com.vivo.transfer.fragments.FileFragment;
import com.vivo.transfer.fragments.MediaFragment;
import com.vivo.transfer.fragments.OthersFragment;
import com.vivo.transfer.fragments.OthersListFragment;
import com.vivo.transfer.fragments.PictureFragment;

/**
 * Swaps the transfer pager's first page. From the file categories 0 apps, 1 pictures, 2 media,
 * 3 others; from apps, pictures or media their own code (0, 1, 2) goes back to the categories;
 * from the others list a row (0-6) opens that category's files; 8 files back to others; -2, 9 and
 * 10 back to the categories; 99 (the categories' own back) changes nothing.
 */
public class FileFragmentListener implements FragmentSwitchListener {
    private final MyFragmentPagerAdapter adapter;

    public FileFragmentListener(MyFragmentPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwitchToNextFragment(int code) {
        Fragment current = adapter.currentFragment;
        boolean categories = current == null || current instanceof FileFragment;
        Fragment next = null;
        if (current instanceof OthersFragment && code >= 0 && code <= 6) {
            next = new OthersListFragment(this, code);
        } else {
            switch (code) {
                case 0:
                    next = categories ? new AppFragment(this) : new FileFragment(this);
                    break;
                case 1:
                    next = categories ? new PictureFragment(this) : new FileFragment(this);
                    break;
                case 2:
                    next = categories ? new MediaFragment(this) : new FileFragment(this);
                    break;
                case 3:
                    next = categories ? new OthersFragment(this) : null;
                    break;
                case 8:
                    next = new OthersFragment(this);
                    break;
                case -2:
                case 9:
                case 10:
                    next = categories ? null : new FileFragment(this);
                    break;
            }
        }
        if (next == null) {
            return;
        }
        // The pager finds a page again by its tag: the old page must be gone, or it comes back.
        if (current != null) {
            adapter.fragmentManager.beginTransaction().remove(current).commitNowAllowingStateLoss();
        }
        adapter.currentFragment = next;
        adapter.notifyDataSetChanged();
    }
}
