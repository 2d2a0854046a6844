/*
 * Tests module 4 over ServerTestBase's connection. installApp puts minimal packages into the
 * shadow PackageManager. An app-list reply carries, as its body, the path of a file that holds the
 * XML followed by the icon bytes, and the first four bytes of its append give the XML's length.
 * appElement finds one app element and checks that its iconoffset points at PNG signature bytes.
 * Other tests cover a list that cannot be written, an install answered before its body arrives,
 * installing and refusing an apk, uninstall, move, and the push for an added package.
 */
package com.vivo.PCTools.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.ServerTestBase;
import com.vivo.PCTools.protocol.message.Packet;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** Module 4 over 127.0.0.1:5556: app list, install, uninstall, move, and the new-app push. */
public class AppsTest extends ServerTestBase {
    /**
     * The first four bytes of the PNG signature; each checked icon must start with them.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private Application app;

    @Before
    public void mountStorage() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is registered with 1000 blocks, 400 free and 300 available, so it
        // reports room for installs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
    }

    /**
     * A label set as nonLocalizedLabel needs no resources; flags mark a package as system or on
     * external storage, and the app list goes by these.
     */
    private void installApp(String name, String label, String sourceDir, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.publicSourceDir = sourceDir;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The reply body is the UTF-8 path of a file the server wrote, and this reads that file whole.
     */
    private static byte[] body(Packet reply) throws Exception {
        return Files.readAllBytes(new File(new String(reply.getBody(), "UTF-8")).toPath());
    }

    /** The app element of the package, checked against the icon bytes that follow the XML. */
    private static String appElement(Packet reply, String pname) throws Exception {
        byte[] all = body(reply);
        // ByteBuffer reads the first four append bytes big-endian: 00 00 01 2C gives 300, so bytes
        // 0 to 299 are the XML and the icons start at byte 300.
        int xmlLength = ByteBuffer.wrap(reply.getAppend()).getInt();
        String xml = new String(all, 0, xmlLength, "UTF-8");
        // Pattern.quote makes the dots in the package name match only themselves.
        Matcher m = Pattern.compile("<app [^>]*pname=\"" + Pattern.quote(pname) + "\"[^>]*>").matcher(xml);
        assertTrue(xml, m.find());
        String element = m.group();
        // iconoffset counts from the end of the XML, so an offset of 0 with a 300-byte XML puts
        // the icon at byte 300 of the file.
        int offset = Integer.parseInt(attr(element, "iconoffset"));
        assertTrue(Integer.parseInt(attr(element, "iconlen")) > 0);
        assertTrue(Arrays.equals(PNG, Arrays.copyOfRange(all, xmlLength + offset, xmlLength + offset + 4)));
        return element;
    }

    private static String attr(String element, String name) {
        // The word boundary keeps a search for name from matching inside pname, where 'p' and 'n'
        // leave no boundary between them.
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(element);
        assertTrue(element, m.find());
        return m.group(1);
    }

    /**
     * With a null body only the header is sent.
     */
    private Packet request(int cmd, byte[] body) throws Exception {
        Packet request = PcClient.packet(4, cmd, 0);
        if (body == null) {
            pc.send(request);
        } else {
            pc.send(request, body);
        }
        Packet reply = pc.read(4, 5000);
        assertNotNull(reply);
        assertEquals(request.getMegIdInt(), reply.getMegIdInt());
        return reply;
    }

    @Test
    public void appListHoldsTheUserAppsWithTheirIcons() throws Exception {
        // Notes is on internal storage, Maps on external storage, and Clock is a system app.
        installApp("com.example.notes", "Notes", "/data/app/com.example.notes/base.apk", 0);
        installApp("com.example.maps", "Maps", "/mnt/asec/com.example.maps/pkg.apk",
                ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        installApp("com.example.clock", "Clock", "/system/app/Clock/Clock.apk", ApplicationInfo.FLAG_SYSTEM);
        Packet reply = request(0, null);

        String notes = appElement(reply, "com.example.notes");
        assertEquals("Notes", attr(notes, "name"));
        assertEquals("21", attr(notes, "vcode"));
        assertEquals("2.1", attr(notes, "vname"));
        // The internal app is listed with moveflag 1 and the external one with 2.
        assertEquals("true", attr(notes, "ismoveable"));
        assertEquals("1", attr(notes, "moveflag"));
        assertEquals("2", attr(appElement(reply, "com.example.maps"), "moveflag"));
        // ISO-8859-1 maps every byte to a character, so the icon bytes cannot break the text
        // search; the system app must not appear.
        assertFalse(new String(body(reply), "ISO-8859-1").contains("com.example.clock"));
    }

    @Test
    public void appListThatCannotBeWrittenIsRefused() throws Exception {
        String cachePath = BaseApplication.cachePath;
        // Pointing cachePath at a directory that does not exist makes writing the list fail. The
        // static field is restored in finally so later tests get the real path.
        BaseApplication.cachePath = new File(app.getCacheDir(), "missing").getPath() + "/";
        try {
            // 0xff as a byte is -1, the refusal code.
            assertEquals((byte) 0xff, request(0, null).getRelyCode());
        } finally {
            BaseApplication.cachePath = cachePath;
        }
    }

    @Test
    public void installWithoutRoomIsAnsweredAndItsBodyPassedOver() throws Exception {
        // Unmounted storage leaves no room for the install.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Packet install = PcClient.packet(4, 3, 0);
        // The header announces a four-byte body that is held back, so the phone must answer from
        // the header alone.
        install.setBodyLength(4);
        pc.send(install); // the header now, the body after the phone has answered
        Packet reply = pc.read(4, 5000);
        assertNotNull(reply);
        assertEquals(install.getMegIdInt(), reply.getMegIdInt());
        // The four body bytes are sent late; the next request still gets its own reply, so those
        // bytes were passed over and not read as a header.
        pc.sendRaw(new byte[] {1, 2, 3, 4});
        assertEquals((byte) 0xff, request(2, "<root/>".getBytes("UTF-8")).getRelyCode());
    }

    @Test
    public void installStartsTheInstallerAndRemembersThePath() throws Exception {
        // tiny.apk is a test resource next to this class.
        byte[] apk = Files.readAllBytes(new File(getClass().getResource("tiny.apk").toURI()).toPath());
        assertEquals(0, request(3, apk).getRelyCode());
        // The received apk is saved and its path kept under the package name read from it.
        String path = BaseApplication.savedPaths.get("com.example.tiny");
        assertTrue(path, new File(path).isFile());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(path)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Bytes that are not an apk are answered with 0xef, and no installer is started.
        Packet reply = request(3, "not an apk".getBytes("UTF-8"));
        assertEquals((byte) 0xef, reply.getRelyCode());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void uninstallAsksToDeleteThePackage() throws Exception {
        // Uninstall takes the package name as its body; the package need not be installed in the
        // shadow PackageManager.
        assertEquals(0, request(4, "com.example.notes".getBytes("UTF-8")).getRelyCode());
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), delete.getData());
    }

    @Test
    public void moveOpensTheAppDetailsAndRefusesAnEmptyRequest() throws Exception {
        String move = "<root><apk package=\"com.example.notes\" flags=\"MOVE_EXTERNAL\" size=\"4096\"/></root>";
        assertEquals(0, request(2, move.getBytes("UTF-8")).getRelyCode());
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), details.getData());

