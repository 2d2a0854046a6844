/*
 * Drives module 15, the clipboard, over the test server connection. Sub-command 1 sends clipboard
 * XML to the phone and sub-command 2 asks for it back, and each reply reports its status in the
 * reply code. The first test depends on the order of its two requests, because the read-back finds
 * "hello phone" only after the set has stored it in the shadow clipboard.
 */
package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.vivo.PCTools.protocol.message.Packet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ClipboardTest extends ServerTestBase {

    private ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void thePcSetsTheClipboardAndReadsItBack() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><clip_global>"
                + "<clip_type>#clip_type_text#</clip_type><clip_content>#hello phone#</clip_content></clip_global>";
        // The text sits between '#' marks inside clip_content, and the clipboard then holds it
        // without them.
        pc.send(PcClient.packet(15, 1, 0), xml.getBytes(StandardCharsets.UTF_8));
        Packet set = pc.read(15, 5000);
        assertNotNull(set);
        assertEquals(0, set.getRelyCode());
        assertEquals("hello phone", clipboard().getText().toString());

        pc.send(PcClient.packet(15, 2, 0));
        Packet got = pc.read(15, 5000);
        assertNotNull(got);
        assertEquals(0, got.getRelyCode());
        // The reply body is a file path, not the XML. The test opens that file and finds the
        // content wrapped in CDATA.
        String body = new String(Files.readAllBytes(new File(new String(got.getBody(), "UTF-8")).toPath()), "UTF-8");
        assertTrue(body, body.contains("<clip_content><![CDATA[hello phone]]></clip_content>"));
    }

    @Test
    public void xmlWithoutContentIsRefused() throws Exception {
        // Because this XML has no clip_content element, the reply code is -1 instead of 0.
        pc.send(PcClient.packet(15, 1, 0), "<clip_global><clip_type>x</clip_type></clip_global>".getBytes("UTF-8"));
        Packet set = pc.read(15, 5000);
        assertNotNull(set);
        assertEquals(-1, set.getRelyCode());
    }
}
