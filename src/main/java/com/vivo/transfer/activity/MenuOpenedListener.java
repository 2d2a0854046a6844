/*
 * Logs a debug line under the tag MainActivity each time the side menu finishes opening, and
 * changes no state.
 */
package com.vivo.transfer.activity;

import com.vivo.PCTools.util.LogUtil;
import com.vivo.transfer.slidingmenu.lib.SlidingMenu;

public class MenuOpenedListener implements SlidingMenu.OnOpenedListener {
    private final MainActivity activity;

    public MenuOpenedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpened() {
        LogUtil.logD("MainActivity", "side menu opened");
    }
}
