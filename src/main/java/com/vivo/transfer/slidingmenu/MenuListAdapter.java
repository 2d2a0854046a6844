/*
 * Builds one menu row per item from the sliding_menu_item layout, setting its icon, title and
 * arrow.
 */
package com.vivo.transfer.slidingmenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;

/**
 * The side menu's list adapter: a row per MenuListItem.
 */
public class MenuListAdapter extends ArrayAdapter<MenuListItem> {

    public MenuListAdapter(MenuListFragment fragment, Activity activity) {
        // Resource id 0 is passed because getView inflates its own layout; the list starts empty
        // until items are added.
        super(activity, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused without inflating; every field is set again below, so it
            // shows nothing of its previous item.
            convertView = View.inflate(getContext(), R.layout.sliding_menu_item, null);
        }
        MenuListItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.menu_item_icon)).setImageResource(item.iconRes);
        ((TextView) convertView.findViewById(R.id.menu_item_title)).setText(item.title);
        ((ImageView) convertView.findViewById(R.id.menu_item_arrow)).setImageResource(item.arrowRes);
        return convertView;
    }
}
