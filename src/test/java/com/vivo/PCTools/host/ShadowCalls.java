package com.vivo.PCTools.host;

import static org.robolectric.Shadows.shadowOf;

import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * The host's part of TelecomManager: the phone's call stack answers a ringing call (off the hook)
 * and ends a call (idle), which the call-state listeners hear, as on a phone.
 */
@Implements(TelecomManager.class)
public class ShadowCalls extends ShadowTelecomManager {

    @Implementation
    @Override
    protected void acceptRingingCall() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        if (telephony.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        }
    }

    @Implementation
    @Override
    public boolean endCall() {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            return false;
        }
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        return true;
    }
}
