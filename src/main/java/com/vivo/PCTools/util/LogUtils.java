/*
 * Wraps messages in arrow markers under a "PCTool" tag, or "PCTool:" plus the given tag; debug and
 * info calls are gated by the DBG constant, while error calls always log.
 */
package com.vivo.PCTools.util;

import android.util.Log;

public class LogUtils {

	public static final String TAG = "PCTool";

	private static final boolean DBG = true;

	public static void d(String _msg) {
		if (DBG)
			Log.d(TAG, "====> " + _msg + " <====");
	}

	public static void d(String _tag, String _msg) {
		if (DBG)
			Log.d(TAG + ":" + _tag, "====> " + _msg + " <====");
	}

	public static void i(String _msg) {
		if (DBG)
			Log.i(TAG, "====> " + _msg + " <====");
	}

	public static void e(String _msg) {
		Log.e(TAG, "====> " + _msg + " <====");
	}

	public static void e(String _tag, String _msg) {
		Log.e(TAG + ":" + _tag, "====> " + _msg + " <====");
	}

}
