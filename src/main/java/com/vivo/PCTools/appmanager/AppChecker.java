/*
 * Decides whether an installed app passes a check, using its ApplicationInfo flags and a scan of
 * its packaged manifest. check evaluates only when the device is not a vendor ROM or runs an SDK
 * below 23; otherwise it returns false. In internal storage, an app fails if it is a system app or
 * hardware-accelerated, or if isLimitAppInner flags its manifest. Apps flagged as on external
 * storage skip both tests and pass. The installLocation field is filled only by
 * updateInstallLocation, so it stays 0 until that is called.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;

import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

public class AppChecker {
	private Context context;
	public int installLocation;
	private final String inputMethodAction = "android.view.InputMethod";
	private final String wallpaperAction = "android.service.wallpaper.WallpaperService";
	private final String appWidgetAction = "android.appwidget.action.APPWIDGET_UPDATE";
	private final String homeCategory = "android.intent.category.HOME";
	private final String defaultCategory = "android.intent.category.DEFAULT";

	AppChecker(Context cty) {
		this.context = cty;
	}
	/**
	 * Reads the system setting "default_install_location", falling back to 2 when it is absent.
	 */
	private int readDefaultInstallLocation(Context paramContext)
	  {
	    int i = Settings.System.getInt(paramContext.getContentResolver(),
	      "default_install_location", 2);
	    return i;
	  }
	/**
	 * Reads ApplicationInfo's installLocation field through DeviceInfo.getFieldValue, passing 8 as
	 * the last argument; the result is unboxed, so a null return would throw NullPointerException.
	 */
	public int UseReflectGetInstallLocation(ApplicationInfo mApplicationInfo){
			int installLocationRload = (Integer)DeviceInfo.getFieldValue(ApplicationInfo.class, "installLocation", mApplicationInfo, 8);
			return installLocationRload;
	}
/**
 * @param paramContext:context
 */
	    void updateInstallLocation(Context paramContext) {
	    this.installLocation= readDefaultInstallLocation(paramContext);
	}

	public boolean check(ApplicationInfo appInfo) {
		boolean isDocheck = true;
		boolean checkResult = false;
		LogUtil.logD("APPChecker", "come to check application ");
		// On a vendor ROM at SDK 23 or later the whole check is skipped and false is returned.
		if (!DeviceInfo.isVendorRom || Build.VERSION.SDK_INT < 23) {
		int installlocation = UseReflectGetInstallLocation(appInfo);

		// Only apps not marked as installed on external storage are inspected; for external ones
		// isDocheck stays true.
		if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
			if (((appInfo.flags & ApplicationInfo.FLAG_HARDWARE_ACCELERATED) == 0) && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
				if (installlocation != 2 && installlocation != 0 && installlocation == -1
						&& this.installLocation == 2) {
				}
			} else {
				isDocheck = false;
			}
			// The manifest scan runs even for apps that already failed the flag test; a positive
			// result turns a pass into a fail.
			if (isLimitAppInner(appInfo.sourceDir))				
                isDocheck = false;
		}
		checkResult = isDocheck;
	}
	
		return checkResult;
			
	}
	

	/**
	 * Reads the manifest of the APK and tells whether it declares an input
	 * method, wallpaper or app widget action, or a home launcher intent filter.
	 * 
	 * @param filepath
	 *            : APK sourcePath
	 * @return the APK  is Limiitapp or not .
	 */
	public boolean isLimitAppInner(String filepath) {
		AssetManager am = null;
		boolean isLimit = false; 
		String path = filepath;
		Log.d("APPChecker","apkPath is : "+path);
		String TAG_INTENT_FILTER = "intent-filter";
		String NAME_ACTION = "action";    
		String NAME_CATEGORY = "category";
		String ANDROIDNS = "http://schemas.android.com/apk/res/android";

		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setToDefaults();

		try {   
			// Builds a bare AssetManager and calls its hidden addAssetPath by reflection, so the
			// APK at filepath can be read without installing it; the returned cookie selects that
			// APK when opening AndroidManifest.xml. Any failure lands in the catch, and the method
			// returns whatever isLimit held, false if scanning never began.
			am = AssetManager.class.newInstance();
			Method addAssetPath = am.getClass()
					.getMethod("addAssetPath", String.class);
			Integer addAssetPathObject = (Integer) addAssetPath.invoke(am, path);
			XmlResourceParser parser = am.openXmlResourceParser(addAssetPathObject, "AndroidManifest.xml");

			int eventcode;
			eventcode = parser.getEventType();
			while (eventcode != XmlPullParser.END_DOCUMENT) {
				switch (eventcode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Depth 4 matches intent-filter elements nested under manifest, application
					// and a component. Once the first such filter is found, the inner loop reads
					// to the end of the document, so every later filter is scanned there as well.
					if (parser.getDepth() == 4 && parser.getName().equals(TAG_INTENT_FILTER)) {
						String intentname = null;
						int type = parser.next();
						while (type != XmlPullParser.END_DOCUMENT) {

							switch (type) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG: {
								if (parser.getName().compareToIgnoreCase(NAME_ACTION) == 0) {
									String value = parser
											.getAttributeValue(ANDROIDNS, "name");
									if (!TextUtils.isEmpty(value)
											&& (inputMethodAction.equals(value)
											||wallpaperAction.equals(value) 
											||appWidgetAction.equals(value)) && !isLimit) {
										isLimit = true;
										break;
									}
								} if (parser.getName().compareToIgnoreCase(NAME_CATEGORY) == 0) {
									String value = parser
											.getAttributeValue(ANDROIDNS, "name");
									if (!TextUtils.isEmpty(value)
											&& homeCategory.equals(value)) {
										// A HOME category arms intentname, and a DEFAULT category
										// seen later in the same filter marks the app limited. For
										// example, HOME then DEFAULT gives true, while DEFAULT
										// then HOME in one filter gives false, since intentname is
										// still null when DEFAULT is checked.
										intentname = homeCategory;
									}
									if (!isLimit 
											&& !TextUtils.isEmpty(value)
											&& defaultCategory.equals(value)
											&& intentname != null) {
										isLimit = true;
									}
								}

								break;
							}
							case XmlPullParser.END_TAG:
								break;
							}
							if (parser != null){
								// Clearing intentname at the closing intent-filter tag keeps a
								// HOME category from pairing with a DEFAULT in a different filter.
								if (parser.getDepth() == 4 && TAG_INTENT_FILTER.equals(parser.getName()) && type == XmlPullParser.END_TAG) {

									intentname = null;
								}
							}
							type = parser.next();
						}
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventcode = parser.next();
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (am != null) {
				am.close();
			}
		}
		Log.d("APPChecker", "return isLimit value is : " + isLimit);
		return isLimit;
	}

}
