/*
 * Opens the system application-details settings screen for one package, addressed by a package:
 * URI, as a new task so a non-Activity context can start it.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class PackageMover {
	
	private Context context;
	String logTag = "MovePackage";
	
	public PackageMover(Context context1)
	{
		context = context1;
	}
	
	public void MoveApp(String pkgName)
	{
		Log.d(logTag, "move pkgname = "+pkgName);
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
        Uri uri = Uri.parse("package:" + pkgName);
        intent.setData(uri);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
}
