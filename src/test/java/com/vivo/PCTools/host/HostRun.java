package com.vivo.PCTools.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.PCTools.MainActivity.IndicatorTabActivity;
import com.vivo.PCTools.Pcserver.ServerService;

import device.providers.TableProvider;
import example.assistant.TemplateServer;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The host's part, run by HostMain: creates the Application, opens the launcher screen and prints
 * what it shows, starts the PC-connection service the way the PC does (an intent with "usb"),
 * starts the services and screens it asks for, and serves until standard input closes.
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
        TemplateServer templates = new TemplateServer(new File("stubs/data/message_templates.txt"));
        System.setProperty("message.server", templates.url());
        System.out.println("SMS templates: " + templates.url());
        if (!"transfer".equals(System.getProperty("host.launcher"))) {
            IndicatorTabActivity launcher = Robolectric.buildActivity(IndicatorTabActivity.class).setup().get();
            System.out.println("Launcher " + launcher.getClass().getSimpleName() + " shows: "
                    + texts(launcher.getWindow().getDecorView(), new ArrayList<String>()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>()));
            }
        } else {
            Activity launcher = Robolectric.buildActivity(com.vivo.transfer.activity.MainActivity.class).setup().get();
            System.out.println("Launcher " + launcher.getClass().getSimpleName() + " shows: "
                    + texts(launcher.getWindow().getDecorView(), new ArrayList<String>()));
            System.out.println("Nearby phones: UDP " + Integer.getInteger("transfer.udp.port", 9898)
                    + ", broadcasts to " + System.getProperty("transfer.udp.broadcast"));
            int files = com.vivo.transfer.a.b.SocketWorker.PORT;
            System.out.println(listening(files) ? "Files from nearby phones: listening on " + files : "Files: " + files + " not listening");
        }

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
            startRequestedActivities();
            Thread.sleep(50);
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            if (services.get(i).get() != null) {
                services.get(i).destroy();
            }
        }
        templates.close();
        System.out.println("Stopped.");
    }

    /** The texts of the visible views under a view. */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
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

    /** Does what the system would do for startActivity: opens the screen and prints what it shows. */
    @SuppressWarnings("unchecked")
    private void startRequestedActivities() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null || !name.startsWith("com.vivo.")) {
                System.out.println("Outside screen asked for: " + intent);
                continue;
            }
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
            System.out.println("Screen " + screen.getClass().getSimpleName() + " shows: "
                    + texts(screen.getWindow().getDecorView(), new ArrayList<String>()));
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
