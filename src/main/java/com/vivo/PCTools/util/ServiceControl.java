/*
 * Starts and stops the FTP service and the server service by sending explicit Intents that name
 * each class. Each call is logged under one shared tag.
 */
package com.vivo.PCTools.util;

import android.content.Context;
import android.content.Intent;

import com.vivo.PCTools.PcFtp.FtpService;
import com.vivo.PCTools.Pcserver.ServerService;

public class ServiceControl {
    public static void startFtpServer(Context context) {
        Intent FtpService = new Intent(context, FtpService.class);
        // startService on a service that is already running does not create a second instance. The
        // intent is delivered again to the running service.
        context.startService(FtpService);
        LogUtil.logD("ServiceExplorer", "start Ftp Service");
    }

    public static void startServerService(Context context) {
        Intent ServerService = new Intent(context, ServerService.class);
        context.startService(ServerService);
        LogUtil.logD("ServiceExplorer", "start ServerService");
    }

    public static void stopFtpServer(Context context) {
        Intent FtpService = new Intent(context, FtpService.class);
        // stopService needs only the same component as startService, and it has no effect when the
        // service is not running.
        context.stopService(FtpService);
        LogUtil.logD("ServiceExplorer", "stop Ftp Service");
    }

    public static void stopServerService(Context context) {
        Intent ServerService = new Intent(context, ServerService.class);
        context.stopService(ServerService);
        LogUtil.logD("ServiceExplorer", "stop ServerService");
    }

}
