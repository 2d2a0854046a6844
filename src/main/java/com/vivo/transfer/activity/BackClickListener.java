/*
 * A click listener that finishes the activity it was built with, so the view it is set on closes
 * that screen.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.view.View;

public class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
