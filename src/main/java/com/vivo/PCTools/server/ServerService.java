/*
 * Android Service that hosts the PC-connection server. onCreate starts the Server singleton and an
 * FTP server, a background HandlerThread whose ServiceHandler receives work, and the
 * InternalReceiver broadcasts. onStartCommand restarts the servers if they stopped; otherwise it
 * forwards the start intent to ServiceHandler and turns on call-state listening. The call-state
 * listener also posts ringing and idle events to the same handler. onDestroy reverses this setup
 * and closes the current mode's main activity. The static mNM and server are set in onCreate, so
 * the static notification helpers must not run before it.
 */
package com.vivo.PCTools.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vivo.PCTools.MainActivity.UsbMainActivity;
import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.MainActivity.WifiMainActivity;
import com.vivo.PCTools.R;
import com.vivo.PCTools.Reciver.InternalReceiver;
import com.vivo.PCTools.TelePhone.TelePhony;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.ServiceExplorer;

public class ServerService extends Service implements Runnable {
    public final static String TAG = ServerService.class.getName();

    private ServiceHandler mServiceHandler;

    /**
     * Set in onCreate; showNotification and CloseNotification both dereference it.
     */
    public static NotificationManager mNM;

    private Context mContext;

    private static int NOTIFICATION = R.string.local_service_started;

    /**
     * Set to this in onCreate and back to null in onDestroy; read through getService.
     */
    public static ServerService server;

    private final InternalReceiver mInternalReceiver = new InternalReceiver();

    public class ServerServiceBinder extends Binder {
        public ServerService getService() {
            return ServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind returns a new binder, but every one gives back this same service instance.
        return new ServerServiceBinder();
    }

    public void onCreate() {
        Log.d(ServerService.class.getName(), "onCreate:");
        Server.getInstance().setContext(this);
        Server.getInstance().start();

        // Start up the thread running the service. Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block. We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("HandlerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper is called below, or there is no looper to
        // attach ServiceHandler to.
        thread.start();
        ServiceExplorer.startFtpServer(this);
        // Get the HandlerThread's Looper and use it for our Handler
        mServiceHandler = new ServiceHandler(thread.getLooper(), this);

        // 注册广播接收器。
        mInternalReceiver.registerAll(this);

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mContext = this;
        // Set last, so getService returns non-null only after the receivers and mNM are ready.
        server = this;
    }

    public void onDestroy() {
        super.onDestroy();
        // Teardown runs roughly in reverse order. Receivers go off first, then the handler looper
        // stops, which drops queued messages, and then the servers shut down.
        mInternalReceiver.unregisterAll(this);

        mServiceHandler.getLooper().quit();

        Server.getInstance().shutdown();
        ServiceExplorer.stopFtpServer(this);

        CloseNotification();

        VivoDaemonApplication daemonApp = (VivoDaemonApplication) getApplication();
        // Only the activity of the current mode is finished; the state is then set to STOP.
        if (daemonApp.getAppState() == VivoDaemonApplication.AppState.USB) {
            if (daemonApp.getmUsbMainActivityInstance() != null) {
                daemonApp.getmUsbMainActivityInstance().finish();
            }
        } else if (daemonApp.getAppState() == VivoDaemonApplication.AppState.Wifi) {
            if (daemonApp.getmWifiMainActivityInstance() != null) {
                daemonApp.getmWifiMainActivityInstance().finish();
            }
        }
        daemonApp.setAppState(VivoDaemonApplication.AppState.STOP);

        // 解注册PhoneStateListener
        enableListenPhoneStates(false,this);
        server = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When Server has stopped, this call only restarts Server and FTP. The intent is not
        // forwarded, and call listening is not enabled on this pass.
        if (!Server.getInstance().isRunning()) {
            LogUtil.logW(TAG, "Server is expected to run, so restart Server!!!");
            Server.getInstance().start();
            ServiceExplorer.startFtpServer(this);
        } else {
            // A START_STICKY restart may deliver a null intent, hence the check. MSGTYPE selects
            // the handler action (0 if absent), and arg1 carries startId.
            if (intent != null) {
                Message msg = mServiceHandler.obtainMessage();
                msg.what = intent.getIntExtra("MSGTYPE", 0);
                msg.arg1 = startId;
                msg.obj = intent;
                mServiceHandler.sendMessage(msg);
            }

            // 监听电话状态
            enableListenPhoneStates(true,this);
        }
        return START_STICKY;
    }

