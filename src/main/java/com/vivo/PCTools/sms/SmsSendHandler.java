/*
 * Sends one SMS body to one destination through the platform SmsManager or a dual-SIM variant.
 * sendSms first moves the stored message at messageUri with MmsContract.Sms.moveMessageToFolder
 * and stops if that fails. It then splits the body into parts and builds one sent-status
 * PendingIntent per part, each carrying the thread id. Single-SIM devices use the default
 * SmsManager. Dual-SIM devices above API 20 get a per-subscription manager by reflection, and
 * older ones probe a fixed list of class names. Send results come back only through the
 * MESSAGE_SENT broadcasts.
 */
package com.vivo.PCTools.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;

import com.vivo.PCTools.util.DeviceInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SmsSendHandler {

    private Context context;

    // the simulate card index which is used to sent sms.
    private int simSlot = -1;
    /**
     * Read only on dual-SIM devices above API 20; the six-argument constructor leaves it at -1.
     */
    private int subscriptionId = -1;

    private Uri messageUri;
    // the sms body
    private String messageBody;
    // the phone number
    private String destination;

    /**
     * Put into every sent intent as the thread_id extra.
     */
    private long threadId = -1;

    /**
     * Tried in this order on dual-SIM devices at API 20 and below. The search ends at the first
     * class that loads and sends, or at a class that loads but has neither method name.
     */
    private static final String[] smsManagerClasses = new String[]{"com.mediatek.telephony.SmsManagerEx", "android.telephony.MSimSmsManager", "android.telephony.gemini.GeminiSmsManager"};

    public SmsSendHandler(Uri msgUri, String msgBody, String dest, Context icontext, long tId, int slot) {
        messageUri = msgUri;
        messageBody = msgBody;
        context = icontext;
        simSlot = slot;
        destination = dest;
        threadId = tId;
    }

    public SmsSendHandler(Uri msgUri, String msgBody, String dest, Context icontext, long tId, int slot, int subId) {
        messageUri = msgUri;
        messageBody = msgBody;
        context = icontext;
        simSlot = slot;
        destination = dest;
        threadId = tId;
        subscriptionId = subId;
    }

    public void sendSms() {

        // A false result returns before any PendingIntent is created, so no sent broadcast follows
        // either.
        if (!MmsContract.Sms.moveMessageToFolder(context, messageUri, 4, 0)) {
            return;
        }
        SmsManager smsMgr = SmsManager.getDefault();
        ArrayList<String> smsBodyList = smsMgr.divideMessage(messageBody);
        ArrayList<PendingIntent> piSentList = new ArrayList<PendingIntent>();
        // The sent intents differ only in extras, so PendingIntent.getBroadcast with flag 0
        // returns the same object for the same request code. Request code 1 gives the last part
        // its own PendingIntent and keeps its lastone extra, while all earlier parts share the
        // code-0 one. For a body split into 3 parts, the list holds the shared intent twice, then
        // the last-part intent.
        for (int i = 0; i < smsBodyList.size(); i++) {
            Intent sentEntent = new Intent("com.vivo.PCTools.sms.MESSAGE_SENT", messageUri);
            sentEntent.putExtra("thread_id", threadId);
            if (i == smsBodyList.size() - 1) {
                sentEntent.putExtra("lastone", true);
                PendingIntent piSent = PendingIntent.getBroadcast(context, 1, sentEntent, 0);
                piSentList.add(piSent);
            } else {
                PendingIntent piSent = PendingIntent.getBroadcast(context, 0, sentEntent, 0);
                piSentList.add(piSent);
            }
        }

        if (!DeviceInfo.isDualSim) {
            Log.d("SmsSendHandler", "Single sim send message");
            smsMgr.sendMultipartTextMessage(destination, null, smsBodyList, piSentList, null);
        } else {
            if (Build.VERSION.SDK_INT > 20) {
                // look up the per-subscription SmsManager by reflection
                String methodName = Build.VERSION.SDK_INT > 21 ? "getSmsManagerForSubscriptionId" : "getSmsManagerForSubscriber";
                Class<?> paramType = Build.VERSION.SDK_INT > 21 ? Integer.TYPE : Long.TYPE;
                Log.d("SmsSendHandler", "sub_id= " + subscriptionId);
                try {
                    Log.d("SmsSendHandler", "Search class " + "android.telephony.SmsManager");
                    Class<?> c = Class.forName("android.telephony.SmsManager");
                    Log.d("SmsSendHandler", "Search Method " + methodName);
                    Method m = c.getMethod(methodName, new Class[]{paramType});
                    Log.d("SmsSendHandler", "Search Method " + "sendMultipartTextMessage");
                    Method mSendMultipartTextMessage = c.getMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class);
                    Log.d("SmsSendHandler", "invoke method " + methodName);
                    // A static call; the manager it returns then gets the same arguments the
                    // single-SIM path uses.
                    Object smsMgrObj = m.invoke(null, new Object[]{subscriptionId});
                    Object[] params = new Object[]{destination, null, smsBodyList, piSentList, null};
                    Log.d("SmsSendHandler", "invoke method " + "sendMultipartTextMessage");
                    mSendMultipartTextMessage.invoke(smsMgrObj, params);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } else {

                // try vendor-specific dual SIM SmsManager implementations in turn
                for (String smsMgrClass : smsManagerClasses) {
                    try {

                        Class<?> c = Class.forName(smsMgrClass);
                        Log.d("SmsSendHandler", "find class " + smsMgrClass);
                        Method[] methods = c.getMethods();
                        // getMethods returns methods in no fixed order, so if a class has both
                        // names, whichever comes first is used. The Gemini form is called
                        // statically and takes the slot before the PendingIntent lists. The plain
                        // form runs on the getDefault() instance and takes the slot last.
                        for (Method method : methods) {
                            if (method.getName().equals("sendMultipartTextMessageGemini")) {
                                Method mGemini = method;
                                Log.d("SmsSendHandler", "find method sendMultipartTextMessageGemini");
                                Object[] params = new Object[]{destination, null, smsBodyList, simSlot, piSentList, null};
                                mGemini.invoke(null, params);
                                Log.d("SmsSendHandler", "invoke method sendMultipartTextMessageGemini");
                                return;
                            } else if (method.getName().equals("sendMultipartTextMessage")) {
                                Method m = method;
                                Log.d("SmsSendHandler", "find method sendMultipartTextMessage");
                                Method getDefault = c.getMethod("getDefault");
                                Object smsMgrObj = getDefault.invoke(null);
                                Object[] params = new Object[]{destination, null, smsBodyList,
                                        piSentList, null, simSlot};
                                m.invoke(smsMgrObj, params);
                                Log.d("SmsSendHandler", "invoke method sendMultipartTextMessage");
                                return;
                            }
                        }
                        // The class loaded but had neither method, so the remaining class names
                        // are not tried.
                        break;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        continue;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        continue;
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
                // No candidate class sent the message; report failure through the sent intents.
                for (PendingIntent piSent : piSentList) {
                    try {
                        piSent.send(context, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
