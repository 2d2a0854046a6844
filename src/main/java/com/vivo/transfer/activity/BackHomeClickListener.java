/*
 * On a click it finishes the ChatInfoActivity passed in at construction, and it does nothing else.
 */
package com.vivo.transfer.activity;

import android.view.View;

/**
 * Back to the transfer home screen.
 */
public class BackHomeClickListener implements View.OnClickListener {
    private final ChatInfoActivity activity;

    public BackHomeClickListener(ChatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
