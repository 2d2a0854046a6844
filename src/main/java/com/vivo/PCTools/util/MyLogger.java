/*
 * Hands out one logger per class name, cached in a shared table, and prefixes each message with
 * the caller's location found by walking the current stack. The level checks compare against a
 * fixed VERBOSE level, so with logFlag true every method logs.
 */
package com.vivo.PCTools.util;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {
	private static final boolean logFlag = true;
	public static final String tag = "PCTools";
	private static final int logLevel = Log.VERBOSE;
	private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();

	private String mClassName;

	private MyLogger(String className) {
		mClassName = className;
	}

	/**
	 * Get the cached logger for the class name, creating it if needed
	 * @return
	 */
	public static MyLogger getLogger(String className) {
		// Repeated calls with the same name return the same cached instance.
		MyLogger classLogger = sLoggerTable.get(className);
		if (classLogger == null) {
			classLogger = new MyLogger(className);
			sLoggerTable.put(className, classLogger);
		}

		return classLogger;
	}

	private String getFunctionName() {
		String result = null;
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		for (StackTraceElement stack : sts) {
			if (stack.isNativeMethod()) {
				continue;
			}

			if (stack.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (stack.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			result = mClassName + "[ " + Thread.currentThread().getName() + ": " + stack.getFileName() + ":" + stack.getLineNumber() + " " + stack.getMethodName()
					+ " ]";
			return result;
		}
		return result;
	}

	/**
	 * The Log Level:i
	 * @param str
	 */
	public void i(Object str) {
		if (logFlag && (logLevel <= Log.INFO)) {
			String name = getFunctionName();
			if (name != null) {
				Log.i(tag, name + " - " + str);
			} else {
				// Without a location the message alone is logged, via toString.
				Log.i(tag, str.toString());
			}
		}
	}

	/**
	 * Log Level:d
	 * @param str
	 */
	public void d(Object str) {
		if (logFlag && (logLevel <= Log.DEBUG)) {
			String name = getFunctionName();
			if (name != null) {
				Log.d(tag, name + " - " + str);
			} else {
				Log.d(tag, str.toString());
			}
		}
	}

	/**
	 * Log Levelv
	 * @param str
	 */
	public void v(Object str) {
		if (logFlag && (logLevel <= Log.VERBOSE)) {
			String name = getFunctionName();
			if (name != null) {
				Log.v(tag, name + " - " + str);
			} else {
				Log.v(tag, str.toString());
			}
		}
	}

	/**
	 * Log Levelw
	 * @param str
	 */
	public void w(Object str) {
		if (logFlag && (logLevel <= Log.WARN)) {
			String name = getFunctionName();
			if (name != null) {
				Log.w(tag, name + " - " + str);
			} else {
				Log.w(tag, str.toString());
			}
		}
	}

	/**
	 * Log Levele
	 * @param str
	 */
	public void e(Object str) {
		if (logFlag && (logLevel <= Log.ERROR)) {
			String name = getFunctionName();

			if (name != null) {
				Log.e(tag, name + " - " + str);
			} else {
				Log.e(tag, str.toString());
			}
		}
	}

	/**
	 * Exception
	 * 
	 * @param ex
	 */
	public void e(Exception ex) {
		// Logs the exception with its stack trace under the fixed text "error", without the caller
		// location.
		if (logFlag && (logLevel <= Log.ERROR)) {
			Log.e(tag, "error", ex);
		}
	}

	public void e(String log, Throwable tr) {
		if (logFlag && (logLevel <= Log.ERROR)) {
			String line = getFunctionName();
			// getFunctionName may return null here, which string concatenation turns into the text
			// null.
			Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}" + "[" + mClassName + line + ":] " + log + "\n", tr);
		}
	}

}
