/*
 * Builds the ongoing status-bar notification for the current connection mode and makes the given
 * Service a foreground service with it. The mode read from VivoDaemonApplication picks which
 * activity the notification opens and what text it shows.
 */
package com.vivo.PCTools.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.vivo.PCTools.MainActivity.UsbMainActivity;
import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.MainActivity.WifiMainActivity;
import com.vivo.PCTools.R;

public class Notify {
    final String TAG = "Notify";

    /**
     * A string resource id reused as the notification id; ServerService uses the same id.
     */
    private int NOTIFICATION = R.string.local_service_started;

    /**
     * Service_Context must be a Service whose Application is a VivoDaemonApplication, or the cast
     * fails. Only the Wifi and USB states post anything. In any other state the service is not
     * moved to the foreground.
     */
    public void showNotification(Service Service_Context, NotificationManager mNM) {

        Log.d(TAG, "come to showNotification");
        String key = "restart";

        long when = System.currentTimeMillis();
        CharSequence tickerText = "vivo手机助手";
        int icon = R.drawable.vivo_icon;
        Notification notification = new Notification(icon, tickerText, when);
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        VivoDaemonApplication daemonApp = (VivoDaemonApplication) Service_Context
                .getApplication();

        if (daemonApp.getAppState() == VivoDaemonApplication.AppState.Wifi) {
            Intent i = new Intent(Service_Context, WifiMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Only the Wifi intent carries the restart extra set to true.
            i.putExtra(key, true);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    Service_Context, 0, i, 0);
            notification.setLatestEventInfo(Service_Context, "vivo手机助手",
                    "WIFI模式已经开启", contentIntent);
            Service_Context.startForeground(NOTIFICATION, notification);
        } else if (daemonApp.getAppState() == VivoDaemonApplication.AppState.USB) {
            Intent i = new Intent(Service_Context, UsbMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    Service_Context, 0, i, 0);
            notification.setLatestEventInfo(Service_Context, "vivo手机助手",
                    "USB模式已经开启", contentIntent);
            Service_Context.startForeground(NOTIFICATION, notification);
        }

    }

}
