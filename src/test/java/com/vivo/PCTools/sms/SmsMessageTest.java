/*
 * Tests module 2 end to end. Each test seeds the SMS and MMS providers through the resolver, sends
 * a module-2 packet over the base class's pc connection, and reads the next module-2 packet. The
 * reply code is checked first, then the file whose path is carried in the reply body. Push tests
 * start from a broadcast. deliverStartedService hands the resulting service intent to the base
 * class's service, and the test then reads the unprompted packet the server sends.
 */
package com.vivo.PCTools.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;
import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.ServerTestBase;
import com.vivo.PCTools.host.Phone;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.DeviceInfo;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** Module 2 (SMS/MMS) over 127.0.0.1:5556, and the phone's new-SMS, sent-SMS and SIM pushes. */
public class SmsMessageTest extends ServerTestBase {
    /**
     * Assigned in phone() before each test, so every test starts with the current Robolectric
     * application and its resolver.
     */
    private Application app;
    private ContentResolver resolver;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Phone.radio();
    }

    /**
     * The append is sent as UTF-8 bytes with its byte length, not its character count. A null body
     * sends the header alone. Waits up to 5000 ms for the next module-2 packet, and gets null if
     * none arrives.
     */
    private Packet ask(int cmd, String append, byte[] body) throws Exception {
        Packet request = PcClient.packet(2, cmd, 0);
        if (append != null) {
            request.setAppend(append.getBytes("UTF-8"), append.getBytes("UTF-8").length);
        }
        if (body == null) {
            pc.send(request);
        } else {
            pc.send(request, body);
        }
        return pc.read(2, 5000);
    }

    /**
     * The reply body is not the payload: it is a UTF-8 file path, and the whole file the server
     * wrote there is read.
     */
    private static byte[] file(Packet reply) throws Exception {
        return Files.readAllBytes(Paths.get(new String(reply.getBody(), "UTF-8")));
    }

    private long sms(String address, String body, int type, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("type", type);
        v.put("date", date);
        // Fails with a NullPointerException if the provider refuses the insert, because insert
        // then returns no URI.
        return Long.parseLong(resolver.insert(Uri.parse("content://sms"), v).getLastPathSegment());
    }

    private long mms(long thread) {
        ContentValues v = new ContentValues();
        v.put("thread_id", thread);
        v.put("m_type", 132);
        // Stored in seconds; the thread listing reports this date as 1700000000000, scaled to
        // milliseconds.
        v.put("date", 1700000000L);
        return Long.parseLong(resolver.insert(Uri.parse("content://mms/inbox"), v).getLastPathSegment());
    }

    /**
     * The provider gives an SMS its thread_id on insert, so this is how tests find the thread for
     * an address.
     */
    private long threadOf(long smsId) {
        return longs("content://sms/" + smsId, "thread_id")[0];
    }

    private long[] longs(String uri, String column) {
        // Rows are ordered by _id, so index 0 is the oldest row. A URI with no rows gives an empty
        // array.
        try (Cursor c = resolver.query(Uri.parse(uri), new String[] {column}, null, null, "_id")) {
            long[] values = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                values[i] = c.getLong(0);
            }
            return values;
        }
    }

    /** Hands the service the intent a receiver started it with, as the platform does. */
    private void deliverStartedService() {
        // Idling the main looper runs the broadcast receivers first. Started services without a
        // MSGTYPE extra are skipped, and if the queue runs out first, assertNotNull fails the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!started.hasExtra("MSGTYPE"));
        // Calls onStartCommand directly with start id 2, because Robolectric records the start but
        // does not deliver the intent.
        service.get().onStartCommand(started, 0, 2);
    }

    @Test
    public void listsThreadsWithTheirSmsAndMms() throws Exception {
        Phone.telephony(false);
        long smsId = sms("10086", "hello", 1, 1700000000123L);
        mms(threadOf(smsId));

        Packet reply = ask(0x01, null, null);

        assertEquals(0, reply.getRelyCode());
        String xml = new String(file(reply), "UTF-8");
        // The thread's _id must equal the thread_id the provider gave the SMS, which ties the
        // listed thread to its message.
        assertTrue(xml, xml.contains("<Thread><_id>" + threadOf(smsId) + "</_id>"));
        assertTrue(xml, xml.contains("<addresslist><address>10086</address></addresslist>"));
        assertTrue(xml, xml.contains("<SmsLocal><_id>" + smsId + "</_id>"));
        assertTrue(xml, xml.contains("<date>1700000000123</date>"));
        assertTrue(xml, xml.contains("<body><![CDATA[hello]]></body>"));
        // The MMS's 1700000000 seconds appears as milliseconds, followed by its box (1).
        assertTrue(xml, xml.contains("<date>1700000000000</date><msg_box>1</msg_box>"));
        assertTrue(xml, xml.contains("<m_type>132</m_type>"));
    }

    @Test
    public void aThreadInErrorCountsOnlyItsFailedSms() throws Exception {
        Phone.telephony(false);
        long sent = sms("10086", "sent", 2, 1L);
        sms("10086", "sent too", 2, 2L);
        sms("10086", "failed", 5, 3L);
        ContentValues v = new ContentValues();
        v.put("error", 1); // as the phone flags a thread that holds a failed message
        resolver.update(Uri.parse("content://mms-sms/conversations/" + threadOf(sent)), v, null, null);

        Packet reply = ask(0x01, null, null);

        assertEquals(0, reply.getRelyCode());
        String xml = new String(file(reply), "UTF-8");
        // The thread holds two sent rows and one failed row. It reports all three in
        // message_count, and error is 1, which matches the single type-5 row.
        assertTrue(xml, xml.contains("<message_count>3</message_count><error>1</error>"));
    }

    @Test
    public void sendsAnSmsAndPushesItsResult() throws Exception {
        Phone.telephony(false);
        String json = "{\"body\":\"hi there\",\"address\":[\"10086\",\"100-86\"],\"slot\":0}";

        // Command 0x09 carries the JSON as the packet body, not as the append.
        Packet reply = ask(0x09, null, json.getBytes("UTF-8"));

        assertEquals(0, reply.getRelyCode());
        JSONObject sent = new JSONObject(new String(file(reply), "UTF-8"));
        // Of the two listed addresses, the thread is checked for "10086" at its first position.
        assertEquals("10086", sent.getJSONObject("thread").getJSONArray("address").getString(0));
        JSONObject row = sent.getJSONArray("sms").getJSONObject(0);
        assertEquals("hi there", row.getString("body"));
        // The new row is type 4 (outbox) while the send is pending. It turns to 2 (sent) only
        // after the radio reports the part as sent.
        assertEquals(4, row.getInt("type"));
        ShadowSmsManager.TextMultipartParams params =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10086", params.getDestinationAddress());
        assertEquals("hi there", params.getParts().get(0));

        // The radio answers each part sent
        deliverStartedService();

        // The result arrives unprompted on the same connection as command 9. Its append is
        // "threadId&smsId"; thread 3 and SMS 7 would give "3&7".
        Packet push = pc.read(2, 5000);
        assertEquals(9, push.getCmd());
        assertEquals(0, push.getRelyCode());
        assertEquals(row.getInt("thread_id") + "&" + row.getInt("_id"), new String(push.getAppend(), "UTF-8"));
        assertEquals(2, longs("content://sms/" + row.getInt("_id"), "type")[0]);
    }

    @Test
    public void rejectsASendWithNoValidNumber() throws Exception {
        Phone.telephony(false);
        String json = "{\"body\":\"hi\",\"address\":[\"10#86\"],\"slot\":0}";

        Packet reply = ask(0x09, null, json.getBytes("UTF-8"));

        // The '#' makes the only address invalid, so the send is refused with -2 and no row is
        // inserted.
        assertEquals(-2, reply.getRelyCode());
        assertEquals(0, longs("content://sms", "_id").length);
    }

    @Test
    public void deletesSmsThreadsMmsAndAll() throws Exception {
        Phone.telephony(false);
        long a1 = sms("10010", "a1", 1, 1L);
        long a2 = sms("10011", "a2", 1, 2L);
        long b1 = sms("10086", "b1", 1, 3L);
        long mmsId = mms(threadOf(b1));

        // Command 0x08 takes ';'-separated SMS ids. a1 is deleted (3 rows become 2), but the
        // unknown 99999 makes the reply 4.
        assertEquals(4, ask(0x08, a1 + ";99999", null).getRelyCode());
        assertEquals(2, longs("content://sms", "_id").length);
        // Command 0x07 deletes a whole thread by id. Removing a2's thread leaves b1 as the only
        // SMS.
        assertEquals(0, ask(0x07, String.valueOf(threadOf(a2)), null).getRelyCode());
        assertEquals(b1, longs("content://sms", "_id")[0]);
        assertEquals(0, ask(0x0e, String.valueOf(mmsId), null).getRelyCode());
        // The same MMS a second time is no longer held, so the reply is 4, as for the unknown id
        // above.
        assertEquals(4, ask(0x0e, String.valueOf(mmsId), null).getRelyCode());
        // A new MMS is added so that delete-all (0x33) has both SMS and MMS rows to clear.
        mms(threadOf(b1));
        assertEquals(0, ask(0x33, null, null).getRelyCode());
        assertEquals(0, longs("content://sms", "_id").length);
        assertEquals(0, longs("content://mms", "_id").length);
    }

    @Test
    public void marksAThreadReadAndIgnoresUnknownCommands() throws Exception {
        Phone.telephony(false);
        long id = sms("10086", "unread", 1, 1L);
        Packet request = PcClient.packet(2, 0x0d, 0);
        // Mark-read takes the thread id as a 4-byte big-endian int (ByteBuffer's default order),
        // not as text.
        request.setAppend(ByteBuffer.allocate(4).putInt((int) threadOf(id)).array(), 4);
        pc.send(request);
        pc.send(PcClient.packet(2, 0x7f, 0));

        // Neither command replies, so the read times out after 1500 ms and returns null. The
        // ordering shows the server still served the unknown 0x7f after the mark-read.
        assertNull(pc.read(2, 1500));
        assertEquals(1, longs("content://sms", "read")[0]);
    }

    @Test
    public void importsSmsFromThePcXml() throws Exception {
        Phone.telephony(false);
        String xml = "<SmsGlobal><SmsList><SmsLocal><SmsAddress>10010</SmsAddress><SmsDate>1234</SmsDate>"
                + "<SmsRead>1</SmsRead><SmsStatus>-1</SmsStatus><SmsType>2</SmsType>"
                + "<SmsBody>#bill paid#</SmsBody><ErrorCode>0</ErrorCode><SmsSeen>1</SmsSeen></SmsLocal>"
                + "</SmsList></SmsGlobal>";

        // The PC's XML is sent as the body. Each SmsBody wrapped in '#' is stored without those
        // marks: "#bill paid#" becomes "bill paid".
        Packet reply = ask(0x0a, null, xml.getBytes("UTF-8"));

        // The reply echoes the request command: 10 is 0x0a.
        assertEquals(10, reply.getCmd());
        assertEquals(0, reply.getRelyCode());
        // The import answers exactly once. Nothing more arrives within 500 ms.
        assertNull("one reply only", pc.read(2, 500));
        try (Cursor c = resolver.query(Uri.parse("content://sms"), new String[] {"address", "date", "body", "type"},
                null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("10010", c.getString(0));
            assertEquals(1234, c.getLong(1));
            assertEquals("bill paid", c.getString(2));
            assertEquals(2, c.getInt(3));
        }
    }

    @Test
    public void importsEachListedSmsWithOnlyItsOwnValues() throws Exception {
        Phone.telephony(false);
        String xml = "<SmsGlobal><SmsList><SmsLocal><SmsAddress>10010</SmsAddress><SmsDate>1</SmsDate>"
                + "<SmsRead>1</SmsRead><SmsStatus>-1</SmsStatus><SmsType>5</SmsType>"
                + "<SmsBody>#not sent#</SmsBody><ErrorCode>1</ErrorCode><SmsSeen>1</SmsSeen></SmsLocal>"
                + "<SmsLocal><SmsAddress>10010</SmsAddress><SmsDate>2</SmsDate>"
                + "<SmsRead>0</SmsRead><SmsStatus>-1</SmsStatus><SmsType>1</SmsType>"
                + "<SmsBody>room #5</SmsBody></SmsLocal></SmsList></SmsGlobal>";

        Packet reply = ask(0x0a, null, xml.getBytes("UTF-8"));

        assertEquals(0, reply.getRelyCode());
        // Ordering by date puts the record dated 2 last.
        try (Cursor c = resolver.query(Uri.parse("content://sms"), new String[] {"body", "error_code", "seen"},
                null, null, "date")) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            // The second record has no ErrorCode or SmsSeen, and its body is not wrapped in '#',
            // so it keeps "room #5". The first record's error 1 and seen 1 are not carried over:
            // both read 0.
            assertEquals("room #5", c.getString(0));
            assertEquals(0, c.getInt(1));
            assertEquals(0, c.getInt(2));
        }
    }

    @Test
    public void keepsFavouritesWhereTheProviderAnswers() throws Exception {
        Phone.telephony(true);
        // The flag is static and outlives a test in this JVM, so each favourites test sets it
        // explicitly.
        DeviceInfo.isFavoriteSupported = true;
        ContentValues v = new ContentValues();
        v.put("address", "10086");
        v.put("body", "ffff8696"); // "hi" in the vivo encrypted form
        v.put("encrypted", 1);
        v.put("date", 5L);
        long id = Long.parseLong(resolver.insert(Uri.parse("content://sms/inbox"), v).getLastPathSegment());

        // Command 0x15 adds an SMS to favourites: 0 the first time, 2 for the same id again, 4 for
        // an id the phone does not hold.
        assertEquals(0, ask(0x15, String.valueOf(id), null).getRelyCode());
        assertEquals(2, ask(0x15, String.valueOf(id), null).getRelyCode());
        assertEquals(4, ask(0x15, "99999", null).getRelyCode());
        Packet list = ask(0x12, null, null);
        assertEquals(0, list.getRelyCode());
        String xml = new String(file(list), "UTF-8");
        assertTrue(xml, xml.contains("<address>10086</address><date>5</date>"));
        assertTrue(xml, xml.contains("<body><![CDATA[hi]]></body>"));
        assertTrue(xml, xml.contains("<save_date>" + longs("content://sms/security", "save_date")[0] + "<"));

        String add = "<SmsGlobal><SmsList><SmsLocal><SmsAddress>10010</SmsAddress><SmsDate>7</SmsDate>"
                + "<SmsType>1</SmsType><SmsBody>#kept#</SmsBody></SmsLocal></SmsList></SmsGlobal>";
        // Command 0x14 adds favourites from the PC's XML. The reply echoes 20 (0x14), and its file
        // shows the body with the '#' marks removed.
        Packet added = ask(0x14, null, add.getBytes("UTF-8"));
        assertEquals(20, added.getCmd());
        assertTrue(new String(file(added), "UTF-8").contains("<body><![CDATA[kept]]></body>"));

        long[] ids = longs("content://sms/security", "_id");
        assertEquals(2, ids.length);
        // Command 0x13 deletes favourites by ';'-separated ids: here both the one added by id and
        // the one added from XML.
        assertEquals(0, ask(0x13, ids[0] + ";" + ids[1], null).getRelyCode());
        assertEquals(0, longs("content://sms/security", "_id").length);
    }

    @Test
    public void refusesFavouritesWhereTheProviderDoesNotAnswer() throws Exception {
        Phone.telephony(false);
        DeviceInfo.isFavoriteSupported = false;
        long id = sms("10086", "hi", 1, 5L);

        // With favourites unsupported, both listing and adding answer -1.
        assertEquals(-1, ask(0x12, null, null).getRelyCode());
        assertEquals(-1, ask(0x15, String.valueOf(id), null).getRelyCode());
    }

    @Test
    public void exportsAnMmsAsPduBytes() throws Exception {
        Phone.telephony(false);
        ContentValues v = new ContentValues();
        v.put("m_type", 128);
        v.put("v", 18);
        v.put("tr_id", "T1");
        v.put("ct_t", "application/vnd.wap.multipart.related");
        v.put("date", 1700000000L);
        // m_type 128 is the MMS send-request type, so the exported PDU parses as a SendReq.
        long id = Long.parseLong(resolver.insert(Uri.parse("content://mms/sent"), v).getLastPathSegment());
        v = new ContentValues();
        v.put("address", "+8613800000001");
        // 151 is the MMS header code for a To address, and 106 is the charset number for UTF-8.
        v.put("type", 151);
        v.put("charset", 106);
        resolver.insert(Uri.parse("content://mms/" + id + "/addr"), v);
        v = new ContentValues();
        v.put("ct", "text/plain");
        v.put("chset", 106);
        v.put("cl", "text.txt");
        v.put("text", "hello pdu");
        resolver.insert(Uri.parse("content://mms/" + id + "/part"), v);

        // one the phone does not hold answers 0xff with no body, and the connection still serves
        Packet none = ask(0x21, "99999", null);
        // getRelyCode is compared as a byte, so 0xff must be cast; it is -1 as a signed byte.
        assertEquals((byte) 0xff, none.getRelyCode());
        assertEquals(0, none.getBodyLength());
        Packet reply = ask(0x21, String.valueOf(id), null);

        assertEquals(0, reply.getRelyCode());
        // The reply file holds raw PDU bytes. The recipient and the text part are read back from
        // it.
        SendReq pdu = (SendReq) new PduParser(file(reply), true).parse();
        assertEquals("+8613800000001", pdu.getTo()[0].getString());
        assertEquals("hello pdu", new String(pdu.getBody().getPart(0).getData(), "UTF-8"));
    }

    @Test
    public void importsAReceivedMmsIntoTheInbox() throws Exception {
        Phone.telephony(false);
        RetrieveConf conf = new RetrieveConf();
        conf.setTransactionId("T2".getBytes());
        conf.setFrom(new EncodedStringValue("+8613800000002"));
        conf.setDate(1700000000L);
        conf.setContentType("application/vnd.wap.multipart.related".getBytes());
        PduPart part = new PduPart();
        part.setContentType("text/plain".getBytes());
        part.setCharset(106);
        part.setContentLocation("text.txt".getBytes());
        part.setData("from the pc".getBytes("UTF-8"));
        PduBody body = new PduBody();
        body.addPart(part);
        conf.setBody(body);
        // The composer encodes the retrieve-conf into the bytes the PC would send.
        byte[] bytes = new PduComposer(app, conf).make();

        Packet reply = ask(0x22, null, bytes);

        // The reply echoes 34, which is 0x22.
        assertEquals(34, reply.getCmd());
        assertEquals(0, reply.getRelyCode());
        long[] ids = longs("content://mms/inbox", "_id");
        assertEquals(1, ids.length);
        // The imported MMS is stored in the inbox as type 132, the retrieve-conf type.
        assertEquals(132, longs("content://mms/" + ids[0], "m_type")[0]);
        try (Cursor c = resolver.query(Uri.parse("content://mms/" + ids[0] + "/part"), new String[] {"text"},
                null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("from the pc", c.getString(0));
        }
    }

    @Test
    public void cloudBackupAnswersWhenTheBackupFinishesOrTimesOut() throws Exception {
        // Command 52 asks for a backup. The test polls the recorded broadcasts until the server's
        // backup request has gone out, because the server handles the request on its own thread.
        pc.send(PcClient.packet(2, 52, 0));
        while (shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> "BBKCloudReceiverForSms.cloud.bbk.com".equals(i.getAction()))) {
            Thread.sleep(20);
        }
        // The finish broadcast is delivered only when the main looper is idled, and only then does
        // the server reply 0.
        app.sendBroadcast(new Intent("com.vivo.PCTools.sms.backup_finish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pc.read(2, 5000).getRelyCode());

        // With no finish broadcast, the server replies on its own timeout. The read allows 30 s
        // for it.
        pc.send(PcClient.packet(2, 52, 0)); // no backup app answers
        Packet reply = pc.read(2, 30000);
        assertNotNull(reply);
        assertEquals(8, reply.getRelyCode());
        // After timing out, the server has unregistered its finish receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.vivo.PCTools.sms.backup_finish")).isEmpty());
    }

    @Test
    public void pushesANewIncomingSms() throws Exception {
        Phone.telephony(false);
        connectInfo();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        deliverStartedService();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until the server observes the SMS provider. A row inserted before
        // the observer is registered would produce no push.
        while (shadowOf(resolver).getContentObservers(MmsContract.Sms.CONTENT_URI).isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        long id = sms("10086", "new one", 1, 9L);

        Packet push = pc.read(2, 5000);

        // The push is command 11. Its append is the thread id as text, and its file is the new row
        // as JSON.
        assertEquals(11, push.getCmd());
        assertEquals(String.valueOf(threadOf(id)), new String(push.getAppend(), "UTF-8"));
        JSONObject json = new JSONObject(new String(file(push), "UTF-8"));
        assertEquals(id, json.getLong("_id"));
        assertEquals("new one", json.getString("body"));
    }

    @Test
    public void pushesTheSimStateWhenItChanges() throws Exception {
        // The SIM is set ready before connecting, so the push reports state 1.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        connectInfo();
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        deliverStartedService();

        // The SIM push comes on module 3, not module 2.
        Packet push = pc.read(3, 5000);

        assertEquals(0, push.getCmd());
        String xml = new String(file(push), "UTF-8");
        assertTrue(xml, xml.contains("<sim slot=\"-1\" sim_id=\"-1\" state=\"1\" />"));
    }
}
