/*
 * Scans the running-service list from ActivityManager to tell whether a given service is alive,
 * returning on the first match.
 */
package com.vivo.PCTools.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DemonUtilis {

	/**
	 * Checks only the first 50 entries and matches by package plus short class name, which for a
	 * class inside its package begins with a dot; every entry scanned is logged.
	 */
	public static boolean isViVoServiceAlive(Context context) {
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicelist = manager.getRunningServices(50);
		for (int i = 0; i < servicelist.size(); i++) {
			String packagename = servicelist.get(i).service.getPackageName();
			String servicename = servicelist.get(i).service.getShortClassName();
			String info = "Service: " + packagename + " Service Name:" + servicename;
			Log.d("AndroidDaemon", info);
			if (packagename.equals("com.vivo.PCTools") && servicename.equals(".vivoDeamonService")) {
				return (isServiceRunning = true);
			}
		}
		return isServiceRunning;
	}

	/**
	 * Checks only the first 40 entries and matches the fully qualified class name.
	 */
	public static boolean isViVoDemonServiceAlive(Context context) {
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> serviceInfos = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(40);
		for (int i = 0; i < serviceInfos.size(); i++) {
			if (serviceInfos.get(i).service.getClassName().toString().equals("com.vivo.PCTools.service.ServerService")) {
				return (isServiceRunning = true);
			}
		}
		return isServiceRunning;
	}
}
