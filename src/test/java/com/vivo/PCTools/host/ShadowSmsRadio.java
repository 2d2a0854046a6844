package com.vivo.PCTools.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import device.telephony.SmsRadio;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The host's part of SmsManager: Robolectric's own keeps each send; this one also hands it to the
 * radio (stubs' SmsRadio), which answers each part as sent, as a phone's radio does.
 */
@Implements(SmsManager.class)
public class ShadowSmsRadio extends ShadowSmsManager {

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
        for (PendingIntent sent : sentIntents) {
            // typed from its data, as the platform types a pending intent when it is made
            Intent intent = shadowOf(sent).getSavedIntent();
            intent.setDataAndType(intent.getData(), RuntimeEnvironment.getApplication().getContentResolver().getType(intent.getData()));
            SmsRadio.sent(RuntimeEnvironment.getApplication(), sent);
        }
    }
}
