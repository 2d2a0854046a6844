/*
 * Tests module 14 over ServerTestBase's PC connection. The bookmark test sends XML as the body of
 * command 1 and reads the browser bookmarks provider back. It checks that values wrapped in '#'
 * lose their outer pair, that values with a single '#' stay whole, that the received temp file is
 * removed and that a non-numeric parent is refused with -2. The call test rings the shadow
 * TelephonyManager and reads the 0x11 push on the heartbeat channel. It then answers with 0x12 and
 * ends with 0x13 on a second connection, and each step waits for the call state before reading its
 * push. request pairs each command with its reply through the message id.
 */
package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.vivo.PCTools.protocol.message.Packet;

import device.providers.TableProvider;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Module 14: browser bookmarks from the PC, answering and ending calls, and the call-state pushes. */
public class TelephonyTest extends ServerTestBase {
    private Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void importsBookmarksIntoTheBrowserAndRefusesABadFile() throws Exception {
        // A generic table provider under the browser authority takes the imported rows and serves
        // them back to the queries below.
        Robolectric.setupContentProvider(TableProvider.class, "com.android.browser");
        Packet reply = request(1, "<root><item><bid>1</bid><parent>1</parent><folder>0</folder><folderId>0</folderId>"
                + "<createDate>1700000000000</createDate><title>#News#</title><url>#https://news.example.org/#top#</url>"
                + "<favicon>#AAEC#</favicon></item></root>");
        assertEquals(0, reply.getRelyCode());
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.browser/bookmarks"),
                null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("News", c.getString(c.getColumnIndex("title")));
            assertEquals("https://news.example.org/#top", c.getString(c.getColumnIndex("url")));
            // The parent id 1 from the item's parent element.
            assertEquals(1, c.getInt(c.getColumnIndex("parent")));
        }
        // a title and a url that hold a single '#' are kept whole, and the parent id is read around spaces
        assertEquals(0, request(1, "<root><item><parent> 1 </parent><folderId>0</folderId><createDate>1700000000000</createDate>"
                + "<title>C#</title><url>https://docs.example.org/#intro</url></item></root>").getRelyCode());
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.browser/bookmarks"),
                null, "title = 'C#'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("https://docs.example.org/#intro", c.getString(c.getColumnIndex("url")));
        }
        // the received file is removed
        assertEquals(0, new File(BaseApplication.cachePath).list((dir, name) -> name.endsWith(".tmp")).length);

        // "top" cannot be read as a number, so the whole request is refused with -2.
        assertEquals(-2, request(1, "<root><item><parent>top</parent></item></root>").getRelyCode());
    }

    @Test
    public void pushesTheCallStatesAsThePcAnswersAndEndsTheCall() throws Exception {
        // connectInfo opens the heartbeat channel on pc, where the call-state pushes are read.
        assertNotNull(connectInfo());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        Packet ringing = pc.read(14, 5000);
        assertEquals(0x11, ringing.getCmd());
        // A ringing call is pushed with phoneState 0 and the caller's number as callInfo.
        assertEquals("{\"callInfo\":\"10086\",\"phoneState\":0}", new String(ringing.getAppend(), "UTF-8"));

        try (PcClient commands = new PcClient(app)) { // the PC's commands come on a connection of their own
            // Command 0x12 answers the call; once the phone is off-hook the push carries cmd 0x13.
            commands.send(PcClient.packet(14, 0x12, 0));
            assertEquals(0x13, pushOnceIn(TelephonyManager.CALL_STATE_OFFHOOK).getCmd());
            AudioManager audio = app.getSystemService(AudioManager.class);
            long end = System.currentTimeMillis() + 8000;
            while (!audio.isSpeakerphoneOn() && System.currentTimeMillis() < end) {
                Thread.sleep(50); // the speaker comes on a while after the answer
            }
            assertTrue(audio.isSpeakerphoneOn());
            // Command 0x13 ends the call; once the phone is idle the push carries cmd 0x12.
            commands.send(PcClient.packet(14, 0x13, 0));
            assertEquals(0x12, pushOnceIn(TelephonyManager.CALL_STATE_IDLE).getCmd());
        }
    }

    /** The call-state push, once the phone's call is in that state and the listeners have heard it. */
    private Packet pushOnceIn(int state) throws Exception {
        // Commands are handled on the server's side, so the call state changes after a while. The
        // loop waits up to 8 s for it, then runs the main looper so listeners there hear the
        // change and send the push read on pc.
        long end = System.currentTimeMillis() + 8000;
        while (app.getSystemService(TelephonyManager.class).getCallState() != state && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pc.read(14, 5000);
    }

    /**
     * The XML travels as the UTF-8 body of a module-14 packet, and the reply must carry the
     * request's message id.
     */
    private Packet request(int cmd, String xml) throws Exception {
        Packet request = PcClient.packet(14, cmd, 0);
        pc.send(request, xml.getBytes("UTF-8"));
        Packet reply = pc.read(14, 5000);
        assertNotNull(reply);
        assertEquals(request.getMegIdInt(), reply.getMegIdInt());
        return reply;
    }
}
