/*
 * Builds the launcher, IndicatorTabActivity, while a PC is connected through ServerTestBase. It
 * checks what the launcher stores under hasAuthorize in the "setting" preferences, what packet
 * reaches the PC on module 16 or 18, and which activity opens. Without stored consent an
 * authorization dialog appears, and either its buttons or a module-16 request from a second
 * connection decide the outcome. With consent stored beforehand, no dialog appears and the home
 * screen opens only after the main looper has advanced one second.
 */
package com.vivo.PCTools.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.R;
import com.vivo.PCTools.ServerTestBase;
import com.vivo.PCTools.protocol.message.Packet;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: splash, the authorization dialog, and what it posts to a connected PC. */
public class LauncherTest extends ServerTestBase {
    private Application app;
    /**
     * The same preferences file the launcher reads. Tests write to it before building the
     * launcher, so that setup sees the value.
     */
    private SharedPreferences settings;

    @Before
    public void prefs() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("setting", 0);
    }

    /** Connects the PC (module 255), and drops what the connection itself started. */
    private void connect() throws Exception {
        // Must run before the launcher is built, so that its packets have a connected PC to reach.
        assertNotNull(connectInfo());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home screen re-asking for permissions
        }
    }

    private String nextStartedActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, which lets tests assert that no screen opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void continueStoresConsentPostsModule16AndOpensHome() throws Exception {
        connect();
        ActivityController<IndicatorTabActivity> launcher = Robolectric.buildActivity(IndicatorTabActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The first button stores consent, posts a module-16 packet with reply code 1, opens home,
        // finishes the launcher and closes the dialog.
        dialog.findViewById(R.id.dialog_button1).performClick();

        assertTrue(settings.getBoolean("hasAuthorize", false));
        Packet posted = pc.read(16, 5000);
        assertEquals(1, posted.getRelyCode());
        assertEquals(AssistantMainActivity.class.getName(), nextStartedActivity());
        assertTrue(launcher.get().isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitStoresRefusalPostsItAndCloses() throws Exception {
        connect();
        ActivityController<IndicatorTabActivity> launcher = Robolectric.buildActivity(IndicatorTabActivity.class).setup();

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();

        // The default of true makes this check fail unless false was actually written.
        assertFalse(settings.getBoolean("hasAuthorize", true));
        // On refusal, the module-16 packet carries reply code 0 and no activity opens.
        assertEquals(0, pc.read(16, 5000).getRelyCode());
        assertTrue(launcher.get().isFinishing());
        assertNull(nextStartedActivity());
    }

    @Test
    public void authorizedOpensHomeAfterSplashAndAsksPcForRecovery() throws Exception {
        // commit() writes synchronously, so the launcher already reads true during setup.
        settings.edit().putBoolean("hasAuthorize", true).commit();
        connect();
        // The RECOVERYCODE extra makes the launcher send a module-18 packet to the PC.
        Intent start = new Intent(app, IndicatorTabActivity.class).putExtra("RECOVERYCODE", 1);
        ActivityController<IndicatorTabActivity> launcher = Robolectric.buildActivity(IndicatorTabActivity.class, start).setup();

        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(pc.read(18, 5000));
        assertNull(nextStartedActivity());
        // Home opens only once 1000 ms of main-looper time has passed, not during setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(AssistantMainActivity.class.getName(), nextStartedActivity());
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        settings.edit().putBoolean("hasAuthorize", true).commit();
        ActivityController<IndicatorTabActivity> launcher = Robolectric.buildActivity(IndicatorTabActivity.class).setup();

        // Back pressed during the splash means that even after the same second passes, no activity
        // is started.
        launcher.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertNull(nextStartedActivity());
    }

    @Test
    public void authorizationFromThePcClosesTheDialogAndOpensHome() throws Exception {
        connect();
        ActivityController<IndicatorTabActivity> launcher = Robolectric.buildActivity(IndicatorTabActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();

        try (PcClient request = new PcClient(app)) {
            // A second client sends module 16 with reply code 1 and gets a reply with code 1 back.
            request.send(PcClient.packet(16, 0, 1));
            assertEquals(1, request.read(16, 5000).getRelyCode());
        }
        // The dialog closes through work posted to the main looper. This loop idles the looper
        // every 20 ms, for up to 5 seconds, until the dialog is gone.
        long end = System.currentTimeMillis() + 5000;
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertFalse(dialog.isShowing());
        assertTrue(settings.getBoolean("hasAuthorize", false));
        assertEquals(AssistantMainActivity.class.getName(), nextStartedActivity());
        assertTrue(launcher.get().isFinishing());
    }
}
