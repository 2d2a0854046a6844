/*
 * A bound or started service that repeatedly runs a screen-sending timer task on the single Timer
 * created in onCreate. Each start replaces the running task with a new one. onDestroy cancels both
 * the task and the timer. Binding returns a ShareScreenBinder that wraps this service.
 */
package com.vivo.transfer.sharescreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.capture.ScreenCapturer;

import java.util.Timer;
import java.util.TimerTask;

public class ShareScreenService extends Service {
	public String TAG = "ShareScreenService";
	public Context mContext;
	public BaseApplication mApplication;
	private Timer timer;
	private TimerTask timerTask;
	public ScreenCapturer screenCapturer;
	public static int sessionCount = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ShareScreenBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = this;
		mApplication = BaseApplication.getInstance();
		
		timer = new Timer();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		timer.cancel();
		timerTask = new SendScreenLegacyTask(this);
		timer.schedule(timerTask, 500, 350);
		Log.i("ShareScreenService", "start to send screen data");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each frame request starts the service again: its task takes the place of the one before.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new SendScreenTask(this);
		// The first run comes after 500 ms and then every 500 ms, all on the timer's single
		// background thread.
		timer.schedule(timerTask, 500, 500);
		Log.i("ShareScreenService", "start to send screen data");
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and so reschedules the task.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		// A cancelled Timer cannot schedule again, so this must come after the task is cancelled.
		timer.cancel();
		Log.i("ShareScreenService", "stop to read screen capture!");
		super.onDestroy();
	}
}
