/*
 * Turns recovery-progress broadcasts into a status-bar notification. Each onReceive caches the
 * context, reloads the localized texts into static fields and fetches the notification manager
 * before reading the RESULT extra. Result 5 sets the application's show-notify flag and posts the
 * "recovering" notification. Results 1 to 4 replace it with success, failed, cancelled or
 * interrupted text only if that flag is still set, then clear the flag, so a final status appears
 * at most once per started recovery. Both builders post under id 1, so each post replaces the
 * previous one.
 */
package com.vivo.PCTools.Reciver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.R;
import com.vivo.PCTools.util.DeviceInfo;

public class RecoveryDataReceiver extends BroadcastReceiver {
    /**
     * context and notificationManager start null and are set only in onReceive, so
     * showNotification and updateNotification must not run before a broadcast has arrived.
     */
    public Context context = null;
    public NotificationManager notificationManager = null;
    public Notification notification;
    Intent intent = null;
    PendingIntent pendingIntent = null;

    private BaseApplication app;
    private String recoveryAction = "com.vivo.PCTools.RecoveryData";
    String logTag = "RecoveryDataReceiver";

    /**
     * These static texts start empty and are refilled from resources on every broadcast, so a
     * language change takes effect at the next event.
     */
    private static String recoveryStartText = "";
    private static String recoveryDataTitle = "";
    private static String recoveringDataText = "";
    private static String recoveryDataFinishText = "";
    private static String recoveryDataSuccessText = "";
    private static String recoveryDataFailedText = "";
    private static String recoveryDataCancelText = "";
    private static String recoveryDataInterruptText = "";
    private static boolean notifyEnabled = false;

    private void loadRecoveryStrings(Context context) {
        recoveryStartText = context.getResources().getString(R.string.recovery_start);
        recoveryDataTitle = context.getResources().getString(R.string.recovery_data);
        recoveringDataText = context.getResources().getString(R.string.recovering_data);
        recoveryDataFinishText = context.getResources().getString(R.string.recovery_data_finish);
        recoveryDataSuccessText = context.getResources().getString(R.string.recovery_data_success);
        recoveryDataFailedText = context.getResources().getString(R.string.recovery_data_failed);
        recoveryDataCancelText = context.getResources().getString(R.string.recovery_data_cancel);
        recoveryDataInterruptText = context.getResources().getString(R.string.recovery_data_interrupt);
    }

    @Override
    public void onReceive(Context mContext, Intent intent) {
        this.context = mContext;
        loadRecoveryStrings(context);
        app = (BaseApplication) context.getApplicationContext();
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This is only a placeholder; both builder methods overwrite the field with a freshly
        // built notification.
        if(notification == null){
            notification = new Notification();
        }

        String action = intent.getAction();
        // A null or empty action is ignored without touching the flag or the notification.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(recoveryAction)) {
                // A missing RESULT extra defaults to 2, so an intent without it is reported as a
                // failure, for example when sent with only the action.
                int result = intent.getIntExtra("RESULT", 2);
                switch (result) {
                    case 1:
                        // The final text is shown only if a progress notification was started.
                        // Either way the flag is cleared, so a repeated result posts nothing.
                        if(app.isShowNotify()) {
                            updateNotification(recoveryDataSuccessText, recoveryDataSuccessText);
                        }
                        app.setShowNotify(false);
                        break;
                    case 2:
                        if(app.isShowNotify()) {
                            updateNotification(recoveryDataFailedText, recoveryDataFailedText);
                        }
                        app.setShowNotify(false);
                        break;
                    case 3:
                        if(app.isShowNotify()) {
                            updateNotification(recoveryDataCancelText, recoveryDataCancelText);
                        }
                        app.setShowNotify(false);
                        break;
                    case 4:
                        if(app.isShowNotify()) {
                            updateNotification(recoveryDataInterruptText, recoveryDataInterruptText);
                        }
                        app.setShowNotify(false);
                        break;
                    case 5:
                        // The flag is set before posting, so the next result broadcast knows a
                        // progress notification is showing.
                        app.setShowNotify(true);
                        showNotification();
                        break;
                    // Any other code, such as 0 or 6, leaves both the flag and the current
                    // notification unchanged.
                    default:
                        break;
                }
            }
        }
    }

    public void showNotification() {
        long when;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        when = System.currentTimeMillis();
        int notifyIcon = R.drawable.vivo_icon;
        // Picks the icon. Below API 21 the default icon is used. From 21 the list icon is used,
        // swapped for the rom3 variant when the ROM version is at least 3.0. From 26 the colour
        // icon wins whatever the ROM version, so API 28 with ROM 2.5 gets the colour icon.
        if (Build.VERSION.SDK_INT > 20) {
            notifyIcon = R.drawable.connect_pc_notify_icon_list;
            if (DeviceInfo.getSystemRomVersion() >= 3.0f) {
                notifyIcon = R.drawable.connect_pc_notify_icon_list_rom3_0;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                notifyIcon = R.drawable.ic_vivo_noti_pctools_color_01;
                // 判断版本号，设置颜色icon通知栏
                Bundle extras = new Bundle();
                // Adds a second drawable id to the notification extras under the key shown,
                // alongside the small icon.
                extras.putInt("vivo.summaryIconRes",
                        R.drawable.vivo_icon_rom3_0);
                builder.setExtras(extras);
            }
        }
        // The ticker and the body both show the "recovering" text. Auto-cancel removes the
        // notification when tapped, and setDefaults turns on the system light, sound and
        // vibration.
        notification = builder.setContentIntent(pendingIntent).setSmallIcon(notifyIcon).setTicker(recoveringDataText)
                .setWhen(when).setAutoCancel(true)
                .setContentTitle(recoveryDataTitle).setDefaults(Notification.DEFAULT_LIGHTS
                        | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setOngoing(false).setContentText(recoveringDataText).build();
        // Id 1 is shared with updateNotification, so the final status overwrites this progress
        // notification instead of adding a second one.
        notificationManager.notify(1, notification);
    }

    /**
     * Builds the notification the same way as showNotification, but the ticker and body come from
     * the arguments. Every caller in onReceive passes the same string for both.
     */
    public void updateNotification(String content, String ticker) {
        long when;
        Log.i(logTag, "update notify:" + content);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        when = System.currentTimeMillis();
        int notifyIcon = R.drawable.vivo_icon;
        if (Build.VERSION.SDK_INT > 20) {
            notifyIcon = R.drawable.connect_pc_notify_icon_list;
            if (DeviceInfo.getSystemRomVersion() >= 3.0f) {
                notifyIcon = R.drawable.connect_pc_notify_icon_list_rom3_0;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                notifyIcon = R.drawable.ic_vivo_noti_pctools_color_01;
                // 判断版本号，设置颜色icon通知栏
                Bundle extras = new Bundle();
                extras.putInt("vivo.summaryIconRes",
                        R.drawable.vivo_icon_rom3_0);
                builder.setExtras(extras);
            }
        }
        notification = builder.setContentIntent(pendingIntent).setSmallIcon(notifyIcon).setTicker(ticker)
                .setWhen(when).setAutoCancel(true)
                .setContentTitle(recoveryDataTitle).setDefaults(Notification.DEFAULT_LIGHTS
                        | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setOngoing(false).setContentText(content).build();
        // Posting under id 1 replaces the "recovering" notification, or any earlier final status
        // still on screen.
        notificationManager.notify(1, notification);
    }
}
