/*
 * Thin wrappers over android.util.Log that turn each message into text with String.valueOf, so a
 * null message logs as "null". The Object[] forms take their tag from the simple name of the
 * calling class, found on the stack.
 */
package com.vivo.PCTools.util;

import android.util.Log;

import java.util.Arrays;

/**
 * The program's one log helper over android.util.Log.
 */
public class LogUtil {

	public static void logD(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logI(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logW(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void logV(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void logE(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logE(String tag, Throwable tr) {
		Log.e(tag, String.valueOf(tr), tr);
	}

	/** Logs with the caller's arguments (for example a receiver's context and intent) in front. */
	public static void logI(Object[] args, String msg) {
		Log.i(caller(), Arrays.toString(args) + " " + msg);
	}

	public static void logW(Object[] args, String msg) {
		Log.w(caller(), Arrays.toString(args) + " " + msg);
	}

	private static String caller() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// Index 0 is caller() itself, 1 is the logI or logW overload, and 2 is the code that
		// called it; for example, com.vivo.Foo gives the tag Foo.
		String name = trace.length > 2 ? trace[2].getClassName() : LogUtil.class.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
