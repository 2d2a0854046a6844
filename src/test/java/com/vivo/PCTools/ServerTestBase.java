package com.vivo.PCTools;

import android.content.Intent;

import com.vivo.PCTools.Pcserver.PcServer;
import com.vivo.PCTools.Pcserver.ServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the PC-connection service the way the PC does (an intent with "usb") and connects to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ServiceController<ServerService> service;
    protected PcClient pc;

    @Before
    public void startService() throws Exception {
        // One Application per test here, one per process on a phone: the static instance follows it
        ReflectionHelpers.setStaticField(BaseApplication.class, "instance", RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerService.class);
        intent.putExtra("usb", true);
        service = Robolectric.buildService(ServerService.class, intent).create().startCommand(0, 1);
        pc = new PcClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopService() throws Exception {
        pc.close();
        if (ServerService.getService() != null) {
            service.destroy();
        }
        long end = System.currentTimeMillis() + 10000;
        while (PcServer.getInstance().isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Opens the heartbeat channel with a module-255 request and returns its reply. */
    protected com.vivo.PCTools.protocol.message.Packet connectInfo() throws Exception {
        pc.send(PcClient.packet(255, 0, 0));
        return pc.read(255, 5000);
    }
}
