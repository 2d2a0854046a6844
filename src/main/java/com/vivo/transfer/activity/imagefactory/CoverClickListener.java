package com.vivo.transfer.activity.imagefactory;

import android.view.View;

/**
 * A tap on a filter's cover (its tag is the filter's index) selects that filter and applies it.
 */
public class CoverClickListener implements View.OnClickListener {
    private final ImageFactoryFliter page;

    public CoverClickListener(ImageFactoryFliter page) {
        this.page = page;
    }

    @Override
    public void onClick(View cover) {
        page.selectedIndex = (Integer) cover.getTag();
        page.updateSelection();
        page.applyFilter();
    }
}
