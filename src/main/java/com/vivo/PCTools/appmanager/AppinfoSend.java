/*
 * Builds a message for the PC side that describes one installed package. When a package-added
 * intent arrives, any recorded install file for that package is deleted. SendPackageToPc then
 * writes an XML file describing the app and appends its icon as PNG bytes after the XML. It
 * returns a Protocal whose 4-byte append carries the XML length and whose body is the file name.
 * The fields fileLength, bitmaps, bitmapNum, iconOffset and iconLen are shared between CreateXml
 * and addBitmap, so calls on one instance must not overlap.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Xml;

import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.ServiceHandler;
import com.vivo.PCTools.util.DataConvert;
import com.vivo.PCTools.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlSerializer;

public class AppinfoSend {
	
	private final String MESSAGE_APP_INSTALLED = "";
    private String TAG = AppinfoSend.class.getName();
    private int fileLength;
    /**
     * Icons wait here until addBitmap appends them. There is room for 500, but each CreateXml call
     * resets the count and stores one icon.
     */
    private Bitmap[] bitmaps = new Bitmap[500];
    /**
     * Offset of an icon within the bytes appended after the XML. It is reset to 0 on each
     * CreateXml call, so the single app written always has offset 0.
     */
    private Integer iconOffset;
    private Integer iconLen;
    private int bitmapNum;
    private AppChecker mappchecker; 
    private String versionName;
    private Integer versionCode;
    private final String NONQSTORE = "0";
    private final String QSTORE = "1";
    /**
     * The package name is the scheme-specific part of the intent's data URI: for example,
     * "package:com.example.app" gives "com.example.app".
     */
    public Protocal ParaserAddApp(Intent intent, Context mContext)
    {
    	LogUtil.logD(TAG, "come from ParaserAddApp ");
    	Uri data  = intent.getData();
		String pkgName = data.getEncodedSchemeSpecificPart();
		LogUtil.logD(TAG, "pkgName = " + pkgName);	
		Protocal retpro = new Protocal();
		try {

			// If a path was recorded for this package, that file is deleted. Failures are only
			// logged, so the message is still built.
			String Path = VivoDaemonApplication.InstallPath.get(pkgName);
			if(Path != null){
				File pkgFile = new File(Path);
				pkgFile.delete();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		LogUtil.logD(TAG, "add package name = " + pkgName);	
		try {
			// If one of the caught exceptions escapes, the empty Protocal created above is
			// returned instead.
			retpro = SendPackageToPc(pkgName, mContext);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return retpro;
    }

    public Protocal SendPackageToPc(String pakname, Context paramcontext)
    {
	   Protocal packageToSend = new Protocal();
	   int msgId = ServiceHandler.getMsgId();
	   // The message id is part of the name, so each message gets its own file.
	   String mXmlFileName = VivoDaemonApplication.APPDIR + ".programestore_send_" + "storage_" + msgId + ".xml";
	   // This is the length in bytes of the default-charset encoding, which matches the bytes
	   // passed to setBody below.
	   int mXmlFileNameLength = mXmlFileName.getBytes().length;
		try {
			// CreateXml sets fileLength to the XML file's length. If it throws one of the caught
			// exceptions before that point, the header carries 0.
			fileLength=0;
			CreateXml(mXmlFileName, pakname, paramcontext);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// set packageToSend value
		packageToSend.setVersion((short) 1);
		LogUtil.logD(TAG, "msgId = " + msgId);
		packageToSend.setMegId(msgId);
		packageToSend.setModule((short) 4);
		packageToSend.setRelyCode((byte) 8);
		packageToSend.setCmd((byte) 0);
		packageToSend.setHeadLength((short) 4);
		byte[] append = new byte[4];
		// The XML length goes into the 4-byte append, matching the head length of 4. This lets the
		// receiver split the file into the XML and the icon bytes that follow it.
		DataConvert.intToByte(fileLength, append, 0);
		packageToSend.setAppend(append, 4);
		packageToSend.setBodyLength(mXmlFileNameLength);

		packageToSend.setBody(mXmlFileName.getBytes(), mXmlFileNameLength);
		return packageToSend;
    }

    public void CreateXml(String mXmlFileName, String pakname, Context paramcontext)
            throws IllegalArgumentException, IllegalStateException,IOException
    {
        LogUtil.logD(TAG, "come to CreateXml");

        XmlSerializer serializer = Xml.newSerializer();
        OutputStream os = null;
        OutputStreamWriter osw = null;
        bitmapNum = 0;
        iconOffset = 0;
        iconLen = 0;

        try {
            os = new FileOutputStream(new File(mXmlFileName));
            osw = new OutputStreamWriter(os);
            serializer.setOutput(osw);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "apps");

            
            // GetPackageInfo returns null for an unknown package. The field access below then
            // throws, the catch swallows it, and the document closes with an empty apps element
            // and no icon.
            PackageInfo info = GetPackageInfo(pakname, paramcontext);

			mappchecker = new AppChecker();
			mappchecker.init(paramcontext);

			//if can move
			boolean canbemoved = mappchecker.check(info.applicationInfo);
			String pkgName = info.packageName;
			ApplicationInfo appInfo = info.applicationInfo;
			//get package size
			String dir = appInfo.publicSourceDir;
			// The APK size is the file length of publicSourceDir, narrowed to int.
			int size = Integer.valueOf((int) new File(dir).length());
			
			//get locations from flags
			int moveflag;
			// moveflag is 2 when FLAG_EXTERNAL_STORAGE is set and 1 otherwise.
			if((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE){
				moveflag = 2;
			}else{
				moveflag = 1;
			}
				
				//get version name
				if(info.versionName != null){
					versionName = info.versionName;
				}else{
					versionName = "1.0";
				}

				//get version code
				if(info.versionCode > 0){
					versionCode = info.versionCode;
				}else{
					versionCode = 1;
				}

				PackageManager pm = paramcontext.getPackageManager();

				//get app name
				String appName = pm.getApplicationLabel(appInfo).toString();
				//get app icon
				Drawable  icon = pm.getApplicationIcon(appInfo);
				Bitmap bitmap = drawableToBitmap(icon);
				// The icon is kept for addBitmap. iconLen is the size of its PNG encoding, and
				// addBitmap encodes it again the same way, so the two lengths agree.
				bitmaps[bitmapNum] = bitmap;
				iconLen = Bitmap2Bytes(bitmap).length;
				bitmapNum++;
				
				//get app path
				String AppPath = appInfo.sourceDir;
				serializer.startTag("", "app");

				serializer.attribute("", "name", appName);
				serializer.attribute("", "pname", pkgName);
				serializer.attribute("", "qstore", NONQSTORE);
				serializer.attribute("", "vcode", versionCode.toString());
				serializer.attribute("", "vname", versionName);
				serializer.attribute("", "iconoffset", iconOffset.toString());
				serializer.attribute("", "iconlen",iconLen.toString());
				serializer.attribute("", "apppath", AppPath);
				serializer.attribute("", "ismoveable",String.valueOf(canbemoved));
				serializer.attribute("", "moveflag", String.valueOf(moveflag));
				serializer.attribute("", "apksize", String.valueOf(size));
			
				serializer.endTag("", "app");
				// The offset advances past this icon. For example, a first icon of 1200 bytes
				// would place the next one at 1200.
				iconOffset = iconOffset + iconLen;

        } catch (Exception e) {
            e.printStackTrace();
        }
	

        serializer.endTag("", "apps");

        serializer.endDocument();
        osw.close();
        os.close();
        // The length is measured after the streams are closed, so the written XML is counted. It
        // is measured before addBitmap appends icons, so it covers the XML only.
        fileLength = (int)new File(mXmlFileName).length();
        LogUtil.logD(TAG, "xml fileLength is : " + fileLength);
        addBitmap(mXmlFileName);
    }

    /**
     * Appends each collected icon's PNG bytes to the end of the file, in collection order. It
     * returns false when nothing was collected, and rethrows any failure as a RuntimeException.
     */
    public boolean addBitmap(String mXmlFileName)
    {
    	  int bitmapNum22 = bitmapNum;
          try {
              if (bitmapNum22 != 0)
              {
                  OutputStream os = new FileOutputStream(new File(mXmlFileName),true);
                  try {
                      for (int i = 0; i < bitmapNum; i++)
                      {
                          os.write(Bitmap2Bytes(bitmaps[i]));
                      }
                      LogUtil.logD(TAG, "bitmapNum22 is : " + bitmapNum);
                  } finally {
                      os.close();
                  }
                  return true;
              }
              return false;
          }
          catch(Exception e) {
              throw new RuntimeException(e);
          }
    }
    
    /**
     * Returns null when the package is not found or when any other throwable occurs.
     */
    public PackageInfo GetPackageInfo(String PackName, Context context)
    {
    	  PackageInfo info = null; 
          PackageManager pm = null;

          try {
              pm = context.getPackageManager();
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }

          try { 

              info = pm.getPackageInfo(PackName, 0);
          } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace(); 
          } catch (Throwable e) {
          }
          return info;
    }

    private byte[] Bitmap2Bytes(Bitmap bm)
 
    {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value of 100 is ignored by the platform.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return baos.toByteArray();

    }
	/**
	 * Draws the drawable onto a bitmap of its intrinsic size. Non-opaque drawables get ARGB_8888
	 * so transparency is kept; opaque ones use the smaller RGB_565.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {    

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), 
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888   
								: Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);   
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());   
        drawable.draw(canvas);   
        return bitmap;   
    }
}
