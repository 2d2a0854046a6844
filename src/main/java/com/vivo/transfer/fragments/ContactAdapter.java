/*
 * Fills rows of the platform's one-line layout with each row's 1-based position rather than the
 * item's content. Each new row gets this adapter as its click listener. A click toggles
 * animateLayout: the hide animation while it is visible, the show animation otherwise.
 */
package com.vivo.transfer.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.transfer.animate.AnimateLinearLayout;

import java.util.List;

/**
 * The camera page's demo list: numbered rows; a tap on one hides the animated bar above the list,
 * or shows it again when hidden.
 */
public class ContactAdapter extends BaseAdapter implements View.OnClickListener {
    private final CameraFragment fragment;
    private final LayoutInflater inflater;
    private final List items;
    private final AnimateLinearLayout animateLayout;

    public ContactAdapter(CameraFragment fragment, LayoutInflater inflater, List items,
                          AnimateLinearLayout animateLayout) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.items = items;
        this.animateLayout = animateLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The direct cast holds because every row this adapter makes is the TextView of
        // simple_list_item_1.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            // Only new rows get the listener; recycled rows already have it.
            row.setOnClickListener(this);
        }
        // Position 0 shows "1" and position 4 shows "5"; the item itself is never read.
        row.setText(String.valueOf(position + 1));
        return row;
    }

    @Override
    public void onClick(View view) {
        // INVISIBLE and GONE both take the show branch.
        if (animateLayout.getVisibility() == View.VISIBLE) {
            animateLayout.startHideAnim();
        } else {
            animateLayout.startShowAnim();
        }
    }
}
