/*
 * Wraps android.util.Log so every entry uses the "PCTool" tag, with ":tag" appended when a tag is
 * given, and frames each message between arrow markers. For example, d("X","hi") logs "====> hi
 * <====" under "PCTool:X".
 */
package com.vivo.BGPCTools.Service;

import android.util.Log;

public class LogUtils {
	public static final String TAG = "PCTool";
	private static final boolean DBG=true;
	
	public static void d(String msg) {
		 Log.d(TAG, "====> " + msg + " <====");
	 }
	 
	public static void d(String tag, String msg) {
		 Log.d(TAG + ":" + tag, "====> " + msg + " <====" );
	}
	
	public static void i(String msg) {
		 Log.i(TAG, "====> " + msg + " <====");
	 }
	
	public static void e(String msg) {
		 Log.e(TAG, "====> " + msg + " <====");
	 }
	
	public static void e(String tag, String msg) {
		 Log.e(TAG + ":" + tag, "====> " + msg + " <====" );
	}
}
