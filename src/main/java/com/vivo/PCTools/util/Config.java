/*
 * Collects device facts once, at class load, into public constants, reading public Build fields
 * and hidden system properties or Environment methods through reflection so the class still loads
 * where those members are absent. Static fields initialize in order of declaration, so a constant
 * may only use constants declared above it, as bBBK uses MANUFACTURER. The reflection helpers
 * share one shape: below the given API level they return an "N/A (API Level n)" message, a caught
 * failure yields null for the generic helpers or an empty string for the storage helpers, and
 * success yields the looked-up value.
 */
package com.vivo.PCTools.util;

import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * Configurations which are required in the package...
 * 
 */
public final class Config {

	/**
	 * Default that SystemProperties.get returns for an unset property, so an unset string property
	 * reads as this value rather than null.
	 */
	public static final String UNKNOWN = "unknown";

	/**
	 * This and the following lookups pass 8 as the minimum API level; on an older device the
	 * constant holds the N/A message instead of a value.
	 */
	public static final String CPU_ABI2 = (String)getFieldValue(Build.class, "CPU_ABI2", null, 8);

	public static final String BBKHARDWARE = (String)getPropStringValue("ro.hardware.bbk", 8);
	public static final String HARDWARE = (String)getFieldValue(Build.class, "HARDWARE", null, 8);
	public static final String RADIO = (String)getFieldValue(Build.class, "RADIO", null, 8);
	public static final String RADIO_VERSION = (String)getPropStringValue("gsm.version.baseband", 8);
	public static final String BOOTLOADER = (String)getPropStringValue("ro.bootloader", 8);
	public static final String MANUFACTURER = Build.MANUFACTURER;
	public static final String MODEL = Build.MODEL;
	/**
	 * getBoolean falls back to false when the property is unset.
	 */
	public static final Boolean GEMINI_SUPPORT = (Boolean)getPropBooleanValue("ro.mediatek.gemini_support", 8);
	public static final String EMMC = (String)getPropStringValue("ro.emmc", 8);
	public static final String PRODUCT = Build.PRODUCT;
	public static final String KERNAL_VERSION = System.getProperty("os.version");
	public static final String ANDROID_VERSION = android.os.Build.VERSION.RELEASE;
	public static final String INTERNALSDCARDPATH = GetBBkInternalSdDirectory();
	public static final String EXTERNALSDCARDPATH = getExternalSdDirectory();
	public static final String FIRMWAREVERSION = GetFirmWareVersion();
	public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;
	/**
	 * Case-insensitive, so "bbk" and "BBK" both give true.
	 */
	public static final Boolean bBBK = (MANUFACTURER.compareToIgnoreCase("bbk") == 0);
	public static final String BBKMODEL = (String)getPropStringValue("ro.product.model.bbk", 8);
	
