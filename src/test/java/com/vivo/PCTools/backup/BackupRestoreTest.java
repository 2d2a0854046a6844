package com.vivo.PCTools.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Events;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.PCTools.MainActivity.PasswordCheckedActivity;
import com.vivo.PCTools.MediaTestBase;
import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.R;
import com.vivo.PCTools.host.Phone;
import com.vivo.PCTools.protocol.message.Packet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.providers.TableProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Module 17 on its own channel over 127.0.0.1:5556: phone info, backup, restore, the password step, cancel. */
public class BackupRestoreTest extends MediaTestBase {
    private static final Uri SMS = Uri.parse("content://sms/");
    /**
     * Provider for the password step, served by a generic table provider in phoneData; the
     * password tests insert the stored password there.
     */
    private static final Uri PASSWORD = Uri.parse("content://com.iqoo.secure.provider.secureprovider/password");
    /**
     * The five categories a backup is asked for, as a JSON array of objects with an id.
     */
    private static final String CATEGORIES =
            "[{\"id\":\"contact\"},{\"id\":\"calllog\"},{\"id\":\"sms\"},{\"id\":\"calendar\"},{\"id\":\"image\"}]";
    private static final byte[] PICTURE = "a picture's bytes".getBytes(StandardCharsets.UTF_8);
    /**
     * A fixed time in epoch milliseconds used for the call, the SMS and the event; the restored
     * event is matched by it.
     */
    private static final long START = 1700000000000L;

    private ContentResolver resolver;
    private File image;

    @Before
    public void phoneData() throws Exception {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Phone.contacts();
        Phone.telephony(false);
        // The calendar and password authorities are served as plain tables, so the seeded rows can
        // be written and read back.
        Robolectric.setupContentProvider(TableProvider.class, "com.android.calendar");
        Robolectric.setupContentProvider(TableProvider.class, "com.iqoo.secure.provider.secureprovider");

        contact("Alice", "5551234");
        contact("Bob", "5555678");
        insert(Calls.CONTENT_URI, "number", "5550000", "date", START, "duration", 60, "type", 1, "name", "Alice");
        insert(SMS, "address", "5551234", "body", "hello", "date", START, "type", 1, "read", 1);
        // Type 3 is a draft. The phone-info count and the SMS backup both leave it out, so each
        // sees one message.
        insert(SMS, "address", "5551234", "body", "a draft", "date", START, "type", 3, "read", 1);
        insert(Events.CONTENT_URI, "calendar_id", 1, "title", "Dentist", "dtstart", START, "dtend", START + 3600000,
                "eventTimezone", "UTC", "allDay", 0);
        image = write("DCIM/a.jpg", PICTURE);
        // A media row with the file's absolute path and size lets the image category find the
        // picture.
        row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", image.getAbsolutePath(), "_size", PICTURE.length);
    }

