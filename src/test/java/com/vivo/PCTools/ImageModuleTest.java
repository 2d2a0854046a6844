/*
 * Exercises module 9 using a real PNG copied from the app's resources and rows inserted with row()
 * into the shadow media store. Requests go through ask(module, sub-command, reply code, append,
 * body). Sub-commands cover listing images with their thumbnails, albums, a lookup by path, a
 * thumbnail fetch, thumbnail and image deletion, and setting the wallpaper. Most tests call
 * image() first, and the value of id it sets keys the later requests.
 */
package com.vivo.PCTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore.Images;

import com.vivo.PCTools.host.ShadowWallpaper;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Module 9: images, thumbnails and wallpaper. */
public class ImageModuleTest extends MediaTestBase {
    private File png;
    private long id;

    private void image() throws Exception {
        png = write("DCIM/Camera/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/vivo_icon.png")));
        // The inserted row's id is kept in id. Later requests send it as a 4-byte int built with
        // int2bytearray.
        id = row(Images.Media.EXTERNAL_CONTENT_URI, "_data", png, "_size", png.length(), "title", "a",
                "mime_type", "image/png", "_display_name", "a.png", "bucket_display_name", "Camera");
    }

    @Test
    public void listsImagesThumbnailsAlbumsAndOneByPath() throws Exception {
        image();
        File thumb = write("DCIM/.thumbnails/1.jpg", new byte[] {1});
        // The thumbnail row is tied to the image by image_id. The list reply shows it under the
        // attribute image_Id.
        row(Images.Thumbnails.EXTERNAL_CONTENT_URI, "image_id", id, "_data", thumb, "kind", 1, "width", 512, "height", 384);

        String all = text(ask(9, 1, 0, null, null));
        assertTrue(all, all.contains("<image id=\"" + id + "\" path=\"" + png + "\" size=\"" + png.length()
                + "\" title=\"a\" type=\"image/png\""));
        assertTrue(all, all.contains("image_Id=\"" + id + "\" path=\"" + thumb + "\" kind=\"1\" width=\"512\""));

        String albums = text(ask(9, 4, 0, null, null));
        assertTrue(albums, albums.contains("display_name=\"a.png\" bucket_display_name=\"Camera\""));

        // Sub-command 5 takes the file path as its append and replies with that image's XML. An
        // unknown path gets -1.
        Packet one = ask(9, 5, 0, png.getPath().getBytes("UTF-8"), null);
        assertEquals(0, one.getRelyCode());
        assertTrue(text(one).contains("<image id=\"" + id + "\"") && text(one).contains("title=\"a\" type=\"image/png\""));
        assertEquals(-1, ask(9, 5, 0, "/sdcard/none.png".getBytes("UTF-8"), null).getRelyCode());
    }

    @Test
    public void noImagesRepliesMinusOne() throws Exception {
        // With an empty media store, the list replies -1 with an empty body.
        Packet reply = ask(9, 1, 0, null, null);
        assertEquals(-1, reply.getRelyCode());
        assertEquals(0, reply.getBodyLength());
    }

    @Test
    public void thumbnailIsAPngAndTheAppendIsEchoed() throws Exception {
        image();
        byte[] idBytes = ByteUtils.int2bytearray((int) id);
        Packet reply = ask(9, 2, 0, idBytes, null);
        assertEquals(0, reply.getRelyCode());
        // The reply echoes the request's id bytes as its append, which tells the receiver which
        // image the thumbnail belongs to.
        assertArrayEquals(idBytes, reply.getAppend());
        byte[] thumb = body(reply);
        // A PNG begins with byte 0x89 followed by ASCII "PNG", so bytes 1 to 3 prove the thumbnail
        // is PNG-encoded.
        assertEquals("PNG", new String(thumb, 1, 3, "US-ASCII"));
    }

    @Test
    public void deletesAnImageAndDropsItsThumbnails() throws Exception {
        image();
        File thumb = write("DCIM/.thumbnails/1.jpg", new byte[] {1});
        row(Images.Thumbnails.EXTERNAL_CONTENT_URI, "image_id", id, "_data", thumb, "kind", 1);
        ContentResolver store = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] idBytes = ByteUtils.int2bytearray((int) id);

        // Sub-command 7 deletes both the thumbnail file and its rows, and then 6 removes the image
        // row. Both are keyed by the same id bytes.
        assertEquals(0, ask(9, 7, 0, idBytes, null).getRelyCode());
        assertFalse(thumb.exists());
        try (Cursor c = store.query(Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(0, ask(9, 6, 0, idBytes, null).getRelyCode());
        try (Cursor c = store.query(Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void setsTheWallpaperFromAnImageFile() throws Exception {
        image();
        // The body XML names the image file. ShadowWallpaper keeps the last bitmap that was set,
        // so its width shows the call reached the wallpaper.
        Packet reply = ask(9, 3, 0, null, "<image source=\"" + png + "\"/>");
        assertEquals(0, reply.getRelyCode());
        assertEquals(48, ShadowWallpaper.wallpaper.getWidth());
    }
}
