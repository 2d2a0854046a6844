/*
 * Keeps the PC connection side of the app running in the background. onCreate starts the
 * PcServerChannels singleton and the FTP server, creates a ServiceHandler on a background
 * HandlerThread, and registers the internal receivers, an SMS broadcast receiver and a call-state
 * listener; it then publishes the service through the static mInstance. onStartCommand hands each
 * start intent to that handler as a Message, and an intent whose extras hold a "usb" key moves the
 * application state to USB. onDestroy undoes the setup, finishes whichever connection activity
 * matches the current state and sets the state to STOP.
 */
package com.vivo.transfer.Pcserver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vivo.PCTools.R;
import com.vivo.PCTools.Reciver.DeamonReciver;
import com.vivo.PCTools.Reciver.InternalReceiver;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.BaseApplication.AppState;
import com.vivo.transfer.util.FtpServerHelper;
import com.vivo.PCTools.util.LogUtil;

public class ServerService extends Service implements Runnable {

    /**
     * Static so that the static CloseNotification can reach it; it stays null until the first
     * onCreate, so calling CloseNotification before then throws NullPointerException.
     */
    public static NotificationManager mNM;
    private Context mContext;
    public final static String TAG = ServerService.class.getName();
    private DeamonReciver mDeamonReciver = new DeamonReciver();
    private final InternalReceiver mInternalReceiver = new InternalReceiver();
    public PhoneStateListener mPhoneStateListener = new PhoneStateMonitor(this);

    private static int SERVICE_STARTED = R.string.local_service_started;
    /**
     * Set in onCreate and cleared at the end of onDestroy, so getService returns null while no
     * service instance is alive.
     */
    public static ServerService mInstance;

    ServiceHandler mServiceHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        Log.d(ServerService.class.getName(), "onCreate:");
        PcServerChannels.getInstance().setContext(this);
        PcServerChannels.getInstance().start();

        // Background-priority thread whose Looper drives mServiceHandler, so messages posted from
        // onStartCommand are handled off the main thread.
        final HandlerThread thread = new HandlerThread("HandlerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        FtpServerHelper.startFtpServer(this);

        // The handler is created here because onStartCommand posts to it without a null check; the
        // system always calls onCreate before onStartCommand.
        mServiceHandler = new ServiceHandler(thread.getLooper(), this);
        mInternalReceiver.registerAll(this);

        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = this;
        mInstance = this;
        enableListenPhoneStates(true, this);

        // 添加短信监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED"); //接收短信广播
        filter.addAction("android.provider.Telephony.VIVO_SMS_RECEIVED"); // vivo的接收短信广播

       // One receiver handles both SMS actions; onDestroy unregisters it, and it must not be
       // registered twice.
       registerReceiver(mDeamonReciver, filter);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(mDeamonReciver);
        mInternalReceiver.unregisterAll(this);
        // Quitting the looper ends the HandlerThread, and any messages still queued are dropped
        // rather than handled.
        mServiceHandler.getLooper().quit();
        PcServerChannels.getInstance().shutdown();
        FtpServerHelper.stopFtpServer(this);

        CloseNotification();
        BaseApplication app = (BaseApplication) getApplication();
        // Only the activity that matches the current state is finished; in any other state, or
        // when that activity reference is null, nothing is finished.
        if (app.getAppState() == AppState.USB) {
            if (app.getmUsbConnectActivityInstance() != null) {
                app.getmUsbConnectActivityInstance().finish();
            }
        } else if (app.getAppState() == AppState.Wifi) {
            if (app.getmWifiConnectActivityInstance() != null) {
                app.getmWifiConnectActivityInstance().finish();
            }
        }
        app.setAppState(AppState.STOP);
        enableListenPhoneStates(false, this);
        mInstance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        if (intent != null) {

            Message msg = mServiceHandler.obtainMessage();
            // A missing MSGTYPE extra yields what = 0. arg1 carries startId, and obj carries the
            // whole intent so the handler can read its other extras.
            msg.what = intent.getIntExtra("MSGTYPE", 0);
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);

        }

        // With START_NOT_STICKY, the system does not restart the service after killing it unless a
        // new start request arrives.
        int flags = START_NOT_STICKY;
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            AppState state = ((BaseApplication) getApplication()).getAppState();
            if (bundle != null) {
                // The state switches only when the extras contain a "usb" key and the state is not
                // already USB; the value stored under that key is never read.
                if (state != AppState.USB) {
                    LogUtil.logD(TAG, bundle.toString());
                    if (bundle.containsKey("usb")) {
                        ((BaseApplication) getApplication()).setAppState(AppState.USB);
                    }

                }

            }
        }
        return flags;
    }

    @Override
    public void run() {
    }


    public void start() {
        new Thread(this).start();
    }

    public void shutdown() {

    }

    public static void CloseNotification() {
        mNM.cancel(SERVICE_STARTED);
    }

    /**
     * LISTEN_NONE removes mPhoneStateListener's registration, and LISTEN_CALL_STATE makes it
     * receive call-state changes; onCreate passes true and onDestroy passes false.
     */
    public void enableListenPhoneStates(boolean enabled, Context context) {
        TelephonyManager tpManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        int events = PhoneStateListener.LISTEN_NONE;
        if (enabled) {
            events = PhoneStateListener.LISTEN_CALL_STATE;
        }
        tpManager.listen(mPhoneStateListener, events);
    }

    /**
     * Both branches return mInstance, so the result is null outside the span between onCreate and
     * onDestroy.
     */
    public static ServerService getService() {
        if (mInstance != null)
            return mInstance;
        else
            return null;
    }


    public  Handler getHandler() {
        return mServiceHandler;
    }

}
