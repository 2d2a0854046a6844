package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.vivo.PCTools.protocol.message.Packet;

import device.providers.TableProvider;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** Module 14: browser bookmarks from the PC, answering and ending calls, and the call-state pushes. */
@Config(shadows = TelephonyTest.RecordingTelecom.class)
public class TelephonyTest extends ServerTestBase {

    /** The telecom service Robolectric offers, counting what it is asked to do. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        static int accepted;
        static int ended;

        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        RecordingTelecom.accepted = 0;
        RecordingTelecom.ended = 0;
    }

    @Test
    public void importsBookmarksIntoTheBrowserAndRefusesABadFile() throws Exception {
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
            assertEquals(1, c.getInt(c.getColumnIndex("parent")));
        }
        // the received file is removed
        assertEquals(0, new File(BaseApplication.cachePath).list((dir, name) -> name.endsWith(".tmp")).length);

        assertEquals(-2, request(1, "<root><item><parent>top</parent></item></root>").getRelyCode());
    }

    @Test
    public void answersRingingCallWithSpeakerOn() throws Exception {
        pc.send(PcClient.packet(14, 0x12, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        long end = System.currentTimeMillis() + 8000;
        while (!audio.isSpeakerphoneOn() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, RecordingTelecom.accepted);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void endsCall() throws Exception {
        pc.send(PcClient.packet(14, 0x13, 0));
        long end = System.currentTimeMillis() + 5000;
        while (RecordingTelecom.ended == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, RecordingTelecom.ended);
    }

    @Test
    public void pushesRingingOffHookAndIdle() throws Exception {
        assertNotNull(connectInfo());
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        Packet ringing = pc.read(14, 5000);
        assertEquals(0x11, ringing.getCmd());
        assertEquals("{\"callInfo\":\"10086\",\"phoneState\":0}", new String(ringing.getAppend(), "UTF-8"));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(0x13, pc.read(14, 5000).getCmd());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(0x12, pc.read(14, 5000).getCmd());
    }

    private Packet request(int cmd, String xml) throws Exception {
        Packet request = PcClient.packet(14, cmd, 0);
        pc.send(request, xml.getBytes("UTF-8"));
        Packet reply = pc.read(14, 5000);
        assertNotNull(reply);
        assertEquals(request.getMegIdInt(), reply.getMegIdInt());
        return reply;
    }
}
