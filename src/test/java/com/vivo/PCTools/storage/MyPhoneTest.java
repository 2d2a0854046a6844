/*
 * Tests module 3. The third packet argument selects the request: 1 phone info, 4 memory, 2 system
 * update. A reply's body is a path to an XML file, which body() reads and attr() picks numbers
 * from. mountStorage registers statistics for the primary storage, so memory figures can be
 * checked against known block counts. The last test connects through connectInfo first and then
 * reads the storage and account changes the server pushes.
 */
package com.vivo.PCTools.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.ServerTestBase;
import com.vivo.PCTools.host.Phone;
import com.vivo.PCTools.protocol.message.Packet;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Module 3 over 127.0.0.1:5556: phone info, memory, system update, and the storage and accounts pushes. */
public class MyPhoneTest extends ServerTestBase {

    private static String body(Packet reply) throws Exception {
        // The reply body is a UTF-8 file path, and the file's contents are returned as UTF-8 text.
        return new String(Files.readAllBytes(new File(new String(reply.getBody(), "UTF-8")).toPath()), "UTF-8");
    }

    private static long attr(String xml, String tag, String name) {
        // Finds the first tag element carrying name="digits". For example, free in <PhoneMemory
        // total="100" free="30"> gives 30. The \b stops a longer attribute name ending in name
        // from matching, and a missing attribute fails the test.
        Matcher m = Pattern.compile("<" + tag + " [^>]*\\b" + name + "=\"(-?\\d+)\"").matcher(xml);
        assertTrue(xml, m.find());
        return Long.parseLong(m.group(1));
    }

