/*
 * Pages through image files given as paths, building a PhotoView per page on demand and removing
 * it from the pager when the page is destroyed. With more than one path the count is
 * Integer.MAX_VALUE and positions wrap by modulo, so paging loops through the images.
 */
package com.vivo.transfer.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.photo.PhotoView.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserAdapter extends PagerAdapter {

    /**
     * Never null: a null list passed in leaves this empty one in place.
     */
    private List imagePaths = new ArrayList<>();
    /**
     * 是否是图片浏览
     */
    private String x;

    public ImageBrowserAdapter(BaseApplication baseApplication, List imagePaths, String x) {
        if (imagePaths != null) {
            this.imagePaths = imagePaths;
        }
        this.x = x;

    }

    @Override
    public int getCount() {
        // more than one image pages endlessly
        return imagePaths.size() > 1 ? Integer.MAX_VALUE : imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check matches
        // them.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        PhotoView photoView = new PhotoView(container.getContext());
        Bitmap bitmap = null;
        // Only the "image_photo" mode decodes the file; any other mode shows a PhotoView with no
        // bitmap.
        if ("image_photo".equals(x)) {
            // Wraps the position, e.g. with 3 paths page 7 shows index 1.
            bitmap = BitmapFactory.decodeFile((String) imagePaths.get(position % imagePaths.size()));
        }

        photoView.setImageBitmap(bitmap);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }
}
