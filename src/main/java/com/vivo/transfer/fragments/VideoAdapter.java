/*
 * Shows fragment.videoItems in the grid cell layout through the shared file-list adapter, then
 * adds the video icon and the selection mark to each cell.
 */
package com.vivo.transfer.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.PCTools.R;
import com.vivo.transfer.file.explore.ExploreFileItem;

import java.util.List;

/** The video grid: name and size; a selected video is marked. */
public class VideoAdapter extends FileListAdapter {
    private final MediaFragment fragment;

    public VideoAdapter(MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<?> items() {
        return fragment.videoItems;
    }

    @Override
    protected int layout() {
        return R.layout.transfer_grid_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(R.drawable.xxx_icon_video);
        // Set on every call, visible or gone, because a grid cell can be reused for another item
        // and may still carry its mark.
        view.findViewById(R.id.iv_selected).setVisibility(((ExploreFileItem) getItem(position)).isSelect ? View.VISIBLE : View.GONE);
        return view;
    }
}
