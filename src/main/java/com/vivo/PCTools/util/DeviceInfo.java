/*
 * Collects device facts: system properties, Build fields, SIM state, storage volumes and paths,
 * package versions, screen size and message-provider features. Most facts are static fields
 * computed once, when the class is first loaded. Hidden platform APIs are reached through
 * reflection (getPropStringValue, getFieldValue and the StorageManager and Environment helpers).
 * Their failures are printed and become null, "" or "unknown" instead of exceptions. Static fields
 * are set in declaration order, so a field may only read fields declared above it; model, dualSim,
 * innerVersion and isVendorRom copy earlier fields and must stay below them.
 */
package com.vivo.PCTools.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
final public class DeviceInfo {

	/** General */
	public static final String hardwareBbk = ((String) getPropStringValue("ro.hardware.bbk", Build.VERSION_CODES.FROYO));
	/**
	 * getPropStringValue falls back to "unknown" when the property is unset; getSystemRomVersion
	 * parses this value.
	 */
	public static final String romVersion = ((String) getPropStringValue("ro.vivo.rom.version",
			Build.VERSION_CODES.FROYO));

	/**
	 * obj is null because Build.HARDWARE is static; GetSimState picks its branch by whether this
	 * contains "qcom".
	 */
	public static final String hardware = ((String) getFieldValue(Build.class, "HARDWARE", null,
			Build.VERSION_CODES.FROYO));
	public static final String radio = ((String) getFieldValue(Build.class, "RADIO", null, Build.VERSION_CODES.FROYO));
	/**
	 * Not final, because the static block below keeps only the text before the first comma: "A,B"
	 * becomes "A". The try covers a null value left by a failed reflective read.
	 */
	public static String baseband = ((String) getPropStringValue("gsm.version.baseband", Build.VERSION_CODES.FROYO));
	static {
		try {
			String[] mybase = baseband.split(",");
			baseband = mybase[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static final String bootloader = ((String) getPropStringValue("ro.bootloader", Build.VERSION_CODES.FROYO));
	public static final String manufacturer = Build.MANUFACTURER;
	/**
	 * Set before model (below), which copies it.
	 */
	public static String publicModel = getPublicModel();

	public static final String emmc = ((String) getPropStringValue("ro.emmc", Build.VERSION_CODES.FROYO));

	public static final String product = Build.PRODUCT;

	public static final String osVersion = ((String) System.getProperty("os.version"));
	public static final String androidVersion = Build.VERSION.RELEASE;
	/**
	 * Reads the same property as bbkVersion and keeps only its version-number part.
	 */
	public static final String firmwareVersion = GetFirmWareVersion();
	public static final String platform = ((String) getPropStringValue("ro.vivo.product.platform",
			Build.VERSION_CODES.FROYO));
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * True when Build.MANUFACTURER is "bbk" or "vivo", ignoring case; many vendor-only paths below
	 * check it.
	 */
	public static final Boolean isBbk = manufacturer.compareToIgnoreCase("bbk") == 0
			|| manufacturer.compareToIgnoreCase("vivo") == 0;

	public static final String bbkModel = ((String) getPropStringValue("ro.product.model.bbk",
			Build.VERSION_CODES.FROYO));

	public static final String model = publicModel;

	public static final String bbkVersion = ((String) getPropStringValue("ro.build.version.bbk",
			Build.VERSION_CODES.FROYO));

	/**
	 * Splits the property on "_" and scans from the last part backwards. It returns the rightmost
	 * trimmed part made of dot-separated digit groups, with at least one dot. For example,
	 * "X_PD1_1.2.3" gives "1.2.3", and "X_1.2_Y" gives "1.2". With no match, such as "A_5", it
	 * returns "".
	 */
	public static String GetFirmWareVersion() {
		String FirmwareName = ((String) getPropStringValue("ro.build.version.bbk", Build.VERSION_CODES.FROYO));
		String[] Frimware = FirmwareName.split("_");
		String FrimwareVersion = "";
		for (int i = Frimware.length - 1; i >= 0; i--) {
			String part = Frimware[i].trim();
			if (Pattern.matches("\\d+(\\.\\d+)+", part)) {
				FrimwareVersion = part;
				break;
			}
		}

		Log.d("Config", "Firmware: " + Frimware.toString() + " Frimwarelast: " + FrimwareVersion);
		return FrimwareVersion;
	}

	/* Sim states */

	public static Boolean isDualSim;

	static {
		// An unset gsm.sim.state.2 reads as "unknown". In that case dual SIM means gsm.sim.state
		// lists two comma-separated entries: "READY,ABSENT" gives true, "READY" gives false. Any
		// other value of the second property gives true.
		String gsmSimState = (String) getPropStringValue("gsm.sim.state", Build.VERSION_CODES.FROYO);
		String gsmSimState1 = (String) getPropStringValue("gsm.sim.state.2", Build.VERSION_CODES.FROYO);
		if (gsmSimState1.equals("unknown")) {
			String[] simStateSplit = gsmSimState.split(",");
			isDualSim = simStateSplit.length == 2;
		} else
			isDualSim = true;
	}

	/** Names the backup's phone info and the app checker read: the dual-SIM flag, the vendor system version, a vendor ROM. */
	public static final Boolean dualSim = isDualSim;
	/**
	 * Must follow the static block above, or it would copy a null isDualSim.
	 */
	public static final String innerVersion = bbkVersion;
	public static final boolean isVendorRom = isBbk;

	/**
	 * 双卡双待
	 */
	public static boolean beSupportGemini50() {
		// Uses the same two-entry test as the static block, but ignores gsm.sim.state.2 and reads
		// the property again on each call.
		String gsmSimState = (String) getPropStringValue("gsm.sim.state", Build.VERSION_CODES.FROYO);
		String[] simStateSplit = gsmSimState.split(",");
		boolean support = simStateSplit.length == 2;
		return support;
	}

	// 大sdcard 标识，小sdcard显示 标识:0 设备不支持 1 支持
	public static int externalStorageFlag = isBbk && !Environment.isExternalStorageEmulated() ? 0 : 1;

	/**
	 * currentsim is a slot index; the result is 1 for a usable SIM and 0 otherwise. In the
	 * comma-list branches, currentsim must be below the number of entries, or the array index
	 * throws.
	 */
	public static int GetSimState(int currentsim) {
		int result = 1;

		// Above API 20, the slot's entry in the comma list counts when it contains READY or
		// LOADED. For example, "ABSENT,READY" with currentsim 1 gives 1.
		if (Build.VERSION.SDK_INT > 20) {
			String gsmSimState = (String) getPropStringValue("gsm.sim.state", Build.VERSION_CODES.FROYO);
			String[] simStateSplit = gsmSimState.split(",");

			if (simStateSplit[currentsim].contains("READY") || simStateSplit[currentsim].contains("LOADED")) {
				result = 1;
			} else {
				result = 0;
			}
		} else {
			if (hardware.contains("qcom")) {
				String gsmSimState = (String) getPropStringValue("gsm.sim.state", Build.VERSION_CODES.FROYO);
				String[] simStateSplit = gsmSimState.split(",");

				// On older qcom hardware only READY counts; LOADED gives 0.
				if (simStateSplit[currentsim].contains("READY")) {
					result = 1;
				} else {
					result = 0;
				}
			} else {
				// Other older hardware keeps one property per slot, and it must equal "READY"
				// exactly.
				String gsmSimState1 = "";
				if (0 == currentsim) {
					gsmSimState1 = (String) getPropStringValue("gsm.sim.state", Build.VERSION_CODES.FROYO);
				} else {
					gsmSimState1 = (String) getPropStringValue("gsm.sim.state.2", Build.VERSION_CODES.FROYO);
				}

				if ("READY".equals(gsmSimState1)) {
					result = 1;
				} else {
					result = 0;
				}
			}
		}
		return result;

	}

	/**
	 * 获取系统版本号
	 *
	 * @return 系统版本号
	 */
	public static float getSystemRomVersion(){
		// 0.0 on non-vendor devices, on an empty value or on unparsable text. Otherwise it drops
		// the first four characters and parses the rest. The default "unknown" leaves "own", which
		// fails to parse, so the result stays 0.0.
		float version = 0.0f;
		if(DeviceInfo.isBbk){
			String versionStr= DeviceInfo.romVersion;
			Log.d("Config","romVersion:"+versionStr);
			if(!TextUtils.isEmpty(versionStr)){
				versionStr = versionStr.substring(4);
				Log.d("Config","romVersion:"+versionStr);
				try {
					version = Float.parseFloat(versionStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return version;
	}

	// When /storage/sdcard1 is not mounted, map its paths to a folder on the primary storage.
	public static String getCompatiblePath(Context compatiblePathContext, String someContextPath) {
		// Paths outside /storage/sdcard1 come back unchanged. With the card unmounted,
		// "/storage/sdcard1/DCIM/a.jpg" moves under the primary storage's Assistant subfolder
		// named in the code. String.replace swaps every occurrence of the prefix, not just the
		// leading one.
		if (someContextPath.startsWith("/storage/sdcard1")) {
			if (!storageMounted(compatiblePathContext, "/storage/sdcard1")) {
				someContextPath = someContextPath.replace("/storage/sdcard1", Environment
						.getExternalStorageDirectory().getPath() + File.separator + "Assistant" + File.separator
						+ "SD卡文件数据");
			}
		}
		return someContextPath;
	}

	// judge if a storage with mountPoint is mounted.
	public static boolean storageMounted(Context context, String mountPoint) {
		boolean mounted = false;

		android.os.storage.StorageManager sm = (android.os.storage.StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		StorageManagerWrapper smw = StorageManagerWrapper.getInstance(sm);
		// Mounted means the wrapper's state string equals Environment.MEDIA_MOUNTED exactly.
		mounted = smw.getVolumeState(mountPoint).equals(Environment.MEDIA_MOUNTED);

		return mounted;
	}

	/**
	 * Returns the first volume path that the wrapper classes as ExternalStorage and that is
	 * mounted, or null when there is none.
	 */
	public static String GetExterSDPath(Context context) {
		String externalPath = null;

		android.os.storage.StorageManager sm = (android.os.storage.StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		StorageManagerWrapper smw = StorageManagerWrapper.getInstance(sm);

		for (String path : smw.getVolumePaths()) {
			Log.d("config", String.format("Path:%s, StorageType:%s, State:%s", path, smw.getStorageType(path),
					smw.getVolumeState(path)));
			if (smw.getStorageType(path) == StorageManagerWrapper.StorageType.ExternalStorage
					&& smw.getVolumeState(path).equals(Environment.MEDIA_MOUNTED)) {
				externalPath = path;
				break;
			}
		}
		return externalPath;
	}

	public static String GetInterSDPath(Context context) {
		String interPath = null;

		// Prefers the primary external storage directory when it is mounted. Otherwise it returns
		// the first mounted volume classed InternalStorage, or null.
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				) {
			interPath = sdcard.getAbsolutePath().toString();
			Log.d("Config", "Internal SDPath: " + interPath);
		} else {
			android.os.storage.StorageManager sm = (android.os.storage.StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			StorageManagerWrapper smw = StorageManagerWrapper.getInstance(sm);
			for (String path : smw.getVolumePaths()) {
				Log.d("config", String.format("Path:%s, StorageType:%s, State:%s", path, smw.getStorageType(path),
						smw.getVolumeState(path)));
				if (smw.getStorageType(path) == StorageManagerWrapper.StorageType.InternalStorage
						&& smw.getVolumeState(path).equals(Environment.MEDIA_MOUNTED)) {
					return path;
				}
			}
		}
		return interPath;
	}

	public static String GetInterSDState(Context context){
		String state = null;
		// Uses Environment's state unless it is null or empty. Then it takes the state of the
		// first InternalStorage volume, mounted or not. It returns null when there is no such
		// volume.
		if(Environment.getExternalStorageState() == null || Environment.getExternalStorageState().isEmpty()){
			android.os.storage.StorageManager sm = (android.os.storage.StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			StorageManagerWrapper smw = StorageManagerWrapper.getInstance(sm);
			for(String path : smw.getVolumePaths()){
				Log.d("config", String.format("Path:%s, StorageType:%s, State:%s", path, smw.getStorageType(path),
						smw.getVolumeState(path)));
				if(smw.getStorageType(path) == StorageManagerWrapper.StorageType.InternalStorage){
					state = smw.getVolumeState(path);
					break;
				}
			}
		}else{
			state = Environment.getExternalStorageState();
		}
		return state;
	}

	/**
	 * Calls Environment.getInternalStorageState by reflection. If this platform's Environment
	 * lacks the method, or the call fails, the exception is printed and "" is returned.
	 */
	public static String GetBBkInternalSdState() {

		String internalPath = "";

		Class<?> clz;
		try {
			clz = Class.forName("android.os.Environment");
			java.lang.reflect.Method getInternalSdDir = clz.getMethod("getInternalStorageState");
			// For a static method Method.invoke ignores its receiver, so passing clz works.
			internalPath = (String) getInternalSdDir.invoke(clz);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return internalPath;
	}

	/**
	 * Same reflective pattern as above, but it converts the returned File to its absolute path.
	 */
	public static String GetBBkInternalSdDirectory() {

		String internalPath = "";

		Class<?> clz;
		try {
			clz = Class.forName("android.os.Environment");
			java.lang.reflect.Method getInternalSdDir = clz.getMethod("getInternalStorageDirectory");
			Object fvalue = getInternalSdDir.invoke(clz);
			File f = (File) fvalue;
			internalPath = f.getAbsolutePath();

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return internalPath;
	}

	/**
	 * Reflective call to Environment.getExternalSdDirectory; "" when the method is missing or the
	 * call fails.
	 */
	public static String GetBBkExternalSdDirectory() {

		String externalPath = "";

		Class<?> clz;
		try {
			clz = Class.forName("android.os.Environment");
			java.lang.reflect.Method getExternaltSdDir = clz.getMethod("getExternalSdDirectory");
			Object fvalue = getExternaltSdDir.invoke(clz);
			File f = (File) fvalue;
			externalPath = f.getAbsolutePath();

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return externalPath;
	}

	/**
	 * Reflective call to Environment.getExternalSdState; "" when the method is missing or the call
	 * fails.
	 */
	public static String GetBBkExternalSdState() {

		String externalPath = "";

		Class<?> clz;
		try {
			clz = Class.forName("android.os.Environment");
			java.lang.reflect.Method getExternaltSdDir = clz.getMethod("getExternalSdState");
			Object fvalue = getExternaltSdDir.invoke(clz);
			externalPath = (String) fvalue;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return externalPath;
	}

	/**
	 * Runs the mount command and reads all of its output; on any failure it parses what it has,
	 * possibly nothing. It keeps lines that match, ignoring case, vold, a listed filesystem and
	 * rw, but not asec. From each kept line it collects the fields that start with "/" and lack
	 * "vold". For example, "/dev/block/vold/179:65 /mnt/sdcard2 vfat rw" yields "/mnt/sdcard2".
	 * The HashSet drops repeats.
	 */
	public static HashSet<String> getExternalMounts() {
		final HashSet<String> out = new HashSet<String>();
		String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
		String s = "";
		try {
			final Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
			// Waits for the command to exit before reading its output.
			process.waitFor();
			final InputStream is = process.getInputStream();
			final byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				// Decodes each chunk with the platform default charset.
				s = s + new String(buffer, 0, count);
			}
			is.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// parse output
		final String[] lines = s.split("\n");
		for (String line : lines) {
			if (!line.toLowerCase(Locale.US).contains("asec") && line.matches(reg)) {
				String[] parts = line.split(" ");
				for (String part : parts) {
					if (part.startsWith("/")) {
						if (!part.toLowerCase(Locale.US).contains("vold")) {
							out.add(part);
						}
					}
				}
			}
		}
		return out;
	}

	/**
	 * Returns isOverseas, which is true when ro.vivo.product.overseas equals "yes", ignoring case.
	 */
	public static boolean isBBKExportMarket() {
		return isOverseas;
	}

	public static int getdensity(Context mcontext) {
		int density = 0;
		DisplayMetrics dm = mcontext.getResources().getDisplayMetrics();
		// The cast truncates: densities 1.5 and 2.75 give 1 and 2.
		density = (int) (dm.density);
		return density;
	}

	/**
	 * mcontext must be an Activity, or the cast throws ClassCastException.
	 */
	public static void hidInputMethod(Context mcontext) {

		((InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(((Activity) mcontext).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showInputMethod(Context mcontext, View view) {
		((InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * Gives -1 when the package is not installed.
	 */
	public static int getVerCode(Context context, String packageName) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logE("Config", e.getMessage());
		}
		return verCode;
	}

	/**
	 * Gives "" when the package is not installed; the one-argument overload below gives null
	 * instead.
	 */
	public static String getVerName(Context context, String packageName) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Config", e.getMessage());
		}
		return verName;
	}

	/**
	 * Calls StorageManager.getVolumePaths by reflection; null when the call fails.
	 */
	public static String[] getVolumePaths(Context mcontext) {
		StorageManager mStorageManager = (StorageManager) mcontext.getSystemService(Context.STORAGE_SERVICE);
		String[] paths = null;
		try {
			java.lang.reflect.Method getVolumePathsMethod = mStorageManager.getClass().getMethod("getVolumePaths");
			paths = (String[]) getVolumePathsMethod.invoke(mStorageManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paths;
	}

	/**
	 * Calls StorageManager.getVolumeState by reflection; "" when the call fails.
	 */
	public static String getVolumeState(String mountPoint, Context mcontext) {
		StorageManager mStorageManager = (StorageManager) mcontext.getSystemService(Context.STORAGE_SERVICE);
		String state = "";
		try {
			java.lang.reflect.Method getVolumeStateMethod = mStorageManager.getClass().getMethod("getVolumeState",
					new Class[] { String.class });
			state = (String) getVolumeStateMethod.invoke(mStorageManager, mountPoint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	public static boolean isSDCardMounted(Activity activity) {
		@SuppressWarnings("unused")
		String[] paths = getVolumePaths(activity);
		// True only when /storage/sdcard1 reports exactly "mounted"; an empty or failed lookup
		// gives false.
		String state = getVolumeState("/storage/sdcard1", activity);
		Log.i("Config", "====state = " + state);
		if (TextUtils.isEmpty(state)) {
			return false;
		}
		if (state.equals("mounted")) {
			return true;
		}
		return false;
	}

	/**
	 * Calls SystemProperties.get(key, "unknown"), so an unset key reads as "unknown". Below
	 * LastApiVersion it returns "N/A (API Level n)", and a reflection failure leaves null. Each
	 * call in this class passes FROYO.
	 */
	public static Object getPropStringValue(String key, int LastApiVersion) {
		Object fvalue = null;
		if (Build.VERSION.SDK_INT >= LastApiVersion) {
			Class<?> clz;
			try {
				clz = Class.forName("android.os.SystemProperties");

				java.lang.reflect.Method get = clz.getMethod("get", String.class, String.class);
				fvalue = get.invoke(clz, key, "unknown");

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
			fvalue = unavailableText(LastApiVersion);
		}
		return fvalue;
	}

	/**
	 * Unlike getFieldValue, this returns the Field object itself, not its value.
	 */
	public static Object GetSpecilaField(Class<?> cls, String fieldName, int LastApiVersion) {
		Object fvalue = null;
		if (Build.VERSION.SDK_INT >= LastApiVersion) {
			try {
				java.lang.reflect.Field field = cls.getField(fieldName);
				fvalue = field;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			fvalue = unavailableText(LastApiVersion);
		}

		return fvalue;
	}

	/**
	 * obj is the instance to read from; pass null for a static field.
	 */
	public static Object getFieldValue(Class<?> cls, String fieldName, Object obj, int LastApiVersion) {
		Object fvalue = null;
		if (Build.VERSION.SDK_INT >= LastApiVersion) {
			try {
				java.lang.reflect.Field field = cls.getField(fieldName);
				fvalue = field.get(obj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			fvalue = unavailableText(LastApiVersion);
		}

		return fvalue;
	}

	/**
	 * Tries the market name, then Build.MODEL, then ro.product.model. It moves to the next source
	 * only while the current value equals "unknown".
	 */
	public static String getPublicModel() {

		String model = (String) getPropStringValue("ro.vivo.market.name", Build.VERSION_CODES.FROYO);
		if (model.equals("unknown")) {
			model = Build.MODEL;
			if (model.equals("unknown"))
				model = (String) getPropStringValue("ro.product.model", Build.VERSION_CODES.FROYO);
		}

		return model;
	}

	protected static String unavailableText(int API_level) {
		return "N/A (API Level " + API_level + ")";
	}

	/**
	 * @param size
	 *            将B为单位的size 转为以KB,MB,GB为单位的字符串
	 */
	public static String formatSize(long size) {
		// Units step by 1024. For example, 1536 gives "1.50KB" and 5242880 gives "5.00MB". Under
		// 1024 no unit is appended, e.g. "512.00".
		float s = size;

		String type = null;
		if (size >= 1024) {
			type = "KB";
			s = s / 1024;

			if (s >= 1024) {
				type = "MB";
				s = (float) (s / 1024.0);
			}

			if (s >= 1024) {
				type = "GB";
				s = (float) (s / 1024.0);
			}
		}

		// "#0.00" gives two decimals and at least one integer digit. GB is the largest unit, so
		// 2^41 bytes gives "2048.00GB".
		DecimalFormat format = new DecimalFormat("#0.00");
		StringBuilder builder = new StringBuilder(format.format(s));
		if (type != null) {
			builder.append(type);
		}
		return builder.toString();
	}

	/**
	 * 获取屏幕长宽
	 */
	public static Point getScreenSize(Context context) {
		// From API 16 on, getRealMetrics gives the full display size. Older releases use getWidth
		// and getHeight. Any exception is swallowed, leaving the point at 0,0.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point p = new Point();
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				display.getRealMetrics(displayMetrics);
				p.x = displayMetrics.widthPixels;
				p.y = displayMetrics.heightPixels;
			} else {
				p.x = display.getWidth();
				p.y = display.getHeight();
			}
		} catch (Exception e) {

		}

		return (p);

	}

	/**
	 * Version name of the calling app's own package, or null when the lookup fails.
	 */
	public static String getVerName(Context context) {
		String verName = null;

		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			verName = packageInfo.versionName;
		}

		return verName;
	}

	public static boolean isFuntouchOs30Lite() {
		// Needs an exact, case-sensitive match on displayId.
		return DeviceInfo.isBbk && "Funtouch OS_3.0 Lite".equals(DeviceInfo.displayId);
	}

	/**
	 * Joins the values that com.vivo.PCTools.storage.DeviceInfo returns for max CPU frequency and
	 * core count, followed by a suffix.
	 */
	public static final String cpuSummary = com.vivo.PCTools.storage.DeviceInfo.getMaxCpuFreq() + com.vivo.PCTools.storage.DeviceInfo.getNumCores() + "核";
	/**
	 * Declared after isFuntouchOs30Lite, which still sees it because the method runs only after
	 * class initialization.
	 */
	public static final String displayId = ((String) getPropStringValue("ro.vivo.os.build.display.id", Build.VERSION_CODES.FROYO));
	public static String cachedValue = null;
	public static boolean initialized = false;
	/**
	 * Compared with equalsIgnoreCase on the literal, so a null property read gives false.
	 */
	public static final Boolean isOverseas = "yes".equalsIgnoreCase(((String) getPropStringValue("ro.vivo.product.overseas", Build.VERSION_CODES.FROYO)));

	/**
	 * The vivo favourites provider (content://sms/security) answers a query.
	 */
	public static boolean isFavoriteSupported = providerHasColumn("content://sms/security", null);
	/**
	 * The conversations of the vivo messaging provider carry the is_encrypted column.
	 */
	public static boolean isEncryptionSupported = providerHasColumn(
			"content://mms-sms/conversations?simple=true", "is_encrypted");

	/**
	 * True when the provider behind uri answers a query (with column among its columns, unless
	 * column is null); false before the application is created.
	 */
	private static boolean providerHasColumn(String uri, String column) {
		// Each provider check runs only once, at class load. It gives false if BaseApplication has
		// no instance yet at that moment.
		Context context = com.vivo.PCTools.BaseApplication.getInstance();
		if (context == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Any query failure, such as a missing provider or a permission error, lands in the
			// catch and gives false.
			cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
			return cursor != null && (column == null || cursor.getColumnIndex(column) != -1);
		} catch (Exception e) {
			return false;
		} finally {
			// The finally block closes the cursor on every path, including the early returns
			// above.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
