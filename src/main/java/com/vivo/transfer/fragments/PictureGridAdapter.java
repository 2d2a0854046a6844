/*
 * Backs the picture grid with the given list of ImageInfo, reusing recycled cells. For each cell
 * it asks the fragment whether the thumbnail needs loading. If it does, an ImageLoadTask is
 * started, and the ImageView holds an AsyncLoadDrawable bound to that task until then. The name
 * and the selection mark are set on every call.
 */
package com.vivo.transfer.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.picture.ImageInfo;

import java.util.List;

/** A grid of pictures: each thumbnail is loaded in the background; a selected one is marked. */
public class PictureGridAdapter extends BaseAdapter {
    private final PictureFragment fragment;
    private final List images;

    public PictureGridAdapter(PictureFragment fragment, List images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and only a null convertView inflates a new one, so
        // every field below must be set again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_grid_item, parent, false);
        ImageInfo image = (ImageInfo) getItem(position);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.iv_icon);
        // A new load starts only when the fragment's check passes; otherwise the image view is
        // left untouched here.
        if (fragment.shouldLoadImage(image.path, thumbnail)) {
            ImageLoadTask task = new ImageLoadTask(thumbnail, fragment.pictureManager, image.path);
            thumbnail.setImageDrawable(new AsyncLoadDrawable(task));
            task.execute();
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(image.name);
        // Set on every call, visible or gone, because a reused cell may still carry an earlier
        // item's mark.
        view.findViewById(R.id.iv_selected).setVisibility(image.isSelect ? View.VISIBLE : View.GONE);
        return view;
    }
}
