package com.vivo.transfer.activity;

import android.view.View;
import android.widget.AdapterView;

import com.vivo.transfer.BaseApplication;

/**
 * Row 0 clears the transfer history; row 1 clears it and deletes the files the app received
 * (its Assistant folders, made again empty).
 */
public class CleanHistoryItemClickListener implements AdapterView.OnItemClickListener {
    private final CleanHistoryActivity activity;

    public CleanHistoryItemClickListener(CleanHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            activity.clearHistory();
        } else if (position == 1) {
            activity.clearHistoryAndFile(activity, BaseApplication.assistantPath);
            BaseApplication.getInstance().createFilePath();
        }
    }
}
