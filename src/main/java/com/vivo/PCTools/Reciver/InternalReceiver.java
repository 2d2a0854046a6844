/*
 * Forwards system and app broadcasts to ServerService, each mapped to an integer MSGTYPE, after
 * registerAll has attached this one instance to several intent filters. Airplane mode maps to 11,
 * SIM and SMS state to 1, media mount changes to 3, package added and removed to 4 and 5, and a
 * sent SMS to 7 along with its result code. USB disconnect stops the server service and deletes
 * the app's private files. The system update action is rebroadcast under another action to a named
 * package.
 */
package com.vivo.PCTools.Reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.vivo.PCTools.Pcserver.ServerService;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.ServiceControl;

public class InternalReceiver extends BroadcastReceiver {

    private int batteryLevel = 0;
    private int batteryScale;

    /**
     * Mutates and resends the received intent itself, so data such as the package URI or the media
     * path travels to the service with it.
     */
    public void DispatchReceiverMessage(Context context, Intent intent, int messageType)
    {
        intent.putExtra("MSGTYPE", messageType);
        intent.setClass(context, ServerService.class);
        context.startService(intent);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryScale() {
        return batteryScale;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logI(new Object[] { context, intent }, "Intent received.");

        String action = intent.getAction();
        // An intent without an action would match no branch, because every comparison calls equals
        // on a constant. Returning here just records it as a warning.
        if (action == null) {
            LogUtil.logW(new Object[] { context, intent },
                    "intent.getAction() returns null.");
            return;
        }
        Log.d("InternalReceiver", "ACTION = " + action);

       if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            Log.d("InternalReceiver","com to ACTION_AIRPLANE_MODE_CHANGED");
            DispatchReceiverMessage(context, intent,  11);
        }
        else if("android.intent.action.SIM_STATE_CHANGED".equals(action)){
            Log.d("InternalReceiver", "com to ACTION_DUAL_SIM_MODE_CHANGED");
            DispatchReceiverMessage(context, intent, 1);
        }
       else if("android.provider.Telephony.SMS_STATE_CHANGED".equals(action)){
            Log.d("InternalReceiver", "com to ACTION_DUAL_SIM_MODE_CHANGED");
            DispatchReceiverMessage(context, intent, 1);
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            Log.d("InternalReceiver","com to ACTION_MEDIA_MOUNTED");
            DispatchReceiverMessage(context, intent, 3);
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            Log.d("InternalReceiver","com to ACTION_MEDIA_UNMOUNTED");
            DispatchReceiverMessage(context, intent, 3);
        } else if(Intent.ACTION_MEDIA_REMOVED.equals(action)) {
            Log.d("InternalReceiver","com to ACTION_MEDIA_REMOVED");
            DispatchReceiverMessage(context, intent, 3);
        }else if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Log.d("InternalReceiver","com to ACTION_PACKAGE_ADDED");
            DispatchReceiverMessage(context, intent, 4);
        } else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Log.d("InternalReceiver","com to ACTION_PACKAGE_REMOVED");
            DispatchReceiverMessage(context, intent, 5);
        } else if ("com.vivo.PCTools.sms.MESSAGE_SENT".equals(action)) {
            Log.d("InternalReceiver", "ACTION_MESSAGE_SENT");
            // getResultCode is only meaningful inside onReceive, so the send result is copied into
            // the intent before it leaves for the service.
            intent.putExtra("result", getResultCode());
            DispatchReceiverMessage(context, intent, 7);
        } else if(Intent.ACTION_UMS_DISCONNECTED.equals(action)) {
            Log.d("InternalReceiver", "ACTION_USB_DISCONNECT");
            // Stops the server first, then deletes every file in the app's private files
            // directory, the same cleanup the PC stop notice performs.
            ServiceControl.stopServerService(context);
            for (String name : context.fileList()) {
                context.deleteFile(name);
            }
            Log.d("InternalReceiver", "USB removed");
        } else if ("com.vivo.PCTools.system_update".equals(action)) {
            Log.d("InternalReceiver", "ACTION_SYSTEM_UPDATE");
            // Changing the action, clearing the flags and component, and targeting a package turns
            // the received intent into a fresh broadcast. Without the new action it would match
            // this receiver's own update filter again.
            intent.setAction("bbk.receiver.action.SYSTEM_UPDATE");
            intent.setPackage("com.bbk.updater");
            intent.setFlags(0);
            intent.setComponent(null);
            context.sendBroadcast(intent);
        }
    }

    public void registerAll(Context context) {
        // A filter with a data type matches only intents that carry a MIME type, so the sent-SMS
        // intent must be sent with one.
        IntentFilter iFilter = new IntentFilter("com.vivo.PCTools.sms.MESSAGE_SENT");
        try {
            iFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        // All five registrations use this same instance, so onReceive sees every action and must
        // branch on it.
        context.registerReceiver(this, iFilter);
        iFilter = new IntentFilter();
        iFilter.addAction("android.provider.Telephony.SMS_STATE_CHANGED");
        iFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        iFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        iFilter.addAction(Intent.ACTION_UMS_DISCONNECTED);
        context.registerReceiver(this, iFilter);
        iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: data URI. A filter with no scheme matches only intents
        // without data, so this scheme is required.
        iFilter.addDataScheme("file");
        context.registerReceiver(this, iFilter);

        iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        iFilter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        // Package broadcasts carry a package: URI, so they need this scheme to match.
        iFilter.addDataScheme("package");
        context.registerReceiver(this, iFilter);
        iFilter = new IntentFilter("com.vivo.PCTools.system_update");
        // Only senders holding this permission can deliver the update action to this receiver.
        context.registerReceiver(this, iFilter, "com.vivo.PCTools.permission.SYSTEM_UPDATE", null);
    }

    public void unregisterAll(Context context) {
        // A single call removes this receiver from every filter that registerAll added.
        context.unregisterReceiver(this);
    }
}
