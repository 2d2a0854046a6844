/*
 * Runs an FtpServer for the lifetime of an Android service. onCreate reads the application's
 * connection state, turns it into an integer link flag and starts the server with it; onDestroy
 * stops the server and drops the reference. Binding is not supported, since onBind returns null,
 * so the service is only started and stopped.
 */
package com.vivo.PCTools.Ftp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.util.LogUtil;

public class FtpService extends Service {

	private static final String TAG = "FtpService";

	public static int LinkState_USB = 0;
	public static int LinkState_WIFI = 1;
	public static int LinkState_Error = -1;

	private FtpServer ftpServer;

	@Override
	public IBinder onBind(Intent paramServiceIntent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		LogUtil.logD(TAG, "FtpService have create");

		int linkflag = LinkState_USB;
		VivoDaemonApplication app = (VivoDaemonApplication)getApplication();

		VivoDaemonApplication.AppState MyDemonAppState = app.getAppState();

		// USB maps to 0, Wifi to 1, and any other state to -1.
		if (MyDemonAppState == VivoDaemonApplication.AppState.USB) {
			linkflag = LinkState_USB;
			LogUtil.logD(TAG, "link is usb state");
		} else if (MyDemonAppState == VivoDaemonApplication.AppState.Wifi) {
			linkflag = LinkState_WIFI;
			LogUtil.logD(TAG, "link is wifi state");
		} else {
			linkflag = LinkState_Error;
			LogUtil.logD(TAG, "link is on error state");
		}
		ftpServer = new FtpServer(linkflag,getApplicationContext());
		ftpServer.start();
		return;
	}

	@Override
	public void onDestroy() {
		SetFtpWorkingThreadStop();
		super.onDestroy();
	}

	public void SetFtpWorkingThreadStop() {
		// Relies on onCreate having set ftpServer.
		ftpServer.stopFtpServer();
		ftpServer = null;
	}
}
