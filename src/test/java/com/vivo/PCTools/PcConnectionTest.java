/*
 * Tests the phone's server over a real loopback socket through the inherited PC client and
 * service. Requests are built with PcClient.packet, keyed by module number: 255 for info, 16 for
 * authorization, 18 for recovery state, and 0 for the heartbeat. The checks cover the reply fields
 * and the side effects on preferences, notifications, broadcasts and the service's life. Work done
 * on server threads is observed by polling with deadlines, and main-looper work by idling it.
 * Other tests cover framing: unknown modules, a wrong version, headers split across reads, and
 * stopping and starting the server.
 */
package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vivo.PCTools.Pcserver.PcServer;
import com.vivo.PCTools.Pcserver.ServerService;
import com.vivo.PCTools.protocol.message.Packet;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Relies on the base class having started the service in USB mode and connected pc before each
 * test.
 */
public class PcConnectionTest extends ServerTestBase {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private boolean authorized() {
        return app().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("hasAuthorize", false);
    }

    private void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usbStartListensAndShowsTheForegroundNotification() throws Exception {
        // The service was started in USB mode, so the app state is USB and the foreground
        // notification carries the USB text.
        assertEquals(BaseApplication.AppState.USB, ((BaseApplication) app()).getAppState());
        assertNotNull(connectInfo());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(app().getString(R.string.notify_usb_has_open),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void infoRepliesWithVersionAndAuthorization() throws Exception {
        Packet request = PcClient.packet(255, 0, 0);
        pc.send(request);
        Packet reply = pc.read(255, 5000);
        assertNotNull(reply);
        // The reply keeps the request's message id. Its append holds the version as UTF-8, and its
        // code is 1 only when the hasAuthorize preference is set.
        assertEquals(request.getMegIdInt(), reply.getMegIdInt());
        assertEquals("1.00.00", new String(reply.getAppend(), "UTF-8"));
        assertEquals(authorized() ? 1 : 0, reply.getRelyCode());
    }

    @Test
    public void heartbeatChannelSendsAnEmptyPacketWhenIdle() throws Exception {
        assertNotNull(connectInfo());
        // Allows up to 15 s for a module-0 packet. A heartbeat has neither body nor append.
        Packet beat = pc.read(0, 15000);
        assertNotNull(beat);
        assertEquals(0, beat.getBodyLength());
        assertEquals(0, beat.getHeadLengthShort());
    }

    @Test
    public void authorizeStoresConsentAndDismissesTheDialog() throws Exception {
        Dialog dialog = new Dialog(app());
        dialog.show();
        ((BaseApplication) app()).SetAlertDialog(dialog);
        // Code 1 on module 16 grants consent. The reply echoes 1, and the preference is written
        // before the reply is read.
        pc.send(PcClient.packet(16, 0, 1));
        Packet reply = pc.read(16, 5000);
        assertNotNull(reply);
        assertEquals(1, reply.getRelyCode());
        assertTrue(authorized());
        // Dismissing the dialog is posted to the main thread, so the looper must run before
        // isShowing is checked.
        idleMain();
        assertFalse(dialog.isShowing());
        // The dialog is held in a static field, so it is cleared to keep it out of later tests.
        BaseApplication.alertDialog = null;
    }

    @Test
    public void recoveryStatesReachTheReceiverAndItsNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each pair is the code sent and the RESULT broadcast for it. Code 4 is reported as 5
        // (recovering), while 1, 2 and 3 pass through unchanged. The running state comes before
        // each final state.
        int[][] steps = { { 4, 5 }, { 1, 1 }, { 4, 5 }, { 2, 2 }, { 4, 5 }, { 3, 3 } };
        int[] texts = { R.string.recovering_data, R.string.recovery_data_success, R.string.recovering_data,
                R.string.recovery_data_failed, R.string.recovering_data, R.string.recovery_data_cancel };
        for (int i = 0; i < steps.length; i++) {
            // Broadcasts are cleared each step, and the loop keeps the last matching intent, so
            // only this step's broadcast is checked.
            shadowOf(app()).clearBroadcastIntents();
            pc.send(PcClient.packet(18, 0, steps[i][0]));
            Packet reply = pc.read(18, 5000);
            assertNotNull(reply);
            assertEquals(1, reply.getRelyCode());
            idleMain();
            Intent sent = null;
            for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
                if ("com.vivo.PCTools.RecoveryData".equals(intent.getAction())) {
                    sent = intent;
                }
            }
            assertNotNull(sent);
            assertEquals(steps[i][1], sent.getIntExtra("RESULT", -1));
            // Every state replaces notification id 1, so its text always reflects the latest step.
            Notification n = shadowOf(nm).getNotification(1);
            assertEquals(app().getString(texts[i]), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void closingTheHeartbeatChannelStopsTheService() throws Exception {
        assertNotNull(connectInfo());
        // An empty Packet is the PC's heartbeat. The app counts the PC as connected only once one
        // arrives, so the wait polls for that flag.
        pc.send(new Packet()); // the PC's heartbeat marks it connected
        long end = System.currentTimeMillis() + 5000;
        while (!((BaseApplication) app()).isPCHelperConnnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(((BaseApplication) app()).isPCHelperConnnected());
        try (PcClient other = new PcClient(app())) { // a recovery begins; closing now interrupts it
            // Code 4 starts a recovery on a second connection, so that the later disconnect finds
            // one in progress.
            other.send(PcClient.packet(18, 0, 4));
            assertNotNull(other.read(18, 5000));
        }
        shadowOf(app()).clearBroadcastIntents();
        pc.close();
        Intent stopped = null;
        end = System.currentTimeMillis() + 5000;
        while (stopped == null && System.currentTimeMillis() < end) {
            // Stopping happens on a server thread, so the test polls until a stopped service is
            // recorded.
            stopped = shadowOf(app()).getNextStoppedService();
            Thread.sleep(20);
        }
        assertNotNull(stopped);
        assertEquals(ServerService.class.getName(), stopped.getComponent().getClassName());
        boolean changed = false;
        int recovery = -1;
        end = System.currentTimeMillis() + 5000;
        while (recovery < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
                if ("com.vivo.PCTools.connect_state_changed".equals(intent.getAction())) {
                    // A missing extra defaults to true, which would count as no change. Only a
                    // false new_state sets the flag.
                    changed = !intent.getBooleanExtra("new_state", true);
                } else if ("com.vivo.PCTools.RecoveryData".equals(intent.getAction())) {
                    recovery = intent.getIntExtra("RESULT", -1);
                }
            }
        }
        assertTrue(changed);
        // Closing the heartbeat channel while a recovery runs reports RESULT 4, unlike the 5
        // broadcast when code 4 starts one.
        assertEquals(4, recovery);
    }

    @Test
    public void theStopNotificationClearsTheFilesLeftForThePc() throws Exception {
        // A file left in the app's private directory for the PC. The stop broadcast must delete
        // it.
        try (FileOutputStream out = app().openFileOutput("6contacts.xml", Context.MODE_PRIVATE)) {
            out.write('x');
        }
        app().sendBroadcast(new Intent("com.vivo.PCTools.NotifyServiceStop"));
        idleMain();
        assertFalse(Arrays.asList(app().fileList()).contains("6contacts.xml"));
    }

    @Test
    public void unknownModuleIsDroppedAndWrongVersionCloses() throws Exception {
        pc.send(PcClient.packet(99, 0, 0));
        // A module the server does not know gets no reply at all within 500 ms.
        assertNull(pc.read(500));
        Packet bad = PcClient.packet(255, 0, 0);
        // Any header version other than the expected one makes the phone drop the connection, not
        // just the packet.
        bad.setVersion((short) 2);
        pc.send(bad);
        assertTrue(pc.closedByPeer(5000));
    }

    @Test
    public void aHeaderSplitAcrossReadsIsDecodedOnce() throws Exception {
        EncoderEmbedder<ChannelBuffer> encoder =
                new EncoderEmbedder<ChannelBuffer>(new com.vivo.PCTools.protocol.message.MessageEncoder());
        Packet first = PcClient.packet(16, 0, 0);
        first.setAppend("ab".getBytes(), 2);
        Packet second = PcClient.packet(16, 0, 0);
        encoder.offer(first);
        encoder.offer(second);
        byte[] a = bytes(encoder.poll());
        byte[] b = bytes(encoder.poll());
        // The first write is 10 bytes, shorter than the 16-byte header. The second carries the
        // rest of the first packet plus 8 bytes of the second, and the third carries the rest. The
        // sleeps make the phone see three separate reads.
        pc.sendRaw(Arrays.copyOfRange(a, 0, 10));
        Thread.sleep(300);
        byte[] rest = new byte[a.length - 10 + 8];
        System.arraycopy(a, 10, rest, 0, a.length - 10);
        System.arraycopy(b, 0, rest, a.length - 10, 8);
        pc.sendRaw(rest);
        Thread.sleep(300);
        pc.sendRaw(Arrays.copyOfRange(b, 8, b.length));
        List<Integer> ids = Arrays.asList(first.getMegIdInt(), second.getMegIdInt());
        Packet r1 = pc.read(16, 5000);
        Packet r2 = pc.read(16, 5000);
        assertNotNull(r2);
        // Both packets are decoded once each and in order. The last read shows that no duplicate
        // reply follows.
        assertEquals(ids, Arrays.asList(r1.getMegIdInt(), r2.getMegIdInt()));
        assertNull(pc.read(16, 500));
    }

    @Test
    public void aServiceDestroyedRightAfterItsStartFreesThePort() throws Exception {
        pc.close();
        // The inherited service is destroyed first, so that only the new one could hold the port.
        service.destroy();
        Intent start = new Intent(app(), ServerService.class).putExtra("usb", true);
        // Destroying the service at once after create must still close the listener, even if
        // startup is not finished.
        org.robolectric.Robolectric.buildService(ServerService.class, start).create().destroy();
        // Gives the server's threads a second to close before the port is probed. Connecting must
        // then be refused.
        Thread.sleep(1000);
        try {
            new java.net.Socket("127.0.0.1", PcClient.PORT).close();
            fail("the server still listens");
        } catch (java.io.IOException expected) {
            // closed
        }
    }

    @Test
    public void aServerStartedRightAfterItsShutdownListensAgain() throws Exception {
        pc.close();
        // Shutting down and starting the singleton again must bind the port once more. The new
        // client retries its connection until it does.
        PcServer.getInstance().shutdown();
        PcServer.getInstance().start();
        pc = new PcClient(app());
        assertNotNull(connectInfo());
    }

    private static byte[] bytes(ChannelBuffer buffer) {
        byte[] out = new byte[buffer.readableBytes()];
        buffer.readBytes(out);
        return out;
    }
}
