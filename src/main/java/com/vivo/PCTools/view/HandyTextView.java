package com.vivo.PCTools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of a dialog list row. */
public class HandyTextView extends TextView {

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
