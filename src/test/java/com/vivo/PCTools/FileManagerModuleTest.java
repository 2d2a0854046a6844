/*
 * Exercises module 10, the file manager, through the fm helper. fm splits a code such as 0x0203
 * into command 2, taken from the high byte, and reply code 3, taken from the low byte. It sends a
 * path as the packet's append and an optional XML body. Each test starts from fm/a.txt holding
 * "abc" on shadow storage, with fixed storage stats registered first. It then checks reply codes,
 * reply text, the files left on disk and the media-scan broadcasts the app sent.
 */
package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.vivo.PCTools.protocol.message.Packet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Module 10: the file manager; the sub-command is (cmd << 8) | relyCode. */
public class FileManagerModuleTest extends MediaTestBase {
    /**
     * Parent folder of a, that is fm under the storage root. Tests use it as both the folder to
     * list and a copy destination.
     */
    private File dir;
    private File a;

    @Before
    public void files() throws Exception {
        // Gives the storage a fixed small capacity, so that the 0x0203 space check accepts 1000
        // bytes but refuses 1000000.
        ShadowStatFs.registerStats(sd, 100, 10, 10);
        a = write("fm/a.txt", "abc".getBytes(StandardCharsets.UTF_8));
        dir = a.getParentFile();
    }

    private Packet fm(int code, Object append, String body) throws Exception {
        // A null append sends no append bytes. Otherwise append.toString() is sent in UTF-8, so a
        // File sends its path.
        return ask(10, code >> 8, code & 0xff, append == null ? null : append.toString().getBytes("UTF-8"), body);
    }

    private static String xml(String... attributes) {
        // For example, xml("a=\"1\"", "b=\"2\"") gives <root a="1" b="2"/>.
        return "<root " + String.join(" ", attributes) + "/>";
    }

    private boolean scanned(File f) {
        // Scans every intent the app has broadcast and returns true on the first media-scan intent
        // whose data is this file's Uri.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction()) && Uri.fromFile(f).equals(i.getData())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsRefreshesAndDownloads() throws Exception {
        write("fm/sub/b.txt", new byte[5]);
        // 0x0100 on a folder replies with an XML listing. It has the root path, then the folder as
        // a directory element, then files with name, modifyTime and size. b.txt sits in the
        // subfolder sub, yet it still appears in the listing.
        Packet list = fm(0x0100, dir, null);
        assertEquals(0, list.getRelyCode());
        String xml = text(list);
        assertTrue(xml, xml.contains("<root path=\"" + dir + "\"><directory name=\"" + dir + "\""));
        assertTrue(xml, xml.contains("<file name=\"a.txt\" modifyTime=\"" + a.lastModified() + "\" size=\"3\" />"));
        assertTrue(xml, xml.contains("<file name=\"b.txt\""));
        // 0x0400 on the same folder also returns a listing that contains a.txt.
        assertTrue(text(fm(0x0400, dir, null)).contains("<file name=\"a.txt\""));

        // The same 0x0100 on a file returns the file's bytes instead of a listing. A missing path
        // gets reply code 1 and an empty body.
        assertEquals("abc", text(fm(0x0100, a, null)));
        Packet missing = fm(0x0100, new File(dir, "none"), null);
        assertEquals(1, missing.getRelyCode());
        assertEquals(0, missing.getBodyLength());
    }

    @Test
    public void uploadsToTheAppendPathAndTellsIfPathsExist() throws Exception {
        File song = new File(sd, "fm/new/song.mp3");
        // 0x0200 writes the body to the append path, creating fm/new along the way. It replies
        // with an empty body and requests a media scan of the new file.
        Packet up = fm(0x0200, song, "ID3 data");
        assertEquals(0, up.getRelyCode());
        assertEquals(0, up.getBodyLength());
        assertEquals("ID3 data", new String(Files.readAllBytes(song.toPath()), StandardCharsets.UTF_8));
        assertTrue(scanned(song));

        // 0x0202 tests whether a path exists: an existing file gets 6 and a missing one gets 0.
        assertEquals(6, fm(0x0202, song, null).getRelyCode());
        assertEquals(0, fm(0x0202, new File(dir, "c.txt"), null).getRelyCode());
    }

    @Test
    public void checksSpaceAndRefusesBadXml() throws Exception {
        // 0x0203 reads the folder and the needed byte count from XML attributes. It replies 0 when
        // there is room and 3 when there is not.
        assertEquals(0, fm(0x0203, null, xml("path=\"" + dir + "\"", "size=\"1000\"")).getRelyCode());
        assertEquals(3, fm(0x0203, null, xml("path=\"" + dir + "\"", "size=\"1000000\"")).getRelyCode());
        // A cut-off XML body sent to the copy command gets reply code 0x61.
        assertEquals(0x61, fm(0x0600, null, "<root src=").getRelyCode());
    }

