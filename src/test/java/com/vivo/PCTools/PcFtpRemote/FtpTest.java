package com.vivo.PCTools.PcFtpRemote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.MainActivity.FTPConnectActivity;
import com.vivo.PCTools.PcClient;
import com.vivo.PCTools.PcFtp.FtpServerThread;
import com.vivo.PCTools.PcFtp.FtpService;
import com.vivo.PCTools.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The FTP screen with its service, and an FTP session with the project's server over loopback. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    /**
     * The runner gives each test a fresh application; the cast exposes setAppState, which both
     * tests call before starting FtpService.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Test
    public void ftpScreenShowsTheAddressAndStopsTheServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Wi-Fi is both enabled and reported connected through the connectivity manager, and all
        // of this is in place before the screen is built at setup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.setAppState(BaseApplication.AppState.USB); // the PC link's server holds 127.0.0.1:2121
        // create() runs only onCreate; no start command is delivered to the PC link's service.
        ServiceController<FtpService> pcLink = Robolectric.buildService(FtpService.class).create();
        // A connection to FTP_PORT, opened with a 10000 ms limit and closed at once, confirms the
        // PC link's server listens before the screen starts a second one.
        PcClient.connect(FtpServerThread.FTP_PORT, 10000).close();
        // setup() takes the screen through create, start and resume, during which it asks for its
        // service to be started.
        ActivityController<FTPConnectActivity> screen = Robolectric.buildActivity(FTPConnectActivity.class).setup();

        // Robolectric only records started services, so the test builds the recorded service
        // itself from that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FTPServerService.class.getName(), start.getComponent().getClassName());
        ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class, start).create();
        // Running the main looper's pending work lets the screen update its address text before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView address = (TextView) screen.get().findViewById(R.id.ip_adress_text);
        assertEquals("ftp://127.0.0.2:2121", address.getText().toString());
        FTPClient ftp = new FTPClient(); // the screen's server listens at the address shown
        // The server may begin listening only after a while, so connects are retried every 50 ms.
        // Each refusal asserts the 10 s deadline has not passed, so a server that never listens
        // fails the test instead of looping forever.
        for (long end = System.currentTimeMillis() + 10000; !ftp.isConnected(); Thread.sleep(50)) {
            try {
                ftp.connect("127.0.0.2", FtpServerThread.FTP_PORT);
            } catch (IOException e) {
                assertTrue(System.currentTimeMillis() < end);
            }
        }
        // The same APST/APST credentials the loopback session below logs in with.
        assertTrue(ftp.login("APST", "APST"));
        ftp.disconnect();
        pcLink.destroy();

        // Disconnect opens a confirmation dialog; pressing its first button confirms.
        screen.get().findViewById(R.id.disconnect_ftp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
        // The confirmed disconnect stops the screen's service, which Robolectric records as the
        // next stopped service.
        assertEquals(FTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("", address.getText().toString());
        assertTrue(screen.get().isFinishing());
        // The recorded stop does not run onDestroy, so the test destroys the service itself and
        // then checks isRunning is false.
        service.destroy();
        assertFalse(FTPServerService.isRunning());
        // Tearing the screen down must unregister its receiver, so no receiver for
        // WIFI_STATE_CHANGED_ACTION is left afterwards.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).isEmpty());
    }

    @Test
    public void ftpSessionOverLoopback() throws Exception {
        app.setAppState(BaseApplication.AppState.USB);
        ServiceController<FtpService> service = Robolectric.buildService(FtpService.class).create();
        // Canonical, so the path the server prints as the working directory can be compared with
        // dir.getPath() even when the temp directory sits behind a symbolic link.
        File dir = Files.createTempDirectory("ftp").toFile().getCanonicalFile();
        FTPClient ftp = new FTPClient();
        // A second client checks that a wrong password is refused with reply 530 before the real
        // session logs in.
        FTPClient intruder = new FTPClient();
        try {
            PcClient.connect(FtpServerThread.FTP_PORT, 10000).close();
            intruder.connect("127.0.0.1", FtpServerThread.FTP_PORT);
            assertFalse(intruder.login("APST", "wrong"));
            assertEquals(530, intruder.getReplyCode());

            ftp.connect("127.0.0.1", FtpServerThread.FTP_PORT);
            assertTrue(ftp.login("APST", "APST"));
            // Binary mode keeps the CR LF pair and the 0xff byte of the data below exactly as
            // sent, which the byte-for-byte checks on disk and on retrieve rely on.
            assertTrue(ftp.setFileType(FTP.BINARY_FILE_TYPE));
            assertTrue(ftp.changeWorkingDirectory(dir.getPath()));
            byte[] data = { 1, 2, 13, 10, (byte) 0xff };
            assertTrue(ftp.storeFile("a.bin", new ByteArrayInputStream(data)));
            assertArrayEquals(data, Files.readAllBytes(new File(dir, "a.bin").toPath()));
            assertTrue(ftp.makeDirectory("sub"));

            // A sorted set compares the listing regardless of order; directories get a trailing
            // "/", so the expected set is "a.bin" and "sub/".
            TreeSet<String> names = new TreeSet<String>();
            for (FTPFile file : ftp.listFiles()) {
                names.add(file.getName() + (file.isDirectory() ? "/" : ""));
            }
            assertEquals(new TreeSet<String>(Arrays.asList("a.bin", "sub/")), names);
            assertEquals(0, ftp.listFiles("*.bin").length); // refused: no wildcards
            // The working directory is the absolute path given to changeWorkingDirectory.
            assertEquals(dir.getPath(), ftp.printWorkingDirectory());

            // A relative target path moves the file into the subdirectory and renames it in one
            // step.
            assertTrue(ftp.rename("a.bin", "sub/b.bin"));
            FTPFile[] inSub = ftp.listFiles("sub");
            assertEquals(1, inSub.length);
            assertEquals("b.bin", inSub[0].getName());
            // The listing's size for b.bin matches the five bytes stored.
            assertEquals(data.length, inSub[0].getSize());

            ByteArrayOutputStream fetched = new ByteArrayOutputStream();
            assertTrue(ftp.retrieveFile("sub/b.bin", fetched));
            assertArrayEquals(data, fetched.toByteArray());

            assertTrue(ftp.deleteFile("sub/b.bin"));
            assertFalse(new File(dir, "sub/b.bin").exists());

            // "Grüße\n" in UTF-8 holds multi-byte characters and a newline. In ASCII mode the file
            // on disk and the retrieved copy must still equal these bytes, so line-end conversion
            // on the wire is undone on both sides.
            byte[] text = "Gr\u00fc\u00dfe\n".getBytes("UTF-8");
            assertTrue(ftp.setFileType(FTP.ASCII_FILE_TYPE));
            assertTrue(ftp.storeFile("t.txt", new ByteArrayInputStream(text)));
            assertArrayEquals(text, Files.readAllBytes(new File(dir, "t.txt").toPath()));
            // reset empties the buffer so the second retrieve is compared alone.
            fetched.reset();
            assertTrue(ftp.retrieveFile("t.txt", fetched));
            assertArrayEquals(text, fetched.toByteArray());
            ftp.logout();
        } finally {
            ftp.disconnect();
            intruder.disconnect();
            service.destroy();
        }
    }
}
