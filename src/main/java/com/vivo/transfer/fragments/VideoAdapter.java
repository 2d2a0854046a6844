package com.vivo.transfer.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.file.explore.ExploreFileItem;
import com.vivo.PCTools.util.DeviceInfo;

/** The video grid: name and size; a selected video is marked. */
public class VideoAdapter extends BaseAdapter {
    private final MediaFragment fragment;

    public VideoAdapter(MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.videoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.videoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_grid_item, parent, false);
        ExploreFileItem item = (ExploreFileItem) getItem(position);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(R.drawable.xxx_icon_video);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.fileName);
        ((TextView) view.findViewById(R.id.tv_size)).setText(DeviceInfo.formatSize((int) item.size));
        view.findViewById(R.id.iv_selected).setVisibility(item.isSelect ? View.VISIBLE : View.GONE);
        return view;
    }
}
