/*
 * Shows any text that contains a slash with the part before the first slash enlarged by 25 pixels
 * over the view's current text size, and leaves other text unchanged; e.g. "3/12" shows "3" large
 * and "/12" at normal size.
 */
package com.vivo.transfer.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class PhotoTextView extends HandyTextView {

	public PhotoTextView(Context context) {
		super(context);
	}

	public PhotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		if (!TextUtils.isEmpty(text) && text.toString().contains("/")) {
			String[] parts = text.toString().split("/");
			SpannableString ss = new SpannableString(text);
			// getTextSize is in pixels, so with 30 px text the leading part is drawn at 55 px.
			ss.setSpan(new AbsoluteSizeSpan((int) (getTextSize() + 25.0F)), 0, parts[0].length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			super.setText(ss, type);
		} else {
			super.setText(text, type);
		}
	}
}
