/*
 * Handles two kinds of broadcast. A stop notice deletes every private file of the app. An incoming
 * SMS is forwarded to ServerService as message type 2, but only while the PcServer singleton
 * reports that it is running.
 */
package com.vivo.PCTools.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.PCTools.Pcserver.ServerService;
import com.vivo.PCTools.Pcserver.PcServer;

public class DeamonReciver extends BroadcastReceiver {
    private static final String logTag = DeamonReciver.class.getSimpleName();
    /**
     * Reuses the received intent, tagging it with MSGTYPE and retargeting it at ServerService. The
     * service therefore gets the original action and extras, such as the SMS payload.
     */
    public void DispatchReceiverMessage(Context context, Intent intent, int messageType)
    {
        intent.putExtra("MSGTYPE", messageType);
        intent.setClass(context, ServerService.class);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(logTag, action);
        if ("com.vivo.PCTools.NotifyServiceStop".equals(action)) {
            // fileList names only the app's own private files, so this clears that directory and
            // nothing else.
            for (String name : context.fileList())
                context.deleteFile(name);
            Log.v(logTag, "stop pctools from PC");
        }
        else if ("android.provider.Telephony.SMS_RECEIVED".equals(action)
                || "android.provider.Telephony.VIVO_SMS_RECEIVED".equals(action)) {
            Log.d(logTag, "received sms");
            if (PcServer.getInstance().isRunning())
                DispatchReceiverMessage(context, intent, 2);
        }
    }
}
