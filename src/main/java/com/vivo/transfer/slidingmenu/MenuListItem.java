package com.vivo.transfer.slidingmenu;

/**
 * One row of the side menu: its title, icon and the arrow drawn at its end.
 */
public class MenuListItem {
    final String title;
    final int iconRes;
    final int arrowRes;

    public MenuListItem(MenuListFragment fragment, String title, int iconRes, int arrowRes) {
        this.title = title;
        this.iconRes = iconRes;
        this.arrowRes = arrowRes;
    }

    @Override
    public String toString() {
        return title;
    }
}
