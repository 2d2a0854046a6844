/*
 * Asks the system to uninstall a package by launching its delete activity, and does not wait for
 * the result.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class UninstallApp {

	private final String TAG = "PCUnInstall";
	final private int UNINSTALL_COMPLETE = 1;
	PackageManager mPm;
	
	public static final int FAILED=1;
	public static final int SUCCEEDED=0;

	private Context mContext;
	
	public UninstallApp(Context con)
	{
		mContext = con;
		mPm= mContext.getPackageManager();
	}
	
	public void UninstallPackage(String pkgname)
	{
		// For example, "com.example.app" becomes "package:com.example.app".
		Uri packageURI = Uri.parse("package:" + pkgname);
		Log.d(TAG, "Url = " + packageURI);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
		// This flag is needed when the context is not an Activity.
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(uninstallIntent);
	}
}
