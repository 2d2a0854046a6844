/*
 * Reaches the hidden telephony binder and TelecomManager by reflection to answer, end and silence
 * calls. The constructor calls getITelephony on the given TelephonyManager once and keeps the
 * result in telephonyStub; if that fails the error is only printed and the stub stays null, so the
 * stub-based paths then throw NullPointerException. endCall from API 28 and silenceRinger from API
 * 23 use TelecomManager directly instead of the stub, and each method passes reflection failures
 * to its caller.
 */
package com.vivo.PCTools.telephony;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TelephonyReflector {

    private TelephonyManager telephonyManager;

    private Object telephonyStub;

    private Context context;

    public TelephonyReflector(TelephonyManager telephonyManager, Context context) {
        this.telephonyManager = telephonyManager;
        this.context = context;
        initTelephonyStub();
    }

    private void initTelephonyStub() {
        try {
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            telephonyStub = getITelephonyMethod.invoke(telephonyManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void answerRingingCall() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Class.forName of the stub's own class name yields that same class; the public
        // answerRingingCall is looked up on it and invoked with no arguments.
        Class<?> c = Class.forName(telephonyStub.getClass().getName());
        Log.d("ClassName", c.getName());
        Method m = c.getMethod("answerRingingCall");
        m.invoke(telephonyStub);
    }

    /**
     * Answers the ringing call through TelecomManager's acceptRingingCall.
     */
    public void answerRingingCallEx() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Gets the telecom service by its string name and calls acceptRingingCall reflectively.
        TelecomManager mTelecomManager = (TelecomManager)context.getSystemService("telecom");
        Class<?> c = Class.forName(mTelecomManager.getClass().getName());
        Method m = c.getMethod("acceptRingingCall");
        m.invoke(mTelecomManager);
    }

    public void endCall() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // The telephony stub has no endCall from 9.0 on; TelecomManager ends the call there.
        if (Build.VERSION.SDK_INT >= 28) {
            ((TelecomManager)context.getSystemService("telecom")).endCall();
            return;
        }
        Class<?> c = Class.forName(telephonyStub.getClass().getName());
        Log.d("ClassName", c.getName());
        // Holds the stub's public endCall method, invoked with no arguments.
        Method cancelMissedCallsNotification = c.getMethod("endCall");
        cancelMissedCallsNotification.invoke(telephonyStub);
    }

    public void silenceRinger() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // As with answering from 5.1 on, TelecomManager silences the ringer where it can (6.0).
        if (Build.VERSION.SDK_INT >= 23) {
            ((TelecomManager)context.getSystemService("telecom")).silenceRinger();
            return;
        }
        // Below API 23 the stub's silenceRinger is looked up and invoked reflectively.
        Class<?> c = Class.forName(telephonyStub.getClass().getName());
        Log.d("ClassName", c.getName());
        Method m = c.getMethod("silenceRinger");
        m.invoke(telephonyStub);
    }

}