    @Test
    public void makesFolders() throws Exception {
        File made = new File(dir, "made");
        // Builds the same code that fm(0x0210, made, null) would send, here by hand. The reply
        // body lists the new folder as a directory element.
        Packet request = PcClient.packet(10, 2, 0x10);
        request.setAppend(made.getPath().getBytes("UTF-8"), made.getPath().getBytes("UTF-8").length);
        pc.send(request);
        Packet reply = pc.readRaw();
        assertEquals(0, reply.getRelyCode());
        assertTrue(made.isDirectory());
        assertTrue(new String(reply.getBody(), "UTF-8").contains("<directory name=\"" + made + "\""));

        // 0x0210 on a folder that exists gets 10, and 0x0211 on the path of a file gets 9. 0x0212
        // picks a free name by adding "(1)", creates that folder and returns the name in the reply
        // append.
        assertEquals(10, fm(0x0210, made, null).getRelyCode());
        assertEquals(9, fm(0x0211, a, null).getRelyCode());
        Packet unique = fm(0x0212, made, null);
        assertEquals(0, unique.getRelyCode());
        assertEquals(made + "(1)", new String(unique.getAppend(), "UTF-8"));
        assertTrue(new File(made + "(1)").isDirectory());
    }

    @Test
    public void deletesAndScans() throws Exception {
        write("fm/sub/b.txt", new byte[5]);
        // 0x0500 deletes a single file and triggers a media scan for it; a missing file gets 83.
        assertEquals(0, fm(0x0500, a, null).getRelyCode());
        assertTrue(scanned(a));
        assertEquals(83, fm(0x0500, new File(dir, "none"), null).getRelyCode());

        // 0x0300 deletes a folder along with its contents, including sub/b.txt. Repeating it on
        // the folder that is now gone gets 12.
        assertEquals(0, fm(0x0300, dir, null).getRelyCode());
        assertFalse(dir.exists());
        assertEquals(12, fm(0x0300, dir, null).getRelyCode());
    }

    @Test
    public void copiesMovesAndRenames() throws Exception {
        File to = new File(sd, "to");
        to.mkdirs();
        // 0x0600 copies src into dstDir, lists dstDir in the reply and keeps the source.
        Packet copy = fm(0x0600, null, xml("src=\"" + a + "\"", "dstDir=\"" + to + "\""));
        assertEquals(0, copy.getRelyCode());
        assertTrue(text(copy).contains("<directory name=\"" + to + "\""));
        assertTrue(new File(to, "a.txt").isFile() && a.isFile());
        // A second copy onto the same name is refused with 35, while 0x0601 replaces the existing
        // file. Copying into the source's own folder stores the copy as a(1).txt.
        assertEquals(35, fm(0x0600, null, xml("src=\"" + a + "\"", "dstDir=\"" + to + "\"")).getRelyCode());
        assertEquals(0, fm(0x0601, null, xml("src=\"" + a + "\"", "dstDir=\"" + to + "\"")).getRelyCode());
        assertEquals(0, fm(0x0600, null, xml("src=\"" + a + "\"", "dstDir=\"" + dir + "\"")).getRelyCode());
        assertTrue(new File(dir, "a(1).txt").isFile());

        // For a move, low byte 0x10 refuses a name clash with 69, while 0x11 replaces the existing
        // file and removes the source.
        assertEquals(69, fm(0x0610, null, xml("src=\"" + a + "\"", "dstDir=\"" + to + "\"")).getRelyCode());
        assertEquals(0, fm(0x0611, null, xml("src=\"" + a + "\"", "dstDir=\"" + to + "\"")).getRelyCode());
        assertFalse(a.exists());

        File moved = new File(to, "a.txt");
        // 0x0700 renames within the same folder. Renaming a file to its own current name gets 84,
        // and a source that no longer exists gets 83.
        assertEquals(0, fm(0x0700, null, xml("src=\"" + moved + "\"", "newName=\"b.txt\"")).getRelyCode());
        assertTrue(new File(to, "b.txt").isFile() && !moved.exists());
        assertEquals(84, fm(0x0700, null, xml("src=\"" + new File(dir, "a(1).txt") + "\"", "newName=\"a(1).txt\"")).getRelyCode());
        assertEquals(83, fm(0x0700, null, xml("src=\"" + moved + "\"", "newName=\"c.txt\"")).getRelyCode());
    }

    @Test
    public void aMoveWhoseCopyFailsKeepsTheSource() throws Exception {
        File kept = write("fm/d/x", "abc".getBytes(StandardCharsets.UTF_8));
        // Because to/d/x is a folder, moving fm/d into to cannot write x as a file. The move
        // replies 68 and leaves the source file untouched.
        write("to/d/x/other", new byte[1]); // a folder where the moved file would go
        assertEquals(68, fm(0x0611, null, xml("src=\"" + kept.getParent() + "\"", "dstDir=\"" + new File(sd, "to") + "\"")).getRelyCode());
        assertEquals("abc", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void listsAFolderWithANoBreakSpaceInItsName() throws Exception {
        // The folder name contains U+00A0. The listing must still show it as a directory element,
        // together with the file inside it.
        write("fm/x\u00a0y/c.txt", new byte[2]);
        Packet list = fm(0x0100, dir, null);
        assertEquals(0, list.getRelyCode());
        String xml = text(list);
        assertTrue(xml, xml.contains("<directory name=\"" + new File(dir, "x y") + "\""));
        assertTrue(xml, xml.contains("<file name=\"c.txt\""));
    }
}
