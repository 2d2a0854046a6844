/*
 * Tests module 11. install sends the path of a theme zip in a packet's append and waits for the
 * server to start InstallThemeActivity. It builds that screen and runs two seconds of main-looper
 * time until the screen finishes, after which the 11/1 reply is read. The success test builds a
 * zip with theme.xml and two JPEG wallpapers. It then checks both wallpapers by width, the
 * unpacked theme.xml, and state 4 on the current-theme row for uid 42. A missing file shows a
 * toast and is answered with reply code 1.
 */
package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.vivo.PCTools.MainActivity.InstallThemeActivity;
import com.vivo.PCTools.host.ShadowWallpaper;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.theme.ThemeDbContract;

import device.providers.TableProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Module 11: the PC names a theme file, the install screen runs its steps and replies 11/1. */
public class ThemeInstallTest extends ServerTestBase {
    private Application app;

    @Before
    public void setUpThemes() {
        app = RuntimeEnvironment.getApplication();
        // The theme database authority is served by a generic table provider, so the install can
        // write and the test can query the current-theme row.
        Robolectric.setupContentProvider(TableProvider.class, "com.android.theme.db.info");
    }

    @Test
    public void installsThemeSetsWallpapersAndReplies() throws Exception {
        File themeDir = new File(app.getFilesDir(), "theme");
        // The theme directory is given through the pctools.theme.dir system property, written with
        // a trailing slash.
        System.setProperty("pctools.theme.dir", themeDir.getPath() + "/");
        File zip = new File(app.getFilesDir(), "blue.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Theme id 42 is the uid later looked up in the current-theme table.
            entry(out, "theme.xml", "<theme><id>42</id><name>Blue</name></theme>".getBytes("UTF-8"));
            // Different widths, 40 for the wallpaper and 20 for the lock wallpaper, tell the two
            // images apart after the install.
            entry(out, "wallpaper/default_wallpaper.jpg", jpeg(40, 30));
            entry(out, "wallpaper/default_lock_wallpaper.jpg", jpeg(20, 10));
        }

        Packet request = install(zip.getPath());
        Packet reply = pc.read(11, 5000);
        assertEquals(request.getMegIdInt(), reply.getMegIdInt());
        // The request is sent with cmd 0; the result comes back as cmd 1 with reply code 0 on
        // success.
        assertEquals(1, reply.getCmd());
        assertEquals(0, reply.getRelyCode());

        assertEquals(40, ShadowWallpaper.wallpaper.getWidth());
        assertEquals(20, ShadowWallpaper.lockWallpaper.getWidth());
        assertTrue(new File(themeDir, "theme.xml").isFile());
        try (Cursor c = app.getContentResolver().query(ThemeDbContract.CURRENT_URI, null, "uid = '42'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getInt(c.getColumnIndex("state")));
        }
    }

    @Test
    public void missingThemeFileFailsWithToast() throws Exception {
        // No zip is written under this name, so the file does not exist.
        install(new File(app.getFilesDir(), "none.zip").getPath());
        assertEquals("Theme file not found", ShadowToast.getTextOfLatestToast());
        Packet reply = pc.read(11, 5000);
        assertEquals(1, reply.getCmd());
        // Reply code 1 reports the failure, against 0 for the successful install.
        assertEquals(1, reply.getRelyCode());
    }

    /** Sends 11 with the path, then does the system's part: opens the screen it asks for and ends it. */
    private Packet install(String path) throws Exception {
        // The path goes in the append; the packet is sent with no body.
        Packet request = PcClient.packet(11, 0, 0);
        byte[] append = path.getBytes("UTF-8");
        request.setAppend(append, append.length);
        pc.send(request);
        Intent started = null;
        // The server starts the screen from its own thread and Robolectric only records the start,
        // so the recorded intent is polled every 20 ms for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(InstallThemeActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<InstallThemeActivity> screen = Robolectric.buildActivity(InstallThemeActivity.class, started).setup();
        // Two seconds of main-looper time run the screen's delayed steps, after which it must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        return request;
    }

    /**
     * One zip entry with the given name and bytes; closeEntry ends it before the next entry
     * begins.
     */
    private static void entry(ZipOutputStream out, String name, byte[] data) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    /**
     * A blank RGB image of the given size encoded as JPEG; only its width is checked after the
     * install.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        return bytes.toByteArray();
    }
}
