/*
 * A TextView whose three constructors pass straight to TextView, so it behaves and takes styles
 * exactly like a plain TextView.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of the pull-to-refresh header. */
public class HandyTextView extends TextView {

    public HandyTextView(Context context) {
        super(context);
    }

    public HandyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
