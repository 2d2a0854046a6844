/*
 * Opens the system's app-details settings screen for a given package name, launching it through
 * the Context supplied at construction.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MovePackage {
	private Context mContext;
	String TAG = "MovePackage";

	public MovePackage(Context con) {
		mContext = con;

	}

	public void MoveApp(String pkgname) {
		Log.d(TAG, "move pkgname = " + pkgname);
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + pkgname));
		// Needed when mContext is not an Activity, since Android rejects such launches without a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);

	}
}
