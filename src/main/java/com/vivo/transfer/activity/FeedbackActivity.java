/*
 * Shows a feedback form that reuses the shared title bar. The title is set to the feedback string,
 * and the operate button is relabelled as Submit and stays visible.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.util.LogUtil;

public class FeedbackActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LogUtil.logD("AboutActivity", "usb connect activity [OK]onCreate");
		// This is requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏  
		setContentView(R.layout.activity_feedback);
		initViews();

	}
	protected void initViews(){
		TextView titleTv = (TextView) this.findViewById(R.id.tv_title);
		titleTv.setText(R.string.sliding_menu_feedback);
		Button rightbutton = (Button)findViewById(R.id.bt_operate);
		final ImageButton leftImageButton = (ImageButton) findViewById(R.id.bt_back);
		// Back and Submit both close the form: no feedback service is known to send it to.
		leftImageButton.setOnClickListener(new BackClickListener(this));
		rightbutton.setText(R.string.bt_submit);
		rightbutton.setOnClickListener(new BackClickListener(this));
		
	}

}
