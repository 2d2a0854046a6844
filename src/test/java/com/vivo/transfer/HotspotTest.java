package com.vivo.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.host.ShadowVmPolicy;
import com.vivo.transfer.activity.ChatInfoActivity;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.activity.ScanAPActivity;
import com.vivo.transfer.slidingmenu.BaseActivity;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.wifiap.WifiApManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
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

/**
 * The transfer app's hotspot and nearby phones. The other phone is a UDP socket on 127.0.0.2 at the
 * app's port; the app's broadcasts are pointed at it (the setting transfer.udp.broadcast).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowVmPolicy.class)
public class HotspotTest {
    private static final int PORT = 9898;
    private BaseApplication app;
    private DatagramSocket peer;
    /**
     * The property's value from before the test, or null, which tearDown puts back.
     */
    private String broadcast;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static singletons are cleared so that getApplication below builds this test's
        // application and config anew instead of reusing an earlier test's.
        ReflectionHelpers.setStaticField(BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(com.vivo.PCTools.BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(com.vivo.PCTools.update.AppConfig.class, "appConfig", null);
        // the screens of earlier tests are gone with their application
        ReflectionHelpers.setStaticField(BaseActivity.class, "activityStack", new LinkedList());
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // A mounted primary volume at the external storage directory, for code that asks the
        // storage manager for its volumes.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Phone", UserHandle.getUserHandleForUid(0),
                Environment.MEDIA_MOUNTED).build());
        // Async tasks run at once on the calling thread, so their results are in place when
        // execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setProperty returns the previous value, which is kept for tearDown.
        broadcast = System.setProperty("transfer.udp.broadcast", "127.0.0.2");
        // The socket is created unbound because address reuse has to be set before binding.
        peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress("127.0.0.2", PORT));
        // A receive that gets nothing within 5 seconds throws, so the test fails rather than
        // hangs.
        peer.setSoTimeout(5000);
    }

    @After
    public void tearDown() {
        peer.close();
        // When there was no earlier value the property is cleared instead, since
        // System.setProperty throws on a null value.
        if (broadcast == null) {
            System.clearProperty("transfer.udp.broadcast");
        } else {
            System.setProperty("transfer.udp.broadcast", broadcast);
        }
        // the screens' one-minute hotspot checks find no hotspot open when they run
        UDPSocketThread.SetApState(false);
    }

    private void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 seconds and runs main-looper tasks between checks, so
        // posts from background threads are handled; the assertion after the loop fails if the
        // condition never held.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The home screen of "Ann", whose profile is saved, with its popups closed. */
    private MainActivity home() throws InterruptedException {
        // The preference file and keys the app reads at start; commit writes them synchronously,
        // before the activity is built.
        app.getSharedPreferences("share_app_tag", Context.MODE_PRIVATE).edit()
                .putBoolean("first", false).putString("Nickname", "Ann").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the nickname view shows the saved name before the screen is used.
        idleUntil(() -> "Ann".equals(activity.nicknameView.getText().toString()));
        // Only the latest popup is dismissed, and only if one opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
        return activity;
    }

    /** The other phone sends a datagram as the app writes them: kind 0 none, 1 text, 2 a message. */
    private void peerSends(int cmd, String imei, String nickname, int kind, String body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: an int command, then imei, nickname and portrait file name as modified UTF-8
        // strings, then a kind byte and the fields of that kind.
        out.writeInt(cmd);
        out.writeUTF(imei);
        out.writeUTF(nickname);
        out.writeUTF("xxx_head_portrait2.png");
        out.writeByte(kind);
        if (kind == 1) {
            out.writeUTF(body);
        } else if (kind == 2) {
            // Kind 2 carries a long, the path, the type text FILE and the nickname again.
            out.writeLong(1000L);
            out.writeUTF(body);
            out.writeUTF("FILE");
            out.writeUTF(nickname);
        }
        byte[] data = bytes.toByteArray();
        peer.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), PORT));
    }

    /** The next datagram the other phone gets: its command, and its text body when it has one. */
    private String peerReceives() throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        peer.receive(packet);
        // Only the received length is parsed, not the whole 4096-byte buffer.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
        int cmd = in.readInt();
        // Imei, nickname and portrait name are read and dropped.
        in.readUTF();
        in.readUTF();
        in.readUTF();
        // A kind byte of 1 appends the text, as in "112 /sdcard/a.txt"; any other kind gives the
        // command alone, such as "3".
        return in.readByte() == 1 ? cmd + " " + in.readUTF() : String.valueOf(cmd);
    }

    private Dialog shownDialog() {
        // getLatestDialog is the last dialog created, and the assertion checks that it is still on
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built through the adapter, so the names come from its data even
            // when the list has not been laid out.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_peer_name));
        }
        return names;
    }

    /** Ann opens her hotspot and Bob's phone joins it. */
    private MainActivity hostWithBob() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.rl_creatAP).performClick();
        idle();
        // Command 1 from Bob with no body; once he is in the online user map, the app has also
        // sent its answer.
        peerSends(1, "imei-bob", "Bob", 0, null);
        idleUntil(() -> app.getOnlineUser("imei-bob") != null);
        // One more idle runs the tasks posted after the condition became true.
        idle();
        assertEquals("answered, so the joining phone lists this one", "3", peerReceives());
        return home;
    }

    @Test
    public void createdHotspotWaitsThenListsThePhoneThatJoins() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.rl_creatAP).performClick();
        idle();
        WifiApManager wifi = WifiApManager.getInstance(app);
        // The hotspot is on and named with the prefix plus the nickname, and the waiting view has
        // replaced the create and connect buttons.
        assertTrue(wifi.getWifiApState());
        assertEquals(WifiApManager.SSID_PREFIX + "Ann", wifi.getApSSID());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_wait).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_creat_connectap).getVisibility());

        peerSends(1, "imei-bob", "Bob", 0, null);
        idleUntil(() -> app.getOnlineUser("imei-bob") != null);
        idle();
        assertEquals("answered, so the joining phone lists this one", "3", peerReceives());
        // The address recorded for Bob is the datagram's source, the peer's 127.0.0.2.
        assertEquals("127.0.0.2", app.getOnlineUser("imei-bob").getIpaddress());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sliding_draw).getVisibility());
        assertEquals(List.of("Bob"), names(home.findViewById(R.id.content_list)));
        assertEquals("Devices: 1 connected", text(home.getWindow().getDecorView(), R.id.tv_connect_count));
    }

    @Test
    public void joiningListsTheAppsHotspotsAndJoinsTheOneConfirmed() throws Exception {
        MainActivity home = home();
        List<ScanResult> results = new ArrayList<ScanResult>();
        // Of six scan results, Cafe lacks the TRF_ prefix and is left out, and only the first four
        // of the rest fill the four slots, so Fay is not shown; the slot labels drop the prefix.
        for (String ssid : new String[] { "TRF_Bob", "Cafe", "TRF_Cid", "TRF_Dan", "TRF_Eve", "TRF_Fay" }) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
        home.findViewById(R.id.rl_connect).performClick();
        // The click only records a started intent, and the test builds the search screen from it.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanAPActivity.class.getName(), search.getComponent().getClassName());
        ScanAPActivity screen = Robolectric.buildActivity(ScanAPActivity.class, search).setup().get();
        idleUntil(() -> screen.findViewById(R.id.ap_one).getVisibility() == View.VISIBLE);
        View root = screen.getWindow().getDecorView();
        assertEquals("Bob Cid Dan Eve", text(root, R.id.ap_tv_one) + " " + text(root, R.id.ap_tv_second)
                + " " + text(root, R.id.ap_tv_third) + " " + text(root, R.id.ap_tv_four));

        // The second slot holds TRF_Cid, and clicking it asks for confirmation with the full SSID.
        screen.findViewById(R.id.ap_second).performClick();
        Dialog ask = shownDialog();
        assertEquals(app.getString(R.string.link_ssid) + "TRF_Cid", text(ask.getWindow().getDecorView(), R.id.dialog_message));
        // Confirming finishes the search screen and joins TRF_Cid, which gets a network id other
        // than -1.
        ask.findViewById(R.id.dialog_button1).performClick();
        assertTrue(screen.isFinishing());
        WifiApManager wifi = WifiApManager.getInstance(app);
        assertEquals("TRF_Cid", wifi.getApSSID());
        assertTrue(wifi.getNetworkId() != -1);

        assertEquals("announced to the hotspot's phones", "1", peerReceives());
        // After joining, the app broadcasts command 1, and Cid's answer 3 makes the app connected
        // and puts Cid in the home list.
        peerSends(3, "imei-cid", "Cid", 0, null);
        idleUntil(() -> app.isConnected() && app.getOnlineUser("imei-cid") != null);
        idle();
        assertEquals(List.of("Cid"), names(home.findViewById(R.id.content_list)));
    }

    @Test
    public void comingBackToTheSearchScansAgainAndHidesTheHotspotsGone() throws Exception {
        home();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String ssid : new String[] { "TRF_Bob", "TRF_Cid", "TRF_Dan" }) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        ActivityController<ScanAPActivity> search = Robolectric.buildActivity(ScanAPActivity.class).setup();
        ScanAPActivity screen = search.get();
        idleUntil(() -> screen.findViewById(R.id.ap_third).getVisibility() == View.VISIBLE);

        // Leaving the screen and coming back: only TRF_Cid is in the scan results when the screen
        // resumes.
        search.pause().stop();
        shadowOf(wifi).setScanResults(results.subList(1, 2));
        search.restart().resume();
        View root = screen.getWindow().getDecorView();
        // Cid moves into the first slot, and the second and third slots hide because their
        // hotspots are gone.
        idleUntil(() -> "Cid".equals(text(root, R.id.ap_tv_one)));
        assertEquals(View.GONE, screen.findViewById(R.id.ap_second).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ap_third).getVisibility());
    }

    @Test
    public void aPhoneLeavingAndTheHotspotClosingUpdateTheHomePage() throws Exception {
        MainActivity home = hostWithBob();
        // A second phone joins, so the list has two rows.
        peerSends(1, "imei-cid", "Cid", 0, null);
        idleUntil(() -> app.getOnlineUser("imei-cid") != null);
        idle();
        assertEquals(2, names(home.findViewById(R.id.content_list)).size());

        // Command 2 from Bob removes Bob alone.
        peerSends(2, "imei-bob", "Bob", 0, null);
        idleUntil(() -> app.getOnlineUser("imei-bob") == null);
        idle();
        assertEquals(List.of("Cid"), names(home.findViewById(R.id.content_list)));

        // Command 251 ends the connection: the online map empties, and the home page shows create
        // and connect again instead of the drawer.
        peerSends(251, "imei-cid", "Cid", 0, null);
        idleUntil(() -> !app.isConnected());
        idle();
        assertTrue(app.getOnlineUserMap().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_creat_connectap).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sliding_draw).getVisibility());
    }

    @Test
    public void disconnectTellsThePhonesAndClosesTheHotspot() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.rl_creatAP).performClick();
        idle();
        // The first confirmation is answered with button2, which leaves the hotspot on.
        home.findViewById(R.id.bt_wait_disconnect).performClick();
        shownDialog().findViewById(R.id.dialog_button2).performClick();
        assertTrue(WifiApManager.getInstance(app).getWifiApState());

        home.findViewById(R.id.bt_wait_disconnect).performClick();
        Dialog ask = shownDialog();
        assertEquals(app.getString(R.string.toast_closeApPrompt), text(ask.getWindow().getDecorView(), R.id.dialog_message));
        ask.findViewById(R.id.dialog_button1).performClick();
        // Confirming with button1 sends 2 and then 251, in that order, and then the hotspot is off
        // and the open flag is cleared.
        assertEquals("2", peerReceives());
        assertEquals("251", peerReceives());
        assertFalse(WifiApManager.getInstance(app).getWifiApState());
        assertFalse(UDPSocketThread.getAPopen());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_creat_connectap).getVisibility());
    }

    @Test
    public void chatTileShowsTheOnlinePhonesAndTheHotspot() throws Exception {
        MainActivity home = hostWithBob();
        home.findViewById(R.id.rl_chatting).performClick();
        // The click only records the intent; the chat screen built from it lists Bob and shows the
        // hotspot name in quotes.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertNotNull(chat);
        ChatInfoActivity screen = Robolectric.buildActivity(ChatInfoActivity.class, chat).setup().get();
        assertEquals(List.of("Bob"), names(screen.findViewById(R.id.online_user)));
        assertEquals("\"TRF_Ann\"", text(screen.getWindow().getDecorView(), R.id.hotspot_tv));
    }

    @Test
    public void aFileAnnounceIsAcceptedAndTheAppsOwnOrBrokenDatagramsAreIgnored() throws Exception {
        hostWithBob();
        // this phone's own broadcast comes back to it, a datagram cut short, an announce without its file
        peerSends(1, "0", "Ann", 0, null);
        // Four bytes give command 1, and the single byte after them is too short for a string
        // length, so reading the imei runs out of data.
        byte[] broken = { 0, 0, 0, 1, 0 };
        peer.send(new DatagramPacket(broken, broken.length, InetAddress.getByName("127.0.0.1"), PORT));
        // Command 32 with kind 0 carries no file.
        peerSends(32, "imei-bob", "Bob", 0, null);

        // A kind 2 announce carries the file path; the app answers 112 with the path and caches
        // "<FILE>: " plus the path as Bob's last message.
        peerSends(32, "imei-bob", "Bob", 2, "/sdcard/a.txt");
        idleUntil(() -> app.getLastMsgCache("imei-bob") != null);
        // 112 is the first datagram back, so none of the three ignored datagrams produced a reply,
        // and the map still holds only Bob.
        assertEquals("112 /sdcard/a.txt", peerReceives());
        assertEquals("<FILE>: /sdcard/a.txt", app.getLastMsgCache("imei-bob"));
        assertEquals(1, app.getOnlineUserMap().size());
    }
}
