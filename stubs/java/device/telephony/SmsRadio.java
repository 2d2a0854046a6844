/*
 * Stand-in for the phone's SMS radio and the platform's SMS service ("isms"), which the Robolectric
 * host lacks. Not their code: the service answers that SMS goes out through the default
 * subscription, and the network takes every part sent, so each part's sent intent is sent as the
 * radio sends it: with RESULT_OK, from the system's main thread. The tests and the start register
 * the service; the host's SmsManager hands each part sent to sent().
 */
package device.telephony;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

public class SmsRadio {

    /** The platform's SMS service: subscription 0, nothing else switched on. */
    public static ISms service() {
        Binder binder = new Binder();
        return (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == boolean.class ? (Object) false
                        : method.getReturnType() == int.class ? (Object) 0 : null);
    }

    /** The network took a part: its sent intent goes with RESULT_OK. */
    public static void sent(Context context, PendingIntent sent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                sent.send(context, Activity.RESULT_OK, null);
            } catch (PendingIntent.CanceledException e) {
                // the program took it back: nobody to tell
            }
        });
    }
}
