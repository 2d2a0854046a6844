package com.vivo.transfer.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.file.explore.ExploreFileItem;
import com.vivo.PCTools.util.DeviceInfo;

/** One category's files: name and size. */
public class FileListAdapter extends BaseAdapter {
    private final OthersListFragment fragment;

    public FileListAdapter(OthersListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.items.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_file_item, parent, false);
        ExploreFileItem item = (ExploreFileItem) getItem(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.fileName);
        ((TextView) view.findViewById(R.id.tv_size)).setText(DeviceInfo.formatSize((int) item.size));
        return view;
    }
}
