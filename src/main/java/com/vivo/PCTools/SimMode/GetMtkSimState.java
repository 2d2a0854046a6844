/*
 * Reports whether each of two SIM slots is ready by calling a dual-SIM getSimStateGemini method,
 * which it looks up on the TelephonyManager by reflection. GetSimStateGeminiMethod must run first
 * to cache the Method. Each Check method then invokes it with slot 0 or 1 and compares the result
 * with 5.
 */
package com.vivo.PCTools.SimMode;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GetMtkSimState {
    private static Context context;
    private TelephonyManager telMgr;
    private Method method;
    public static final int GEMINI_SIM_1 = 0;
    public static final int GEMINI_SIM_2 = 1;
    public static final int SIM_STATE_READY = 5;
    
    public GetMtkSimState(Context context) {   
        GetMtkSimState.context = context;
        telMgr = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);

    }
    /**
     * Throws NoSuchMethodException when the TelephonyManager class has no such method. method then
     * stays null, and the Check calls fail with a NullPointerException.
     */
    public void GetSimStateGeminiMethod() throws NoSuchMethodException{
        Class<?> telemanager = telMgr.getClass();
        method = telemanager.getMethod("getSimStateGemini", int.class); 
    }

    public boolean CheckSim1State() throws ClassNotFoundException,
    NoSuchMethodException, IllegalArgumentException,
    IllegalAccessException, InvocationTargetException {
        boolean Sim1State;
        // The reflective result is cast to Integer and unboxed; a null return would throw here.
        int retstate = (Integer) method.invoke(telMgr, GEMINI_SIM_1);
        if (SIM_STATE_READY != retstate) {

            Sim1State = false;
        } else {

            Sim1State = true;
        }
        return Sim1State;
    }
    public boolean CheckSim2State() throws IllegalArgumentException,
    IllegalAccessException, InvocationTargetException,
    ClassNotFoundException, NoSuchMethodException {
        boolean Sim2State;
        int retstate = (Integer) method.invoke(telMgr, GEMINI_SIM_2);
        if (SIM_STATE_READY != retstate) {
            Sim2State = false;
        } else {
            Sim2State = true;
        }
        return Sim2State;
    }
}
