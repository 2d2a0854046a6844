/*
 * Base for the app's screens. Each screen gets the sliding side menu, a title bar with avatar and
 * nickname, screen metrics and its own storage broadcast receiver. All screens share static state:
 * a list of open screens in creation order, one sound pool and vibrator for notifications, one
 * chat listener, and one message handler that the static send methods post to from anywhere.
 * onCreate adds the screen to the list and registers the receiver; onDestroy reverses both and
 * releases the sound pool once no screen remains. Subclasses supply the views, events and message
 * processing.
 */
package com.vivo.transfer.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.activity.ProfileInitActivity;
import com.vivo.transfer.entity.GroupInfo;
import com.vivo.transfer.picture.BitmapUtil;
import com.vivo.transfer.receiver.InternalReceiver;
import com.vivo.transfer.slidingmenu.lib.SlidingMenu;
import com.vivo.transfer.slidingmenu.lib.ui.SlidingFragmentActivity;
import com.vivo.transfer.socket.udp.ActivityMessageFilter;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.util.AppConfig;
import com.vivo.transfer.util.DeviceUtil;
import com.vivo.transfer.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends SlidingFragmentActivity {

	protected ListFragment menuFragment;	
	protected float screenDensity;	
	/**
	 * Holds tasks started through executeTask so that onDestroy can cancel them.
	 */
	protected List asyncTasks = new ArrayList();
	/**
	 * Shared by all screens in the order they were created; the last entry is what getTopActivity
	 * returns.
	 */
	protected static LinkedList activityStack = new LinkedList();	
	/**
	 * There is one listener for the whole app, and setting it replaces any earlier one.
	 */
	protected static ActivityMessageFilter chatActivityListener = null;	
	public static String TARGET_IP_KEY = "tatget_ip";
	public static String SEND_FILE_PATH_KEY = "send_file_path";
	private static Vibrator vibrator;
	private static SoundPool soundPool;
	private static int soundId;
	/**
	 * Static, so every screen and outside callers such as InternalReceiver post to this one
	 * MessageHandler.
	 */
	private static Handler handler = new MessageHandler();
	/**
	 * Each screen has its own receiver, registered in onCreate and unregistered in onDestroy.
	 */
	protected InternalReceiver internalReceiver = new InternalReceiver();
	public BaseApplication mApplication;

	//title
	public ImageButton avatarButton;
	public TextView nicknameView;

	public UDPSocketThread udpSocketThread;
	
	public BaseActivity() {
	}
		
	protected int screenHeight;
	protected int screenWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = BaseApplication.getInstance();
		setBehindContentView(R.layout.dbehind_slidingmenu); 
		// On recreation the fragment manager restores the menu fragment, so it is only added on a
		// first start.
		if (savedInstanceState == null) {			
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			menuFragment = new MenuListFragment(BaseActivity.this);
			t.replace(R.id.behind_list, menuFragment);
			t.commit();
		}

		avatarButton = (ImageButton)findViewById(R.id.bt_head);
		nicknameView = (TextView)findViewById(R.id.tv_nickname);

		avatarButton.setOnClickListener(new AvatarClickListener(this));
		nicknameView.setOnClickListener(new NicknameClickListener(this));

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(0);		

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		this.screenDensity = dm.density;

		// The check keeps a screen from appearing twice in the shared list.
		if(!activityStack.contains(this)) {
			activityStack.add(this);
		}

		//preload sound effects
		if(soundPool == null) {
			// Created once for all screens and plays up to three streams at a time; onDestroy
			// releases it when the last screen goes.
			soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
			soundId = soundPool.load(this, R.raw.crystalring, 1);
		}

		//establish vibration
		if(vibrator == null) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}				
		
		//register broadcast receiver
		internalReceiver.registerAll(this);
	}	

	protected abstract void initViews();

	protected abstract void initEvents();	

	@Override
	public void showMenu() 
	{
		super.showMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		String nickName = DeviceUtil.getNickname();
		if (TextUtils.isEmpty(nickName)) {
			// An empty nickname falls back to the device model.
			nickName = AppConfig.MODEL;
		}
		nicknameView.setText(nickName);

		String avatarPath = getDir("avatar", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + DeviceUtil.getAvatar();
		if (avatarPath != null) {
			// The file is decoded at 100 by 100 and handed to AvatarLoadTask. On API 11 or later
			// the thread pool lets the task run beside other tasks instead of waiting on the
			// serial default executor.
			Bitmap bitmap = BitmapUtil.getBitmapFromFile(avatarPath, 100, 100);
			if (bitmap != null) {
				AvatarLoadTask task = new AvatarLoadTask(this);
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
				} else {
					task.execute(bitmap);
				}
			}
		}
	}

	public void openProfile()
	{
		Intent intent = new Intent(getApplicationContext(), ProfileInitActivity.class);
		this.startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		String nickName = DeviceUtil.getNickname();
		if (TextUtils.isEmpty(nickName)) {
			nickName = AppConfig.MODEL;
		}

		nicknameView.setText(nickName);

		String avatarPath = getDir("avatar", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + DeviceUtil.getAvatar();
		if (avatarPath != null) {
			Bitmap bitmap = PhotoUtil.getBitmapFromFile(avatarPath);
			if (bitmap != null) {                
				BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
				avatarButton.setBackground(bd);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Log.i("Baseactivity", "onDestroy()");
		activityStack.remove(this);
		// The sound pool is released only when the last open screen is destroyed; the next
		// onCreate builds a new one.
		if (activityStack.isEmpty() && soundPool != null) {
			soundPool.stop(soundId);
			soundPool.release();
			soundPool = null;
		}
		cancelTasks();
		super.onDestroy();

		// Pairs with registerAll in onCreate, since unregistering a receiver that is not
		// registered throws.
		internalReceiver.unregisterAll(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Removing the screen here and again in onDestroy is harmless, because removing an absent
		// screen leaves the list unchanged.
		activityStack.remove(this);
	}

	protected void executeTask(AsyncTask task) {
		// execute returns the task itself, which is stored for cancelTasks.
		asyncTasks.add(task.execute(new Void[0]));
	}

	protected void cancelTasks() {
		for (Iterator iterator = asyncTasks.iterator(); iterator.hasNext();) {
			AsyncTask task = (AsyncTask) iterator.next();
			// cancel(true) may interrupt a task that is running; the list is emptied afterwards.
			if (task != null && !task.isCancelled())
				task.cancel(true);
		}
		asyncTasks.clear();
	}

	protected void setChatActivityListener(ActivityMessageFilter listener) {
		chatActivityListener = listener;
	}

	protected void clearChatActivityListener() {
		chatActivityListener = null;
	}
	
	public static ActivityMessageFilter getActiveChatActivityListenner() {
		Log.i("vivo_BaseActivity", "进入getActiveChatActivityListenner()");
		return chatActivityListener;
	}
	
	/**
	 * The screen opened last and not yet finished, or null.
	 */
	public static BaseActivity getTopActivity() {
		return activityStack.isEmpty() ? null : (BaseActivity) activityStack.getLast();
	}

	public static boolean isExistActiveChatActivity(){
		Log.i("vivo_BaseActivity", "进入isExistActiveChatActivity()");
		return (chatActivityListener != null);
	}
	
	public abstract void processMessage(Message msg);

	protected void showToastRes(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void logMessage(String tag, String log) {
		Log.i(tag, log);
	}

	public void onTextReceived(String message) {}	

	public void onUpdate() {}

	public static void playNotification() {
		// Sound plays only when the sound setting is on and the pool exists; vibration lasts 200
		// ms when its setting is on.
		if(BaseApplication.getSoundFlag() && soundPool != null) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
		if(BaseApplication.getVibrateFlag()) {
			vibrator.vibrate(200);
		}
	}

	public static void sendEmptyMessage(int what) {		
		handler.sendEmptyMessage(what);
	}

	public static void sendTargetIpMessage(int what, String targetIp, String filePath) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		// The target IP and file path travel in the message's Bundle under TARGET_IP_KEY and
		// SEND_FILE_PATH_KEY.
		data.putString(TARGET_IP_KEY, targetIp);
		data.putString(SEND_FILE_PATH_KEY, filePath);
		msg.setData(data);

		handler.sendMessage(msg);
	}

	public static void sendGroupInfoMessage(int what, GroupInfo groupInfo) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = groupInfo;
		handler.sendMessage(msg);
	}

	public static void sendScreenInfoMessage(int what, String screenFreshRate) {
		Message msg = new Message();
		msg.what = what;
		// The refresh rate is passed as a string in the message's obj.
		msg.obj = screenFreshRate;
		handler.sendMessage(msg);
	}

	public static void sendMessage(Message msg) {		
		handler.sendMessage(msg);		
	}		
}
