package com.vivo.transfer.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.vivo.transfer.sharescreen.sharefactory.CaptureCurrentActivity;
import com.vivo.transfer.sharescreen.sharefactory.CaptureFactory;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Takes the frames of a screen share: the app's screen on top, drawn on the main thread, as a
 * JPEG in Base64 small enough for one datagram (halved until it is).
 */
public class ScreenCapturer {
    /** The longest frame text sent in one datagram. */
    static final int MAX_FRAME = 60000;

    private final CaptureCurrentActivity mode =
            (CaptureCurrentActivity) CaptureFactory.instance().creatCaptureMode("CURRENT");

    /** A frame as capture() makes it, or null when it is no picture. */
    public static Bitmap toBitmap(String frame) {
        byte[] jpeg = Base64.decode(frame, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Null when nothing could be captured within two seconds. */
    public String capture() {
        final AtomicReference<Bitmap> shot = new AtomicReference<Bitmap>();
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shot.set(mode.capture());
                done.countDown();
            }
        });
        try {
            if (!done.await(2, TimeUnit.SECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        }
        Bitmap bitmap = shot.get();
        while (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            String frame = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            if (frame.length() <= MAX_FRAME || bitmap.getWidth() < 2) {
                return frame;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, Math.max(1, bitmap.getHeight() / 2), true);
        }
        return null;
    }
}
