/*
 * Drives the video service with a module 8, command 1 request and checks its reply against the
 * media store's contents. With no videos the reply code is -1. Once a video row is inserted, the
 * reply code is 0 and the reply keeps the request's message id. Its body is then the UTF-8 path of
 * an XML file in the app's private files directory, and that file lists the videos. A second row
 * that lacks artist and album still gives a successful reply and is written to the same file.
 */
package com.vivo.PCTools.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.host.Phone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video list (module 8, switched off in the dispatcher): the reply names the file the worker sends. */
@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {

    @Test
    public void videoListIsWrittenToTheFileTheReplyNames() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone.media();
        Packet ask = new Packet();
        ask.setModule((short) 8);
        ask.setCmd((byte) 1);
        // Message id 7 comes back in the reply and also in the name of the XML file.
        ask.setMegId(7);
        VideoService service = new VideoService(app);
        assertEquals(-1, service.videoDoProcess(ask).getRelyCode()); // no video: an error

        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, "/sdcard/Movies/party.mp4");
        v.put(MediaStore.Video.Media.DISPLAY_NAME, "party.mp4");
        v.put(MediaStore.Video.Media.SIZE, 1234);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.ARTIST, "me");
        v.put(MediaStore.Video.Media.ALBUM, "Movies");
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        Packet reply = service.videoDoProcess(ask);
        assertEquals(0, reply.getRelyCode());
        assertEquals(7, reply.getMegIdInt());
        // Only the first getBodyLength bytes of the body are decoded, as the path.
        File body = new File(new String(reply.getBody(), 0, reply.getBodyLength(), StandardCharsets.UTF_8));
        assertEquals(app.getFileStreamPath(".video_send_7_VideoXml.xml"), body);
        String xml = new String(Files.readAllBytes(body.toPath()), StandardCharsets.UTF_8);
        // Path, DisplayName and Size are written next to each other, in that order.
        assertTrue(xml, xml.contains("<Path>/sdcard/Movies/party.mp4</Path><DisplayName>party.mp4</DisplayName><Size>1234</Size>"));

        v.remove(MediaStore.Video.Media.ARTIST); // a video with no artist or album
        v.remove(MediaStore.Video.Media.ALBUM);
        v.put(MediaStore.Video.Media.DATA, "/sdcard/Movies/clip.mp4");
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        assertEquals(0, service.videoDoProcess(ask).getRelyCode());
        // The same file is read again, because a request with the same message id rewrites it.
        xml = new String(Files.readAllBytes(body.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<Path>/sdcard/Movies/clip.mp4</Path>"));
    }
}
