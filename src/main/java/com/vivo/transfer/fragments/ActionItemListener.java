/*
 * Shows a short toast with the pressed button's text and its row position, using the fragment's
 * activity as the toast's context.
 */
package com.vivo.transfer.fragments;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.transfer.expandableList.ActionSlideExpandableListView;

/**
 * The demo list's action buttons: tells which button of which row was pressed.
 */
public class ActionItemListener implements ActionSlideExpandableListView.OnActionClickListener {
    private final PhotoFragment fragment;

    public ActionItemListener(PhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View itemView, View clickedView, int position) {
        // Every action button handled here must be a TextView, because of this cast; a button
        // labelled Share on row 3 shows "Share 3".
        Toast.makeText(fragment.getActivity(), ((TextView) clickedView).getText() + " " + position,
                Toast.LENGTH_SHORT).show();
    }
}
