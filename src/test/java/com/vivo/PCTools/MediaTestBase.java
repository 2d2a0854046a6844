package com.vivo.PCTools;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.host.Phone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A server with the media store and mounted external storage, and requests that wait for their reply. */
public abstract class MediaTestBase extends ServerTestBase {
    protected File sd;

    @Before
    public void mediaStore() {
        Phone.media();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
    }

    /** Sends a request (append and body may be null) and returns the reply of its module. */
    protected Packet ask(int module, int cmd, int rely, byte[] append, String body) throws Exception {
        Packet p = PcClient.packet(module, cmd, rely);
        if (append != null) {
            p.setAppend(append, append.length);
        }
        if (body == null) {
            pc.send(p);
        } else {
            pc.send(p, body.getBytes(StandardCharsets.UTF_8));
        }
        return pc.read(module, 5000);
    }

    /** The reply body, which the decoder stored in a file. */
    protected static byte[] body(Packet reply) throws Exception {
        return Files.readAllBytes(new File(new String(reply.getBody(), 0, reply.getBodyLength(), "UTF-8")).toPath());
    }

    protected static String text(Packet reply) throws Exception {
        return new String(body(reply), StandardCharsets.UTF_8);
    }

    protected static long row(Uri table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(table, v).getLastPathSegment());
    }

    protected File write(String name, byte[] content) throws Exception {
        File f = new File(sd, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }
}