        // A move request with no apk element is refused with 0xff and opens nothing.
        assertEquals((byte) 0xff, request(2, "<root/>".getBytes("UTF-8")).getRelyCode());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void addedPackageIsPushedWithItsIcon() throws Exception {
        // The push is read on pc after connectInfo has opened the heartbeat channel.
        assertNotNull(connectInfo());
        installApp("com.example.notes", "Notes", "/data/app/com.example.notes/base.apk", 0);
        File download = new File(app.getCacheDir(), "notes.apk");
        Files.write(download.toPath(), new byte[] {1});
        // The recorded download path lets the push check that the file gets deleted.
        BaseApplication.SavePath("com.example.notes", download.getPath());

        // The receiver hands the event to the service, which the platform then starts with it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        // Running the main looper delivers the broadcast to the receiver, which starts the service
        // with the event.
        ShadowLooper.idleMainLooper();
        Intent started;
        // Earlier recorded starts are skipped until the one the receiver made, which carries a
        // MSGTYPE extra.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.hasExtra("MSGTYPE"));
        // Robolectric only records that start, so the test delivers it to the running service
        // itself.
        service.withIntent(started).startCommand(0, 2);

        Packet push = pc.read(4, 5000);
        assertNotNull(push);
        // The push arrives with reply code 8 and lists the new app with its icon.
        assertEquals(8, push.getRelyCode());
        assertEquals("Notes", attr(appElement(push, "com.example.notes"), "name"));
        assertFalse(download.exists());
    }
}
