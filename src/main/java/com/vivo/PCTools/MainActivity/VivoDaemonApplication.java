/*
 * Keeps process-wide state for the daemon app. On creation it records the files directory,
 * installs a default uncaught-exception handler, seeds the default image save path and picks one
 * of two calendar content providers. Activities set the run state and register themselves as the
 * single current USB or Wifi main screen. Settings and a per-install identifier are stored through
 * AppConfig.
 */
package com.vivo.PCTools.MainActivity;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.vivo.PCTools.Calendar.CalendarApi;
import com.vivo.PCTools.Calendar.Events;
import com.vivo.PCTools.update.AppConfig;
import com.vivo.PCTools.update.AppException;
import com.vivo.PCTools.update.StringUtils;
import com.vivo.PCTools.util.LogUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;

public class VivoDaemonApplication extends Application {
	public static String APPDIR;
	public static HashMap<String, String> InstallPath = new HashMap<String, String>();
	/**
	 * Starts at STOP; WifiMainActivity sets it to Wifi in its onCreate.
	 */
	private AppState appState = AppState.STOP;
	/**
	 * At most one of these two references is non-null, since each setter clears the other.
	 */
	private UsbMainActivity mUsbMainActivityInstance = null;
	private WifiMainActivity mWifiMainActivityInstance = null;
	private boolean login = false;
	private int loginUid = 0;
	private Hashtable<String, Object> memCacheRegion = new Hashtable<String, Object>();
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	private String saveImagePath;
	
	@Override
	public void onCreate() {
		LogUtil.logD("com.vivo.PCTools.VivoDaemonApplication", "onCreate");
		super.onCreate();
		// The trailing slash lets a file name be appended directly.
		APPDIR = this.getFilesDir().getAbsolutePath() + "/";
		// Set before init() and the calendar setup, so uncaught exceptions from here on, on
		// threads without their own handler, go to the AppException handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		init();
		
		// The provider choice is made once per process and kept in static fields of CalendarApi
		// and Events, with matching URIs, authority and original-event column name.
		if(CalendarApi.isBBkCalendarSurported(this)){
			CalendarApi.calanderURL="content://com.android.bbk.calendar/calendars";
			CalendarApi.calanderEventURL="content://com.android.bbk.calendar/events";
			CalendarApi.calanderRemiderURL="content://com.android.bbk.calendar/reminders";
			Events.ORIGINAL_ID="originalEvent";
			Events.AUTHORITY="com.android.bbk.calendar";
			CalendarApi.isBBKCalender=true;
		}
		else{
			CalendarApi.calanderURL="content://com.android.calendar/calendars";
			CalendarApi.calanderEventURL="content://com.android.calendar/events";
			CalendarApi.calanderRemiderURL="content://com.android.calendar/reminders";
			Events.ORIGINAL_ID="original_id";
			Events.AUTHORITY="com.android.calendar";
			CalendarApi.isBBKCalender=false;
		}
		
	}

	/* 获取系统状态 */
	public AppState getAppState() {
		return appState;
	}

	public void setAppState(AppState appState) {
		this.appState = appState;
	}

	/* 获取usb模式下主界面Activity */
	public UsbMainActivity getmUsbMainActivityInstance() {
		return mUsbMainActivityInstance;
	}

	/* 设置usb模式下主界面Activity */
	public void setmUsbMainActivityInstance(UsbMainActivity usbInstance) {
		this.mUsbMainActivityInstance = usbInstance;
		this.mWifiMainActivityInstance = null;
	}

	/* 获取Wifi模式下主界面Activity */
	public WifiMainActivity getmWifiMainActivityInstance() {
		return mWifiMainActivityInstance;
	}

	/* 设置wifi模式下主界面Activity */
	public void setmWifiMainActivityInstance(WifiMainActivity wifiInstance) {
		this.mWifiMainActivityInstance = wifiInstance;
		this.mUsbMainActivityInstance = null;
	}

	/* 清空主界面Activity引用 */
	public void setActivityInstanceNull() {
		this.mWifiMainActivityInstance = null;
		this.mUsbMainActivityInstance = null;
	}

	/* 应用系统可能出现的状态 */
	public enum AppState {
		STOP, USB, Wifi
	}

	public static void SavePath(String packagename, String Path) {
		InstallPath.put(packagename, Path);
	}

	/**
	 * 初始化应用程序配置类
	 */
	private void init() {
		this.saveImagePath = getProperty("save_image_path");
		// An empty stored value counts as missing, so the default is both saved and cached in
		// saveImagePath.
		if (StringUtils.isEmpty(this.saveImagePath)) {
			this.setProperty("save_image_path",AppConfig.DEFAULT_SAVE_IMAGE_PATH);
			this.saveImagePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
		}
	}

	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Falls back to an empty PackageInfo, so callers never get null, only default field
		// values.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/**
	 * 获得app唯一标识
	 */
	public String getAppId() {
		String uniqueID = getProperty("APP_UNIQUEID");
		// A UUID is generated only when none is stored, then saved, so later calls return the same
		// identifier.
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	/**
	 * 是否包含指定配置属性
	 */
	public boolean containsProperty(String key) {
		// Tests the key, not its value, so a key stored with an empty string still counts as
		// present.
		Properties props = getProperties();
		return props.containsKey(key);
	}

	/**
	 * 获取全局配置属性
	 */
	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	/**
	 * 设置properties里的一个属性值
	 */
	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

}
