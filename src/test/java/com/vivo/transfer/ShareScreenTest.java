package com.vivo.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.PCTools.host.ShadowVmPolicy;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;
import com.vivo.transfer.entity.GroupInfo;
import com.vivo.transfer.fragments.BlogFragment;
import com.vivo.transfer.fragments.GroupListFragment;
import com.vivo.transfer.fragments.MainLayoutFragment;
import com.vivo.transfer.fragments.PhoneExchangeFragment;
import com.vivo.transfer.fragments.PlayScreenFragment;
import com.vivo.transfer.fragments.ShareScreenFragment;
import com.vivo.transfer.fragments.ShareScreenMainFragment;
import com.vivo.transfer.sharescreen.ShareScreenService;
import com.vivo.transfer.sharescreen.dao.GroupDao;
import com.vivo.transfer.slidingmenu.BaseActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import android.util.Base64;
import com.vivo.transfer.capture.ScreenCapturer;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Screen sharing and the other home tiles' pages, through the transfer app's own screens and hub. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowVmPolicy.class)
public class ShareScreenTest {
    private static final int PORT = 9898;
    private BaseApplication app;
    private MainActivity home;
    /**
     * The controller of the current home screen; rebuild replaces it together with home.
     */
    private ActivityController<MainActivity> shown;
    /** The other phone: a UDP socket on 127.0.0.2 at the app's port, where the app's broadcasts go. */
    private DatagramSocket peer;

