package com.vivo.PCTools.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.vivo.PCTools.Pcserver.ServerService;

import device.providers.TableProvider;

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

/**
 * The host's part, run by HostMain: creates the Application, opens the launcher screen and prints
 * what it shows, starts the PC-connection service the way the PC does (an intent with "usb"),
 * starts the services it asks for, and serves until standard input closes.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    @Test
    public void serve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent start = new Intent(app, ServerService.class);
        start.putExtra("usb", true);
        services.add(Robolectric.buildService(ServerService.class, start).create().startCommand(0, 1));
        startRequestedServices();
        // the phone's providers that the host lacks, and the theme directory in the app's storage
        for (String authority : new String[] { "com.android.calendar", "com.android.browser", "com.android.theme.db.info",
                "com.iqoo.secure.provider.secureprovider", "com.iqoo.secure.provider.blacklistprovider", "com.provider.notes" }) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        System.setProperty("pctools.theme.dir", app.getFilesDir() + "/theme/");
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
