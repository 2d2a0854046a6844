/*
 * Provides one shared instance that splits text into SMS-sized parts and sends a multipart message
 * through GeminiSmsManager on the SIM that TelephonyManager reports as the SMS default. On
 * construction it also reads a test-mode value from a system property.
 */
package android.telephony;

import android.app.PendingIntent;
import android.os.SystemProperties;
import android.telephony.gemini.GeminiSmsManager;
import android.util.Log;

import java.util.ArrayList;

public final class SmsManager {
    public ArrayList<String> divideMessage(String text) {
        // Splitting is left entirely to SmsMessage.fragmentText; the resulting list is what
        // sendMultipartTextMessage expects as its parts.
        return SmsMessage.fragmentText(text);
    }

    /**
     * Sends the message parts through the default SMS SIM.
     */
    public void sendMultipartTextMessage(String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        // The SIM id is looked up on every call, so a change of default SMS SIM takes effect
        // without rebuilding this object.
        GeminiSmsManager.sendMultipartTextMessageGemini(destinationAddress, scAddress,
                parts, getDefaultSim(), sentIntents, deliveryIntents);
    }

    /**
     * Get the default instance of the SmsManager
     *
     * @return the default instance of the SmsManager
     */
    public static SmsManager getDefault() {
        return sInstance;
    }

    /**
     * Built eagerly when the class initializes, so the constructor and its property read run once
     * per process.
     */
    private static final SmsManager sInstance = new SmsManager();
    private static int lastReceivedSmsSimId = 0;

    /**
     * Holds the parsed gsm.gcf.testmode value, or -1 when the property text does not parse as an
     * integer.
     */
    private int testMode = 0;
    private SmsManager(){
        try {
            // Both branches read the same property and differ only in the log line naming the
            // default SIM.
            if (getDefaultSim() == 0) {
                Log.d("SMS", "SM-constructor: get test mode from SIM 1");
                testMode = Integer.valueOf(SystemProperties.get("gsm.gcf.testmode"));
            } else {
                Log.d("SMS", "SM-constructor: get test mode from SIM 2");
                testMode = Integer.valueOf(SystemProperties.get("gsm.gcf.testmode"));
            }
        } catch (NumberFormatException e) {
             Log.d("SMS", "SM-constructor: invalid property value");
             testMode = -1;
        }
        Log.d("SMS", "SM-constructor: test mode is " + testMode);
    }
    private int getDefaultSim() {
        return TelephonyManager.getDefault().getSmsDefaultSim();
    }
}