    @Test
    public void phoneInfoHoldsModelVersionsScreenAndAccounts() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.org", "com.example.mail"));
        pc.send(PcClient.packet(3, 0, 1));
        Packet reply = pc.read(3, 5000);
        assertNotNull(reply);
        // The phone-info reply carries 1 as its code.
        assertEquals(1, reply.getRelyCode());
        String xml = body(reply);
        assertTrue(xml, xml.contains("<model>" + Build.MODEL + "</model>"));
        assertTrue(xml, xml.contains("<AndroidVersion>" + Build.VERSION.RELEASE + "</AndroidVersion>"));
        android.util.DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertTrue(xml, xml.contains("<Width>" + dm.widthPixels + "</Width><Height>" + dm.heightPixels + "</Height>"));
        assertTrue(xml, xml.contains("<Accounts><account name=\"ann@example.org\" type=\"com.example.mail\" /></Accounts>"));
    }

    /** A mounted primary storage with 300 of 1000 blocks free for apps. */
    private static void mountStorage() {
        Phone.media();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count 1000, free blocks 400 and available blocks 300.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
    }

    @Test
    public void memoryMatchesTheStorage() throws Exception {
        mountStorage();
        pc.send(PcClient.packet(3, 0, 4));
        Packet reply = pc.read(3, 5000);
        assertNotNull(reply);
        String xml = body(reply);
        assertTrue(xml, xml.contains("<Status ready=\"1\" />"));
        // free is the 300 available blocks times the block size, not the 400 free blocks.
        assertEquals(300L * ShadowStatFs.BLOCK_SIZE, attr(xml, "PhoneMemory", "free"));
        // The reported total must equal used plus free.
        assertEquals(attr(xml, "PhoneMemory", "total"),
                attr(xml, "PhoneMemory", "used") + attr(xml, "PhoneMemory", "free"));
    }

    @Test
    public void cardMusicLeavesOutBothExternalSdPrefixes() throws Exception {
        mountStorage();
        Application app = RuntimeEnvironment.getApplication();
        // A second mounted volume at /storage/sdcard1 gives the reply an ExternalCard section.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "card", new File("/storage/sdcard1"), "card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        String[] paths = {"/storage/sdcard0/Music/a.mp3", "/mnt/sdcard/external_sd/b.mp3", "/storage/sdcard0/external_sd/c.mp3"};
        for (int i = 0; i < paths.length; i++) {
            ContentValues row = new ContentValues();
            row.put("_data", paths[i]);
            // The sizes are 1000, 2000 and 3000. Only the 1000-byte file counts toward the card's
            // music, so the 2000 and 3000 files under the two external_sd paths are left out.
            row.put("_size", 1000 * (i + 1));
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        pc.send(PcClient.packet(3, 0, 4));
        Packet reply = pc.read(3, 5000);
        assertNotNull(reply);
        // Everything before ExternalCard is cut, so attr reads the card's music element and not
        // the phone's.
        String card = body(reply).replaceFirst("(?s).*<ExternalCard", "<ExternalCard");
        assertEquals(card, 1000, attr(card, "music", "space"));
    }

    private Packet systemUpdate(File file, String md5) throws Exception {
        return systemUpdate("{\"path\":\"" + file.getPath() + "\",\"md5\":\"" + md5 + "\"}");
    }

    private Packet systemUpdate(String body) throws Exception {
        Packet request = PcClient.packet(3, 0, 2);
        byte[] json = body.getBytes("UTF-8");
        // The path and MD5 go in the append as JSON. The reply's append is a single result byte.
        request.setAppend(json, json.length);
        pc.send(request);
        Packet reply = pc.read(3, 5000);
        assertNotNull(reply);
        assertEquals(1, reply.getAppend().length);
        return reply;
    }

    private static List<Intent> updateBroadcasts(Application app) {
        List<Intent> updates = new ArrayList<Intent>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("bbk.receiver.action.SYSTEM_UPDATE".equals(sent.getAction())) {
                updates.add(sent);
            }
        }
        return updates;
    }

    @Test
    public void systemUpdateChecksTheMd5BeforeTheUpdateBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File update = new File(app.getCacheDir(), "update.zip");
        Files.write(update.toPath(), "firmware".getBytes("UTF-8"));
        // %032x pads to 32 hex digits, because BigInteger drops the leading zeros of the digest.
        String md5 = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest("firmware".getBytes("UTF-8"))));

        // A wrong MD5 gives 0 and the correct one gives 1.
        assertEquals(0, systemUpdate(update, "0123456789abcdef0123456789abcdef").getAppend()[0]);
        assertEquals(1, systemUpdate(update, md5).getAppend()[0]);
        List<Intent> updates = updateBroadcasts(app);
        // Polls for up to 5 s, because the update broadcast is sent after the reply.
        for (long end = System.currentTimeMillis() + 5000; updates.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20); // the broadcast follows the reply
            updates = updateBroadcasts(app);
        }
        assertEquals(1, updates.size()); // none for the wrong MD5
        assertEquals(update.getPath(), updates.get(0).getStringExtra("bbk.system.update.PACKAGE_NAME"));

        // A request with no MD5 is refused with 0.
        assertEquals(0, systemUpdate("{\"path\":\"" + update.getPath() + "\"}").getAppend()[0]); // no MD5
    }

    @Test
    public void sdCardMountAndAccountChangesArePushed() throws Exception {
        // The connection must be set up through connectInfo before the server sends pushes to it.
        assertNotNull(connectInfo());
        Application app = RuntimeEnvironment.getApplication();
        mountStorage();

        // The receiver hands the event to the service, which the platform then starts with it.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard1")));
        ShadowLooper.idleMainLooper();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.hasExtra("MSGTYPE"));
        // MSGTYPE 3 routes the started service to module 3.
        assertEquals(3, started.getIntExtra("MSGTYPE", 0));
        service.withIntent(started).startCommand(0, 2);
        Packet push = pc.read(3, 5000);
        assertNotNull(push);
        // The storage push carries code 4, the same as the memory request.
        assertEquals(4, push.getRelyCode());
        String xml = body(push);
        // The append holds the XML's UTF-8 byte length as a 4-byte big-endian int.
        assertEquals(xml.getBytes("UTF-8").length, java.nio.ByteBuffer.wrap(push.getAppend()).getInt());
        assertEquals(300L * ShadowStatFs.BLOCK_SIZE, attr(xml, "PhoneMemory", "free"));

        shadowOf(AccountManager.get(app)).addAccount(new Account("bob@example.org", "com.example.mail"));
        // Adding the account notifies the server's listener only when the main looper is idled.
        // The push then carries code 1 and the new account.
        ShadowLooper.idleMainLooper();
        push = pc.read(3, 5000);
        assertNotNull(push);
        assertEquals(1, push.getRelyCode());
        assertTrue(body(push).contains("<account name=\"bob@example.org\" type=\"com.example.mail\" />"));
    }
}
