/*
 * Shows ExploreFileItem rows, each inflated from layout() with the file name and its formatted
 * size. Subclasses change items() and layout(). The package-private constructor leaves fragment
 * null, so a subclass that uses it must override items(), since the default reads the fragment.
 */
package com.vivo.transfer.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.file.explore.ExploreFileItem;
import com.vivo.PCTools.util.DeviceInfo;

import java.util.List;

/** One category's files: name and size. The media lists show their files the same way. */
public class FileListAdapter extends BaseAdapter {
    private final OthersListFragment fragment;

    public FileListAdapter(OthersListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * For subclasses that supply their own list; fragment stays null.
     */
    FileListAdapter() {
        this.fragment = null;
    }

    /** The list shown, read from the fragment each time as it replaces its lists. */
    protected List<?> items() {
        return fragment.items;
    }

    protected int layout() {
        return R.layout.transfer_file_item;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is rebound in full: both name and size are overwritten.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout(), parent, false);
        // Whatever list items() returns, each element must be an ExploreFileItem.
        ExploreFileItem item = (ExploreFileItem) getItem(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.fileName);
        ((TextView) view.findViewById(R.id.tv_size)).setText(DeviceInfo.formatSize(item.size));
        return view;
    }
}
