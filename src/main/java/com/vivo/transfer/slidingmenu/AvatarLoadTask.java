package com.vivo.transfer.slidingmenu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.vivo.transfer.util.PhotoUtil;

/**
 * Rounds the avatar picture off the main thread and puts it on the side menu's avatar button.
 */
public class AvatarLoadTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final BaseActivity activity;

    public AvatarLoadTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        return PhotoUtil.toRoundCorner(bitmap, bitmap.getWidth() / 2);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        activity.avatarButton.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
    }
}