	/**
	 * Keeps the text after the last underscore of the firmware property; for "a_b_c" it returns
	 * "c". With no underscore, lastIndexOf gives -1, so the start index is 0 and the whole value
	 * is kept, including the "unknown" default or the N/A message.
	 */
	public static String GetFirmWareVersion(){
		
		String Firmware= (String)getPropStringValue("ro.build.version.bbk", 8);
		String Frimwarelast=Firmware.substring(Firmware.lastIndexOf("_")+1,Firmware.length());
		LogUtil.logD("Config", "Firmware"+Firmware+"Frimwarelast"+Frimwarelast);
		return Frimwarelast;
	}
	/**
	 * Reads a public field by name; obj is the instance, or null for a static field as with Build.
	 * Any reflection failure is printed and null is returned.
	 */
	public static Object getFieldValue(Class<?> cls, String filedname, Object obj, int integer) {
		Object obj1 = null;
		if (Build.VERSION.SDK_INT >= integer) {
			try {
				Field field = cls.getField(filedname);
				obj1 = field.get(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			obj1 = getMessageForNotAvaliable(integer);
		return obj1;
	}

	/**
	 * Unlike getFieldValue, returns the Field object itself rather than its value, so the caller
	 * must call get on it.
	 */
	public static Object GetSpecilaField(Class<?> cls, String filedname, int integer) {
		Object obj1 = null;
		if (Build.VERSION.SDK_INT >= integer) {
			try {
				Field field = cls.getField(filedname);
				obj1 = field;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			obj1 = getMessageForNotAvaliable(integer);
		return obj1;
	}
	

	/**
	 * Calls the hidden SystemProperties.get(key, def) by reflection; since it is static, the Class
	 * passed as receiver is ignored. Checked reflection failures leave null.
	 */
	protected static Object getPropStringValue(String filedname, int integer) {
		Object obj1 = null;
		if (Build.VERSION.SDK_INT >= integer) {
			try {
				Class<?> localClass = Class.forName("android.os.SystemProperties");
				Method localMethod = localClass.getMethod("get", new Class[] {String.class, String.class});
				obj1 = localMethod.invoke(localClass, new Object[] {filedname, UNKNOWN});
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			obj1 = getMessageForNotAvaliable(integer);
		}

		return obj1;
	}

	/**
	 * Same reflective path as getPropStringValue but through getBoolean, so a successful call
	 * yields a Boolean while the below-level branch yields a String.
	 */
	protected static Object getPropBooleanValue(String filedname, int integer) {
		Object obj1 = null;
		if (android.os.Build.VERSION.SDK_INT >= integer) {
			try {
				Class<?> localClass = Class.forName("android.os.SystemProperties");
				Method localMethod = localClass.getMethod("getBoolean", new Class[] {String.class, boolean.class});
				obj1 = localMethod.invoke(localClass, new Object[] {filedname, false});
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			obj1 = getMessageForNotAvaliable(integer);
		}

		return obj1;
	}

	/**
	 * Invokes a public no-argument method by name on obj, or a static one when obj is null.
	 */
	protected static Object getMethodValue(Class<?> cls, String methodname, Object obj, int integer) {
		Object obj1 = null;
		if (Build.VERSION.SDK_INT >= integer) {
			try {
				Method method = cls.getMethod(methodname);
				obj1 = method.invoke(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			obj1 = getMessageForNotAvaliable(integer);
		return obj1;
	}

	/**
	 * Calls Environment.getInternalStorageDirectory, which is not part of the public SDK, and
	 * returns its absolute path; an empty result, not null, signals that any of the caught
	 * reflection failures occurred.
	 */
	public static String GetBBkInternalSdDirectory() {
		String data = "";
		try {
			Class<?> localFileClass = Class.forName("android.os.Environment");
			Method mGetExternalSDCardDir = localFileClass.getMethod("getInternalStorageDirectory");
			File extrnalStorage = (File)mGetExternalSDCardDir.invoke(localFileClass);
			data = extrnalStorage.getAbsolutePath();

		} catch (NoSuchMethodException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			data = "";
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			data = "";
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			data = "";
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Same pattern, returning the state string from getInternalStorageState, or an empty string on
	 * failure.
	 */
	public static String GetBBkInternalSdState() {
		String data = "";
		try {
			Class<?> class1 = Class.forName("android.os.Environment");
			Method method = class1.getMethod("getInternalStorageState");
			data = (String)method.invoke(class1);

		} catch (NoSuchMethodException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			data = "";
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			data = "";
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			data = "";
			e.printStackTrace();
		}
		return data;

	}

	/**
	 * Performs the same lookup as getExternalSdDirectory but is public.
	 */
	public static String GetBBkExternalSdDirectory() {
		String data = "";
		try {

			Class<?> cls = Class.forName("android.os.Environment");
			Method method = cls.getMethod("getExternalSdDirectory");
			File xtrnalstuorage = (File)method.invoke(cls);
			data = xtrnalstuorage.getAbsolutePath();

		} catch (NoSuchMethodException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			data = "";
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			data = "";
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			data = "";
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns the getExternalSdState string, or an empty string when the method cannot be reached.
	 */
	public static String GetBBkExternalSdState() {
		String data = "";
		try {
			Class<?> cls = Class.forName("android.os.Environment");
			Method method = cls.getMethod("getExternalSdState");
			data = (String)method.invoke(cls);

		} catch (NoSuchMethodException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			data = "";
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			data = "";
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			data = "";
			e.printStackTrace();
		}
		
		return data;

	}

	/**
	 * Backs EXTERNALSDCARDPATH during class loading; an empty string means the Environment method
	 * could not be reached.
	 */
	protected static String getExternalSdDirectory() {
		String data = "";
		try {
			Class<?> cls = Class.forName("android.os.Environment");
			Method method = cls.getMethod("getExternalSdDirectory");
			File xtrnalstuorage = (File)method.invoke(cls);
			data = xtrnalstuorage.getAbsolutePath();

		} catch (NoSuchMethodException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			data = "";
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			data = "";
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			data = "";
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			data = "";
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Builds the placeholder text; for 8 it yields "N/A (API Level 8)".
	 */
	protected static String getMessageForNotAvaliable(int i) {
		StringBuffer message = new StringBuffer();
		message.append("N/A").append(" ");
		message.append("(");
		message.append("API Level").append(" ").append(i);
		message.append(")");
		return message.toString();
	}
}
