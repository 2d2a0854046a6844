/*
 * Robolectric tests of the sending side: they open the home screen with a saved profile, go into
 * the file pages, pick apps, media or files, and check the send bar's count, the sending list, the
 * history and the bytes that arrive. A second loopback address plays the other phone. peerSends
 * writes datagrams in the app's format to the app's UDP port, and peerReceives reads the app's
 * datagrams of a given command. In the flow the tests use, the peer joins with command 1, the app
 * announces with 32, and the peer accepts with 112, echoing the announced content. Two tests talk
 * to SocketWorker directly over TCP. setUp resets the statics and the activity stack before the
 * application starts; tearDown closes the peer and stops the worker and the pool.
 */
package com.vivo.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.host.Phone;
import com.vivo.PCTools.host.ShadowVmPolicy;
import com.vivo.transfer.send.PoolManager;
import com.vivo.transfer.socket.tcp.SocketWorker;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.activity.ScanAPActivity;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;
import com.vivo.transfer.db.DBOperate;
import com.vivo.transfer.entity.Message;
import com.vivo.transfer.entity.NearByPeople;
import com.vivo.transfer.fragments.HistoryFragment;
import com.vivo.transfer.slidingmenu.BaseActivity;
import com.vivo.transfer.util.DeviceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The transfer app's sending: the file pages, the send bar and screen, sending to a peer, history. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowVmPolicy.class)
public class TransferSendTest {
    /**
     * The application of the current test, fetched after the statics are reset.
     */
    private BaseApplication app;
    /**
     * The current home screen; rebuild() replaces it with the one made from the saved state.
     */
    private MainActivity home;
    /**
     * Controller of the current home screen, kept so rebuild() can pause, save and stop it.
     */
    private ActivityController<MainActivity> shown;
    /**
     * The external storage root: the folder write() places files under, also registered as the
     * mounted volume.
     */
    private File sd;
    /** The other phone's UDP side, at the app's port on another loopback address. */
    private DatagramSocket peer;
    private static final int UDP_PORT = 9898;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(com.vivo.PCTools.BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(com.vivo.PCTools.update.AppConfig.class, "appConfig", null);
        ReflectionHelpers.setStaticField(HistoryFragment.class, "instance", null);
        // one phone per test: the message hub reaches this test's screens only
        ((java.util.List) ReflectionHelpers.getStaticField(BaseActivity.class, "activityStack")).clear();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        sd = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                sd.getName(), sd, sd.getName(), UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        Phone.media();
        // The saved profile skips first run; openHome treats DeviceUtil.getIMEI() returning "111"
        // as the sign that it has loaded.
        app.getSharedPreferences("share_app_tag", Context.MODE_PRIVATE).edit().putBoolean("first", false)
                .putString("Nickname", "Ann").putString("imei", "111").commit();
        // Created unbound so that SO_REUSEADDR can be set before binding the same port the app
        // uses on another address.
        peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress("127.0.0.2", UDP_PORT));
        // receive() gives up after 5 seconds with a SocketTimeoutException, so peerReceives fails
        // instead of hanging.
        peer.setSoTimeout(5000);
    }

    @After
    public void tearDown() {
        peer.close();
        // the history page stays for the life of the process, which ends here
        ReflectionHelpers.setStaticField(HistoryFragment.class, "instance", null);
        // Stops the TCP worker and the send pool, so a later test's start() begins from a stopped
        // worker.
        SocketWorker.getInstance().shutdown();
        PoolManager.GetPoolManagerInstance(1).stop();
    }

    private static void idle() {
        // Each call moves the looper's clock forward 50 ms and runs whatever falls due, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // Polls for at most 10 seconds of wall time; once that passes, the assertion fails with
        // the message `what`.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue(what, System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The home screen, connected to a hotspot, then the file transfer screen. */
    private void openTransfer() {
        openHome();
        // Marked connected first, so the transfer tile opens the file page instead of showing the
        // hotspot tip.
        app.setIsConnected(true);
        view(R.id.rl_transfer).performClick();
        idle();
    }

    private void openHome() {
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        home = shown.get();
        waitFor("profile loaded", () -> "111".equals(DeviceUtil.getIMEI()));
    }

    /** The system rebuilds the home screen, as it left it, from its saved state. */
    private void rebuild() {
        Bundle state = new Bundle();
        // Pauses and stops the screen and saves its state, the way the system does before killing
        // it; a new activity is then set up from that bundle.
        shown.pause().saveInstanceState(state).stop();
        shown = Robolectric.buildActivity(MainActivity.class).setup(state);
        home = shown.get();
        idle();
    }

    @Test
    public void pagesTheSystemRebuiltGoOn() {
        openHome();
        rebuild();
        app.setIsConnected(true);
        view(R.id.rl_transfer).performClick();
        idle();
        // each category, opened from a rebuilt file page, goes back once rebuilt itself
        for (int category : new int[]{R.id.rl_picture, R.id.rl_app, R.id.rl_media, R.id.rl_others}) {
            rebuild();
            view(category).performClick();
            idle();
            View files = home.findViewById(R.id.rl_picture);
            assertTrue("left the file page", files == null || !files.isShown());
            rebuild();
            home.onBackPressed();
            idle();
            view(R.id.rl_picture);
        }
        rebuild();
        // The last back leaves the file page for the home tiles, where rl_transfer must be shown.
        home.onBackPressed();
        idle();
        view(R.id.rl_transfer);
    }

    @Test
    public void theSendBarsReceiverGoesWithItsView() {
        openTransfer();
        Fragment page = ((MainLayoutPageAdapter) ReflectionHelpers.getField(home, "pageAdapter")).currentFragment;
        // Detaching and attaching the current page recreates its view; afterwards exactly one
        // receiver for the send action must be registered, so the old view's receiver has to be
        // gone.
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        long receivers = shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("COM.VIVO.TREANSFER.SEND")).count();
        assertEquals(1, receivers);
    }

    private View view(int id) {
        View found = home.findViewById(id);
        // Fails, naming the id's resource entry, unless the view exists and is shown.
        assertTrue("shown: " + home.getResources().getResourceEntryName(id), found != null && found.isShown());
        return found;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private File write(String name, int size) throws Exception {
        File file = new File(sd, name);
        file.getParentFile().mkdirs();
        byte[] content = new byte[size];
        // Random bytes seeded with the size, so two files of equal size get equal content.
        new Random(size).nextBytes(content);
        Files.write(file.toPath(), content);
        return file;
    }

    private void media(Uri table, File file) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        app.getContentResolver().insert(table, row);
    }

    private void installApp(String name, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // A 2048-byte apk file under apps/ as the package's source, so storedApps can find its row
        // by that path.
        info.applicationInfo.sourceDir = write("apps/" + name + ".apk", 2048).getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Matches the tv_name text exactly, so "Maps " with a trailing space differs from "Maps";
     * throws when no row matches.
     */
    private static int position(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
            if (label.getText().toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The other phone's datagram as the app writes them: a text body, or none. */
    private void peerSends(int cmd, String body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: command int, UTF sender id "222", UTF name "Bob", an empty UTF, then a flag byte
        // of 0 or 1 followed by the body when the flag is 1.
        out.writeInt(cmd);
        out.writeUTF("222");
        out.writeUTF("Bob");
        out.writeUTF("");
        out.writeByte(body == null ? 0 : 1);
        if (body != null) {
            out.writeUTF(body);
        }
        peer.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getByName("127.0.0.1"), UDP_PORT));
    }

    /** The next datagram of this command that the other phone gets: the message's content. */
    private String peerReceives(int cmd) throws Exception {
        // Skips datagrams of other commands; a matching one must carry flag byte 2 and a long,
        // after which its UTF content is returned. For example, after a file-manager pick, command
        // 32 returns that file's path.
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            peer.receive(packet);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
            if (in.readInt() == cmd) {
                in.readUTF();
                in.readUTF();
                in.readUTF();
                assertEquals("a message", 2, in.readByte());
                in.readLong();
                return in.readUTF();
            }
        }
    }

    @Test
    public void pickedAppsPicturesAndVideosCountOnTheSendBarAndSendListsThem() throws Exception {
        installApp("com.example.maps", "Maps");
        installApp("com.example.notes", "Notes");
        installApp("com.example.radio", "Radio");
        // Three apps, one image and one video, made visible through the MediaStore tables the app
        // queries.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, write("DCIM/Camera/beach.jpg", 300));
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, write("Movies/party.mp4", 400));
        openTransfer();

        view(R.id.rl_app).performClick();
        idle();
        AdapterView<?> apps = (AdapterView<?>) view(R.id.gv_app);
        click(apps, position(apps, "Maps"));
        click(apps, position(apps, "Radio"));
        // Two apps picked: the send bar shows 2.
        assertEquals("2", text(R.id.tv_send_count));

        view(R.id.tv_first).performClick();
        idle();
        // Leaving the apps page hides the send bar; on the pictures page the count starts again,
        // so one picked picture shows 1.
        assertFalse("leaving the apps drops the bar", home.findViewById(R.id.rl_send).isShown());
        view(R.id.rl_picture).performClick();
        idle();
        assertEquals(app.getString(R.string.pic_bt_all) + "(1)", text(R.id.tv_all));
        view(R.id.tv_all).performClick();
        click((AdapterView<?>) view(R.id.gv_picture_all), 0);
        assertEquals("1", text(R.id.tv_send_count));

        view(R.id.tv_first).performClick();
        idle();
        view(R.id.rl_media).performClick();
        idle();
        // The media counts are read in the background, so the test waits until the video tab reads
        // "(1)".
        waitFor("media read", () -> text(R.id.tv_video).endsWith("(1)"));
        view(R.id.tv_video).performClick();
        AdapterView<?> videos = (AdapterView<?>) view(R.id.gv_media);
        click(videos, position(videos, "party.mp4"));
        assertEquals("1", text(R.id.tv_send_count));

        peerSends(1, null);
        // The join datagram must be handled before the send, or the peer is not yet an online
        // user.
        waitFor("the other phone joined", () -> app.getOnlineUser("222") != null);
        view(R.id.bt_send).performClick();
        idle();
        ListView sending = (ListView) view(R.id.lv_transferring);
        // Only the video, picked on the current page, is listed for sending; its row starts at 0%.
        assertEquals(1, sending.getAdapter().getCount());
        assertEquals("party.mp4", rowText(sending, R.id.tv_name));
        assertEquals("0%", rowText(sending, R.id.tv_progress));
        // Accepting with the announced content lets the transfer run until the row reads 100%.
        peerSends(112, peerReceives(32));
        waitFor("sent", () -> "100%".equals(rowText(sending, R.id.tv_progress)));
    }

    private int storedApps() {
        // Counts the app's stored rows with filetype "1" whose path lies under /apps/, which is
        // where installApp puts its apk files.
        try (android.database.Cursor rows = app.getContentResolver().query(
                Uri.parse("content://com.vivo.transfer.operation/operation"), null, "filetype=? AND path LIKE ?", new String[]{"1", "%/apps/%"}, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void anAppNamedWithATrailingSpaceIsStoredOnceAndPickedOnce() throws Exception {
        installApp("com.example.maps", "Maps ");
        openTransfer();
        // The app stores the installed apps in the background, so the test waits until the first
        // row is there.
        waitFor("the apps stored", () -> storedApps() == 1);
        installApp("com.example.notes", "Notes");
        // home and back: the file page scans again
        view(R.id.bt_home).performClick();
        idle();
        view(R.id.rl_transfer).performClick();
        idle();
        waitFor("the new app stored", () -> storedApps() > 1);
        // After the rescan there are exactly 2 rows, so "Maps " was not stored a second time.
        assertEquals(2, storedApps());

        view(R.id.rl_app).performClick();
        idle();
        AdapterView<?> apps = (AdapterView<?>) view(R.id.gv_app);
        // The row labelled with the trailing space can be picked, and it counts once.
        click(apps, position(apps, "Maps "));
        assertEquals("1", text(R.id.tv_send_count));
    }

    private static String rowText(ListView list, int id) {
        // Reads the view from row 0 only.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aPickedFileGoesToTheAcceptingPeerWhole() throws Exception {
        // 200,000 bytes, large enough that the file does not go over in a single write.
        File report = write("Download/report.pdf", 200_000);
        openTransfer();
        peerSends(1, null);
        waitFor("the other phone joined", () -> app.getOnlineUser("222") != null);

        pickWithTheSystemPicker(Uri.fromFile(report));
        // the other phone gets the announcement and accepts, as the app's own UDP thread does
        peerSends(112, peerReceives(32));
        // Both phones are on this host, so the received copy lands in the app's own received-files
        // folder.
        File received = new File(BaseApplication.filePath, "report.pdf");
        view(R.id.bt_history).performClick();
        ListView history = (ListView) view(R.id.chat_clv_list);
        // The history adapter must reach three rows; rows 1 and 2 both show report.pdf, the sent
        // and the received file.
        waitFor("both rows in the history", () -> history.getAdapter().getCount() == 3);
        assertTrue(Arrays.equals(Files.readAllBytes(report.toPath()), Files.readAllBytes(received.toPath())));
        assertEquals("report.pdf", ((TextView) history.getAdapter().getView(1, null, history)
                .findViewById(R.id.tv_content)).getText().toString());
        assertEquals("report.pdf", ((TextView) history.getAdapter().getView(2, null, history)
                .findViewById(R.id.tv_content)).getText().toString());
    }

    /** No vendor file manager on this phone: Send a file asks the system's picker, which answers with the Uri. */
    private void pickWithTheSystemPicker(Uri chosen) {
        // startActivity now fails for intents that nothing resolves, so the vendor selector is
        // unavailable and Send a file falls back to ACTION_GET_CONTENT.
        shadowOf(app).checkActivities(true);
        ResolveInfo systemPicker = new ResolveInfo();
        systemPicker.activityInfo = new ActivityInfo();
        systemPicker.activityInfo.packageName = "com.example.documents";
        systemPicker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), systemPicker);
        view(R.id.btnsend).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker's answer is a RESULT_OK with the chosen Uri as its data.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
        idle();
    }

    @Test
    public void aFileThePickerGivesAsContentGoesToThePeerWhole() throws Exception {
        File photo = write("DCIM/Camera/beach.jpg", 30_000);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, photo.getName());
        // The content Uri that the MediaStore insert returns; the app must read its bytes through
        // the resolver rather than a file path.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // its bytes as the provider hands them (the host cannot close the provider's own descriptor)
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        openTransfer();
        peerSends(1, null);
        waitFor("the other phone joined", () -> app.getOnlineUser("222") != null);
        // From here on, AsyncTask work runs inline, so the copy from the content Uri ends within
        // the pick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pickWithTheSystemPicker(picked);
        peerSends(112, peerReceives(32));
        File received = new File(BaseApplication.filePath, "beach.jpg");
        // The copy is written over time, so the test waits for the full length before comparing
        // bytes.
        waitFor("received whole", () -> received.length() == photo.length());
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(received.toPath())));
    }

    @Test
    public void theFileManagersChoiceIsAnnouncedToThePeer() throws Exception {
        openTransfer();
        // The peer is added directly, with no join datagram, which is enough for the announcement.
        app.addOnlineUser("222", new NearByPeople("222", "127.0.0.2", "Bob", ""));
        // Activities are not checked here, so the vendor selector's action is started as-is.
        view(R.id.btnsend).performClick(); // the vendor file manager is there: its selector is asked
        Intent selector = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.filemanager.MESSAGE_FILE_SELECTOR", selector.getAction());
        File notes = write("docs/notes.txt", 46);
        shadowOf(home).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        idle();
        // The announcement carries the chosen file's path.
        assertEquals(notes.getPath(), peerReceives(32));
    }

    @Test
    public void twoFilesReceivedAtOnceAreBothAnswered() throws Exception {
        // Only the received-files folder and the TCP worker are set up; no screen is opened.
        app.createFilePath(); // the receiver alone, its history not yet made
        SocketWorker.getInstance().setContext(app);
        SocketWorker.getInstance().start();
        // Two connections open at once, each sending sender id, "FILE", a name, a long size and
        // then the bytes.
        Socket[] phones = { new Socket("127.0.0.1", SocketWorker.PORT), new Socket("127.0.0.1", SocketWorker.PORT) };
        int[] sizes = { 120_000, 26 };
        for (int i = 0; i < 2; i++) {
            DataOutputStream out = new DataOutputStream(phones[i].getOutputStream());
            out.writeUTF("222");
            out.writeUTF("FILE");
            out.writeUTF("at-once-" + i);
            out.writeLong(sizes[i]);
            // All but the last byte of each file, so neither file is complete yet.
            out.write(new byte[sizes[i] - 1]);
        }
        for (Socket phone : phones) { // the last bytes together: both files whole at once
            phone.getOutputStream().write(0);
        }
        for (Socket phone : phones) {
            // Each sender must get back a single byte of value 1 once its file is whole.
            assertEquals(1, phone.getInputStream().read());
            phone.close();
        }
    }

    @Test
    public void aFileOfAnEarlierOnesNameIsKeptBesideIt() throws Exception {
        app.createFilePath();
        SocketWorker.getInstance().setContext(app);
        SocketWorker.getInstance().start();
        for (String content : new String[] { "first", "second" }) {
            // One connection per file; the reply byte 1 must arrive before the socket is closed
            // and the next file is sent.
            try (Socket phone = new Socket("127.0.0.1", SocketWorker.PORT)) {
                DataOutputStream out = new DataOutputStream(phone.getOutputStream());
                out.writeUTF("222");
                out.writeUTF("FILE");
                out.writeUTF("notes.txt");
                out.writeLong(content.length());
                out.writeBytes(content);
                assertEquals(1, phone.getInputStream().read());
            }
        }
        assertEquals("first", new String(Files.readAllBytes(new File(BaseApplication.filePath, "notes.txt").toPath())));
        // The first file keeps the plain name; the second of the same name is saved as
        // notes(1).txt beside it.
        assertEquals("second", new String(Files.readAllBytes(new File(BaseApplication.filePath, "notes(1).txt").toPath())));
    }

    @Test
    public void othersCountsEachCategoryAndListsItsFiles() throws Exception {
        write("docs/plan.pdf", 10);
        write("docs/budget.xlsx", 10);
        write("docs/notes.txt", 10);
        write("Download/game.apk", 10);
        write("Download/photos.zip", 10);
        // A file in a dot-folder as well as visible files in docs/ and Download/.
        write(".hidden/secret.pdf", 10);
        openTransfer();
        // home and back: the second visit builds the pages anew
        view(R.id.bt_home).performClick();
        idle();
        view(R.id.rl_transfer).performClick();
        idle();
        view(R.id.rl_others).performClick();
        idle();
        ListView categories = (ListView) view(R.id.listView);
        // Each category row is a Map whose "count" is text like "(2)"; the counting is done in the
        // background, hence the wait on row 1.
        waitFor("counted", () -> "(2)".equals(((Map) categories.getItemAtPosition(1)).get("count")));
        assertEquals("(1)", ((Map) categories.getItemAtPosition(2)).get("count"));
        assertEquals("(1)", ((Map) categories.getItemAtPosition(3)).get("count"));
        assertEquals("(0)", ((Map) categories.getItemAtPosition(0)).get("count"));

        click(categories, 1);
        // The file list loads in the background; rl_loading turning GONE marks the end.
        waitFor("listed", () -> home.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        ListView files = (ListView) view(R.id.listView);
        // Row 1's listing has two files, plan.pdf second, under the other_doc title.
        assertEquals(2, files.getAdapter().getCount());
        assertEquals(1, position(files, "plan.pdf"));
        assertEquals(app.getString(R.string.other_doc), text(R.id.tv_third));
    }

    @Test
    public void aFileListTheSystemRebuiltKeepsItsCategoryAndGoesBack() throws Exception {
        write("docs/plan.pdf", 10);
        openTransfer();
        view(R.id.rl_others).performClick();
        idle();
        click((ListView) view(R.id.listView), 1);
        // Rebuilding the screen while it shows the list keeps the category's title and lists
        // plan.pdf again.
        rebuild();
        assertEquals(app.getString(R.string.other_doc), text(R.id.tv_third));
        waitFor("listed", () -> home.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertEquals(0, position((ListView) view(R.id.listView), "plan.pdf"));
        home.onBackPressed();
        idle();
        // Back from the rebuilt list returns to the categories, whose items are Maps.
        assertTrue("the categories", ((ListView) view(R.id.listView)).getItemAtPosition(1) instanceof Map);
    }

    @Test
    public void historyShowsRowsInTimeOrderAndPullingReloadsIt() {
        openTransfer();
        view(R.id.bt_history).performClick();
        idle();
        assertTrue("empty history", view(R.id.empty).isShown());

        DBOperate db = new DBOperate(app);
        // Row times 2000 and 1000 are inserted in reverse order; the sender "111" is this phone's
        // imei from setUp.
        db.addHistoryInfo("222", "111", 2000L, "/sdcard/b.txt", Message.CONTENT_TYPE.FILE, 0);
        db.addHistoryInfo("111", "222", 1000L, "/sdcard/a.txt", Message.CONTENT_TYPE.FILE, 0);
        db.close();
        ListView list = (ListView) view(R.id.chat_clv_list);
        // A pull: down at the top, moves to y=600 in steps of 100, then up at 600, which reloads
        // the history.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int y = 100; y <= 600; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
        waitFor("reloaded", () -> list.getAdapter().getCount() == 3);
        assertFalse(home.findViewById(R.id.empty).isShown());
        // Rows 1 and 2 follow time order: a.txt (1000) first, shown as sent by me, then b.txt
        // (2000).
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("a.txt", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(app.getString(R.string.history_me), ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("b.txt", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void sendingWithoutAHotspotAsksToJoinOne() throws Exception {
        File report = write("Download/report.pdf", 10);
        openTransfer();
        app.addOnlineUser("222", new NearByPeople("222", "127.0.0.2", "Bob", ""));
        // After the hub handles message 250 on the looper, sending a file to the online peer shows
        // the join-a-hotspot prompt instead of sending.
        BaseActivity.sendEmptyMessage(250);
        idle();
        home.sendMessage(report.getPath(), Message.CONTENT_TYPE.FILE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.toast_connectApPrompt),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the prompt starts the hotspot scan screen.
        dialog.findViewById(R.id.dialog_button1).performClick();
        assertEquals(ScanAPActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