    @Override
    public void run() {

    }

    public void start() {
        Thread t = new Thread(this);
        t.start();
    }

    public void shutdown() {

    }

    /**
     * Builds the same notification as Notify.showNotification but posts it through mNM.notify
     * instead of startForeground, so the service's foreground state is unchanged. It needs mNM
     * from onCreate, and states other than Wifi and USB post nothing.
     */
    public static void showNotification(Service Service_Context) {
        Log.d(TAG, "come to showNotification");
        String key = "restart";

        long when = System.currentTimeMillis();
        CharSequence tickerText = "vivo手机助手";
        int icon = R.drawable.vivo_icon;
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        VivoDaemonApplication daemonApp = (VivoDaemonApplication) Service_Context
                .getApplication();

        if (daemonApp.getAppState() == VivoDaemonApplication.AppState.Wifi) {
            Intent i = new Intent(Service_Context, WifiMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(key, true);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    Service_Context, 0, i, 0);
            notification.setLatestEventInfo(Service_Context, "vivo手机助手",
                    "WIFI模式已经开启", contentIntent);
            mNM.notify(NOTIFICATION, notification);
        } else if (daemonApp.getAppState() == VivoDaemonApplication.AppState.USB) {
            Intent i = new Intent(Service_Context, UsbMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    Service_Context, 0, i, 0);
            notification.setLatestEventInfo(Service_Context, "vivo手机助手",
                    "USB模式已经开启", contentIntent);
            mNM.notify(NOTIFICATION, notification);
        }

    }

    /**
     * Cancels by the same resource-derived id that showNotification posts with.
     */
    public static void CloseNotification() {
        mNM.cancel(NOTIFICATION);
    }

    /**
     * Maps call states to TelePhony's calling flag. While ServiceHandler exists and Server runs,
     * it posts 0x09 on idle with an empty intent and 0x08 on ringing with the number under the
     * extra incomingCall. Off-hook posts nothing.
     */
    public PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "PhoneStateListener.onCallStateChanged: " + state + ", '" + incomingNumber + "'" );
            switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                TelePhony.SetCallingState(true);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                TelePhony.SetCallingState(false);
            	Intent it = new Intent();
            	Server mControlSocketServer = Server.getInstance();
				if (TelephonyManager.CALL_STATE_IDLE == state
						&& mServiceHandler != null && mControlSocketServer.isRunning()) {
					Message msg = mServiceHandler.obtainMessage();
					msg.what = 0x09;
					msg.obj = it;
					mServiceHandler.sendMessage(msg);
				}
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Intent intent = new Intent();
                Server mControlSocketServer1 = Server.getInstance();
                if (TelephonyManager.CALL_STATE_RINGING == state
                        && mServiceHandler != null && mControlSocketServer1.isRunning()) {
                    Message msg = mServiceHandler.obtainMessage();
                    msg.what = 0x08;
                    msg.obj = intent;
                    // The extra is added after msg.obj is set, yet it still reaches the handler,
                    // because obj refers to the same Intent object.
                    intent.putExtra("incomingCall", incomingNumber);
                    LogUtil.logD(TAG, "incoming call number is " + incomingNumber);
                    mServiceHandler.sendMessage(msg);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * true subscribes mPhoneStateListener to call-state changes; false passes LISTEN_NONE, which
     * stops all its callbacks.
     */
    public void enableListenPhoneStates(boolean func,Context context) {
        /** phone listener **/
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener,
                func ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static ServerService getService() {
        if (server == null) {
            return null;
        }
        return server;
    }

}
