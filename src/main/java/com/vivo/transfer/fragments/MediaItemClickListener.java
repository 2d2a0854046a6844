package com.vivo.transfer.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.vivo.transfer.file.explore.ExploreFileItem;

/**
 * A tap selects the video, or lets it go again; the operation table keeps the choice, and a newly
 * selected video's thumbnail flies to the title bar.
 */
public class MediaItemClickListener implements AdapterView.OnItemClickListener {
    private final MediaFragment fragment;

    public MediaItemClickListener(MediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExploreFileItem item = (ExploreFileItem) fragment.videoItems.get(position);
        item.isSelect = !item.isSelect;
        fragment.videoAdapter.notifyDataSetChanged();
        fragment.updateVideoState(item);
        if (item.isSelect) {
            fragment.slideview(view);
        }
    }
}
