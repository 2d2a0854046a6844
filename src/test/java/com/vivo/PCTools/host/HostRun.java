package com.vivo.PCTools.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.PCTools.Pcserver.ServerService;

import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The host's part, run by HostMain: creates the Application, opens the launcher screen and prints
 * what it shows, starts the PC-connection service the way the PC does (an intent with "usb"),
 * starts the services it asks for, and serves until standard input closes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostRun {
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    @Test
    public void serve() throws Exception {
        // The phone's storage is mounted before the application starts, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Phone", UserHandle.getUserHandleForUid(0),
                Environment.MEDIA_MOUNTED).build());
        if ("transfer".equals(System.getProperty("host.launcher"))) {
            show(Robolectric.buildActivity(com.vivo.transfer.activity.MainActivity.class).setup().get());
        }

        Intent start = new Intent(app, ServerService.class);
        start.putExtra("usb", true);
        services.add(Robolectric.buildService(ServerService.class, start).create().startCommand(0, 1));
        startRequestedServices();
        System.out.println(listening(5556) ? "PC connection: listening on 5556" : "PC connection: 5556 not listening");
        System.out.println(listening(2121) ? "FTP: listening on 2121" : "FTP: 2121 not listening");
        System.out.println("Serving until standard input closes.");

        final boolean[] closed = { false };
        Thread reader = new Thread(() -> {
            try {
                InputStream in = System.in;
                while (in.read() >= 0) {
                    // the host keeps serving
                }
            } catch (Exception e) {
                // closed
            }
            closed[0] = true;
        });
        reader.setDaemon(true);
        reader.start();
        while (!closed[0]) {
            shadowOf(Looper.getMainLooper()).idle();
            startRequestedServices();
            Thread.sleep(50);
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            if (services.get(i).get() != null) {
                services.get(i).destroy();
            }
        }
        System.out.println("Stopped.");
    }

    /** Does what the system would do for startService: creates and starts the service. */
    @SuppressWarnings("unchecked")
    private void startRequestedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null || name.equals(ServerService.class.getName())) {
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        }
    }

    /** Prints the screen's texts; then opens and prints the screen it asks for, if any. */
    private static void show(Activity activity) throws Exception {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 2000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(cls, next).setup().get());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static boolean listening(int port) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    return false;
                }
            }
        }
        return false;
    }
}
