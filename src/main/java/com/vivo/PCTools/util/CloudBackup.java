/*
 * Sends a request broadcast and blocks the calling thread until the matching finish broadcast
 * arrives or 20 seconds pass. A lock and a one-element flag are shared with the receiver, so
 * whichever side sets the flag first is the one that unregisters the receiver. The result comes
 * from the time spent waiting.
 */
package com.vivo.PCTools.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CloudBackup {
    /**
     * Asks the cloud-backup app for a backup (a broadcast of requestAction) and waits, at most
     * 20 seconds, for its finishAction broadcast. The receiver is unregistered on both paths; false
     * when the wait ran out.
     */
    public static boolean waitForBackup(Context context, String requestAction, final String finishAction) {

        final Object lock = new Object();
        // The flag is an array so that the anonymous receiver can change it.
        final boolean[] finished = new boolean[1];

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.logD("CloudBackup", finishAction);

                synchronized (lock) {
                    // Only the first of the receiver and the timeout path unregisters, so the
                    // receiver is never unregistered twice.
                    if (!finished[0]) {
                        finished[0] = true;
                        context.unregisterReceiver(this);
                    }
                    lock.notify();
                }
            }
        };
        IntentFilter filter = new IntentFilter(finishAction);
        context.registerReceiver(receiver, filter);

        Intent intent1 = new Intent(requestAction);
        context.sendBroadcast(intent1);

        final int totalWaitTime = 1000 * 20; // 20 seconds
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                // A finish broadcast that came before this point has already set the flag, and its
                // notify is lost, so waiting anyway would use up the full 20 seconds.
                if (!finished[0]) {
                    lock.wait(totalWaitTime);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!finished[0]) {
                finished[0] = true;
                context.unregisterReceiver(receiver);
            }
        }

        final long end = System.currentTimeMillis();
        int use = (int) (end - start);

        // A finish after 5,000 ms gives 5,100 <= 20,000, so true; after 19,950 ms it gives 20,050,
        // so false.
        return (use + 100 <= totalWaitTime);
    }
}
