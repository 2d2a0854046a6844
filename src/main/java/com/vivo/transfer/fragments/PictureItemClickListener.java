package com.vivo.transfer.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.vivo.transfer.picture.ImageInfo;

/** A tap selects the picture, or lets it go again; the operation table keeps the choice. */
public class PictureItemClickListener implements AdapterView.OnItemClickListener {
    private final PictureFragment fragment;

    public PictureItemClickListener(PictureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageInfo image = (ImageInfo) parent.getItemAtPosition(position);
        image.isSelect = !image.isSelect;
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        fragment.updateImageState(image);
    }
}
