package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vivo.PCTools.protocol.message.Packet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PcConnectionTest extends ServerTestBase {

    @Test
    public void infoRepliesWithVersionAndAuthorization() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putBoolean("hasAuthorize", true).commit();
        Packet request = PcClient.packet(255, 0, 0);
        pc.send(request);
        Packet reply = pc.read(255, 5000);
        assertNotNull(reply);
        assertEquals(request.getMegIdInt(), reply.getMegIdInt());
        assertEquals("1.00.00", new String(reply.getAppend(), "UTF-8"));
        assertEquals(1, reply.getRelyCode());
    }
}
