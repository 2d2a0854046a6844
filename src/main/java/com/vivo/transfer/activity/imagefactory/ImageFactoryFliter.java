/*
 * Shows a photo loaded from a file path in a rotatable view, above a row of eight filter
 * thumbnails that are each rendered from that photo. init must run first: it loads the base
 * bitmap, builds the filter list and its thumbnail views, and marks index 0 selected; if loading
 * yields null, none of that is built. The shown result lives in filteredBitmap, which applyFilter
 * and Rotate each replace and getBitmap hands out. selectedIndex is package-visible and is read by
 * updateSelection and applyFilter, so a change to it shows only after those run.
 */
package com.vivo.transfer.activity.imagefactory;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.util.PhotoUtil;
import com.vivo.transfer.view.RotateImageView;
import com.vivo.transfer.view.RotateImageView.RotateType;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters are always applied to the unfiltered mBitmap, never to filteredBitmap, so choosing a new
 * filter replaces the previous one instead of stacking on it.
 */
public class ImageFactoryFliter extends BaseViewController {
    private RotateImageView rotateView;
    private String mPath;

    /**
     * Base image that filters are rendered from; Rotate replaces it with a new rotated bitmap
     * rather than editing it.
     */
    private Bitmap mBitmap;
    /**
     * What the view shows and getBitmap returns; starts as the same object as mBitmap.
     */
    private Bitmap filteredBitmap;

    /**
     * Slot i shows filter i of the filters list, so both must keep the same order.
     */
    private View[] filterViews;
    private List filters;

    /**
     * Index into filters; 0 is the 默认 entry, which init selects.
     */
    int selectedIndex = 0;

    public ImageFactoryFliter(ImageFactoryActivity activity, View parent) {
        super(activity, parent);
    }

    @Override
    public void initViews() {
        rotateView = (RotateImageView) findViewById(R.id.imagefactory_fliter_riv_image);
    }

    @Override
    public void initEvents() {
    }

    public void Rotate() {
        // The rotated result becomes filteredBitmap, and mBitmap is rotated the same way so that
        // a filter chosen after rotating keeps the rotation.
        filteredBitmap = rotateView.rotate(RotateType.RIGHT, 90.0F);
        // Null before init or when the file could not be loaded; mBitmap then stays null and only
        // the view is rotated.
        if (mBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0F);
            // Makes a new rotated copy, and a quarter turn swaps the sides, so a 400x300 image
            // becomes 300x400; true smooths the resampled pixels.
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        }
    }

    /**
     * Null before init or when the file could not be loaded; otherwise the last result of init,
     * applyFilter or Rotate.
     */
    public Bitmap getBitmap() {
        return filteredBitmap;
    }

    public void init(String path) {
        mPath = path;
        mBitmap = PhotoUtil.getBitmapFromFile(mPath);
        if (mBitmap != null) {
            filteredBitmap = mBitmap;
            rotateView.setImageBitmap(mBitmap);

            // Order matters: initFilterViews and updateSelection both read the filters list that
            // initFilterList builds.
            initFilterList();
            initFilterViews();
            updateSelection();
        }
    }

    private void initFilterList() {
        filters = new ArrayList();
        // The add order below fixes each filter's index, which is also its view slot and the tag
        // on its cover.
        FilterItem f1 = new FilterItem(this, FilterType.默认, "默认");
        FilterItem f2 = new FilterItem(this, FilterType.LOMO, "LOMO");
        FilterItem f3 = new FilterItem(this, FilterType.纯真, "纯真");
        FilterItem f4 = new FilterItem(this, FilterType.重彩, "重彩");
        FilterItem f5 = new FilterItem(this, FilterType.维也纳, "维也纳");
        FilterItem f6 = new FilterItem(this, FilterType.淡雅, "淡雅");
        FilterItem f7 = new FilterItem(this, FilterType.酷, "酷");
        FilterItem f8 = new FilterItem(this, FilterType.浓厚, "浓厚");
        filters.add(f1);
        filters.add(f2);
        filters.add(f3);
        filters.add(f4);
        filters.add(f5);
        filters.add(f6);
        filters.add(f7);
        filters.add(f8);
    }

    private void initFilterViews() {
        // Eight fixed slots; the loop below runs filters.size() times, so the list may hold at
        // most eight entries.
        filterViews = new View[8];
        filterViews[0] = findViewById(R.id.imagefactory_fliter_item_1);
        filterViews[1] = findViewById(R.id.imagefactory_fliter_item_2);
        filterViews[2] = findViewById(R.id.imagefactory_fliter_item_3);
        filterViews[3] = findViewById(R.id.imagefactory_fliter_item_4);
        filterViews[4] = findViewById(R.id.imagefactory_fliter_item_5);
        filterViews[5] = findViewById(R.id.imagefactory_fliter_item_6);
        filterViews[6] = findViewById(R.id.imagefactory_fliter_item_7);
        filterViews[7] = findViewById(R.id.imagefactory_fliter_item_8);

        int size = filters.size();
        for (int i = 0; i < size; ++i) {
            View cover = filterViews[i].findViewById(R.id.filter_item_cover);
            // the tag holds the filter index for the click listener
            cover.setTag(i);
            // A new listener per cover; it can tell the covers apart by the tag set above.
            cover.setOnClickListener(new CoverClickListener(this));
            ImageView image = (ImageView) filterViews[i].findViewById(R.id.filter_item_image);
            TextView text = (TextView) filterViews[i].findViewById(R.id.filter_item_text);
            // Each thumbnail is its filter applied to the whole base bitmap, computed once per
            // filter when init runs.
            image.setImageBitmap(PhotoUtil.getFilter(((FilterItem)filters.get(i)).filterType, mBitmap));
            text.setText(((FilterItem)filters.get(i)).label);
        }
    }

    final void updateSelection() {
        int size = filters.size();
        for (int i = 0; i < size; ++i) {
            View cover = filterViews[i].findViewById(R.id.filter_item_cover);
            // Only the cover at selectedIndex ends up selected and every other one is cleared, so
            // the previous selection need not be tracked.
            if (selectedIndex == i) {
                cover.setSelected(true);
            } else {
                cover.setSelected(false);
            }
        }
    }

    final void applyFilter() {
        // selectedIndex must be a valid index into filters here; the result replaces what
        // getBitmap returns.
        filteredBitmap = PhotoUtil.getFilter(((FilterItem)filters.get(selectedIndex)).filterType, mBitmap);
        rotateView.setImageBitmap(filteredBitmap);
    }

    /**
     * Constants are in the same order as the entries initFilterList adds; each is passed to
     * PhotoUtil.getFilter to pick the effect.
     */
    public enum FilterType {
        默认,
        LOMO,
        纯真,
        重彩,
        维也纳,
        淡雅,
        酷,
        浓厚
    }
}
