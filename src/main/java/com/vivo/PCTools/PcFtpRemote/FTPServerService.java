package com.vivo.PCTools.PcFtpRemote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.vivo.PCTools.Ftp.WifiUtil;
import com.vivo.PCTools.PcFtp.FtpServerThread;
import com.vivo.PCTools.PcFtp.FtpService;
import com.vivo.PCTools.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.swiftp.aj;
import org.swiftp.ae;

/**
 * The FTP screen's service: runs the project's FTP server over Wi-Fi while it lives, and tells the
 * registered screens (org.swiftp.aj) when it starts and stops.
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
        ae.setContext(getApplicationContext());
        serverThread = new FtpServerThread(FtpService.LINK_WIFI, getApplicationContext());
        serverThread.start();
        running = this;
        LogUtil.logD("FTPServerService", "FTP server started");
        aj.updateClients();
    }

    @Override
    public void onDestroy() {
        serverThread.stopFtpServer();
        running = null;
        LogUtil.logD("FTPServerService", "FTP server stopped");
        aj.updateClients();
        super.onDestroy();
    }

    public static boolean isRunning() {
        return running != null;
    }

    public static int getPort() {
        return FtpServerThread.FTP_PORT;
    }

    public static boolean isWifiEnabled() {
        return WifiUtil.isWifiEnabled(ae.getContext());
    }

    /** The phone's address on the Wi-Fi network, or null when it has none. */
    public static InetAddress getWifiIp() {
        WifiManager wifi = (WifiManager) ae.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        byte[] address = { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