    @Before
    public void setUp() throws Exception {
        // Set before the activity starts, so the app's broadcasts go to the peer.
        System.setProperty("transfer.udp.broadcast", "127.0.0.2");
        peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress("127.0.0.2", PORT));
        // Short on purpose: peerReceivesWithin takes each timeout as a chance to idle the main
        // looper and try again.
        peer.setSoTimeout(50);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(com.vivo.PCTools.BaseApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(com.vivo.PCTools.update.AppConfig.class, "appConfig", null);
        // The screens of earlier tests belong to their applications, so the stack starts empty.
        ReflectionHelpers.setStaticField(BaseActivity.class, "activityStack", new LinkedList());
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                storage.getName(), storage, storage.getName(), UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The imei me-1 becomes the owner of groups this phone creates and the viewer id in its
        // frame requests.
        app.getSharedPreferences("share_app_tag", Context.MODE_PRIVATE).edit().putBoolean("first", false)
                .putString("imei", "me-1").putString("Nickname", "Ann").commit();
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        home = shown.get();
        // Waits up to 5 seconds for the saved nickname to show; unlike idleUntil, it does not fail
        // if it never does.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !"Ann".equals(home.nicknameView.getText().toString()); ) {
            idle();
        }
        // Set directly, which skips the hotspot steps.
        app.isConnected = true;
    }

    @After
    public void tearDown() {
        UDPSocketThread.getInstance(app, app).stopUDPSocketThread();
        peer.close();
        System.setProperty("transfer.udp.broadcast", "127.0.0.1");
    }

    /** The other phone sends a command with a text body, as the app writes datagrams. */
    private void peerSends(int cmd, String body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(cmd);
        // Sender imei peer-1, nickname Bob and an empty portrait name, then kind 1 with a text
        // body or 0 without one.
        out.writeUTF("peer-1");
        out.writeUTF("Bob");
        out.writeUTF("");
        out.writeByte(body == null ? 0 : 1);
        if (body != null) {
            out.writeUTF(body);
        }
        byte[] data = bytes.toByteArray();
        peer.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), PORT));
    }

    /** The next datagram of that command the other phone gets: its text body ("" for none). */
    private String peerReceives(int cmd) throws IOException {
        // Fails the test when no datagram of that command arrives within 5 seconds.
        String body = peerReceivesWithin(cmd, 5000);
        assertNotNull("no " + cmd + " came", body);
        return body;
    }

    /** Null when none comes in that time. */
    private String peerReceivesWithin(int cmd, long millis) throws IOException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // 65536 bytes holds any UDP datagram, which matters because frames arrive as long
            // Base64 text.
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            try {
                peer.receive(packet);
            } catch (SocketTimeoutException e) {
                // On each 50 ms timeout the main looper runs, so app tasks waiting on it get to
                // send.
                idle();
                continue;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
            int got = in.readInt();
            in.readUTF();
            in.readUTF();
            in.readUTF();
            String body = in.readByte() == 1 ? in.readUTF() : "";
            // Datagrams of other commands are read and dropped, so a later call will not see them.
            if (got == cmd) {
                return body;
            }
        }
        return null;
    }

    private void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment page() {
        idle();
        // pageAdapter is private to the activity, and its currentFragment is the page on show; it
        // is read after idling so that pending fragment work is done.
        return ((MainLayoutPageAdapter) ReflectionHelpers.getField(home, "pageAdapter")).currentFragment;
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private GroupInfo stored(String name) {
        // Reads every group from the table on each call, and returns null when no group has that
        // name.
        for (GroupInfo group : new GroupDao(app).searchGroupList()) {
            if (group.name.equals(name)) {
                return group;
            }
        }
        return null;
    }

    private String cell(int position) {
        GridView grid = home.findViewById(R.id.gv_list);
        // Builds the cell view at that position from the adapter; its text is the group label,
        // which gains a sharing note while the group is shared.
        return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    private void openGroup(int position, int button) {
        GridView grid = home.findViewById(R.id.gv_list);
        // A click on a cell opens an alert dialog whose button picks the action; in these tests
        // positive starts sharing, neutral stops it and negative asks for the key to watch.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private void createGroup(String name, String key) {
        ((EditText) home.findViewById(R.id.et_group_name)).setText(name);
        ((EditText) home.findViewById(R.id.et_enter_key)).setText(key);
        // Both fields are filled before the start button is clicked.
        click(R.id.bt_start_share);
    }

    @Test
    public void createAGroupWithNameAndKey() throws Exception {
        click(R.id.rl_screenshare);
        assertTrue(page() instanceof ShareScreenMainFragment);
        click(R.id.tv_share);
        assertTrue(page() instanceof ShareScreenFragment);

        // An empty name is refused first, and then an empty key.
        createGroup("", "k1");
        assertEquals(app.getString(R.string.share_main_empty_groupName), toast());
        createGroup("g:1", "");
        assertEquals(app.getString(R.string.share_main_empty_enterKey), toast());
        // The colon typed in "g:1" has been dropped from the field, leaving g1.
        assertEquals("the fields travel \":\"-joined", "g1",
                ((EditText) home.findViewById(R.id.et_group_name)).getText().toString());

        ((android.widget.RadioButton) home.findViewById(R.id.rb_temporaryGroup)).setChecked(true);
        // With the temporary-group button checked, the stored groupType is 0.
        createGroup("g1", "k1");
        assertTrue(page() instanceof GroupListFragment);
        GroupInfo group = stored("g1");
        assertEquals("me-1", group.imei);
        assertEquals("k1", group.enterKey);
        assertEquals(0, group.groupType);
        assertEquals("g1", cell(0));
        // Command 237 carries the name, the owner imei, the key and the type.
        assertEquals("announced to the phones around", "g1:me-1:k1:0", peerReceives(237));

        click(R.id.iv_back);
        click(R.id.tv_share);
        // A second group with the same name is refused, and the stored key stays k1.
        createGroup("g1", "k2");
        assertEquals(app.getString(R.string.share_group_hasexits), toast());
        assertEquals("k1", stored("g1").enterKey);
    }

    @Test
    public void startAndStopSharing() throws Exception {
        // A group owned by this phone's imei, stored before the list page opens.
        new GroupDao(app).createGroup(new GroupInfo(null, "g1", "me-1", "k1", 1, 0));
        click(R.id.rl_screenshare);
        click(R.id.tv_receiver);
        // The positive button starts sharing: the group is flagged, its cell gains the sharing
        // label, a notification appears, and 233 announces the name and owner.
        openGroup(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, stored("g1").isSharing);
        assertEquals(app.getString(R.string.share_group_sharing, "g1"), cell(0));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals("g1:me-1", peerReceives(233));

        // A viewer asks for a frame (236): the service sends it one frame of the screen
        peerSends(236, "g1:me-1:peer-1:127.0.0.2");
        // The request's fields are group, owner, viewer imei and viewer address, and the app
        // queues the viewer as a group member.
        idleUntil(() -> app.getGroupMemebersListSize() == 1);
        // The app only asks to start the service; the test builds the service from that intent and
        // delivers the start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShareScreenService.class.getName(), started.getComponent().getClassName());
        ServiceController<ShareScreenService> service = Robolectric.buildService(ShareScreenService.class, started).create();
        service.startCommand(0, 1);
        // The 235 body is Base64 JPEG text, and the decoded frame is as wide as the home window's
        // decor view.
        Bitmap frame = ScreenCapturer.toBitmap(peerReceives(235));
        assertEquals(home.getWindow().getDecorView().getWidth(), frame.getWidth());
        assertEquals("one frame a request", 0, app.getGroupMemebersListSize());

        // The neutral button stops sharing: 234 names the group, the flag clears, the label
        // returns to the plain name, the service is stopped and the notification goes.
        openGroup(0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("g1", peerReceives(234));
        assertEquals(0, stored("g1").isSharing);
        assertEquals("g1", cell(0));
        assertEquals(ShareScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // The test built the service, so the test also destroys it.
        service.destroy();
    }

    @Test
    public void aViewerAskingForEachFrameGetsOneFrameAPeriod() throws Exception {
        // The service is created once and then started again for each request within a 2600 ms
        // window.
        ServiceController<ShareScreenService> service = Robolectric.buildService(ShareScreenService.class).create();
        int frames = 0;
        for (long end = System.currentTimeMillis() + 2600; System.currentTimeMillis() < end; ) {
            // Each request (236) starts the service again, as MainActivity does
            peerSends(236, "g1:me-1:peer-1:127.0.0.2");
            idleUntil(() -> app.getGroupMemebersListSize() == 1);
            // Each start gets a new start id.
            service.startCommand(0, frames + 1);
            // Waits for a frame no later than the end of the window; frames counts those that
            // arrived.
            if (peerReceivesWithin(235, Math.max(1, end - System.currentTimeMillis())) != null) {
                frames++;
            }
        }
        service.destroy();
        // Over 2600 ms, a bound of five lets through only frames spaced out in time, not one for
        // every request.
        assertTrue("one frame each 500 ms at most, got " + frames, frames >= 1 && frames <= 5);
    }

    @Test
    public void aServiceOnlyBoundIsDestroyed() {
        // Created and bound but never started; the test passes if unbinding and destroying throw
        // nothing.
        Robolectric.buildService(ShareScreenService.class).create().bind().unbind().destroy();
    }

    @Test
    public void watchAShareWithItsKey() throws Exception {
        // Command 1 with no body makes peer-1 an online user before its group arrives.
        peerSends(1, null);
        idleUntil(() -> app.getOnlineUser("peer-1") != null);
        click(R.id.rl_screenshare);
        click(R.id.tv_receiver);
        // The other phone announces its group (237), then that it shares it (233)
        peerSends(237, "g2:peer-1:k2:1");
        idleUntil(() -> ((GridView) home.findViewById(R.id.gv_list)).getAdapter().getCount() == 1);
        assertEquals("g2", cell(0));
        peerSends(233, "g2:peer-1");
        // After 233 the cell label switches to the sharing text.
        idleUntil(() -> cell(0).equals(app.getString(R.string.share_group_sharing, "g2")));

        // The negative button asks for the key; the wrong key k1 gives a toast and leaves the list
        // page on show.
        openGroup(0, DialogInterface.BUTTON_NEGATIVE);
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.et_enter_key)).setText("k1");
        keyDialog.findViewById(R.id.dialog_button1).performClick();
        assertEquals(app.getString(R.string.share_enter_key_wrong), toast());
        assertTrue(page() instanceof GroupListFragment);

        openGroup(0, DialogInterface.BUTTON_NEGATIVE);
        keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.et_enter_key)).setText("k2");
        // With the right key the player opens, and the remote group and owner are remembered.
        keyDialog.findViewById(R.id.dialog_button1).performClick();
        assertTrue(page() instanceof PlayScreenFragment);
        assertEquals("g2", app.getRemoteGroup());
        assertEquals("peer-1", app.getRemoteImei());

        // The player asks the sharing phone for a frame (236), one arrives (235) and shows
        String[] request = peerReceives(236).split(":");
        // The request names the group, the owner and this phone's imei.
        assertEquals("g2", request[0]);
        assertEquals("peer-1", request[1]);
        assertEquals("me-1", request[2]);
        Bitmap frame = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // The frame travels as Base64 of a JPEG, without line breaks.
        peerSends(235, Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        ImageView screen = home.findViewById(R.id.iv_screen_show);
        idleUntil(() -> screen.getDrawable() != null);
        // The shown bitmap has the sent frame's width, 24.
        assertEquals(24, ((BitmapDrawable) screen.getDrawable()).getBitmap().getWidth());
        // Runs the main-looper tasks due within the next 100 ms, after which the request for the
        // next frame has gone out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("shown, it asks for the next", "g2", peerReceives(236).split(":")[0]);

        // Paused, a frame still in flight shows but asks for no next one
        click(R.id.iv_pause);
        // A width of 32 tells this frame apart from the first one.
        Bitmap last = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        jpeg.reset();
        last.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        peerSends(235, Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        idleUntil(() -> ((BitmapDrawable) screen.getDrawable()).getBitmap().getWidth() == 32);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Waits one second for a 236; null means none was sent.
        assertNull("no further request while paused", peerReceivesWithin(236, 1000));

        // The sharer stops (234): the player goes back to the list, which shows the group stopped
        peerSends(234, "g2");
        idleUntil(() -> page() instanceof GroupListFragment);
        // showedToast checks every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.share_bt_stop_share)));
        assertEquals("g2", cell(0));
    }

    @Test
    public void playerPausesPlaysCapturesAndStops() {
        // A group owned by peer-1, stored ahead of time so the list shows it without any datagram.
        new GroupDao(app).createGroup(new GroupInfo(null, "g2", "peer-1", "k2", 1, 1));
        click(R.id.rl_screenshare);
        click(R.id.tv_receiver);
        openGroup(0, DialogInterface.BUTTON_NEGATIVE);
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.et_enter_key)).setText("k2");
        keyDialog.findViewById(R.id.dialog_button1).performClick();
        PlayScreenFragment player = (PlayScreenFragment) page();

        // Pause swaps the pause icon for the start icon and shows a toast; start swaps them back.
        click(R.id.iv_pause);
        assertEquals(app.getString(R.string.share_pauseplay), toast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_start).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_pause).getVisibility());
        click(R.id.iv_start);
        assertEquals(app.getString(R.string.share_startplay), toast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_pause).getVisibility());

        // Gives the external storage directory block counts for storage queries made during the
        // capture.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        click(R.id.iv_capture);
        assertEquals(app.getString(R.string.share_capture_tip), toast());
        // Afterwards the capture directory holds exactly one non-empty .png file.
        File[] captures = new File(BaseApplication.capturePath).listFiles();
        assertEquals(1, captures.length);
        assertTrue(captures[0].getName().endsWith(".png"));
        assertTrue(captures[0].length() > 0);

        // Stop returns to the list and removes the player fragment.
        click(R.id.iv_stop);
        assertTrue(page() instanceof GroupListFragment);
        assertFalse(player.isAdded());
    }

    /** The system rebuilds the home screen, as it left it, from its saved state. */
    private void rebuild() {
        // The old screen is paused, its state is saved into the bundle and it is stopped; a new
        // activity is set up from that bundle, and shown and home now point to it.
        Bundle state = new Bundle();
        shown.pause().saveInstanceState(state).stop();
        shown = Robolectric.buildActivity(MainActivity.class).setup(state);
        home = shown.get();
    }

    @Test
    public void pagesTheSystemRebuiltGoOn() {
        // The blog and phone exchange pages survive a rebuild, and back from each returns home.
        click(R.id.rl_blog);
        rebuild();
        home.onBackPressed();
        assertTrue(page() instanceof MainLayoutFragment);
        click(R.id.rl_phoneexchange);
        rebuild();
        home.onBackPressed();
        assertTrue(page() instanceof MainLayoutFragment);

        new GroupDao(app).createGroup(new GroupInfo(null, "g2", "peer-1", "k2", 1, 1));
        click(R.id.rl_screenshare);
        // The share main page is restored, so its share button still works after the rebuild.
        rebuild();
        click(R.id.tv_share);
        assertTrue(page() instanceof ShareScreenFragment);
        // Back from the rebuilt share page leads to the share main page, not home.
        rebuild();
        home.onBackPressed();
        assertTrue(page() instanceof ShareScreenMainFragment);
        click(R.id.tv_receiver);
        assertTrue(page() instanceof GroupListFragment);
        // The rebuilt list still opens the group and its key dialog.
        rebuild();
        openGroup(0, DialogInterface.BUTTON_NEGATIVE);
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.et_enter_key)).setText("k2");
        keyDialog.findViewById(R.id.dialog_button1).performClick();
        assertTrue(page() instanceof PlayScreenFragment);
        // The player page is restored, and its stop button returns to the list.
        rebuild();
        assertTrue(page() instanceof PlayScreenFragment);
        click(R.id.iv_stop);
        assertTrue(page() instanceof GroupListFragment);
    }

    @Test
    public void phoneExchangeAndBlogTilesOpenTheirPagesAndBackReturnsHome() {
        // Each tile opens its page, and back returns to the main layout page.
        click(R.id.rl_phoneexchange);
        assertTrue(page() instanceof PhoneExchangeFragment);
        home.onBackPressed();
        assertTrue(page() instanceof MainLayoutFragment);

        click(R.id.rl_blog);
        assertTrue(page() instanceof BlogFragment);
        home.onBackPressed();
        assertTrue(page() instanceof MainLayoutFragment);
        // The home tiles are found again after coming back.
        assertNotNull(home.findViewById(R.id.rl_blog));
    }
}
