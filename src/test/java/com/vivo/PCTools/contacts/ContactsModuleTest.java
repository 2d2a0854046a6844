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
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Module 1 over 127.0.0.1:5556: contacts, groups, call log and vCard import. */
public class ContactsModuleTest extends ServerTestBase {
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private FakeContactsProvider provider;
    private ContentResolver resolver;

    @Before
    public void installProvider() {
        provider = FakeContactsProvider.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private long addContact(String name, String number, String email) {
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        addData(raw, "vnd.android.cursor.item/name", name);
        addData(raw, PHONE, number);
        if (email != null) {
            addData(raw, EMAIL, email);
        }
        return raw;
    }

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

    private Packet request(int cmd, int rely, String append) {
        Packet p = PcClient.packet(1, cmd, rely);
        if (append != null) {
            p.setAppend(append.getBytes(StandardCharsets.UTF_8), append.getBytes(StandardCharsets.UTF_8).length);
        }
        return p;
    }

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

    private static byte[] body(Packet reply) throws Exception {
        return Files.readAllBytes(Paths.get(new String(reply.getBody(), StandardCharsets.UTF_8)));
    }

    /** The reply's XML: the first append-length bytes of the body. */
    private static String xml(Packet reply) throws Exception {
        return new String(body(reply), 0, ByteUtils.byteToInt(reply.getAppend(), 0), StandardCharsets.UTF_8);
    }

    private long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(provider.db(), table, where);
    }

    private String column(String sql) {
        return DatabaseUtils.stringForQuery(provider.db(), sql, null);
    }

    @Test
    public void exportListsContactsWithPhonesEmailsGroupsAndPhoto() throws Exception {
        long ann = addContact("Ann", "5551", "ann@example.org");
        addContact("Bob", "5552", null);
        byte[] photo = {1, 2, 3, 4, 5};
        addData(ann, "vnd.android.cursor.item/photo", photo);
        long group = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, new ContentValues()));
        addData(ann, "vnd.android.cursor.item/group_membership", group);

        Packet reply = call(request(1, 1, null), null);

        assertEquals(1, reply.getRelyCode());
        String xml = xml(reply);
        assertTrue(xml, xml.matches("(?s).*<contact id=\"" + ann + "\".*name=\"Ann\".*avatarlen=\"5\".*"
                + "<phone [^>]*number=\"5551\".*<email [^>]*data=\"ann@example.org\".*"
                + "<group [^>]*group_id=\"" + group + "\".*</contact>.*name=\"Bob\".*number=\"5552\".*"));
        byte[] all = body(reply);
        assertArrayEquals(photo, Arrays.copyOfRange(all, all.length - photo.length, all.length));
    }

    @Test
    public void exportPagesThirtyThenHundred() throws Exception {
        for (int i = 0; i < 31; i++) {
            addContact(String.format("C%02d", i), "1" + i, null);
        }
        Packet reply = call(request(1, 2, null), null);

        assertEquals(2, reply.getRelyCode());
        String xml = xml(reply);
        assertTrue(xml, xml.contains("name=\"C30\""));
        assertEquals(1, xml.split("<contact ").length - 1);
    }

    @Test
    public void updateAddsUpdatesAndDeletesRowsAndGivesNewIds() throws Exception {
        long ann = addContact("Ann", "5551", null);
        long phone = Long.parseLong(column("SELECT _id FROM data WHERE data1 = '5551'"));
        long extra = addData(ann, PHONE, "5559");
        String xml = "<contacts>"
                + "<contact id=\"\" name=\"Cy\" photo_id=\"-1\" avataroffset=\"0\" avatarlen=\"3\">"
                + "<phones><phone id=\"-1\" type=\"2\" number=\"5553\"/></phones>"
                + "<emails><email id=\"-1\" type=\"1\" data=\"cy@example.org\"/></emails></contact>"
                + "<contact id=\"" + ann + "\" name=\"Anne\"><phones>"
                + "<phone id=\"" + phone + "\" number=\"5550\"/><phone id=\"" + extra + "\" del=\"1\"/>"
                + "</phones></contact></contacts>";
        byte[] xmlBytes = xml.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(xmlBytes);
        body.write(new byte[] {7, 8, 9});
        Packet request = PcClient.packet(1, 2, 0);
        request.setAppend(ByteUtils.intToByteArray(xmlBytes.length), 4);

        String result = xml(call(request, body.toByteArray()));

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
        assertEquals("Anne", column("SELECT data1 FROM data WHERE _id = (SELECT MIN(_id) FROM data)"));
        assertEquals("5550", column("SELECT data1 FROM data WHERE _id = " + phone));
        assertEquals(0, count("data", "_id = " + extra));
    }
}
