/*
 * Android service that hosts the PC connection. onCreate starts the PcServer singleton and an FTP
 * server, and starts a HandlerThread whose looper drives a ServiceHandler. Broadcast, account and
 * call-state listeners post numbered messages to that handler. Start intents are forwarded as
 * messages typed by their MSGTYPE extra. onDestroy undoes the registrations, stops both servers,
 * finishes the connection activity and marks the app stopped.
 */
package com.vivo.PCTools.Pcserver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.BaseApplication.AppState;
import com.vivo.PCTools.R;
import com.vivo.PCTools.Reciver.DeamonReciver;
import com.vivo.PCTools.Reciver.InternalReceiver;
import com.vivo.PCTools.telephony.CallHelper;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.ServiceControl;

/**
 * 管理pc和远程服务之间的连接。为提供跟app commom
 * server进行接口通信入口，这里会依赖一个binder服务。
 */
@SuppressWarnings("deprecation")
public class ServerService extends Service implements Runnable {
	public static final String logTag = ServerService.class.getName();
	/**
	 * Set in onCreate; the static CloseNotification depends on it having been set.
	 */
	public static NotificationManager notificationManager;
	public static AccountManager accountManager;
	private ServiceHandler messageHandler;
	private OnAccountsUpdateListener accountsListener;

	// 用户自定义广播接受者
	private DeamonReciver daemonReceiver = new DeamonReciver();
	private final InternalReceiver internalReceiver = new InternalReceiver();
	private Context context;
	private static int notificationId = R.string.local_service_started;
	// 单例实例
	public static ServerService instance;
	/**
	 * The previous call state; a ringing message carries it as "phoneSate".
	 */
	private int lastCallState;

	public static ServerService getService() {
		if(instance != null) {
			return instance;
		}
		return null;
	}

	/**
	 * Binder that gives bound clients the service instance.
	 */
	public class LocalBinder extends Binder {
		public ServerService getService() {
			return ServerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind returns a new LocalBinder, and every one hands out this same service.
		return new LocalBinder();
	}

	// 创建服务
	@Override
	public void onCreate() {
		Log.d(ServerService.class.getName(), "onCreate:");
		// PcServer receives the service as its context before start is called.
		PcServer.getInstance().setContext(this);
		PcServer.getInstance().start();
		// 开启消息处理线程
		HandlerThread thread = new HandlerThread("HandlerThread",
				Thread.NORM_PRIORITY + 5);
		thread.start();
		ServiceControl.startFtpServer(ServerService.this);
		// 消息对象
		messageHandler = new ServiceHandler(thread.getLooper(), this);
		internalReceiver.registerAll(this);
		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		accountManager = (AccountManager) getSystemService(Service.ACCOUNT_SERVICE);
		context = this;
		ServerService.instance = this; // Make instance available
		
		enableListenPhoneStates(true, this);
		
		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		smsFilter.addAction("android.provider.Telephony.VIVO_SMS_RECEIVED");
		registerReceiver(daemonReceiver, smsFilter);

		accountsListener = new OnAccountsUpdateListener() {

			@Override
			public void onAccountsUpdated(Account[] arg0) {
				// Any account change posts message 13 to the handler thread.
				messageHandler.obtainMessage(13).sendToTarget();
			}

		};
		accountManager.addOnAccountsUpdatedListener(accountsListener,
				null /* handler */, false /* updateImmediately */);
	}

