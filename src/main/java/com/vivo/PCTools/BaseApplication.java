/*
 * Process-wide Application object that holds PC connection state for the rest of the app. onCreate
 * registers the instance for getInstance, fills the static cache and files paths, and selects the
 * calendar provider. Until onCreate runs, getInstance, filesPath and cachePath are null. The state
 * it holds includes the transport mode, the one registered connection activity, the PC-helper flag
 * (which broadcasts its changes) and a static map of saved paths.
 */
package com.vivo.PCTools;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;

import com.vivo.PCTools.MainActivity.UsbConnectActivity;
import com.vivo.PCTools.MainActivity.WifiConnectActivity;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.vcalendar.CalendarContract;

import java.util.HashMap;

@SuppressLint("NewApi")
public class BaseApplication extends Application {

	/**
	 * Set only on the first onCreate, so later calls keep the first instance.
	 */
	private static BaseApplication instance;
	private AppState appState = AppState.STOP;
	
	private UsbConnectActivity usbConnectActivity = null;
	private WifiConnectActivity wifiConnectActivity = null;
	public boolean recovering = false;
	public boolean showNotify = false;
	public boolean pendingFlag = false;
	private boolean pcHelperConnected = false;
	public boolean extraFlag = false;
	/**
	 * Created once per application; getMywmParams returns this same object, so every caller shares
	 * and edits one set of window parameters.
	 */
	private WindowManager.LayoutParams mywmParams = new WindowManager.LayoutParams();
	
	/**
	 * Static and shared by the whole process; SavePath with a type already present replaces its
	 * earlier path.
	 */
	public static HashMap<String, String> savedPaths = new HashMap<String, String>();
	
	public static void SavePath(String type, String path){
		savedPaths.put(type, path);
	}

	public static BaseApplication getInstance() {
		return instance;
	}
	
	/**
	 * Static, so SetAlertDialog on any instance replaces the single dialog that
	 * getAlertAuthorDialog returns.
	 */
	public static Dialog alertDialog  = null;
	
	public void SetAlertDialog(Dialog dialog){
		BaseApplication.alertDialog = dialog;
	}
	
	public Dialog getAlertAuthorDialog(){
		return BaseApplication.alertDialog;
	}

	public AppState getAppState() {
		return appState;
	}
	
	public WindowManager.LayoutParams getMywmParams(){
		return mywmParams;
	}

	public UsbConnectActivity getmUsbConnectActivityInstance() {
		return usbConnectActivity;
	}

	public WifiConnectActivity getmWifiConnectActivityInstance() {
		return wifiConnectActivity;
	}

	public boolean isPCHelperConnnected() {
		return pcHelperConnected;
	}

	public boolean isRecovering() {
		return recovering;
	}

	public boolean isShowNotify() {
		return showNotify;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (instance == null)
			instance = this;
		
		LogUtil.logD("com.vivo.PCTools.BaseApplication", "onCreate");
		
	    // Both paths end in "/" so a file name can be appended directly, e.g. cachePath + "a.tmp".
	    cachePath = getCacheDir().getAbsolutePath() + "/";
	    filesPath = getFilesDir().getAbsolutePath() + "/";
	    // The calendar module talks to the vendor calendar where the device has it.
	    CalendarContract.selectProvider(this);
	}

	public void setActivityInstanceNull() {
		this.wifiConnectActivity = null;
		this.usbConnectActivity = null;
	}

	public void setAppState(AppState appState) {
		this.appState = appState;
	}
	
	public static String filesPath ;
	public static String cachePath ;

	public void setPCHelperConnnected(boolean connnected) {

		// Broadcasts only when the value changes: calling with true twice sends one intent
		// carrying new_state=true, and the field is updated after sending.
		if(pcHelperConnected != connnected){
			Intent intent = new Intent();
			intent.setAction("com.vivo.PCTools.connect_state_changed");
			intent.putExtra("new_state", connnected);
			sendBroadcast(intent);
		}
		this.pcHelperConnected = connnected;
	}

	public void setRecovering(boolean recovering) {
		this.recovering = recovering;
	}

	public void setShowNotify(boolean showNotify) {
		this.showNotify = showNotify;
	}

	/**
	 * At most one connection activity is held at a time: registering the USB one drops the Wifi
	 * one, and the Wifi setter does the reverse.
	 */
	public void setmUsbConnectActivityInstance(UsbConnectActivity usbConnectActivityInstance) {
		this.usbConnectActivity = usbConnectActivityInstance;
		this.wifiConnectActivity = null;
	}

	public void setmWifiConnectActivityInstance(WifiConnectActivity wifiConnectActivityInstance) {
		this.wifiConnectActivity = wifiConnectActivityInstance;
		this.usbConnectActivity = null;
	}

	public enum AppState {
		/**
		 * STOP is the initial value of appState.
		 */
		STOP, USB, Wifi;
	}
}
