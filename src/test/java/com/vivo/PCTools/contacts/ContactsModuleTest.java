/*
 * Runs the contacts module end to end against the device-side contacts store. Each test seeds rows
 * through the content resolver or builds an XML or vCard body, then sends a module-1 packet with a
 * command and a request code through the inherited client pc. It checks the reply's XML, or reads
 * the provider's SQLite tables directly. The helpers chain: request builds the packet, call sends
 * it and pairs the reply by message id, body loads the file the reply points to, and xml cuts the
 * XML out of that file. installProvider must run before each test so both provider and resolver
 * are set when the helpers use them.
 */
package com.vivo.PCTools.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.ServerTestBase;
import com.vivo.PCTools.host.Phone;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;

import device.providers.ContactsProvider;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Module 1 over 127.0.0.1:5556: contacts, groups, call log and vCard import. */
public class ContactsModuleTest extends ServerTestBase {
    /**
     * Mimetype strings for phone and email data rows; in both kinds of row, data1 holds the number
     * or the address the tests query by.
     */
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private ContactsProvider provider;
    private ContentResolver resolver;

    @Before
    public void installProvider() {
        // provider is used for direct SQL counts and lookups, while resolver inserts rows through
        // content URIs the way an app on the phone would.
        provider = Phone.contacts();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Inserts an empty raw contact, then a name row and a phone row, plus an email row only when
     * email is non-null. It returns the raw contact id, which the tests use as the contact id in
     * XML and in '*'-separated append lists.
     */
    private long addContact(String name, String number, String email) {
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        addData(raw, "vnd.android.cursor.item/name", name);
        addData(raw, PHONE, number);
        if (email != null) {
            addData(raw, EMAIL, email);
        }
        return raw;
    }

    /**
     * Byte arrays go into DATA15 as a blob, which is how the photo is stored; anything else is
     * stringified into DATA1, so a group id 7 becomes "7". Returns the new data row's id.
     */
    private long addData(long raw, String mimetype, Object data1) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, raw);
        values.put(Data.MIMETYPE, mimetype);
        if (data1 instanceof byte[]) {
            values.put(Data.DATA15, (byte[]) data1);
        } else {
            values.put(Data.DATA1, String.valueOf(data1));
        }
        return ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values));
    }

    /**
     * The module is fixed at 1. The append is the UTF-8 bytes of the given text with its length,
     * for example "3*4" for two ids, and it is left unset when the text is null.
     */
    private Packet request(int cmd, int rely, String append) {
        Packet p = PcClient.packet(1, cmd, rely);
        if (append != null) {
            p.setAppend(append.getBytes(StandardCharsets.UTF_8), append.getBytes(StandardCharsets.UTF_8).length);
        }
        return p;
    }

    /**
     * Sends with or without a body, then reads one reply with a 10000 timeout. It fails when no
     * reply arrives or when the message id differs, so a reply to an earlier request is never
     * taken for this one.
     */
    private Packet call(Packet request, byte[] body) throws Exception {
        if (body == null) {
            pc.send(request);
        } else {
            pc.send(request, body);
        }
        Packet reply = pc.read(1, 10000);
        assertNotNull(reply);
        assertEquals(request.getMegIdInt(), reply.getMegIdInt());
        return reply;
    }

    /**
     * The reply body carries a UTF-8 file path rather than the data, so the file's bytes are read
     * from that path.
     */
    private static byte[] body(Packet reply) throws Exception {
        return Files.readAllBytes(Paths.get(new String(reply.getBody(), StandardCharsets.UTF_8)));
    }

    /** The reply's XML: the first append-length bytes of the body. */
    private static String xml(Packet reply) throws Exception {
        // The append's first four bytes are the XML length; any bytes in the file after that
        // length are binary payload such as photos.
        return new String(body(reply), 0, ByteUtils.byteToInt(reply.getAppend(), 0), StandardCharsets.UTF_8);
    }

    /**
     * A null where counts every row of the table.
     */
    private long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(provider.db(), table, where);
    }

    /**
     * Returns the first column of the first row as a string; tests use it to find ids the server
     * created.
     */
    private String column(String sql) {
        return DatabaseUtils.stringForQuery(provider.db(), sql, null);
    }

    /**
     * Command 1 exports contacts; Ann's photo, email and group membership must all appear inside
     * her contact element, before Bob's.
     */
    @Test
    public void exportListsContactsWithPhonesEmailsGroupsAndPhoto() throws Exception {
        long ann = addContact("Ann", "5551", "ann@example.org");
        addContact("Bob", "5552", null);
        byte[] photo = {1, 2, 3, 4, 5};
        addData(ann, "vnd.android.cursor.item/photo", photo);
        long group = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, new ContentValues()));
        addData(ann, "vnd.android.cursor.item/group_membership", group);

        // Request code 1 asks for the first page, and the reply code echoes it.
        Packet reply = call(request(1, 1, null), null);

        assertEquals(1, reply.getRelyCode());
        String xml = xml(reply);
        assertTrue(xml, xml.matches("(?s).*<contact id=\"" + ann + "\".*name=\"Ann\".*avatarlen=\"5\".*"
                + "<phone [^>]*number=\"5551\".*<email [^>]*data=\"ann@example.org\".*"
                + "<group [^>]*group_id=\"" + group + "\".*</contact>.*name=\"Bob\".*number=\"5552\".*"));
        byte[] all = body(reply);
        // The five photo bytes must be the last bytes of the file, after the XML, matching
        // avatarlen="5".
        assertArrayEquals(photo, Arrays.copyOfRange(all, all.length - photo.length, all.length));
    }

    /**
     * With 31 contacts, C00 to C29 fill a first page of 30, so page 2 must hold exactly one
     * contact, C30.
     */
    @Test
    public void exportPagesThirtyThenHundred() throws Exception {
        for (int i = 0; i < 31; i++) {
            addContact(String.format("C%02d", i), "1" + i, null);
        }
        Packet reply = call(request(1, 2, null), null);

        assertEquals(2, reply.getRelyCode());
        String xml = xml(reply);
        assertTrue(xml, xml.contains("name=\"C30\""));
        // Splitting on "<contact " yields one more piece than there are matches, so a single
        // contact gives 2 pieces and 2 - 1 = 1.
        assertEquals(1, xml.split("<contact ").length - 1);
    }

    @Test
    public void updateAddsUpdatesAndDeletesRowsAndGivesNewIds() throws Exception {
        long ann = addContact("Ann", "5551", null);
        // addContact does not return data row ids, so the phone row is found by its number.
        long phone = Long.parseLong(column("SELECT _id FROM data WHERE data1 = '5551'"));
        long extra = addData(ann, PHONE, "5559");
        long birthday = addData(ann, "vnd.android.cursor.item/contact_event", "2000-01-01");
        // id="" creates a contact and id="-1" creates a row; existing ids update those rows, and
        // del="1" deletes one. Cy's avatar starts at offset 0 of the bytes that follow the XML and
        // runs for 3 bytes.
        String xml = "<contacts>"
                + "<contact id=\"\" name=\"Cy\" photo_id=\"-1\" avataroffset=\"0\" avatarlen=\"3\">"
                + "<phones><phone id=\"-1\" type=\"2\" number=\"5553\"/></phones>"
                + "<emails><email id=\"-1\" type=\"1\" data=\"cy@example.org\"/></emails></contact>"
                + "<contact id=\"" + ann + "\" name=\"Anne\"><phones>"
                + "<phone id=\"" + phone + "\" number=\"5550\"/><phone id=\"" + extra + "\" del=\"1\"/>"
                + "</phones><events><event id=\"" + birthday + "\" date=\"2000-02-03\"/></events></contact></contacts>";
        byte[] xmlBytes = xml.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(xmlBytes);
        body.write(new byte[] {7, 8, 9});
        Packet request = PcClient.packet(1, 2, 0);
        // The 4-byte XML length in the append tells the server where the XML ends and the avatar
        // bytes 7, 8, 9 begin.
        request.setAppend(ByteUtils.intToByteArray(xmlBytes.length), 4);

        String result = xml(call(request, body.toByteArray()));

        // The server picks Cy's new ids, so they are read back from the database and must match
        // the ids in the reply.
        long cy = Long.parseLong(column("SELECT raw_contact_id FROM data WHERE data1 = 'Cy'"));
        long cyPhone = Long.parseLong(column("SELECT _id FROM data WHERE data1 = '5553'"));
        assertTrue(result, result.contains("<contact id=\"" + cy + "\" name=\"Cy\""));
        assertTrue(result, result.contains("<phone id=\"" + cyPhone + "\""));
        assertEquals("cy@example.org", column("SELECT data1 FROM data WHERE mimetype = '" + EMAIL + "'"));
        try (Cursor c = provider.db().rawQuery("SELECT data15 FROM data WHERE data15 IS NOT NULL"
                + " AND raw_contact_id = " + cy, null)) {
            assertTrue(c.moveToFirst());
            assertArrayEquals(new byte[] {7, 8, 9}, c.getBlob(0));
        }
        // Ann's name row has the lowest data id because addContact inserts the name before the
        // phone, and Ann is the first contact.
        assertEquals("Anne", column("SELECT data1 FROM data WHERE _id = (SELECT MIN(_id) FROM data)"));
        assertEquals("5550", column("SELECT data1 FROM data WHERE _id = " + phone));
        assertEquals(0, count("data", "_id = " + extra));
        assertEquals("2000-02-03", column("SELECT data1 FROM data WHERE _id = " + birthday));
    }

    @Test
    public void batchUpdateAddsAndUpdatesContacts() throws Exception {
        long ann = addContact("Ann", "5551", null);
        long phone = Long.parseLong(column("SELECT _id FROM data WHERE data1 = '5551'"));
        byte[] xml = ("<contacts><contact id=\"\" name=\"Dee\"><phones><phone id=\"-1\" number=\"5554\"/></phones>"
                + "</contact><contact id=\"" + ann + "\" starred=\"1\"><phones><phone id=\"" + phone
                + "\" number=\"5550\"/></phones></contact></contacts>").getBytes(StandardCharsets.UTF_8);
        Packet request = PcClient.packet(1, 6, 0);
        request.setAppend(ByteUtils.intToByteArray(xml.length), 4);

        call(request, xml);

        // Dee's name row and her new phone row must share one raw contact id, so the phone was
        // attached to the new contact.
        assertEquals(column("SELECT raw_contact_id FROM data WHERE data1 = 'Dee'"),
                column("SELECT raw_contact_id FROM data WHERE data1 = '5554'"));
        assertEquals("5550", column("SELECT data1 FROM data WHERE _id = " + phone));
        // starred is a raw_contacts column, so the update reaches the contact row as well as its
        // data rows.
        assertEquals("1", column("SELECT starred FROM raw_contacts WHERE _id = " + ann));
    }

    @Test
    public void deleteByIdThenDeleteAll() throws Exception {
        long ann = addContact("Ann", "5551", null);
        long bob = addContact("Bob", "5552", null);
        addContact("Cy", "5553", null);

        // Command 3 deletes the ids listed in the append, so Cy must survive.
        call(request(3, 0, ann + "*" + bob), null);
        assertEquals(1, count("raw_contacts", null));
        assertEquals("Cy", column("SELECT display_name FROM view_raw"));

        // Command 8 takes no ids and must clear the data rows along with the contacts.
        call(request(8, 0, null), null);
        assertEquals(0, count("raw_contacts", null));
        assertEquals(0, count("data", null));
    }

    @Test
    public void starAndUnstar() throws Exception {
        long ann = addContact("Ann", "5551", null);
        long bob = addContact("Bob", "5552", null);

        // Command 4 with request code 1 stars the listed ids and request code 2 unstars them; both
        // reply with code 0.
        assertEquals(0, call(request(4, 1, ann + "*" + bob), null).getRelyCode());
        assertEquals(2, count("raw_contacts", "starred = 1"));

        assertEquals(0, call(request(4, 2, String.valueOf(bob)), null).getRelyCode());
        assertEquals("1", column("SELECT starred FROM raw_contacts WHERE _id = " + ann));
        assertEquals("0", column("SELECT starred FROM raw_contacts WHERE _id = " + bob));
    }

    @Test
    public void groupsCreateRenameMembersListAndDelete() throws Exception {
        long ann = addContact("Ann", "5551", null);
        long bob = addContact("Bob", "5552", null);

        // Request code 5 creates a group titled by the append, and the new group id comes back as
        // a 4-byte int in the reply's append.
        Packet created = call(request(5, 5, "Friends"), null);
        assertEquals(5, created.getRelyCode());
        int group = ByteUtils.byteToInt(created.getAppend(), 0);
        assertEquals("Friends", column("SELECT title FROM groups WHERE _id = " + group));

        // Request code 2 renames to the text after '*'; code 3 adds the listed members and code 4
        // removes them. Adding Ann and Bob then removing Ann leaves members="Bob".
        call(request(5, 2, group + "*Family"), null);
        call(request(5, 3, group + "*" + ann + "*" + bob), null);
        call(request(5, 4, group + "*" + ann), null);
        String xml = xml(call(request(5, 0, null), null));
        assertTrue(xml, xml.contains("<group id=\"" + group + "\" name=\"Family\" members=\"" + bob + "\""));

        // Request code 1 deletes the group, and its membership data rows must go with it.
        call(request(5, 1, String.valueOf(group)), null);
        assertEquals(0, count("groups", null));
        assertEquals(0, count("data", "mimetype = 'vnd.android.cursor.item/group_membership'"));
    }

    @Test
    public void importsVcardWithTwoContacts() throws Exception {
        // Two vCards in one body, with CRLF line ends as vCard 3.0 uses. FN becomes the name row,
        // TEL the phone and EMAIL the email.
        String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Eve Example\r\nN:Example;Eve;;;\r\n"
                + "TEL;TYPE=CELL:5556\r\nEMAIL;TYPE=WORK:eve@example.org\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Fay\r\nTEL;TYPE=HOME:5557\r\n"
                + "EMAIL:fay@example.org\r\nEND:VCARD\r\n";

        // Command 7 takes the raw vCard text as the body with no append.
        call(PcClient.packet(1, 7, 0), vcf.getBytes(StandardCharsets.UTF_8));

        assertEquals(2, count("raw_contacts", null));
        String eve = column("SELECT raw_contact_id FROM data WHERE data1 = 'Eve Example'");
        // TYPE=CELL must be stored as phone type 2, the provider's mobile type.
        assertEquals("2", column("SELECT data2 FROM data WHERE data1 = '5556' AND raw_contact_id = " + eve));
        assertEquals(eve, column("SELECT raw_contact_id FROM data WHERE data1 = 'eve@example.org'"));
        String fay = column("SELECT raw_contact_id FROM data WHERE data1 = 'Fay'");
        assertEquals(fay, column("SELECT raw_contact_id FROM data WHERE data1 = '5557'"));
        assertEquals(fay, column("SELECT raw_contact_id FROM data WHERE data1 = 'fay@example.org'"));
    }

    @Test
    public void callLogExportDeleteAndInsert() throws Exception {
        // The same values are reused for the second call with only the number changed, so both
        // calls share date, duration and type.
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, "5551");
        values.put(Calls.DATE, 1000L);
        values.put(Calls.DURATION, 30);
        values.put(Calls.TYPE, Calls.INCOMING_TYPE);
        long first = ContentUris.parseId(resolver.insert(Calls.CONTENT_URI, values));
        values.put(Calls.NUMBER, "5552");
        long second = ContentUris.parseId(resolver.insert(Calls.CONTENT_URI, values));

        // Command 10 with request code 0 exports the calls in id order, with date given as raw
        // milliseconds.
        String exported = xml(call(request(10, 0, null), null));
        assertTrue(exported, exported.matches("(?s).*<call id=\"" + first + "\" number=\"5551\" date=\"1000\""
                + " duration=\"30\" type=\"1\".*<call id=\"" + second + "\" number=\"5552\".*"));

        // Request code 1 deletes the call whose id is in the append.
        call(request(10, 1, String.valueOf(first)), null);
        assertEquals(1, count("calls", null));

        long gus = addContact("Gus", "555-3", null);
        // On insert, request code 2 takes dates as "yyyy-MM-dd HH:mm:ss". The stored phone is
        // "555-3" while the call's number is "5553", yet the reply must still link the call to
        // Gus's contact and phone row.
        byte[] in = ("<calllogs><call number=\"5553\" date=\"2024-01-02 03:04:05\" duration=\"12\" type=\"2\""
                + " name=\"Gus\"/></calllogs>").getBytes(StandardCharsets.UTF_8);
        String inserted = xml(call(request(10, 2, null), in));
        String id = column("SELECT _id FROM calls WHERE number = '5553' AND name = 'Gus' AND duration = 12");
        assertTrue(inserted, inserted.contains("<call id=\"" + id + "\" number=\"5553\""));
        // the PC learns the contact and the phone row the call belongs to
        assertTrue(inserted, inserted.contains(" raw_contact_id=\"" + gus + "\" data_id=\""
                + column("SELECT _id FROM data WHERE data1 = '555-3'") + "\""));

        // a call without a date is stored, and so are the calls after it
        call(request(10, 2, null), ("<calllogs><call number=\"5554\" duration=\"5\" type=\"3\"/>"
                + "<call number=\"5555\" date=\"2024-01-02 03:04:05\" duration=\"7\" type=\"1\"/></calllogs>")
                .getBytes(StandardCharsets.UTF_8));
        // Both the undated call and the call after it must be stored.
        assertEquals(2, count("calls", "number IN ('5554', '5555')"));
    }

    @Test
    public void restoresANoonCallAtNoon() throws Exception {
        call(request(10, 2, null), ("<calllogs><call number=\"5556\" date=\"2024-01-02 12:30:00\" duration=\"3\""
                + " type=\"1\"/></calllogs>").getBytes(StandardCharsets.UTF_8));
        // GregorianCalendar counts months from 0, so this is 2 January at 12:30 in the default
        // time zone; the stored date must read hour 12 on a 24-hour clock, not as 00:30.
        assertEquals(String.valueOf(new GregorianCalendar(2024, 0, 2, 12, 30).getTimeInMillis()),
                column("SELECT date FROM calls WHERE number = '5556'"));
    }

    @Test
    public void cloudBackupWithoutBackupAppTimesOut() throws Exception {
        // Command 9 gets its reply only after the server gives up waiting, so the read allows
        // 30000 rather than call's 10000, and the reply code is 8.
        Packet request = request(9, 0, null);
        pc.send(request);
        Packet reply = pc.read(1, 30000);
        assertNotNull(reply);
        assertEquals(8, reply.getRelyCode());
    }

    @Test
    public void unknownCommandAndMalformedXmlEchoTheRequestCode() throws Exception {
        // An unknown command 20 echoes request code 7 with an empty body.
        Packet unknown = call(request(20, 7, null), null);
        assertEquals(7, unknown.getRelyCode());
        assertEquals(0, unknown.getBodyLength());

        // Truncated XML must fail to parse: the reply echoes request code 3 with no head or body,
        // and no contact is inserted.
        byte[] xml = "<contacts><contact".getBytes(StandardCharsets.UTF_8);
        Packet request = PcClient.packet(1, 2, 3);
        request.setAppend(ByteUtils.intToByteArray(xml.length), 4);
        Packet malformed = call(request, xml);
        assertEquals(3, malformed.getRelyCode());
        assertEquals(0, malformed.getHeadLengthShort());
        assertEquals(0, malformed.getBodyLength());
        assertEquals(0, count("raw_contacts", null));
    }
}
