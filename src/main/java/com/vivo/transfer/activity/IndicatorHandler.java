/*
 * Rebuilds the intro screen's page dots whenever a message arrives, and ignores the message's
 * contents. The length of pageIndicators sets how many dots there are, and each new dot is stored
 * back into the array so the page listener can recolor it.
 */
package com.vivo.transfer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.PCTools.R;

/**
 * Puts one dot per intro page into the indicator row, the first one lit. The close button shows
 * on the last page only.
 */
public class IndicatorHandler extends Handler {
    private final IntroduceActivity activity;

    public IndicatorHandler(IntroduceActivity activity) {
        // Bound to the main looper, so the views are changed on the UI thread even when the
        // message is sent from another thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Clearing first keeps a second message from doubling the dots.
        activity.group.removeAllViews();
        for (int i = 0; i < activity.pageIndicators.length; i++) {
            ImageView dot = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(i == 0 ? R.drawable.page_indicator_focused
                    : R.drawable.page_indicator_unfocused);
            activity.pageIndicators[i] = dot;
            activity.group.addView(dot);
        }
        // With one page, the first page is also the last, so the button is left as it was.
        if (activity.pageIndicators.length > 1) {
            activity.HideBtn();
        }
    }
}
