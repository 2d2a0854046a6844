/*
 * A click on the view this listener is attached to calls the activity's openProfile; the view is
 * not used.
 */
package com.vivo.transfer.slidingmenu;

import android.view.View;

public class AvatarClickListener implements View.OnClickListener {
    private final BaseActivity activity;

    public AvatarClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openProfile();
    }
}
