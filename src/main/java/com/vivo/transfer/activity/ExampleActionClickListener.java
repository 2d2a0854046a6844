/*
 * Shows a short toast with the pressed button's text and the row's position; a button labeled
 * Share on row 2 gives "Share 2".
 */
package com.vivo.transfer.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.transfer.expandableList.ActionSlideExpandableListView;

/**
 * The demo list's action buttons: tells which button of which row was pressed.
 */
public class ExampleActionClickListener implements ActionSlideExpandableListView.OnActionClickListener {
    private final ExampleActivity activity;

    public ExampleActionClickListener(ExampleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View itemView, View clickedView, int position) {
        // The cast requires every action view to be a TextView, otherwise a ClassCastException is
        // thrown.
        Toast.makeText(activity, ((TextView) clickedView).getText() + " " + position, Toast.LENGTH_SHORT).show();
    }
}
