package com.vivo.transfer.sharescreen.sharefactory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vivo.transfer.slidingmenu.BaseActivity;

import java.io.Serializable;

/**
 * Captures a screen of this app by drawing its window: the activity given, or else the app's
 * screen on top. Call it on the main thread.
 */
public class CaptureCurrentActivity implements Serializable {
    private transient Activity activity;

    public CaptureCurrentActivity() {
    }

    public CaptureCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    /** Null when no screen is shown or it has no size yet. */
    public Bitmap capture() {
        Activity current = activity != null ? activity : BaseActivity.getTopActivity();
        if (current == null) {
            return null;
        }
        View view = current.getWindow().getDecorView();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
