package com.vivo.transfer.adapter;

import android.support.v4.app.Fragment;

import com.vivo.transfer.fragments.BlogFragment;
import com.vivo.transfer.fragments.ChattingFragment;
import com.vivo.transfer.fragments.GroupListFragment;
import com.vivo.transfer.fragments.MainLayoutFragment;
import com.vivo.transfer.fragments.PhoneExchangeFragment;
import com.vivo.transfer.fragments.PlayScreenFragment;
import com.vivo.transfer.fragments.ShareScreenFragment;
import com.vivo.transfer.fragments.ShareScreenMainFragment;
import com.vivo.transfer.fragments.TransferMainLayoutFragment;

/**
 * Swaps the home pager's one page. Codes: 0 home / file transfer, 1 home / screen sharing,
 * 2 home / chat, 3 home / phone exchange, 4 home / blog (each from the home page to the other and
 * back), 5 group list / player, 6 sharing start page to new group, new group to group list,
 * 7 sharing start page / group list, 9 new group to sharing start page, 110 any page to home.
 */
public class FragmentSwitcher implements FragmentSwitchListener {
    private final MainLayoutPageAdapter adapter;

    public FragmentSwitcher(MainLayoutPageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwitchToNextFragment(int code) {
        Fragment current = adapter.currentFragment;
        boolean home = current instanceof MainLayoutFragment;
        Fragment next = null;
        switch (code) {
            case 0:
                next = home ? new TransferMainLayoutFragment(this, adapter.fragmentManager) : new MainLayoutFragment(this);
                break;
            case 1:
                next = home ? new ShareScreenMainFragment(this) : new MainLayoutFragment(this);
                break;
            case 2:
                next = home ? new ChattingFragment(this) : new MainLayoutFragment(this);
                break;
            case 3:
                next = home ? new PhoneExchangeFragment(this) : new MainLayoutFragment(this);
                break;
            case 4:
                next = home ? new BlogFragment(this) : new MainLayoutFragment(this);
                break;
            case 5:
                next = current instanceof GroupListFragment ? new PlayScreenFragment(this) : new GroupListFragment(this);
                break;
            case 6:
                next = current instanceof ShareScreenMainFragment ? new ShareScreenFragment(this) : new GroupListFragment(this);
                break;
            case 7:
                next = current instanceof ShareScreenMainFragment ? new GroupListFragment(this) : new ShareScreenMainFragment(this);
                break;
            case 9:
                next = new ShareScreenMainFragment(this);
                break;
            case 110:
                next = new MainLayoutFragment(this);
                break;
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
