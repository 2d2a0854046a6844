/*
 * Shows a scanning animation while ApSearchManager discovers nearby access points, and lists up to
 * four of them in fixed slots. Discovery follows the lifecycle: it starts in onStart, stops in
 * onStop, and is stopped and unregistered in onDestroy. AttactNewApView fills or hides the slots
 * from a list of names and stores each full name as the slot's tag. Tapping a filled slot opens a
 * confirm dialog whose listeners receive that name.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.db.DBOperate;
import com.vivo.PCTools.util.DialogUtils;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.transfer.wifiap.ApSearchManager;
import com.vivo.transfer.wifiap.WifiApManager;

import java.util.List;

public class ScanAPActivity extends Activity implements View.OnClickListener {
	private View contentView;
	Handler handler;
	Context mContext;
	private DBOperate apScanHelper;
	private final String TAG = "ScanAPActivity";
	protected WifiApManager mWifiUtils;
	/**
	 * The inverse of whether mWifiUtils reports its hotspot open, as set by set_client.
	 */
	private boolean canConnect = true;
	/**
	 * Message codes handled by scanHandler; initData sends the start code.
	 */
	private final int scanStartCode = 1;
	private final int scanDoneCode = 2;
	private AnimationDrawable scanAnimation;
	private RelativeLayout scanFrameLayout;
	private LinearLayout apOneLayout;
	private LinearLayout apSecondLayout;
	private LinearLayout apThirdLayout;
	private LinearLayout apFourLayout;
	private TextView apOneText;
	private TextView apSecondText;
	private TextView apThirdText;
	private TextView apFourText;

	private Dialog confirmDialog;
	ApSearchManager searchManager;

	/**
	 * The handler is created here, before onCreate, because initData dispatches to it during
	 * onCreate.
	 */
	public ScanAPActivity() {
		super();
		handler = new scanHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Title removal must come before any content is set; the inflated view is set as content
		// only after the animation starts.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		contentView = inflater.inflate(R.layout.scanap_layout, null);
		mContext = this;
		initData(contentView);
		InitView();
		scanFrameLayout = (RelativeLayout) contentView
				.findViewById(R.id.iv_scanap);

		scanFrameLayout.setBackgroundResource(R.drawable.scanap_frame);

		scanAnimation = (AnimationDrawable) scanFrameLayout.getBackground();

		scanAnimation.start();
		setContentView(contentView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Discovery starts on every onStart and stops in onStop; it is unregistered in onDestroy.
		searchManager.startDiscovery();
	}

	@Override
	protected void onStop() {
		super.onStop();
		searchManager.stopDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchManager.stopDiscovery();
		searchManager.UnRegister();
		mWifiUtils = null;
		apScanHelper = null;
		LogUtil.logD("ScanAPActivity", "scan activity exit");
	}

	public void initData(View view) {
		// Gets the shared WifiApManager and refreshes its Wi-Fi state before the scan start
		// message is handled.
		mWifiUtils = WifiApManager.getInstance(this);

		mWifiUtils.setNewWifiManagerInfo();

		Message message = new Message();
		message.what = scanStartCode;
		// dispatchMessage runs the handler's handleMessage at once on this thread, unlike
		// sendMessage, which queues the message.
		handler.dispatchMessage(message);

	}

	public void InitView() {
		apOneLayout = (LinearLayout) contentView.findViewById(R.id.ap_one);
		apOneLayout.setOnClickListener(this);
		apSecondLayout = (LinearLayout) contentView.findViewById(R.id.ap_second);
		apSecondLayout.setOnClickListener(this);
		apThirdLayout = (LinearLayout) contentView.findViewById(R.id.ap_third);
		apThirdLayout.setOnClickListener(this);
		apFourLayout = (LinearLayout) contentView.findViewById(R.id.ap_four);
		apFourLayout.setOnClickListener(this);
		apOneText = (TextView) contentView.findViewById(R.id.ap_tv_one);
		apSecondText = (TextView) contentView.findViewById(R.id.ap_tv_second);
		apThirdText = (TextView) contentView.findViewById(R.id.ap_tv_third);
		apFourText = (TextView) contentView.findViewById(R.id.ap_tv_four);
	}

	/**
	 * Only indexes 0 to 3 map to slots; any other number is ignored.
	 */
	private void setApViewVisible(int number, boolean visible) {
		switch (number) {
		case 0:
			if (visible)
				apOneLayout.setVisibility(View.VISIBLE);
			else
				apOneLayout.setVisibility(View.GONE);
			break;
		case 1:
			if (visible)
				apSecondLayout.setVisibility(View.VISIBLE);
			else
				apSecondLayout.setVisibility(View.GONE);
			break;
		case 2:
			if (visible)
				apThirdLayout.setVisibility(View.VISIBLE);
			else
				apThirdLayout.setVisibility(View.GONE);
			break;
		case 3:
			if (visible)
				apFourLayout.setVisibility(View.VISIBLE);
			else
				apFourLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void SetViewContent(int number, String mApName) {

		// The slot shows the name without its first four characters, while the tag keeps the full
		// name. Names must have at least four characters for substring to succeed.
		String ssidName = mApName.substring(4, mApName.length());
		switch (number) {
		case 0:
			apOneText.setText(ssidName);
			apOneLayout.setTag(mApName);
			break;
		case 1:
			apSecondText.setText(ssidName);
			apSecondLayout.setTag(mApName);
			break;
		case 2:
			apThirdText.setText(ssidName);
			apThirdLayout.setTag(mApName);
			break;
		case 3:
			apFourText.setText(ssidName);
			apFourLayout.setTag(mApName);
			break;
		default:
			break;
		}

	}

	/**
	 * Shows one slot per list entry in order and hides the rest. Entries beyond the fourth are
	 * ignored by the switches, and an empty list hides all four slots.
	 */
	public void AttactNewApView(List list) {

		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				setApViewVisible(i, true);
				SetViewContent(i, (String) list.get(i));
			}
			for (int i = list.size(); i < 4; i++) {
				setApViewVisible(i, false);
			}
		} else {
			for (int i = 0; i < 4; i++) {
				setApViewVisible(i, false);
			}

		}

		int width = (int) mContext.getResources().getDimension(
				R.dimen.connect_scan_width);
		int height = (int) mContext.getResources().getDimension(
				R.dimen.connect_scan_heigth);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.leftMargin = 10;
		lParams.topMargin = 10;
		lParams.rightMargin = 10;
		lParams.bottomMargin = 10;
	}

	public void set_client() {
		if (mWifiUtils.apIsOpen()) {
			canConnect = false;
		} else {
			canConnect = true;
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ap_one:
		case R.id.ap_second:
		case R.id.ap_third:
		case R.id.ap_four:
			// The tag is the full name set by SetViewContent; a slot that was never filled has no
			// tag and is ignored.
			String apName = (String) view.getTag();
			if (apName == null || apName.length() == 0) {
				break;
			}

			((ScanAPActivity) mContext).showConnectDialog(apName);
			break;
		}
	}

	private void showConnectDialog(final String ssid) {
		// No second dialog is opened while confirmDialog is showing.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}

		String title = mContext.getResources().getString(R.string.link_device);

		String messageString = mContext.getResources().getString(
				R.string.link_ssid);

		// The message appends the full name, including the four characters the slot text leaves
		// out.
		DialogUtils.showConfirmDialog(mContext, title,
				messageString + ssid, new ConfirmListener(this, ssid),
				new CancelListener(this), null);
	}

}
