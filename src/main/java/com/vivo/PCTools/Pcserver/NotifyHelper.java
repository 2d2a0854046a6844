/*
 * Builds the ongoing notification that puts the server service in the foreground. The small icon
 * is chosen by Android API level and ROM version. The text and the activity opened on tap depend
 * on whether the app is in Wifi or USB mode.
 */
package com.vivo.PCTools.Pcserver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.BaseApplication.AppState;
import com.vivo.PCTools.MainActivity.IndicatorTabActivity;
import com.vivo.PCTools.MainActivity.WifiConnectActivity;
import com.vivo.PCTools.R;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.WifiLabels;

public class NotifyHelper {
    final String tag = "Notify";
    private Context context;

    /**
     * The same resource id ServerService uses as its notificationId, so
     * ServerService.CloseNotification cancels this notification.
     */
    private int notificationId = R.string.local_service_started;

    /**
     * context is only set inside showNotification, so calling this before the first
     * showNotification fails.
     */
    public String getStringFromResouces(int id) {
        return context.getResources().getString(id);
    }

    public void showNotification(Service service, NotificationManager notificationManager) {
        Log.d("Notify", "come to showNotification");
        context = service;
        long when = System.currentTimeMillis();
        String text = getStringFromResouces(R.string.notify_tickerText);
        Bundle extras= new Bundle();

        int icon = R.drawable.vivo_icon;
        // Below API 21 the plain icon is used. From API 21 the list icon is used, replaced by the
        // ROM 3.0 variant when the ROM version is 3.0 or higher. From API 26 the colour icon
        // overrides both, and a summary icon id is also placed in extras.
        if(Build.VERSION.SDK_INT<21){
            icon = R.drawable.vivo_icon;
        }else{
            icon = R.drawable.connect_pc_notify_icon_list;
            if(DeviceInfo.getSystemRomVersion() >= 3.0F)
                icon= R.drawable.connect_pc_notify_icon_list_rom3_0;
            if(Build.VERSION.SDK_INT>=26){
                icon = R.drawable.ic_vivo_noti_pctools_color_01;
                extras.putInt("vivo.summaryIconRes", R.drawable.vivo_icon_rom3_0);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setSmallIcon(icon);
        // extras is non-empty only on the API 26 branch, so older devices get no extras.
        if (!extras.isEmpty()) {
            builder.setExtras(extras);
        }
        builder.setTicker(text);
        builder.setWhen(when);
        builder.setOngoing(true);

        BaseApplication baseApp = (BaseApplication) service.getApplication();
        // Only the Wifi and USB states post a notification; any other state returns without
        // calling startForeground.
        if (baseApp.getAppState() == AppState.Wifi) {
            Intent notificationIntent = new Intent(service, WifiConnectActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("restart", true);
            PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent,
                    0);
            // The Wifi text is a format string filled with the label WifiLabels.getWIFIString
            // returns.
            String string = String.format(
                    getStringFromResouces(R.string.notify_wifi_has_open),
                    WifiLabels.getWIFIString(service));
            builder.setContentTitle(text).setContentIntent(contentIntent).setContentText(string);
            service.startForeground(notificationId, builder.build());
        } else if (baseApp.getAppState() == AppState.USB) {
            Intent notificationIntent = new Intent(service, IndicatorTabActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent,
                    0);
            String string =getStringFromResouces(R.string.notify_usb_has_open);
            builder.setContentTitle(text).setContentIntent(contentIntent).setContentText(string);
            service.startForeground(notificationId, builder.build());
        }
    }
}
