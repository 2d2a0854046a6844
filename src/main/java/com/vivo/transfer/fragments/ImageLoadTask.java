/*
 * Loads the thumbnail for url through the PictureManager on a background thread. On the main
 * thread it sets the thumbnail only when the view is still alive and its drawable is the
 * AsyncLoadDrawable that points to this same task.
 */
package com.vivo.transfer.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.vivo.transfer.picture.PictureManager;

import java.lang.ref.WeakReference;

/** Loads one thumbnail; shown only if the view still waits for this picture. */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public String url;
    /**
     * Held weakly, so a pending load does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> viewRef;
    private final PictureManager pictureManager;

    public ImageLoadTask(ImageView view, PictureManager pictureManager, String url) {
        this.viewRef = new WeakReference<ImageView>(view);
        this.pictureManager = pictureManager;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return pictureManager.getThumbnail(url);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = viewRef.get();
        // A recycled view whose placeholder now points to a newer task is skipped, so an older,
        // slower load never overwrites the current picture; a null bitmap leaves the placeholder
        // in place.
        if (view != null && bitmap != null && view.getDrawable() instanceof AsyncLoadDrawable
                && ((AsyncLoadDrawable) view.getDrawable()).getLoadImageTask() == this) {
            view.setImageBitmap(bitmap);
        }
    }
}
