/*
 * Wakes every thread waiting on the shared backupLock when a contacts or sms backup-finish
 * broadcast arrives. It first unregisters itself, so each registration handles a single finish
 * event.
 */
package com.vivo.PCTools.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.PCTools.util.LogUtil;

public class CloudBackupReceiver extends BroadcastReceiver {

    /**
     * Monitor shared with code that waits for a backup to finish. notifyAll releases every waiter,
     * not just one.
     */
    public static final Object backupLock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            LogUtil.logW("CloudBackupReceiver", "intent.getAction() returns null.");
            return;
        } else if ("com.vivo.PCTools.contacts.backup_finish".equals(action)) {
            LogUtil.logD("CloudBackupReceiver", "com.vivo.PCTools.contacts.backup_finish");
            // This only works for an instance registered through a context, because unregistering
            // one that is not registered throws IllegalArgumentException.
            context.unregisterReceiver(this);

            synchronized(backupLock) {
                backupLock.notifyAll();
            }
        } else if ("com.vivo.PCTools.sms.backup_finish".equals(action)) {
            LogUtil.logD("CloudBackupReceiver", "com.vivo.PCTools.sms.backup_finish");
            context.unregisterReceiver(this);

            synchronized(backupLock){
                backupLock.notifyAll();
            }
        }
    }
}
