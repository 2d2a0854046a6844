/*
 * Binds the fragment's appInfos list to grid cells, reading the list on every call, so a list
 * replaced by the load task shows after notifyDataSetChanged. Each cell shows the app's icon, name
 * and size, and a mark if it is selected.
 */
package com.vivo.transfer.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.app.AppInfo;

/** The installed apps' grid: icon, name and size; a selected app is marked. */
public class AppGridAdapter extends BaseAdapter {
    private final AppFragment fragment;

    public AppGridAdapter(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so getItem and getView are never called while it is
        // null.
        return fragment.appInfos == null ? 0 : fragment.appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when the grid offers one; a new cell is not attached to parent,
        // because the grid adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_grid_item, parent, false);
        AppInfo app = (AppInfo) getItem(position);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(app.appIcon);
        ((TextView) view.findViewById(R.id.tv_name)).setText(app.appName);
        ((TextView) view.findViewById(R.id.tv_size)).setText(app.size);
        // Set both ways, because a recycled cell may still carry the mark of the app it showed
        // before.
        view.findViewById(R.id.iv_selected).setVisibility(app.isSelect ? View.VISIBLE : View.GONE);
        return view;
    }
}
