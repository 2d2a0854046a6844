/*
 * Builds the Wi-Fi and USB connect screens, then plays the system's part by creating the
 * ServerService that the screen asked to start. As a result the server really listens on
 * PcClient.PORT. Each test checks the resulting AppState, the code shown to the user, and which
 * service is stopped and which activity is started by the screen's buttons. After each test, any
 * live service is destroyed, and the test waits up to 10 seconds for PcServer to stop running.
 */
package com.vivo.PCTools.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.BaseApplication.AppState;
import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.Pcserver.PcServer;
import com.vivo.PCTools.Pcserver.ServerService;
import com.vivo.PCTools.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The Wi-Fi and USB connect screens and the PC-connection service they start. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    /**
     * Set only by startRequestedService, so every test must call that before stopService can
     * destroy the service.
     */
    private ServiceController<ServerService> service;

    /** Does what the system does for the screen's startService. */
    private void startRequestedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Takes the start request the screen queued on the shadow application and checks that it
        // targets ServerService.
        assertEquals(ServerService.class.getName(), intent.getComponent().getClassName());
        // create() and then startCommand(flags 0, startId 1) run the service's onCreate and
        // onStartCommand with the screen's own intent.
        service = Robolectric.buildService(ServerService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void stopService() throws Exception {
        // Skips the destroy when no service instance is live, for example after a test has already
        // destroyed it.
        if (ServerService.getService() != null) {
            service.destroy();
        }
        // Polls every 20 ms. If the server is still running after 10 seconds, the method returns
        // without failing.
        long end = System.currentTimeMillis() + 10000;
        while (PcServer.getInstance().isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** The code the PC is given: the first IPv4 address as hex, XOR "KEY0"; or the no-address text. */
    private String expectedCode() throws Exception {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress ip : Collections.list(nif.getInetAddresses())) {
                if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                    StringBuilder code = new StringBuilder();
                    for (byte b : ip.getAddress()) {
                        // Masking yields 0 to 255, so every byte becomes exactly two hex digits.
                        code.append(String.format("%02X", b & 0xff));
                    }
                    for (int i = 0; i < code.length(); i++) {
                        code.setCharAt(i, (char) (code.charAt(i) ^ "KEY0".charAt(i % 4)));
                    }
                    return code.toString();
                }
            }
        }
        // With no usable address, the screen shows the auth_code_not_create string instead of a
        // code.
        return app.getString(R.string.auth_code_not_create);
    }

    @Test
    public void wifiScreenRunsTheServiceInWifiStateShowsTheCodeAndDisconnects() throws Exception {
        ActivityController<WifiConnectActivity> screen = Robolectric.buildActivity(WifiConnectActivity.class).setup();
        startRequestedService();

        assertEquals(AppState.Wifi, app.getAppState());
        // Opening and closing a connection proves that the service's server accepts on the port.
        PcClient.connect(PcClient.PORT, 5000).close(); // the service listens
        assertEquals(expectedCode(), ((TextView) screen.get().findViewById(R.id.ip_adress_text)).getText().toString());

        screen.get().findViewById(R.id.disconnect_wifi).performClick();
        // The first button of the confirmation dialog stops the service, opens
        // IndicatorTabActivity and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
        assertEquals(ServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(IndicatorTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void stoppingTheServiceClosesTheWifiScreen() {
        ActivityController<WifiConnectActivity> screen = Robolectric.buildActivity(WifiConnectActivity.class).setup();
        startRequestedService();

        // Destroying the service from outside, without any button click, must close the screen and
        // set the state to STOP.
        service.destroy();

        assertTrue(screen.get().isFinishing());
        assertEquals(AppState.STOP, app.getAppState());
    }

    @Test
    public void usbScreenRunsTheServiceInUsbStateAndLeadsToTheStartScreen() throws Exception {
        // The "usb" extra marks a start that came from the PC. The screen removes it once handled,
        // as the later check shows.
        Intent fromPc = new Intent(app, UsbConnectActivity.class).putExtra("usb", true);
        ActivityController<UsbConnectActivity> screen = Robolectric.buildActivity(UsbConnectActivity.class, fromPc).setup();
        startRequestedService();

        assertEquals(AppState.USB, app.getAppState());
        PcClient.connect(PcClient.PORT, 5000).close(); // the service listens
        assertFalse(screen.get().getIntent().hasExtra("usb"));

        // enter_main opens IndicatorTabActivity with CLEAR_TOP and SINGLE_TOP set, stops the
        // service and finishes the screen.
        screen.get().findViewById(R.id.enter_main).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(IndicatorTabActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, start.getFlags());
        assertEquals(ServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }
}
