package com.vivo.transfer.activity;

import android.support.v4.view.ViewPager;

import com.vivo.transfer.slidingmenu.lib.SlidingMenu;

/**
 * On the first page a swipe anywhere opens the side menu; on the others only from the edge, so
 * the pages themselves can be swiped.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final MainActivity activity;

    public PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.getSlidingMenu().setTouchModeAbove(position == 0
                ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_MARGIN);
    }
}
