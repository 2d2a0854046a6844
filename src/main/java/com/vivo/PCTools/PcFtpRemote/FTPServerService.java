package com.vivo.PCTools.PcFtpRemote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.PCTools.Ftp.WifiUtil;
import com.vivo.PCTools.PcFtp.FtpServerThread;
import com.vivo.PCTools.PcFtp.FtpService;
import com.vivo.PCTools.util.LogUtil;

import java.net.InetAddress;

import org.swiftp.UiUpdater;
import org.swiftp.Globals;

/**
 * The FTP screen's service: runs the project's FTP server over Wi-Fi while it lives, and tells the
 * registered screens (org.swiftp.UiUpdater) when it starts and stops.
 */
public class FTPServerService extends Service {
    private static FTPServerService running;
    private FtpServerThread serverThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.setContext(getApplicationContext());
        serverThread = new FtpServerThread(FtpService.LINK_WIFI, getApplicationContext());
        serverThread.start();
        running = this;
        LogUtil.logD("FTPServerService", "FTP server started");
        UiUpdater.updateClients();
    }

    @Override
    public void onDestroy() {
        serverThread.stopFtpServer();
        running = null;
        LogUtil.logD("FTPServerService", "FTP server stopped");
        UiUpdater.updateClients();
        super.onDestroy();
    }

    public static boolean isRunning() {
        return running != null;
    }

    public static int getPort() {
        return FtpServerThread.FTP_PORT;
    }

    public static boolean isWifiEnabled() {
        return WifiUtil.isWifiEnabled(Globals.getContext());
    }

    /** The phone's address on the Wi-Fi network, or null when it has none. */
    public static InetAddress getWifiIp() {
        return WifiUtil.getWifiIp(Globals.getContext().getApplicationContext());
    }
}
