/*
 * Sets up a simulated phone in Robolectric, then serves until standard input ends. serve mounts
 * storage and registers providers, Wi-Fi and packages, opens the launcher screen and starts the
 * PC-connection service. It then loops: system() advances the main looper by STEP, draws the top
 * screen, and drains Robolectric's queues of stopped services, started services and started
 * activities into the services and screens lists. Between steps, event() runs the lines a reader
 * thread queues from standard input. The last entry of screens is treated as the top screen by
 * top(), back, choose and permission requests, and shown/shownOn tie the latest dialog to the
 * screen that was on top when it appeared.
 */
package com.vivo.PCTools.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCompatibilityWalFlags;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.PCTools.MainActivity.IndicatorTabActivity;
import com.vivo.PCTools.MainActivity.UsbConnectActivity;
import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.PcFtp.FtpServerThread;
import com.vivo.PCTools.Pcserver.ServerService;

import device.providers.MediaProvider;
import device.providers.TableProvider;
import device.providers.TelephonyProvider;
import example.assistant.TemplateServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, run by HostMain: gives the program the phone's parts the host lacks (the
 * stand-ins of stubs/, storage sizes, Wi-Fi), creates the Application, opens the launcher screen and
 * prints what it shows, starts the PC-connection service the way the PC does (an intent with
 * "usb"), and serves until standard input closes. Meanwhile it does the system's part: runs the main
 * looper's clock, draws the top screen, starts, delivers and stops the services asked for, opens the
 * screens asked for and closes those that finish, and acts on the lines of standard input (README, Start).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostRun {
    /**
     * Used both as the simulated time each system() step advances and as the real sleep between
     * polls of standard input, so the looper's clock moves on roughly with wall time.
     */
    private static final long STEP = 50;
    /**
     * Services in the order they were started; running() finds an entry by class name, so start()
     * keeps at most one controller per service class, and serve destroys them in reverse order at
     * the end.
     */
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    /**
     * A stack of open screens: open() pushes, system() removes any that are finishing, and the
     * last element is the top screen.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /** The system installer's screens that wait for an answer. */
    private final List<Intent> installer = new ArrayList<Intent>();
    /** The system's permission screens that wait for an answer, each with the screen that asked. */
    private final Map<Intent, Activity> permissions = new LinkedHashMap<Intent, Activity>();
    /** The last outside screen asked for, which may answer with a result. */
    private Intent asked;
    /**
     * Filled by the reader thread and drained only by the test thread, so every call into the
     * application stays on the thread that runs the main looper.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    /**
     * Written by the reader thread and read by the serve loop, hence volatile.
     */
    private volatile boolean closed;
    private Application app;
    /**
     * The last dialog already printed; compared by identity in system() so each new dialog is
     * printed once.
     */
    private Dialog shown;
    /**
     * The screen on top when shown appeared; top() sends presses to the dialog only while that
     * same screen is still on top.
     */
    private ActivityController<?> shownOn;
    /**
     * One counter for all services, raised before each delivered start, so start ids run 1, 2, 3
     * across every service.
     */
    private int startId;
    /**
     * Number of toasts already printed; system() prints only when Robolectric's count has grown
     * past it.
     */
    private int toasts;
    /** What the top screen is drawn on, kept while its size stays. */
    private Bitmap frame;

    /**
     * A JUnit test only so that RobolectricTestRunner builds the Android environment; it returns
     * only after standard input closes.
     */
    @Test
    public void serve() throws Exception {
        // The phone's storage is mounted and its providers are there before the application starts
        String storage = System.getProperty("host.storage");
        // host.storage names an existing folder to act as external storage; without it a fresh
        // temporary folder is used, which starts empty on each run.
        ShadowEnvironment.setExternalStorageDirectory(storage != null ? Paths.get(storage) : Files.createTempDirectory("phone-storage"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // their databases open before the application is there: the platform's SQLite setting (unset) is read without it
        SQLiteCompatibilityWalFlags.init(null);
        Phone.contacts();
        TelephonyProvider telephony = Phone.telephony(true);
        // With LazyApplication ON the application is created on demand, so this call creates it,
        // after the contacts and telephony providers already exist.
        app = RuntimeEnvironment.getApplication();
        String language = System.getProperty("host.language"); // the phone's language, a qualifier such as "zh"; unset: English
        if (language != null) {
            // The leading "+" adds the qualifier to the current configuration instead of replacing
            // it, so for example "zh" changes only the language.
            RuntimeEnvironment.setQualifiers("+" + language);
        }
        // Phone.register attached the provider to the system context; setting mContext gives it
        // the application as its context now that the application exists.
        ReflectionHelpers.setField(ContentProvider.class, telephony, "mContext", app);
        MediaProvider media = Phone.media(); // in place of Robolectric's own, which comes with the application
        System.out.println("Application: " + app.getClass().getName());
        File sd = Environment.getExternalStorageDirectory();
        System.out.println("Storage: " + sd);
        // Without a registered volume StorageManager reports no storage; this lists the external
        // folder as the mounted primary volume.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                sd, "Phone", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        // Must follow the storage directory setup, because Phone.storage reads
        // getExternalStorageDirectory to register the sizes.
        Phone.storage();
        Phone.radio();
        // Each authority gets its own TableProvider instance, so queries on these vendor and
        // system URIs find a provider instead of none.
        for (String authority : new String[] { "com.android.calendar", "com.android.browser", "com.android.theme.db.info",
                "com.iqoo.secure.provider.secureprovider", "com.iqoo.secure.provider.blacklistprovider", "com.provider.notes" }) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        // Read through a system property rather than passed in; it can only be set now, since
        // getFilesDir needs the application.
        System.setProperty("pctools.theme.dir", app.getFilesDir() + "/theme/");
        // the vendor's secure app, whose provider keeps the privacy password
        PackageInfo secure = new PackageInfo();
        secure.packageName = "com.iqoo.secure";
        secure.versionCode = 50;
        secure.applicationInfo = new ApplicationInfo();
        secure.applicationInfo.packageName = secure.packageName;
        secure.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        secure.applicationInfo.sourceDir = "/system/app/com.iqoo.secure/base.apk"; // a system app's place: the app list leaves it out
        secure.applicationInfo.publicSourceDir = secure.applicationInfo.sourceDir;
        // Makes the package manager report the vendor's secure app as installed, with version code
        // 50 and the system flag.
        shadowOf(app.getPackageManager()).installPackage(secure);
        // the media scanner: the storage once, then each file the program asks for
        media.scan(sd);
        // The file data scheme restricts the receiver to scan requests whose data is a file URI,
        // so getPath below names a local file.
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                media.scan(new File(intent.getData().getPath()));
            }
        }, scan);
        // The default argument is evaluated even when host.wifi.address is set, so machineAddress
        // may still print its no-address notice.
        String wifi = System.getProperty("host.wifi.address", machineAddress());
        Phone.wifi(app, wifi);
        System.out.println("Wi-Fi: on, the phone at " + wifi);
        // a given server is kept; else the stand-in serves the templates
        TemplateServer templates = System.getProperty("message.server") != null ? null
                : new TemplateServer(new File("stubs/data/message_templates.txt"));
        if (templates != null) {
            System.setProperty("message.server", templates.url());
        }
        System.out.println("SMS templates: " + System.getProperty("message.server"));

        // Any value but "transfer", including an unset property, opens IndicatorTabActivity.
        if (!"transfer".equals(System.getProperty("host.launcher"))) {
            open(new Intent(app, IndicatorTabActivity.class));
        } else {
            open(new Intent(app, com.vivo.transfer.activity.MainActivity.class));
            // transfer.udp.port falls back to 9898 when unset or not an integer; the broadcast
            // address prints as null when unset.
            System.out.println("Nearby phones: UDP " + Integer.getInteger("transfer.udp.port", 9898)
                    + ", broadcasts to " + System.getProperty("transfer.udp.broadcast"));
            int files = com.vivo.transfer.socket.tcp.SocketWorker.PORT;
            // listening waits up to five seconds for the socket worker's port to accept a
            // connection before reporting it as not listening.
            System.out.println(listening(files) ? "Files from nearby phones: listening on " + files : "Files: " + files + " not listening");
        }
        // Started after the launcher screen is open; startByPc runs one system() step so
        // ServerService is created before the port checks below.
        startByPc();
        System.out.println(listening(PcClient.PORT) ? "PC connection: listening on 5556" : "PC connection: 5556 not listening");
        System.out.println(listening(FtpServerThread.FTP_PORT) ? "FTP: listening on 2121" : "FTP: 2121 not listening");
        System.out.println("Serving until standard input closes.");

        // Blocking reads happen on their own thread so the serve loop can keep advancing the
        // looper while no input arrives.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line.trim());
                }
            } catch (Exception e) {
                // closed
            }
            // Set after end of input or any read error, so the loop's exit condition holds in both
            // cases.
            closed = true;
        });
        // A daemon thread, so a read still blocked on standard input does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        while (true) {
            system();
            String line;
            while ((line = lines.poll()) != null) {
                try {
                    // The limit of 3 keeps spaces in the last field: "sms 123 hello there" gives
                    // ["sms", "123", "hello there"]. Lines are trimmed on reading, so the first
                    // field is never empty.
                    event(line.split(" +", 3));
                    // Each event is followed by a system step, so the services, screens and
                    // dialogs it caused exist before the next line runs.
                    system();
                } catch (Exception e) {
                    System.out.println("Not done: " + line + ": " + e);
                }
            }
            // The loop ends only once input has closed and the queue is drained, so lines read
            // before end of input still run.
            if (closed && lines.isEmpty()) {
                break;
            }
            Thread.sleep(STEP);
        }
        // Reverse order destroys the services started last first.
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        if (templates != null) {
            templates.close();
        }
        System.out.println("Stopped.");
    }

    /** The PC's start of the service (adb: an intent with the extra "usb"). */
    private void startByPc() throws Exception {
        // ServerService sees a start from the PC by the boolean extra "usb" set to true.
        app.startService(new Intent(app, ServerService.class).putExtra("usb", true));
        system();
    }

    /** One step of the system: the main looper's clock, the top screen drawn, then the services and screens asked for. */
    private void system() throws Exception {
        // Runs the paused main looper forward by STEP, executing every message and delayed task
        // that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        // drawn as on a phone: what slides (the side menu, a scroller) moves on as it is drawn
        View decor = screens.isEmpty() ? null : screens.get(screens.size() - 1).get().getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0) {
            // The bitmap is reused while the size stays the same, and a new one is made only when
            // width or height changes, for example after a rotation.
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(frame));
        }
        Intent intent;
        // Stops are handled before starts, so a service stopped and started again in one step ends
        // with a fresh controller rather than the destroyed one.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // A stop for a service not in the list, or an intent without a component, finds
            // nothing and is ignored.
            ServiceController<?> running = running(intent);
            if (running != null) {
                services.remove(running);
                running.destroy();
                System.out.println("Service stopped: " + running.get().getClass().getSimpleName());
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            start(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
        }
        // Iterates over a copy because finishing screens are removed from the list inside the
        // loop.
        for (ActivityController<?> screen : new ArrayList<ActivityController<?>>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                // Drives the finishing activity through the rest of its lifecycle so its onPause,
                // onStop and onDestroy run.
                screen.pause().stop().destroy();
                System.out.println("Screen closed: " + screen.get().getClass().getSimpleName());
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Only the most recent dialog is checked, so two dialogs shown within one step print only
        // the later one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shown && dialog.isShowing()) {
            shown = dialog;
            shownOn = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>()));
        }
    }

    /**
     * Matches by the intent component's class name, so an implicit intent never matches a running
     * service.
     */
    private ServiceController<?> running(Intent intent) {
        for (ServiceController<?> service : services) {
            if (intent.getComponent() != null && service.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                return service;
            }
        }
        return null;
    }

    /** startService: a running service takes the intent, another is created and started with it. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        ServiceController<?> running = running(intent);
        if (running != null) {
            // An already running service gets onStartCommand directly with flags 0 and the next
            // start id, as the system delivers a repeated startService.
            running.get().onStartCommand(intent, 0, ++startId);
        } else if (intent.getComponent() != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // create() followed by startCommand() runs onCreate and then onStartCommand with the
            // intent passed to buildService.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, ++startId));
            System.out.println("Service started: " + cls.getSimpleName());
        }
    }

    /** startActivity: opens the screen and prints what it shows; the system installer waits for an answer. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        // Any intent that is not for a com.vivo class, implicit intents included, is taken as a
        // system or outside screen and is recorded rather than opened.
        if (name == null || !name.startsWith("com.vivo.")) {
            // Uninstall requests (ACTION_DELETE) and installs of an APK file's MIME type both wait
            // for the install or uninstall line.
            if (Intent.ACTION_DELETE.equals(intent.getAction())
                    || "application/vnd.android.package-archive".equals(intent.getType())) {
                installer.add(intent);
                System.out.println("Installer asks (answer with install or uninstall): " + intent.getData());
            } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // Remembers the top screen as the asker, so allow can deliver the result to it.
                // With no screen open, get(-1) throws.
                permissions.put(intent, screens.get(screens.size() - 1).get());
                System.out.println("Permission screen asks (answer with allow): "
                        + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            } else {
                // Only the latest outside request is kept; an earlier unanswered one is replaced
                // and can no longer be answered with choose.
                asked = intent;
                System.out.println("Outside screen asked for: " + intent);
            }
            return;
        }
        // The launch mode comes from the manifest entry of the activity.
        int launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        for (ActivityController<?> screen : screens) {
            // Any launch mode other than standard reuses an open instance of the same class,
            // wherever it is in the stack, through onNewIntent, and leaves the stack order
            // unchanged.
            if (launchMode != ActivityInfo.LAUNCH_MULTIPLE && screen.get().getClass().getName().equals(name)) {
                screen.newIntent(intent);
                return;
            }
        }
        // setup() takes the new activity through create, start, postCreate, resume and visible, so
        // its views exist when texts reads them.
        ActivityController<?> screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        screens.add(screen);
        System.out.println("Screen " + screen.get().getClass().getSimpleName() + " shows: "
                + texts(screen.get().getWindow().getDecorView(), new ArrayList<String>()));
    }

    /** A line of standard input: what the user, the PC or the phone's system does (README, Start). */
    private void event(String[] line) throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        switch (line[0]) {
            case "usb":
                // "usb screen" opens UsbConnectActivity through startActivity; the next system
                // step picks it up from the started-activity queue and opens it.
                if (line.length > 1 && line[1].equals("screen")) {
                    // adb: the PC opens the USB connect screen
                    app.startActivity(new Intent(app, UsbConnectActivity.class).putExtra("usb", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    startByPc();
                }
                break;
            case "press":
                // Rejoins the last two fields so a view's text may contain spaces: "press Open
                // file" presses "Open file".
                press(line.length > 2 ? line[1] + " " + line[2] : line[1]);
                break;
            case "type":
                ((TextView) find(top(), line[1])).setText(line.length > 2 ? line[2] : "");
                break;
            case "privacy":
                Uri password = Uri.parse("content://com.iqoo.secure.provider.secureprovider/password");
                ContentValues row = new ContentValues();
                row.put("password", line[1]);
                // The old row is deleted first, so only the new password remains in the provider.
                app.getContentResolver().delete(password, null, null);
                app.getContentResolver().insert(password, row);
                break;
            case "show":
                System.out.println("Shows: " + texts(top(), new ArrayList<String>()));
                break;
            case "back":
                // Goes to the top screen even when a dialog is showing.
                screens.get(screens.size() - 1).get().onBackPressed();
                break;
            case "sms":
                // the radio's broadcast, then the messaging app writes the message to the inbox
                app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
                system();
                long end = System.currentTimeMillis() + 1000;
                while (shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty()
                        && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                ContentValues sms = new ContentValues();
                sms.put("address", line[1]);
                sms.put("body", line.length > 2 ? line[2] : "");
                sms.put("date", System.currentTimeMillis());
                // The printed value is the URI that the telephony provider returns for the new
                // row.
                System.out.println("SMS arrived: " + app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms));
                break;
            case "sim":
                // Only "ready", in any case, gives SIM_STATE_READY; every other word gives
                // SIM_STATE_ABSENT. The "ss" extra carries the word in upper case, for example
                // "READY".
                shadowOf(telephony).setSimState("ready".equalsIgnoreCase(line[1]) ? TelephonyManager.SIM_STATE_READY
                        : TelephonyManager.SIM_STATE_ABSENT);
                app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", line[1].toUpperCase()));
                break;
            case "mount":
            case "unmount":
                boolean mount = line[0].equals("mount");
                // The state is changed before the broadcast, so receivers that ask Environment get
                // the new state.
                ShadowEnvironment.setExternalStorageState(mount ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
                app.sendBroadcast(new Intent(mount ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_UNMOUNTED,
                        Uri.fromFile(Environment.getExternalStorageDirectory())));
                break;
            case "account":
                // Needs both a name and a type; a missing type throws before any account is added.
                shadowOf(AccountManager.get(app)).addAccount(new Account(line[1], line[2]));
                break;
            case "call":
                // Any word other than ringing or offhook sets idle; the incoming number is passed
                // only when a third field is given.
                int state = "ringing".equals(line[1]) ? TelephonyManager.CALL_STATE_RINGING
                        : "offhook".equals(line[1]) ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
                shadowOf(telephony).setCallState(state, line.length > 2 ? line[2] : null);
                break;
            case "install":
            case "uninstall":
                answerInstaller(line[0].equals("install"));
                break;
            case "allow":
                // the user allows on the system's permission screens: granted, and each asking screen gets its result
                for (Map.Entry<Intent, Activity> request : permissions.entrySet()) {
                    // Every pending request is answered, not only the latest, and each asking
                    // screen receives its own names.
                    String[] names = request.getKey().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    int[] granted = new int[names.length]; // all PERMISSION_GRANTED (0)
                    // Grants the permissions to the application before the result is delivered, so
                    // the screen's permission check after the result already passes.
                    shadowOf(app).grantPermissions(names);
                    shadowOf(request.getValue()).receiveResult(request.getKey(), Activity.RESULT_OK, new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
                    System.out.println("Allowed: " + String.join(", ", names));
                }
                // Cleared after the loop, because removing entries while iterating the map's entry
                // set would throw.
                permissions.clear();
                break;
            case "hotspot":
                // another phone's hotspot comes into range: the Wi-Fi's scan finds it
                ScanResult found = new ScanResult();
                // Only the SSID is set on the scan result; its other fields keep their defaults.
                found.SSID = line[1];
                app.getSystemService(WifiManager.class).getScanResults().add(found);
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                break;
            case "choose":
                // the outside screen asked for with a result (a file manager's selector) answers once, with the file
                Uri chosen = Uri.fromFile(new File(line.length > 2 ? line[1] + " " + line[2] : line[1]));
                // Delivered to the top screen, for the intent recorded by open(); asked is cleared
                // after, so a second choose passes null as the request.
                shadowOf(screens.get(screens.size() - 1).get()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(chosen));
                asked = null;
                System.out.println("Chosen: " + chosen);
                break;
            default:
                // Any unknown first word prints the list of lines this switch accepts.
                System.out.println("Lines: usb, usb screen, press <view id or text>, type <view id> <text>, show, back, privacy <password>, sms <number> <text>, sim ready|absent,"
                        + " mount, unmount, account <name> <type>, call ringing <number>|offhook|idle, install, uninstall, allow,"
                        + " hotspot <SSID>, choose <file>");
        }
    }

    /** The user says yes on the system installer's screen: the package goes in or out, then the system's broadcast. */
    private void answerInstaller(boolean install) throws Exception {
        // Takes the first waiting request of the matching kind: install answers the first APK
        // request, uninstall the first delete request.
        for (Intent asked : installer) {
            // The comparison pairs install with requests that are not ACTION_DELETE and uninstall
            // with those that are.
            if (install != Intent.ACTION_DELETE.equals(asked.getAction())) {
                // Removing inside the for-each loop is followed by return, so the iterator is
                // never advanced after the list changes.
                installer.remove(asked);
                String name;
                if (install) {
                    // Reads the package name and info from the APK at the request's file path.
                    PackageInfo info = app.getPackageManager().getPackageArchiveInfo(asked.getData().getPath(), 0);
                    name = info.packageName;
                    // Copies the APK to app/<package>/base.apk under the data folder's parent, for
                    // example app/com.example/base.apk, and points sourceDir at the copy before
                    // installing.
                    File apk = new File(app.getDataDir().getParentFile(), "app/" + name + "/base.apk");
                    apk.getParentFile().mkdirs();
                    Files.copy(new File(asked.getData().getPath()).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    info.applicationInfo.sourceDir = apk.getPath();
                    info.applicationInfo.publicSourceDir = apk.getPath();
                    shadowOf(app.getPackageManager()).installPackage(info);
                } else {
                    // For a request URI such as "package:com.example" the scheme-specific part is
                    // "com.example".
                    name = asked.getData().getSchemeSpecificPart();
                    shadowOf(app.getPackageManager()).removePackage(name);
                }
                app.sendBroadcast(new Intent(install ? Intent.ACTION_PACKAGE_ADDED : Intent.ACTION_PACKAGE_REMOVED,
                        Uri.parse("package:" + name)));
                System.out.println((install ? "Installed: " : "Uninstalled: ") + name);
                return;
            }
        }
        System.out.println("The installer asks nothing.");
    }

    /** Clicks the view with that id name or text, in the showing dialog or else the top screen. */
    private void press(String what) {
        // found is the view named by the line; view then climbs from it to the nearest clickable
        // ancestor.
        View found = find(top(), what), view = found;
        // The climb stops at the decor view, whose parent is not a View, even if nothing on the
        // way is clickable.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // If performClick finds no click listener, the press is sent as a touch instead, which
        // lists and grids answer.
        if (view != null && !view.performClick()) {
            // a view that answers touches (a list, a grid): a finger down and up on the named view, where it is
            int[] at = new int[2], on = new int[2];
            // The touch must land on found inside view, so both window positions are read to
            // convert coordinates.
            found.getLocationInWindow(at);
            view.getLocationInWindow(on);
            // The centre of found in view's coordinates: found at (100, 300) in the window, view
            // at (0, 200), found 200 by 50 gives x = 200, y = 125.
            float x = at[0] - on[0] + found.getWidth() / 2f, y = at[1] - on[1] + found.getHeight() / 2f;
            // Down and up at the same point with zero times form a tap.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        System.out.println(view != null ? "Pressed: " + what : "Nothing to press: " + what);
    }

    /** The showing dialog's views while its screen is on top, else the top screen's. */
    private View top() {
        // With no screen open this throws, and the line that asked is printed as Not done.
        ActivityController<?> screen = screens.get(screens.size() - 1);
        return shown != null && shown.isShowing() && shownOn == screen ? shown.getWindow().getDecorView()
                : screen.get().getWindow().getDecorView();
    }

    /**
     * Depth-first search in child order; the first match wins, and hidden or gone subtrees are
     * skipped whole.
     */
    private static View find(View view, String what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches either the id's resource entry name, for views with a positive id, or a
        // TextView's exact text.
        if (view.getId() > 0 && what.equals(entryName(view))
                || view instanceof TextView && what.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the resources cannot name the id, for example an id given in code, so find
     * then matches such a view only by its text.
     */
    private static String entryName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The texts of the visible views under a view. */
    private static List<String> texts(View view, List<String> out) {
        // Hidden or gone views and everything under them add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped, so empty fields do not add blank entries.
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

    /** This machine's first address other than loopback (as the Wi-Fi screen finds it), else 127.0.0.2. */
    private static String machineAddress() throws Exception {
        // Takes the first IPv4 address that is not loopback, in the order the interfaces and
        // addresses are listed.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        System.out.println("This machine has no address but loopback: the Wi-Fi screen finds none (README, Start)");
        return "127.0.0.2";
    }

    /**
     * Polls by connecting every 50 ms for up to five seconds; an interrupted sleep ends the wait
     * with false.
     */
    private static boolean listening(int port) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // The connection is closed at once by try-with-resources; only its acceptance matters.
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
