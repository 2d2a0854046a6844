package com.vivo.transfer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The chat screens' emoticon panel, shown in place of the keyboard.
 */
public class EmoteInputView extends LinearLayout {

    public EmoteInputView(Context context) {
        super(context);
    }

    public EmoteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
