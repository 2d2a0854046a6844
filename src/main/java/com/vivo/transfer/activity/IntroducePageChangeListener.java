/*
 * On each page change it repaints every dot, lit for the selected position and dim for the others,
 * and shows or hides the close button.
 */
package com.vivo.transfer.activity;

import android.support.v4.view.ViewPager;

import com.vivo.PCTools.R;

/**
 * Lights the dot of the page shown; the close button shows on the last page.
 */
public class IntroducePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final IntroduceActivity activity;

    public IntroducePageChangeListener(IntroduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < activity.pageIndicators.length; i++) {
            activity.pageIndicators[i].setBackgroundResource(i == position
                    ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused);
        }
        // With 4 pages, position 3 shows the button and positions 0 to 2 hide it.
        if (position == activity.pageIndicators.length - 1) {
            activity.ShowBtn();
        } else {
            activity.HideBtn();
        }
    }
}
