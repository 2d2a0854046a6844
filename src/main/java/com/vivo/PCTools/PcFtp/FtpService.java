/*
 * Android service that starts an FTP server thread when created and stops it when destroyed.
 * onCreate reads the application's connection state, maps USB and Wifi to LINK_USB and LINK_WIFI
 * and any other state to LINK_ERROR, and hands that type with the application context to
 * FtpServerThread.
 */
package com.vivo.PCTools.PcFtp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.util.LogUtil;

/**
 * 系统的Ftp服务被启动
 *
 */
public class FtpService extends Service {

	private FtpServerThread ftpServerThread;
	/**
	 * Link type codes passed to FtpServerThread when the service is created.
	 */
	public static int LINK_USB = 0;
	public static int LINK_WIFI = 1;
	public static int LINK_ERROR = -1;

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not offered; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		int link_type = LINK_USB;
		LogUtil.logD("FtpService", "FtpService have create");
		BaseApplication.AppState link_state = ((BaseApplication) this.getApplication()).getAppState();
	
		if (link_state == BaseApplication.AppState.USB)
		{ 
			link_type = LINK_USB;
			LogUtil.logD("FtpService", "link is usb state");
		}
		else if (link_state == BaseApplication.AppState.Wifi){
			link_type = LINK_WIFI;
			LogUtil.logD("FtpService", "link is wifi state");
		}
		else
		{
			link_type = LINK_ERROR;
			LogUtil.logD("FtpService", "link is on error state");
		}
		
		 ftpServerThread = new FtpServerThread(link_type,
				getApplicationContext());
		ftpServerThread.start();
	}
	
	/**
	 * Relies on onCreate having created the thread; onDestroy calls it to stop the server before
	 * the service goes away.
	 */
	public void SetFtpWorkingThreadStop()
	{
		ftpServerThread.stopFtpServer();
		ftpServerThread = null;
	}
	
	@Override
	public void onDestroy()
	{
		SetFtpWorkingThreadStop();
		super.onDestroy();
	}

}
