/*
 * Plain record of one installed app: name, size, package, APK path, version strings, a selection
 * flag and its icon.
 */
package com.vivo.transfer.app;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable  {
    
	public String appName;
    public String size;
    public String packageName;
    public String apkPath;
    public String versionName;
    public String versionCode;
    
    public boolean isSelect=false;
    
    public Drawable appIcon;
    
    /**
     * Leaves out apkPath, isSelect and appIcon.
     */
    public String toString(){
    	return "Name:"+appName+",size:"+size+",packageName:"+packageName +",versionName:"+
    			versionName+",versionCode:"+versionCode;    	
    }
}
