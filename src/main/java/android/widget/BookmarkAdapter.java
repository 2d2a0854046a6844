/*
 * Feeds a Gallery with bookmark thumbnails. Each item's bitmap is decoded from its resource id on
 * first use, scaled to the display size and, when mReflection is nonzero, given a flipped copy
 * faded by a gradient below it. Finished bitmaps are cached by position through weak references,
 * with mLock guarding the cache. setImageReflection should come before setImageDispSize, since the
 * gradient shader is built only there from the current reflection, and both should come before
 * getView. When mDeleteMode is true, items are drawn larger and show a delete icon that calls
 * remove.
 */
package android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.xlog.Xlog;

import java.lang.ref.WeakReference;
import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
    private static final String TAG = "BookmarkAdapter";
    private int mDispHeight;
    private int mDispWidth;
    private int mTotalDispHeight;
    private float mReflection;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<BookmarkItem> mBookmarkItems;
    /**
     * Keys are adapter positions; weak values let the collector reclaim bitmaps, after which
     * loadImage rebuilds them.
     */
    private LongSparseArray<WeakReference<Bitmap>> mBitmapCache;
    private Object mLock;
    private boolean mDeleteMode;
    private Matrix mTransMatrix;
    private Paint mGradientPaint;
    private Paint mNormalPaint;

    static class ViewHolder {
        FrameLayout container;
        ImageView content;
        ImageView delIcon;
    }

    public BookmarkAdapter(Context context, List<BookmarkItem> bookmarkItems) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBookmarkItems = bookmarkItems;
        mBitmapCache = new LongSparseArray<WeakReference<Bitmap>>();
        mLock = new Object();
        mTransMatrix = new Matrix();
        mGradientPaint = new Paint();
        mNormalPaint = new Paint();
    }

    @Override
    public int getCount() {
        return mBookmarkItems != null ? mBookmarkItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mBookmarkItems != null ? mBookmarkItems.get(position) : null;
    }

    // if needed, may return the item's resourceId
    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when an earlier item is removed.
        return position;
    }

    public void remove(int index) {
        // Removing shifts every later position down by one, so the whole position-keyed cache is
        // dropped rather than one entry.
        mBookmarkItems.remove(index);
        clearBitmapCache();
        notifyDataSetChanged();
    }

    public void clearBitmapCache() {
        synchronized(mLock) {
            mBitmapCache.clear();
        }
    }

    public void setImageDispSize(int width, int height) {
        mDispWidth = width;
        mDispHeight = height;
        // Height of the image plus its reflection, e.g. mDispHeight 200 and mReflection 0.25 give
        // (int)(200 * 1.25) = 250.
        mTotalDispHeight = (int)( mDispHeight * (1.0F + mReflection));

        // A vertical gradient from the top of the reflection area to 4 px past mTotalDispHeight,
        // going from alpha 0x70 to fully transparent.
        LinearGradient shader = new LinearGradient(
                0,
                mDispHeight,
                0,
                mTotalDispHeight + 4,
                0x70FFFFFF,
                0x00FFFFFF,
                Shader.TileMode.CLAMP);
        // With the DST_IN mode set next, drawing with this paint keeps what is already on the
        // canvas but multiplies its alpha by the gradient, so the reflection fades out.
        mGradientPaint.setShader(shader);
        // set the Transfer mode to be porter duff and destination in
        mGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setImageReflection(float reflect) {
        mReflection = reflect;
        // Only the total height is updated here; the gradient shader keeps the bounds from the
        // last setImageDispSize call.
        mTotalDispHeight = (int)( mDispHeight * (1.0F + mReflection));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled views already carry their ViewHolder in the tag, so the findViewById lookups
        // happen only once per inflated view.
        if (convertView != null) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = mInflater.inflate(com.android.internal.R.layout.bookmark_item, null, false);
            holder = new ViewHolder();
            holder.container = (FrameLayout)convertView.findViewById(com.android.internal.R.id.container);
            holder.content = (ImageView)convertView.findViewById(com.android.internal.R.id.content);
            holder.delIcon = (ImageView)convertView.findViewById(com.android.internal.R.id.delete_icon);
            convertView.setTag(holder);
        }

        loadImage(holder.content, position);
        if(mDeleteMode) {
            /*
             * Enlarge the items while they can be deleted
             */
            holder.container.setLayoutParams(new Gallery.LayoutParams(mDispWidth + 10, mTotalDispHeight + 10));
            holder.delIcon.setVisibility(View.VISIBLE);
            // The listener captures the position bound in this call, and each rebind replaces it,
            // so a recycled view removes its current item.
            holder.delIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(position);
                }
            });
        } else{
            holder.container.setLayoutParams(new Gallery.LayoutParams(mDispWidth, mTotalDispHeight));
            holder.delIcon.setVisibility(View.INVISIBLE);
            // The listener is cleared so the hidden icon cannot remove anything.
            holder.delIcon.setOnClickListener(null);
        }

        return convertView;
    }

    private void loadImage(ImageView child, int position) {
        // A hit skips all decoding and drawing; a miss, including one whose bitmap was collected,
        // builds the image again.
        Bitmap cacheBitmap = getCachedBitmap(mBitmapCache, position);
        Xlog.d(TAG, "loadImage: position = " + position + ",cacheBitmap = " + cacheBitmap);
        if (cacheBitmap != null) {
            child.setImageBitmap(cacheBitmap);
        } else {
            // The decoded bitmap is stored back on the item, so each resource is decoded at most
            // once; a resId of -1 means there is nothing to decode.
            if(mBookmarkItems.get(position).content == null &&
               mBookmarkItems.get(position).resId != -1) {
                mBookmarkItems.get(position).content =
                    BitmapFactory.decodeResource(mContext.getResources(), mBookmarkItems.get(position).resId);
            }

            Bitmap originalImage = mBookmarkItems.get(position).content;
            // Nothing is cached in this case, so the next getView tries again.
            if(originalImage == null) {
                Xlog.e(TAG, "No iamge valid for bookmark when loadImage.");
                child.setImageBitmap(null);
                return;
            }
            int width = originalImage.getWidth();
            int height = originalImage.getHeight();
            Xlog.d(TAG, "loadImage: position = " + position + ",width = " + width + ",height = " + height + ",mDispWidth = " + mDispWidth + ",mDispHeight = " + mDispHeight);
            /**
             *  Scale image to fit the size of ImageView before reflection
             */
            mTransMatrix.reset();
            // The axes are scaled independently, so the aspect ratio is not kept: a 400x300 image
            // shown at 200x200 gets factors 0.5 and about 0.667.
            mTransMatrix.postScale((float)mDispWidth / width,
                                   (float)mDispHeight / height);
            Bitmap scaledBitmap = Bitmap.createBitmap(originalImage, 0, 0,
                                                      width, height,
                                                      mTransMatrix, true);

            // Any nonzero reflection, positive or negative, takes the reflection path.
            if ((mReflection > 0) || (mReflection < 0)) {
                /**
                 * If set, add reflection to the bitmap
                 * Below code, centered to explain:
                 *
                 * We first create a matrix to flip the image and then
                 * create a bitmap that is the lower part of the scaled
                 * bitmap that has been flipped using the matrix.
                 */
                mTransMatrix.reset();
                // Scaling y by -1 flips the image vertically. The slice cut below starts at
                // mDispHeight * (1 - mReflection), e.g. row 150 with height 50 for 200 and 0.25.
                mTransMatrix.preScale(1, -1);
                /**
                 * Create a Bitmap with the flip matrix applied to it.
                 * We only want the bottom part of the image
                 */
                Bitmap reflectionImage =
                            Bitmap.createBitmap(scaledBitmap, 0,
                                                (int)(mDispHeight * (1 - mReflection)),
                                                mDispWidth,
                                                (int)(mDispHeight * mReflection),
                                                mTransMatrix, false);

                /**
                 * Create a new bitmap with same width but taller to fit
                 * reflection
                 */
                Bitmap bitmapWithReflection =
                        Bitmap.createBitmap(mDispWidth,
                                            mTotalDispHeight, Bitmap.Config.ARGB_8888);
                // Layout on this canvas is the scaled image at rows 0 to mDispHeight, a 4 px band
                // drawn with mNormalPaint, then the flipped slice starting at mDispHeight + 4,
                // with the gradient paint laid over everything from mDispHeight down.
                Canvas canvas = new Canvas(bitmapWithReflection);
                // Draw in the original image
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                // Draw a background that separates the original image with
                // its reflection
                canvas.drawRect(0,
                                mDispHeight,
                                mDispWidth, mDispHeight + 4,
                                mNormalPaint);
                // Draw in the reflection
                canvas.drawBitmap(reflectionImage, 0, mDispHeight + 4, null);

                /**
                 * Draw the linear gradient over the reflection
                 */
                canvas.drawRect(0,
                                mDispHeight,
                                mDispWidth, mTotalDispHeight + 4,
                                mGradientPaint);

                child.setImageBitmap(bitmapWithReflection);
                synchronized(mLock) {
                    /**
                     * SAVE bitmapWithReflection to the cache
                     */
                    Xlog.d(TAG, "loadImage cache reflection bitmap: position = " + position + ",bitmapWithReflection = " + bitmapWithReflection);
                    // Only the composed bitmap is cached; the intermediate bitmaps are recycled
                    // below.
                    mBitmapCache.put(position, new WeakReference<Bitmap>(bitmapWithReflection));
                }
                reflectionImage.recycle();
                // Bitmap.createBitmap can hand back its source unchanged when no scaling is
                // needed, and that source is the item's own content, so it must not be recycled.
                if (scaledBitmap != originalImage) {
                    scaledBitmap.recycle();
                }
            } else {
                child.setImageBitmap(scaledBitmap);
                synchronized(mLock) {
                    /**
                     * SAVE scaledBitmap to the cache
                     */
                    Xlog.d(TAG, "loadImage cache scaled bitmap: position = " + position + ",scaledBitmap = " + scaledBitmap);
                    // The scaled bitmap is shown and cached as is, so it is not recycled on this
                    // path.
                    mBitmapCache.put(position, new WeakReference<Bitmap>(scaledBitmap));
                }
            }
        }
    }

    /**
     * Returns the live cached bitmap for the key, or null; a reference whose bitmap has been
     * collected is deleted so the cache does not keep empty entries.
     */
    private Bitmap getCachedBitmap(LongSparseArray<WeakReference<Bitmap>> bmpCache,
                                   long key) {
        synchronized(mLock) {
            WeakReference<Bitmap> wr = bmpCache.get(key);
            if (wr != null) {
                Bitmap bmp = wr.get();
                if (bmp != null) return bmp;
                else bmpCache.delete(key);
            }
            return null;
        }
    }
}
