package com.vivo.transfer.view;

import android.view.View;

/** The refreshing header's cancel button: tells the list's cancel listener. */
public class CancelClickListener implements View.OnClickListener {
    private final VivoRefreshListView list;

    public CancelClickListener(VivoRefreshListView list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        if (list.cancelListener != null) {
            list.cancelListener.onCancel();
        }
    }
}
