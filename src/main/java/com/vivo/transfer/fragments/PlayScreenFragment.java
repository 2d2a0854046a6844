/*
 * Plays a remote phone's shared screen. Each play() call sends a request packet with code 236 to
 * the group's multicast address. Frames come back as Bitmap messages on handler, which draws each
 * one and sends the next request. Pacing lives in handleMessage: it waits 30 ms after most frames
 * and 100 ms after every fifth, and stops asking once playing is false. The buttons, a 10-second
 * timer and onDetach all share the playing flag, and onDetach also clears the handler queue.
 * Capture saves the current activity as a PNG file, and stop or back hands control to the
 * switcher.
 */
package com.vivo.transfer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.adapter.FragmentSwitcher;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;
import com.vivo.transfer.entity.GroupMembers;
import com.vivo.transfer.sharescreen.sharefactory.CaptureCurrentActivity;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.util.DeviceUtil;
import com.vivo.transfer.util.FileUtil;
import com.vivo.PCTools.util.StorageManagerWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PlayScreenFragment extends Fragment implements OnClickListener {

	String TAG = "PlayScreenFragment";
	private View rootView;
	private Context context = null;
	private Activity activity;
	ImageView screenShowView;
	LinearLayout toolsLayout;
	private ImageView captureButton, startButton, pauseButton, stopButton;
	private String groupIp = "";
	/**
	 * Gate for the frame loop. It starts true; pause, stop, the 10-second timer and onDetach clear
	 * it, and only the start button sets it again.
	 */
	boolean playing = true;
	/**
	 * Frames drawn since the last longer pause. It runs from 1 to 4 and is reset to 0 on the fifth
	 * frame.
	 */
	private int count = 0;

	private FragmentSwitcher switcher;
	private String imei = "";

	public PlayScreenFragment() {

	}

	@SuppressLint("ValidFragment")
	public PlayScreenFragment(FragmentSwitcher switcher) {
		this.switcher = switcher;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * Runs on the looper of the thread that constructs the fragment. Message 0 carries one
	 * received frame as a Bitmap in obj, and message 1 reveals the tool bar.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap stringurl = (Bitmap) msg.obj;
				// The frame is drawn even when playback is paused, so a frame already in flight
				// still shows.
				screenShowView.setImageBitmap(stringurl);
				// A paused or stopped player asks for no further frame.
				if (!playing) {
					break;
				}
				count += 1;
				// Example: after four frames count is 4. The fifth frame makes it 5, resets it to
				// 0 and waits 100 ms instead of 30 before the next request.
				if (count >= 5) {
					count = 0;
					// 刷新界面
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							play();
						}
					}, 100);
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("PlayScreenFragment", "sendpic success");
							play();
						}
					}, 30);
				}
				break;
			case 1:
				toolsLayout.setVisibility(LinearLayout.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Hides the host activity's shared title bar while this page shows.
		getActivity().findViewById(R.id.main_title).setVisibility(View.GONE);
		context = getActivity();
		// Rebuilt by the system through the empty constructor, the player takes its pager's switcher.
		if (switcher == null) {
			switcher = MainLayoutPageAdapter.switcherOf(container);
		}
		imei = DeviceUtil.getIMEI();
		rootView = inflater.inflate(R.layout.fragment_screen_player, container, false);
		groupIp = getGroupIp();
		initView();
		// The first request starts the frame loop. scheduleRefresh then arms the timer that ends
		// playback after 10 seconds, unless the fragment detaches first.
		play();
		scheduleRefresh();
		return rootView;
	}

	private void initView() {
		screenShowView = (ImageView) rootView.findViewById(R.id.iv_screen_show);
		toolsLayout = (LinearLayout) rootView.findViewById(R.id.ll_tools);
		captureButton = (ImageView) rootView.findViewById(R.id.iv_capture);
		startButton = (ImageView) rootView.findViewById(R.id.iv_start);
		pauseButton = (ImageView) rootView.findViewById(R.id.iv_pause);
		stopButton = (ImageView) rootView.findViewById(R.id.iv_stop);

		screenShowView.setOnClickListener(this);
		toolsLayout.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
	}

	private void showStartButton() {
		pauseButton.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
	}

	private void showPauseButton() {
		pauseButton.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.GONE);
	}

	/**
	 * The group IP, remote IMEI and group name are reread from the application on every call, so a
	 * change made elsewhere applies to the next request.
	 */
	private void play() {

		groupIp = getGroupIp();// 组播的IP，也就是组的IP
		String Rimei = getRemoteImei();// 获取到远程手机的imei码，用户组播包的命名，区分当前播放的包被哪个手机
		String groupname = getRemoteGroup2();
		String localimei = DeviceUtil.getIMEI();
		String localip = DeviceUtil.getLocalIPaddress();

		GroupMembers groupMembers = new GroupMembers(groupname, localimei, Rimei, localip);
		StringBuilder sb = new StringBuilder();
		// The payload is groupName:remoteImei:localImei:localIp, separated by colons, so a colon
		// inside any field would shift the fields that follow.
		sb.append(groupMembers.groupName).append(":").append(Rimei).append(":").append(localimei).append(":").append(localip);
		String data = sb.toString();

		UDPSocketThread.getInstance(BaseApplication.getInstance(), context).sendUDPdata(236, groupIp, data);

		showPauseButton();
	}

	/**
	 * Any value other than 1 gets the stop toast text. Both cases switch the bar to the start
	 * button.
	 */
	private void showPlayStatus(int stop) {
		showStartButton();
		if (1 == stop) {
			Toast.makeText(context, getResources().getText(R.string.share_pauseplay), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, getResources().getText(R.string.share_stopplay), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_screen_show:
			// Routed through the handler, so the tool bar appears after any messages already
			// queued.
			handler.obtainMessage(1).sendToTarget();
			break;
		case R.id.iv_capture:
			captureScreen();
			break;
		case R.id.iv_start:
			// The flag is set before play(), so the next frame that arrives keeps the loop going.
			playing = true;
			play();
			Toast.makeText(context, getResources().getText(R.string.share_startplay), Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_pause:
			playing = false;
			showPlayStatus(1);
			break;
		case R.id.iv_stop:
			playing = false;
			showPlayStatus(0);
			// Stop also leaves the page through the switcher.
			backPressed();
			break;
		case R.id.bt_back:
			backPressed();
			break;
		case R.id.tv_back_home:
			Intent mintent = new Intent("com.vivo.transfer.backhome");
			getActivity().sendBroadcast(mintent);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("resource")
	private void captureScreen() {
		CaptureCurrentActivity capAct = new CaptureCurrentActivity(activity);
		if (null != capAct) {
			Bitmap cap = capAct.capture();

			if (!StorageManagerWrapper.isEnougthSpace(context, cap.getByteCount())) {
				Toast.makeText(context, context.getResources().getString(R.string.share_capture_nospace),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String fileName = System.currentTimeMillis() + ".png";
			String path = BaseApplication.capturePath + File.separator + fileName;
			File file = new File(path);
			if (null != file && !file.exists()) {
				try {
					// The directory is created before the file. A failure here shows a toast, and
					// the stream below is still opened and reports its own result.
					FileUtil.createDirFile(BaseApplication.capturePath);
					file.createNewFile();
				} catch (IOException e) {
					Toast.makeText(context, context.getResources().getString(R.string.share_capture_fail),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				if (null != fos) {
					// PNG is lossless, so the quality value 100 has no effect on the output.
					cap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					String tip = context.getResources().getString(R.string.share_capture_tip);
					Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				Toast.makeText(context, context.getResources().getString(R.string.share_capture_fail), Toast.LENGTH_SHORT)
						.show();

				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(context, context.getResources().getString(R.string.share_capture_fail), Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			} finally {
				// The stream is closed on every path, including after a failed write.
				try {
					if (null != fos) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fired once by scheduleRefresh. It ends playback, so the next frame is still drawn but no
	 * further request follows.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			showStartButton();
			playing = false;
		}
	};

	private void scheduleRefresh() {
		handler.postDelayed(runnable, 10000);
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDetach() {
		// Clears the flag and every pending post, including the 10-second timer and queued frame
		// requests, so no queued play() runs after detach.
		playing = false;
		handler.removeCallbacksAndMessages(null);
		showPlayStatus(0);
		super.onDetach();
	}

	public void backPressed() {
		switcher.onSwitchToNextFragment(5);
	}

	private String getGroupIp() {
		// Each of these getters reads the application object through context, so onCreateView must
		// have set context first.
		return ((BaseApplication) context.getApplicationContext()).getgroupIP();
	}

	private String getRemoteGroup2() {
		return ((BaseApplication) context.getApplicationContext()).getRemoteGroup();
	}

	private String getRemoteImei() {
		return ((BaseApplication) context.getApplicationContext()).getRemoteImei();
	}

}
