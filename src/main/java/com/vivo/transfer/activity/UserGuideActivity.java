/*
 * Shows the feedback layout under the feedback title, with the submit button labelled and wired
 * the same way as back.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vivo.PCTools.R;

public class UserGuideActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires of requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	/**
	 * Shows the feedback layout, titled as feedback; back and submit close it.
	 */
	protected void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.sliding_menu_feedback);// 设置文字

		Button bt = (Button) findViewById(R.id.bt_operate);
		ImageButton btn = (ImageButton) findViewById(R.id.bt_back);
		btn.setOnClickListener(new BackClickListener(this));

		bt.setText(R.string.bt_submit);
		bt.setOnClickListener(new BackClickListener(this));
	}
}
