// Replacement for the outside SlidingMenu library (not served by any registry), with only the
// members this app calls: a FragmentActivity whose content sits above a side menu (SlidingMenu).
package com.vivo.transfer.slidingmenu.lib.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.vivo.transfer.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;
    private View behindView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(this);
        super.onCreate(savedInstanceState);
    }

    /** The menu's layout; its views can be found before the content is set. */
    public void setBehindContentView(int layoutResId) {
        behindView = getLayoutInflater().inflate(layoutResId, slidingMenu, false);
        slidingMenu.setMenu(behindView);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
        if (slidingMenu.getParent() == null) {
            super.setContentView(slidingMenu);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        if (behindView != null) {
            T view = behindView.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return super.findViewById(id);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }
}
