/*
 * Uses PackageManager to read the package name inside an APK file, and hands an APK file to the
 * system installer activity. The integer constants define result and install-location codes.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class InstallPackage {

	public static final int INSTALL_SUCCEEDED = 1;
	public static int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
   	public static final int  INSTALL_LOC_AUTO = 1;
	public static final int  INSTALL_LOC_SD = 2;
	public static final int  INSTALL_REPLACE_EXISTING = 2;
	public static final int  INSTALL_LOC_MEM = 1;
	public static final int  INSTALL_LOC_SWAPPED = 4;
	
	public static final int INSTALL_PACKAGE_BROKEN = -1;
	public static final int INSTALL_FILE_BROKEN = 3;
	public static final int INSTALL_FAILED_UNKNOW = 2;
	public static final int INSTALL_SUCESS = 0;

	PackageManager mPm;
	
	private final String TAG = "PCInstall";

	public int APP_INSTALL_INTERNAL = 1;
	public int APP_INSTALL_EXTERNAL = 2;
	public int APP_INSTALL_AUTO = 0;

	private Context mContext;
	
    public InstallPackage(Context con)
    {
    	mContext = con; 	
    	mPm= mContext.getPackageManager();
    }
    

	/**
	 * Returns null for a null or empty path. Otherwise it returns the package name parsed from the
	 * archive's manifest, without installing anything.
	 */
	public String GetApkInfo(String filepath)
    {
    	Log.d(TAG, "install package, file path is = " + filepath);
		PackageManager pm;
		String packagename;
		
		
		pm = mContext.getPackageManager();
		if (filepath == null || filepath.length() == 0)
		{
			packagename = null;
		}
		else {
			File mFile = new File(filepath);
			if (mFile.exists() && !mFile.canRead()) {
				;
			}
		
			// The flags value 0 asks only for the basic package fields, which is enough for
			// packageName.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(
					filepath, 0);
			packagename = (packageInfo != null) ? packageInfo.packageName : null;
		}
		return packagename;
    }
    
    /**
     * Starts a view activity for the APK MIME type, so the system installer takes over; this
     * returns before installation finishes.
     */
    public void DirectInstallApk(String filepath)
    {
    	PackageManager pm;

    	pm = mContext.getPackageManager();
    	pm.getPackageArchiveInfo(
				filepath, 0);
		
    	File file = new File(filepath);
		Uri uri = Uri.fromFile(file);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setDataAndType sets the URI and the MIME type together, so the installer is matched by
		// the APK type rather than the file URI alone.
		it.setDataAndType(uri, "application/vnd.android.package-archive" );
		mContext.startActivity(it);

    }
}
