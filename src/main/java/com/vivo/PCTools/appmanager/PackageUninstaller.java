/*
 * Asks the system to uninstall a package by starting an ACTION_DELETE intent on its package: URI,
 * which shows the system's confirmation screen. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
 * start it.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class PackageUninstaller {

	private Context context;
	private final String logTag = "PCUnInstall";
	private final int uninstallMode = 1; //卸载方式
	PackageManager packageManager;
	public PackageUninstaller(Context context1) 
	{
		this.context = context1;
		packageManager = context.getPackageManager();
	}
	
	public void UninstallPackage(String pkgName)
	{
        Uri packageURI = Uri.parse("package:" + pkgName);
        Log.d(logTag, "Url = "+packageURI);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
	}
}