	// 处理启动命令
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Message msg = messageHandler.obtainMessage();
			// A missing MSGTYPE gives what 0; arg1 carries startId and obj the intent itself.
			msg.what = intent.getIntExtra("MSGTYPE", 0);
			msg.arg1 = startId;
			msg.obj = intent;
			messageHandler.sendMessage(msg);
		}
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			AppState localState = ((BaseApplication) getApplication()).getAppState();
			// The "usb" extra switches the app to USB mode only when it is not already in USB
			// mode.
			if (bundle != null && localState !=AppState.USB) {
				LogUtil.logD(logTag, bundle.toString());
				if (bundle.containsKey("usb")) {
					((BaseApplication) getApplication()).setAppState(AppState.USB);
					
				}
			}
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(daemonReceiver);
		internalReceiver.unregisterAll(this);
		this.accountManager
				.removeOnAccountsUpdatedListener(accountsListener);
		accountsListener = null;
		// Quitting the looper ends the handler thread and drops messages still queued.
		this.messageHandler.getLooper().quit();
		PcServer.getInstance().shutdown();
		ServiceControl.stopFtpServer(ServerService.this);
		CloseNotification();
		BaseApplication baseApp = (BaseApplication) getApplication();
		if(baseApp.getAppState()==AppState.USB){
			if(baseApp.getmUsbConnectActivityInstance()!=null)
				baseApp.getmUsbConnectActivityInstance().finish();
		}else if(baseApp.getAppState()==AppState.Wifi){
			if(baseApp.getmWifiConnectActivityInstance()!=null)
				baseApp.getmWifiConnectActivityInstance().finish();
		}
		// The state becomes STOP only after the connection activity for the previous state has
		// been finished.
		baseApp.setAppState(AppState.STOP);
		enableListenPhoneStates(false, this);
		ServerService.instance = null;
	}

	public void shutdown() {

	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {

	}

	public Handler getHandler() {
		return messageHandler;
	}

	// 关闭通知
	@SuppressWarnings("deprecation")
	public static void CloseNotification() {

		notificationManager.cancel(ServerService.notificationId);
	}

	/**
	 * 开启或关闭通话状态监听
	 * 
	 * @param enable
	 * @param context
	 */
	public void enableListenPhoneStates(boolean enable, Context context) {
		final TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Passing 0 as the event mask stops call-state callbacks for this listener.
		telephonyManager.listen(phoneStateListener,
				enable ? PhoneStateListener.LISTEN_CALL_STATE : 0);
	}

	/**
	 * Telephony the PhoneStateListener,负责监听通话状态的变化，并向消息处理线程发送相关消息
	 */
	public PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			String call = incomingNumber;
			Log.i(ServerService.logTag, "PhoneStateListener.onCallStateChanged: " + state);
			// Idle posts message 9 and ringing posts message 8, each only while the handler exists
			// and PcServer is running. Off-hook posts message 14 without that check. Every other
			// state only updates lastCallState.
			switch(state) {
				case TelephonyManager.CALL_STATE_IDLE:
					CallHelper.SetCallingState(false);
					Intent intentCease =new Intent();
					PcServer pcServer = PcServer.getInstance();
					if (state == TelephonyManager.CALL_STATE_IDLE) {
						if (messageHandler != null && pcServer.isRunning()) {
							Message msgCease = messageHandler.obtainMessage();
							msgCease.what = 9;
							msgCease.obj = intentCease;
							messageHandler.sendMessage(msgCease);
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Intent intent = new Intent();
					PcServer calRingServer = PcServer.getInstance();
					// 来电响铃
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						if (messageHandler != null && calRingServer.isRunning()) {
							Message msgwait = messageHandler.obtainMessage();
							msgwait.what = 8;
							msgwait.obj = intent;
							// The ringing message carries the incoming number and the state before
							// the ring.
							intent.putExtra("incomingCall", call);
							intent.putExtra("phoneSate", lastCallState);
							LogUtil.logD(logTag, "incoming call number is "+call);
							messageHandler.sendMessage(msgwait);
						}
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 接通
					CallHelper.SetCallingState(true);
					LogUtil.logD(logTag, "accept call");
					messageHandler.obtainMessage(14).sendToTarget();
					break;
				default:
					break;
			}
			// Recorded after handling so the next event sees the previous state; for example, a
			// call ringing during an active call sends phoneSate 2 (CALL_STATE_OFFHOOK).
			lastCallState = state;
		}
	};

}
