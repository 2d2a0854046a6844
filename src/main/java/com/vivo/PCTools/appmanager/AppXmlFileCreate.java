/*
 * Builds an XML catalogue of installed packages that do not live under /system/, then appends each
 * package's PNG icon bytes to the same file right after the XML text. createXml gathers the
 * packages with getApplications and writes one app element per package. Each element's iconoffset
 * and iconlen attributes locate its icon inside the appended block. The rendered bitmaps are kept
 * in the bitmaps array until addBitmap reopens the file in append mode and writes them in the
 * order they were rendered. getXmlLength reports where the XML ends, so a reader can split the
 * file there.
 */
package com.vivo.PCTools.appmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class AppXmlFileCreate {
	private Context mContext;

	private String versionName;
	private Integer versionCode;
	/**
	 * Running byte position of the next icon within the appended icon block, counted from the end
	 * of the XML text.
	 */
	private Integer iconOffset;
	private Integer iconLen;
	/**
	 * Number of icons rendered by the last createXml call; addBitmap writes exactly this many
	 * entries of bitmaps.
	 */
	private int bitmapNum;
	public final String TAG = "AppXmlFileCreate";
	private boolean dLog = false;
	private Bitmap[] bitmaps = new Bitmap[500];
	private final String NONQSTORE = "0";
	private final String QSTORE = "1";
	/**
	 * Filled by createQstoreHash; only the presence of a package-name key is read, the stored
	 * value is ignored.
	 */
	private HashMap<String, Object> isQstoreHash = new HashMap<String, Object>();
	List<PackageInfo> newList = null;
	
	private PackageManager mPm;
	public static final int MOVE_INTERNAL = 0x01;
	public static final int MOVE_EXTERNAL_MEDIA = 0x02;

    AppChecker mappchecker;

	private int fileLength;

	public AppXmlFileCreate(Context context) {
		mContext = context;
		mPm = mContext.getPackageManager();
        mappchecker = new AppChecker();
	}

	
	/**
	 * get Installed Apps
	 */
	List<ApplicationInfo> getInstalledApps() {
		/* 通过getPackageManager()的getInstalledApplications方法获取到一个application集合 */

		List<ApplicationInfo> installedAppList = mPm.getInstalledApplications(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		List<ApplicationInfo> appList = null;
		if (installedAppList == null) {
			appList = new ArrayList<ApplicationInfo>();
		} else {
			appList = new ArrayList<ApplicationInfo>();
			// Keeps updated system apps and non-system apps; only system apps that were never
			// updated are dropped.
			for (ApplicationInfo item : installedAppList) {
				boolean flag = false;
				if ((item.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					flag = true;
				}else if ((item.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						flag = true;
				}
				if (flag) {
					appList.add(item);
				}
			}
		}
		return appList;
	}

	/**
	 * get Application
	 */
	List<PackageInfo> getApplications() {
		List<PackageInfo> packs = mPm.getInstalledPackages(0);
		List<PackageInfo> appPacks = new ArrayList<PackageInfo>();
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo appInfos = packs.get(i);
			// Drops any package whose APK path starts with /system/, as well as the "android"
			// package itself.
			if (!appInfos.applicationInfo.sourceDir.startsWith("/system/")
					&& !"android".equals(appInfos.packageName)) {
				appPacks.add(appInfos);
			}
		}
		return appPacks;
	}

	public boolean createXml(String name) {
		XmlSerializer serializer = Xml.newSerializer();
		Config.bBBK.booleanValue();

		newList = getApplications();
		List<PackageInfo> newList = this.newList;
		OutputStream os = null;
		OutputStreamWriter osw = null;
		try {
			if (newList != null) {
				os = new FileOutputStream(new File(name));

				// Resets the per-call counters so that each generated file starts its icon offsets
				// at zero; bitmaps gets one slot per package.
				bitmapNum = 0;
				iconOffset = 0;
				iconLen = 0;
				bitmaps = new Bitmap[this.newList.size()];

				osw = new OutputStreamWriter(os);
				serializer.setOutput(osw);

				mappchecker.init(mContext);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "apps");
				// Walks the list from last to first, so the app elements and the appended icons
				// both follow reverse list order.
				for (int i = this.newList.size() - 1; i >= 0; i--) {
				
					PackageInfo info = this.newList.get(i);
                    boolean canbemoved = mappchecker.check(info.applicationInfo);

					String pkgName = info.packageName;
					ApplicationInfo appInfo = info.applicationInfo;
					String dir = appInfo.publicSourceDir;
					Integer size;
					// File.length() is narrowed to int; it is 0 when the APK path does not exist.
					size = Integer.valueOf((int) new File(dir).length()); 
					
					int moveflag;

					// Chooses MOVE_EXTERNAL_MEDIA when bit 0x40000 is set in the application
					// flags, otherwise MOVE_INTERNAL.
					if ((appInfo.flags & 0x40000) == 0x40000) {
						moveflag = MOVE_EXTERNAL_MEDIA;
					} else {
						moveflag = MOVE_INTERNAL;
					}

					// A missing versionName becomes "1.0", and a versionCode of zero or below
					// becomes 1.
					if (info.versionName != null) {
						versionName = info.versionName.toString();
					} else {
						versionName = "1.0";
					}
					if (info.versionCode > 0) {
						versionCode = Integer.valueOf(info.versionCode);
					} else {
						versionCode = 1;
					}

					String AppName = mPm.getApplicationLabel(appInfo)
							.toString();

					byte[] Icondata;
					Drawable drawable = mPm.getApplicationIcon(appInfo);

					Bitmap bitmap = drawableToBitmap(drawable);
					bitmaps[bitmapNum] = bitmap;
					Icondata = Bitmap2Bytes(bitmap);

					// iconlen is the PNG byte length of this icon. For example, icons of 1200 and
					// 800 bytes give offsets 0 and 1200, and the third icon starts at 2000.
					iconLen = Icondata.length;
					bitmapNum++;

					String AppPath = appInfo.sourceDir;

					serializer.startTag("", "app");
					serializer.attribute("", "name", AppName);
					serializer.attribute("", "pname", pkgName);
					serializer.attribute("", "qstore", NONQSTORE);
					serializer.attribute("", "vcode", versionCode.toString());
					serializer.attribute("", "vname", versionName);
					serializer.attribute("", "iconoffset",
							iconOffset.toString());
					serializer.attribute("", "iconlen", iconLen.toString());
					serializer.attribute("", "apppath", AppPath);
					serializer.attribute("", "ismoveable",
							String.valueOf(canbemoved));
					serializer.attribute("", "moveflag",
							String.valueOf(moveflag));
					serializer.attribute("", "apksize", String.valueOf(size));
					serializer.endTag("", "app");
					iconOffset += iconLen;

				}

				serializer.endTag("", "apps");
				serializer.endDocument();

				Log.d(TAG, "bitmapNum = " + bitmapNum);
				// Both writers are closed before the file is measured, so the length covers the
				// whole XML document and nothing from the icons, which are appended afterwards.
				osw.close();
				os.close();
				fileLength = (int) new File(name).length();
				Log.d(TAG, "xml fileLength is : " + fileLength);
				addBitmap(name);
				return true;

			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(osw);
			FileUtils.closeQuietly(os);
		}

		return false;
	}

	/**
	 * Returns true only when pName is non-null and appears as a key in isQstoreHash.
	 */
	private boolean isQstoreApp(String pName) {

		boolean result = false;
		if (pName != null) {
			Object object = isQstoreHash.get(pName);
			if (object != null) {
				result = true;
			}
		}

		return result;
	}

	private void createQstoreHash() {
		Uri DOWNLOAD_URI = Uri
				.parse("content://com.bbk.appstore.download/downloaded_package");

		ContentResolver cr = mContext.getContentResolver();

		// Collects the package_name values of rows whose package_status is 3 or 4.
		Cursor cursor = cr.query(
				DOWNLOAD_URI,
				new String[] { "package_name" },
				"package_status = ? OR package_status = ?",
				new String[] { String.valueOf(3), String.valueOf(4) }, null);

		try {
			while (cursor.moveToNext()) {
				isQstoreHash.put(cursor.getString(0), 1);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	public int getXmlLength() {
		return this.fileLength;
	}

	/**
	 * Appends each stored bitmap, re-encoded with Bitmap2Bytes (the same encoding createXml
	 * measured for iconlen), to the end of the file. It returns false without touching the file
	 * when no icons were rendered. I/O errors are rethrown as RuntimeException.
	 */
	public boolean addBitmap(String name) {
		boolean ret = true;
		int bitmapNum2 = bitmapNum;
		if (bitmapNum2 == 0) {
			return false;
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(new File(name), true);
			for (int i = 0; i < bitmapNum; i++) {
				os.write(Bitmap2Bytes(bitmaps[i]));
			}
			Log.d(TAG, "bitmapNum22 is : " + bitmapNum);
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			FileUtils.closeQuietly(os);
		}
		return ret;
	}

	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap. ARGB_8888 keeps transparency for
	 * non-opaque drawables, while RGB_565 is used when the drawable reports OPAQUE.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Encodes the bitmap as PNG into memory; PNG is lossless, so the quality argument has no
	 * effect on the output.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();

	}
	
    /**
     * Reads a PackageManager field by name through Config.GetSpecilaField. It returns -1 if the
     * class cannot be loaded, and otherwise unboxes the result to an int.
     */
    public static int GetPackManagerFiled(String FileName)
    {
    	int retvalue = -1;
    	Class<?> packmanager;
    try {
    	packmanager = Class.forName("android.content.pm.PackageManager");
        retvalue =(Integer)Config.GetSpecilaField(packmanager, FileName, 8);
    } catch (ClassNotFoundException e) {
        e.printStackTrace();
    }     	
    	return retvalue;    	
    }

}
