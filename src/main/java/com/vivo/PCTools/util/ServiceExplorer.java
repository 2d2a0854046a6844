/*
 * Starts and stops FtpService and ServerService with explicit intents, logging each request
 * through one logger named after ServerService.
 */
package com.vivo.PCTools.util;

import android.content.Context;
import android.content.Intent;

import com.vivo.PCTools.Ftp.FtpService;
import com.vivo.PCTools.server.ServerService;

/**
 * ServiceExplorer
 */
public class ServiceExplorer {
	private static final MyLogger logger = MyLogger.getLogger(ServerService.class.getSimpleName());

	/**
	 * Starts the Ftp service
	 * 
	 * @param ct
	 */
	public static void startFtpServer(Context ct) {
		Intent intent = new Intent(ct, FtpService.class);
		// Starting an already running service does not create a second instance; it delivers
		// another start command.
		ct.startService(intent);
		logger.i("start Ftp Service");
	}

	public static void stopFtpServer(Context ct) {
		Intent intent = new Intent(ct, FtpService.class);
		// stopService stops the service however many times it was started.
		ct.stopService(intent);
		logger.i("stop Ftp Service");
	}

	public static void stopServerService(Context ct) {
		Intent in = new Intent(ct, ServerService.class);
		ct.stopService(in);
		logger.i("stop ServerService");
	}

	public static void startServerService(Context ct) {
		Intent in = new Intent(ct, ServerService.class);
		ct.startService(in);
		logger.i("start ServerService");
	}

}