    /**
     * One raw contact with a name row and a phone row; data2 2 is the mobile phone type.
     */
    private void contact(String name, String number) {
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        insert(Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/name", "data1", name);
        insert(Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/phone_v2",
                "data1", number, "data2", 2);
    }

    /**
     * Pairs alternate column and value, so ("type", 1) puts the Integer 1 in column type. Long and
     * Integer keep their numeric type, and any other value is cast to String.
     */
    private Uri insert(Uri uri, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Long) {
                v.put((String) pairs[i], (Long) value);
            } else if (value instanceof Integer) {
                v.put((String) pairs[i], (Integer) value);
            } else {
                v.put((String) pairs[i], (String) value);
            }
        }
        return resolver.insert(uri, v);
    }

    /**
     * The append is the UTF-8 bytes of the string, set with its length; without a body only the
     * header is sent.
     */
    private void send(int cmd, int rely, String append, byte[] body) throws Exception {
        Packet p = PcClient.packet(17, cmd, rely);
        if (append != null) {
            byte[] a = append.getBytes(StandardCharsets.UTF_8);
            p.setAppend(a, a.length);
        }
        if (body == null) {
            pc.send(p);
        } else {
            pc.send(p, body);
        }
    }

    /** Packets up to and including the first with cmd. */
    private List<Packet> until(int cmd) throws Exception {
        // Each frame is read with a 10 s limit and must belong to module 17. The frame with cmd is
        // the last one kept, so the result always ends with it.
        List<Packet> frames = new ArrayList<Packet>();
        Packet p;
        do {
            p = pc.readFrame(10000);
            assertEquals(17, p.getModuleShort());
            frames.add(p);
        } while (p.getCmd() != cmd);
        return frames;
    }

    private static Packet last(List<Packet> frames) {
        return frames.get(frames.size() - 1);
    }

    private static String body(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static JsonElement json(byte[] bytes) {
        return JsonParser.parseString(body(bytes));
    }

    /**
     * Maps each entry of the counter array, such as {"id":"contact","count":2}, to contact → 2.
     */
    private static Map<String, Integer> counters(JsonObject root) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (JsonElement e : root.getAsJsonArray("counter")) {
            counts.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("count").getAsInt());
        }
        return counts;
    }

    /** Backs up the five categories; the packets of the run, by command (the last of each). */
    private Map<Byte, Packet> backup(List<Packet> all) throws Exception {
        // The categories go as the body of BACKUP_START, and the run ends with a frame of that
        // same cmd carrying the summary.
        send(BackupAndRestoreHandler.CMD_BACKUP_START, 0, null, CATEGORIES.getBytes(StandardCharsets.UTF_8));
        all.addAll(until(BackupAndRestoreHandler.CMD_BACKUP_START));
        Map<Byte, Packet> byCmd = new HashMap<Byte, Packet>();
        // Later frames overwrite earlier ones with the same cmd, so each cmd maps to its last
        // frame, and BACKUP_START maps to the summary. all keeps every frame in order.
        for (Packet p : all) {
            byCmd.put(p.getCmd(), p);
        }
        return byCmd;
    }

    private int count(Uri uri, String selection) {
        try (Cursor c = resolver.query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /**
     * The secure app is installed as a system package. Version 50 makes the backup show the
     * password screen, and 101 lets the PC check the password.
     */
    private void installSecureApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.iqoo.secure";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.iqoo.secure";
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits for the backup to open the password screen and answers it. */
    private void answerPasswordScreen(String password) throws Exception {
        // The backup thread starts the screen, so the recorded start is polled up to 100 times, 50
        // ms apart, about 5 s.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(started);
        assertEquals(PasswordCheckedActivity.class.getName(), started.getComponent().getClassName());
        PasswordCheckedActivity screen = Robolectric.buildActivity(PasswordCheckedActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
        screen.findViewById(R.id.password_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    /** True while a backup session's thread is alive. */
    private static boolean sessionRunning() {
        // A session counts as running while any thread has BackupAndRestoreHandler.run on its
        // stack.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(BackupAndRestoreHandler.class.getName()) && e.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sessionEnds() throws InterruptedException {
        // Waits up to 100 × 50 ms for the session's thread to leave run, then reports whether it
        // did.
        for (int i = 0; i < 100 && sessionRunning(); i++) {
            Thread.sleep(50);
        }
        return !sessionRunning();
    }

    @Test
    public void phoneInfoCountsEachCategory() throws Exception {
        // The bookmark restore writes into the browser provider, which phone info then counts.
        Robolectric.setupContentProvider(TableProvider.class, "com.android.browser");
        // a restored bookmark (url and title only) is counted, as on a phone
        String bookmarks = "[{\"url\":\"http://news\",\"title\":\"News\"}]";
        // One bookmark is restored first, and its final frame is read, so phone info finds it.
        send(BackupAndRestoreHandler.CMD_BOOKMARK, 0, null, bookmarks.getBytes(StandardCharsets.UTF_8));
        until(BackupAndRestoreHandler.CMD_BOOKMARK);
        send(BackupAndRestoreHandler.CMD_PHONE_INFO, 0, null, null);
        Packet reply = pc.readFrame(10000);
        assertEquals(BackupAndRestoreHandler.CMD_PHONE_INFO, reply.getCmd());

        JsonObject info = json(reply.getBody()).getAsJsonObject();
        assertEquals(Build.MODEL, info.getAsJsonObject("phone").get("model").getAsString());
        // Only the key's length, 32 characters, is checked.
        assertEquals(32, info.getAsJsonObject("phone").get("key").getAsString().length());
        Map<String, Integer> counts = counters(info);
        assertEquals(2, (int) counts.get("contact"));
        assertEquals(1, (int) counts.get("calllog"));
        assertEquals(1, (int) counts.get("sms")); // the draft is not counted
        assertEquals(1, (int) counts.get("calendar"));
        assertEquals(1, (int) counts.get("image"));
        assertEquals(1, (int) counts.get("bookmark")); // the provider the bookmark backup reads
    }

    @Test
    public void backupSendsListingsFilesAndSummary() throws Exception {
        List<Packet> all = new ArrayList<Packet>();
        Map<Byte, Packet> byCmd = backup(all);

        // The contact listing is vCard text. Its append reports the id, the count and how many
        // were done: 2 of 2.
        String vcf = body(byCmd.get(BackupAndRestoreHandler.CMD_CONTACT).getBody());
        assertTrue(vcf, vcf.contains("FN:Alice") && vcf.contains("FN:Bob") && vcf.contains("5551234"));
        assertEquals("{\"id\":\"contact\",\"count\":2,\"index\":2}",
                body(byCmd.get(BackupAndRestoreHandler.CMD_CONTACT).getAppend()));
        JsonArray calls = json(byCmd.get(BackupAndRestoreHandler.CMD_CALLLOG).getBody()).getAsJsonArray();
        assertEquals("5550000", calls.get(0).getAsJsonObject().get("number").getAsString());
        JsonArray sms = json(byCmd.get(BackupAndRestoreHandler.CMD_SMS).getBody()).getAsJsonArray();
        assertEquals(1, sms.size());
        assertEquals("hello", sms.get(0).getAsJsonObject().get("body").getAsString());
        assertTrue(body(byCmd.get(BackupAndRestoreHandler.CMD_CALENDAR).getBody()).contains("SUMMARY:Dentist"));
        JsonArray images = json(byCmd.get(BackupAndRestoreHandler.CMD_IMAGE).getBody()).getAsJsonArray();
        assertEquals(image.getAbsolutePath(), images.get(0).getAsJsonObject().get("src").getAsString());

        // the picture: FILE_INFO, then its bytes as FILE_DATA
        int info = -1;
        // Finds the last FILE_INFO frame. The frame straight after it must be FILE_DATA with the
        // picture's bytes.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getCmd() == BackupAndRestoreHandler.CMD_FILE_INFO) {
                info = i;
            }
        }
        JsonObject file = json(all.get(info).getBody()).getAsJsonObject();
        assertEquals("image", file.get("id").getAsString());
        assertEquals(PICTURE.length, file.get("size").getAsLong());
        assertEquals(BackupAndRestoreHandler.CMD_FILE_DATA, all.get(info + 1).getCmd());
        assertArrayEquals(PICTURE, all.get(info + 1).getBody());
        assertNotNull(byCmd.get(BackupAndRestoreHandler.CMD_PROGRESS));

        // The summary is the final BACKUP_START frame: reply code 0, custom 1 and a counter per
        // category.
        Packet summary = byCmd.get(BackupAndRestoreHandler.CMD_BACKUP_START);
        assertEquals(0, summary.getRelyCode());
        JsonObject root = json(summary.getBody()).getAsJsonObject();
        assertEquals(1, root.get("custom").getAsInt());
        Map<String, Integer> counts = counters(root);
        assertEquals(2, (int) counts.get("contact"));
        assertEquals(1, (int) counts.get("image"));
    }

    @Test
    public void restoreFromTheBackupListings() throws Exception {
        // The backup is taken before the data is cleared, so each restore below can be seen in the
        // providers. The call log is neither cleared nor restored here.
        Map<Byte, Packet> backup = backup(new ArrayList<Packet>());
        resolver.delete(RawContacts.CONTENT_URI, null, null);
        resolver.delete(SMS, null, null);
        resolver.delete(Events.CONTENT_URI, null, null);
        // The picture file is deleted, so the restore must write it again.
        assertTrue(image.delete());

        // Each restore sends the backup's own body back under the same cmd; its last frame of that
        // cmd has reply code 0 when done.
        send(BackupAndRestoreHandler.CMD_CONTACT, 0, null, backup.get(BackupAndRestoreHandler.CMD_CONTACT).getBody());
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_CONTACT)).getRelyCode());
        assertEquals(1, count(Data.CONTENT_URI, "data1 = 'Alice'"));
        assertEquals(1, count(Data.CONTENT_URI, "data1 = '5555678'"));

        send(BackupAndRestoreHandler.CMD_SMS, 0, null, backup.get(BackupAndRestoreHandler.CMD_SMS).getBody());
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_SMS)).getRelyCode());
        // Only the inbox message comes back, since the draft was left out of the backup.
        assertEquals(1, count(SMS, "body = 'hello' AND type = 1"));

        send(BackupAndRestoreHandler.CMD_CALENDAR, 0, null, backup.get(BackupAndRestoreHandler.CMD_CALENDAR).getBody());
        Packet calendar = last(until(BackupAndRestoreHandler.CMD_CALENDAR));
        // count 1 with index 1: the one event was restored.
        assertEquals("{\"id\":\"calendar\",\"count\":1,\"index\":1}", body(calendar.getAppend()));
        assertEquals(1, count(Events.CONTENT_URI, "title = 'Dentist' AND dtstart = " + START));

        // the picture comes back through PULL_FILE: the PC sends the file for the src the phone names
        send(BackupAndRestoreHandler.CMD_IMAGE, 0, null, backup.get(BackupAndRestoreHandler.CMD_IMAGE).getBody());
        // For each picture the phone sends PULL_FILE naming the path it wants; the PC answers with
        // that JSON as the append and the file's bytes as the body.
        Packet pull = last(until(BackupAndRestoreHandler.CMD_PULL_FILE));
        JsonObject wanted = json(pull.getBody()).getAsJsonObject();
        assertEquals(image.getAbsolutePath(), wanted.get("src").getAsString());
        send(BackupAndRestoreHandler.CMD_PULL_FILE, 0, body(pull.getBody()), PICTURE);
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_IMAGE)).getRelyCode());
        assertArrayEquals(PICTURE, Files.readAllBytes(image.toPath()));
    }

    @Test
    public void restoreReadsVcard21() throws Exception {
        // A vCard 2.1 with a typed TEL parameter and CR LF line ends; the name and number must
        // each become a Data row.
        String vcard = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Carol;;;\r\nFN:Carol Smith\r\nTEL;CELL:5559999\r\nEND:VCARD\r\n";
        send(BackupAndRestoreHandler.CMD_CONTACT, 0, null, vcard.getBytes(StandardCharsets.UTF_8));
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_CONTACT)).getRelyCode());
        assertEquals(1, count(Data.CONTENT_URI, "data1 = 'Carol Smith'"));
        assertEquals(1, count(Data.CONTENT_URI, "data1 = '5559999'"));
    }

    @Test
    public void encryptedContactsAskForThePassword() throws Exception {
        // With version 50 and stored password 1234, the backup first reports the password step
        // with reply code 0 and opens the screen. The right password is reported as 1, and the
        // backup then goes on to back up the two contacts.
        installSecureApp(50);
        insert(PASSWORD, "password", "1234");
        String contactsOnly = "[{\"id\":\"contact\"}]";

        send(BackupAndRestoreHandler.CMD_BACKUP_START, 0, null, contactsOnly.getBytes(StandardCharsets.UTF_8));
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_IQOO_PRIVACY)).getRelyCode());
        answerPasswordScreen("1234");
        assertEquals(1, last(until(BackupAndRestoreHandler.CMD_IQOO_PRIVACY)).getRelyCode());
        List<Packet> rest = until(BackupAndRestoreHandler.CMD_BACKUP_START);
        assertEquals(0, last(rest).getRelyCode());
        assertEquals(2, (int) counters(json(last(rest).getBody()).getAsJsonObject()).get("contact"));

        // a wrong password: the backup is told (3) and ends instead of waiting
        send(BackupAndRestoreHandler.CMD_BACKUP_START, 0, null, contactsOnly.getBytes(StandardCharsets.UTF_8));
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_IQOO_PRIVACY)).getRelyCode());
        // A wrong password is reported with code 3, and the summary still comes with reply code 0.
        answerPasswordScreen("0000");
        assertEquals(3, last(until(BackupAndRestoreHandler.CMD_IQOO_PRIVACY)).getRelyCode());
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_BACKUP_START)).getRelyCode());
    }

    @Test
    public void newerSecureAppLetsThePcCheckThePassword() throws Exception {
        installSecureApp(101);
        insert(PASSWORD, "password", "1234");
        String contactsOnly = "[{\"id\":\"contact\"}]";

        send(BackupAndRestoreHandler.CMD_BACKUP_START, 0, null, contactsOnly.getBytes(StandardCharsets.UTF_8));
        // With version 101 the step is reported with code 2, telling the PC to check the password
        // itself.
        assertEquals(2, last(until(BackupAndRestoreHandler.CMD_IQOO_PRIVACY)).getRelyCode());
        // The check sends reply code 1 with the password as the append; a match is answered 1 and
        // the backup then runs to its summary.
        send(BackupAndRestoreHandler.CMD_CHECK_PWD, 1, "1234", null);
        assertEquals(1, last(until(BackupAndRestoreHandler.CMD_CHECK_PWD)).getRelyCode());
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_BACKUP_START)).getRelyCode());

        // a wrong one is answered 0 and the backup goes to its end instead of waiting
        send(BackupAndRestoreHandler.CMD_BACKUP_START, 0, null, contactsOnly.getBytes(StandardCharsets.UTF_8));
        until(BackupAndRestoreHandler.CMD_IQOO_PRIVACY);
        send(BackupAndRestoreHandler.CMD_CHECK_PWD, 1, "0000", null);
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_CHECK_PWD)).getRelyCode());
        assertEquals(0, last(until(BackupAndRestoreHandler.CMD_BACKUP_START)).getRelyCode());
    }

    @Test
    public void cancelAndClosingStopTheBackup() throws Exception {
        // No password is stored here, and the backup still stops at the password step until the
        // cancel.
        installSecureApp(50);
        String contactsOnly = "[{\"id\":\"contact\"}]";

        // a backup waiting at the password step stops on cancel, having written no contact
        send(BackupAndRestoreHandler.CMD_BACKUP_START, 0, null, contactsOnly.getBytes(StandardCharsets.UTF_8));
        until(BackupAndRestoreHandler.CMD_IQOO_PRIVACY);
        // After the cancel the remaining frames run to the summary. The contact frame reports
        // index 0 of 2, so no contact was written.
        send(BackupAndRestoreHandler.CMD_CANCEL, 0, null, null);
        List<Packet> rest = until(BackupAndRestoreHandler.CMD_BACKUP_START);
        Packet contacts = null;
        for (Packet p : rest) {
            if (p.getCmd() == BackupAndRestoreHandler.CMD_CONTACT) {
                contacts = p;
            }
        }
        assertEquals("{\"id\":\"contact\",\"count\":2,\"index\":0}", body(contacts.getAppend()));
        assertTrue(sessionEnds());

        // a new backup on the same connection starts afresh; closing the connection releases it too
        send(BackupAndRestoreHandler.CMD_BACKUP_START, 0, null, contactsOnly.getBytes(StandardCharsets.UTF_8));
        // The new backup's first frame is the password step itself, so nothing is left over from
        // the cancelled run.
        assertEquals(1, until(BackupAndRestoreHandler.CMD_IQOO_PRIVACY).size());
        assertTrue(sessionRunning());
        // Closing the connection while the session waits at the password step must end its thread.
        pc.close();
        assertTrue(sessionEnds());
        assertFalse(sessionRunning());
    }
}
