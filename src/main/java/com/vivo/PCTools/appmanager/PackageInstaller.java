/*
 * Starts the system installer for an apk file, and reads the package name stored inside an apk
 * archive, both through the PackageManager of the given context.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class PackageInstaller {

	public static int errorCode = -4;
	private Context context;
	PackageManager packageManager;
	private final String logTag = "PCInstall";
	public int modeReplace = 1;              //替换安装模式
	public int modeNew = 2;          //新装模式
	public int modeNone = 0; 
	public PackageInstaller(Context context1) 
	{
		this.context = context1;
		packageManager = context.getPackageManager();
	}
	
	public void DirectInstallApk(String apkPath)
	{
		PackageManager pm = context.getPackageManager();
		
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		
        Uri uri = Uri.fromFile(new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // setDataAndType replaces the data given to the constructor and adds the apk MIME type,
        // which lets the package installer handle this VIEW intent.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
	}
	
    /**
     * 传入apk安装包的路径  返回包名PackageName 
     * @param filePath  安装包路径
     * @return packageName  包名
     */
    public String GetApkInfo(String filePath) 
    {
    	String packageName = null;
    	Log.d(logTag, "install package, file path is = "+filePath);
    	
    	PackageManager manager = context.getPackageManager();
        // Null or empty paths skip the lookup and return null.
        if (filePath != null && filePath.length() != 0)
        {
            File file = new File(filePath);
            if(file.exists())  //Return whether a file with the specified filename exists
            {
                if(!file.canRead())
                {
                	
                }
            }
            
            // getPackageArchiveInfo parses the archive without installing it. It returns null when
            // the file cannot be read as a package, which leaves the result null.
            PackageInfo packageInfo = manager.getPackageArchiveInfo(filePath, 0);   //获取安装包信息
            if (packageInfo != null) // null for a file that is no APK: the caller then deletes it
                packageName = packageInfo.packageName;
        }
        
        return packageName;
        
    }
}
