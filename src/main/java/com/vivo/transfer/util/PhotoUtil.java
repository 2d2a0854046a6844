package com.vivo.transfer.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.activity.imagefactory.ImageFactoryFliter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Avatar pictures: the camera (request 1), the gallery (request 0), the crop screen (request 2,
 * returning its bitmap in the extra "data"), and the files the avatar is kept in.
 */
public class PhotoUtil {

    /**
     * Returns the path the camera writes the photo to.
     */
    public static String takePhoto(Activity activity) {
        String path = BaseApplication.imagePath + File.separator + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, 1);
        return path;
    }

    public static void selectPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Asks for a square crop of uri; the result goes to the fragment when fromFragment is set,
     * else to the activity.
     */
    public static void cropPhoto(Activity activity, Fragment fragment, Uri uri, boolean fromFragment) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        if (fromFragment) {
            fragment.startActivityForResult(intent, 2);
        } else {
            activity.startActivityForResult(intent, 2);
        }
    }

    /**
     * Null when the file is missing or not a picture.
     */
    public static Bitmap getBitmapFromFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A copy with corners of the given radius; half the width makes a square round.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Draws the drawable into dir/name as a PNG (100 x 100 when it has no size of its own).
     */
    public static boolean drawableToFile(Drawable drawable, String dir, String name) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        FileOutputStream out = null;
        try {
            new File(dir).mkdirs();
            out = new FileOutputStream(new File(dir, name));
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The picture through one of the editor's filters, as a new bitmap: each filter is a colour
     * matrix of saturation, contrast and a red/green/blue shift.
     */
    public static Bitmap getFilter(ImageFactoryFliter.FilterType type, Bitmap bitmap) {
        float saturation = 1f, contrast = 1f, red = 0f, green = 0f, blue = 0f;
        switch (type) {
            case LOMO:
                saturation = 1.4f;
                contrast = 1.3f;
                break;
            case 纯真:
                saturation = 0.8f;
                red = green = blue = 25f;
                break;
            case 重彩:
                saturation = 2f;
                break;
            case 维也纳:
                saturation = 0.6f;
                red = 30f;
                green = 10f;
                blue = -20f;
                break;
            case 淡雅:
                saturation = 0.4f;
                contrast = 0.8f;
                red = green = blue = 40f;
                break;
            case 酷:
                red = -20f;
                blue = 30f;
                break;
            case 浓厚:
                saturation = 1.2f;
                contrast = 1.5f;
                break;
            default:
                break;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float shift = 128f * (1f - contrast);
        matrix.postConcat(new ColorMatrix(new float[] {
                contrast, 0, 0, 0, shift + red,
                0, contrast, 0, 0, shift + green,
                0, 0, contrast, 0, shift + blue,
                0, 0, 0, 1, 0}));
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
