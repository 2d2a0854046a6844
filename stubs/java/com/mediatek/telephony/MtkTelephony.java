/*
 * Stand-in for MediaTek's additions to the Telephony provider contract (a vendor framework API that
 * no registry serves). Only what the program calls: the SIM info of a slot, whose simId is the
 * subscription id that sends through that slot; here it is read from the platform's
 * SubscriptionManager.
 */
package com.mediatek.telephony;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public class MtkTelephony {

    public static class SIMInfo {
        public long simId;

        /** The SIM in the slot (0-based), or null when the slot has no active SIM. */
        public static SIMInfo getSIMInfoBySlot(Context context, int slot) {
            SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
            SubscriptionInfo info = manager == null ? null
                    : manager.getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info == null) {
                return null;
            }
            SIMInfo simInfo = new SIMInfo();
            simInfo.simId = info.getSubscriptionId();
            return simInfo;
        }
    }
}
