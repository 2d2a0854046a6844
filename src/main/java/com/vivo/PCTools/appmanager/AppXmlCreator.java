/*
 * Builds one file that describes the user-installed apps: an XML document with one app element per
 * package, followed directly by the PNG bytes of every app icon. createXml collects the packages
 * and writes each element, keeping its icon as a bitmap in the shared bitmaps array. It then
 * closes the XML, records its length and calls addBitmap, which appends the stored icons in the
 * same order. Each element's iconoffset and iconlen locate its icon inside the appended block, so
 * a reader splits the file at getXmlLength and adds the offset from there.
 */
package com.vivo.PCTools.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Xml;

import com.vivo.PCTools.util.DeviceInfo;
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

public class AppXmlCreator 
{
	 public final String logTag = "AppXmlFileCreate";
	 List<PackageInfo> packageList ;
	 private Context context;     //上下文 
	 private PackageManager packageManager;
	 private Integer versionCode;
	 private String versionName;
	 /**
	  * Running byte offset of the next icon within the appended icon block; createXml resets it to
	  * 0 before the loop.
	  */
	 private Integer iconOffset;
	 private  Integer iconLength;  //icon bytes array length
	 /**
	  * Number of icons stored in bitmaps; addBitmap appends exactly this many and writes nothing
	  * when it is 0.
	  */
	 private  int bitmapCount;
	 private boolean initialized = false;    //标志位
	 /**
	  * Starts with a capacity of 500; createXml resizes it to the package count and stores one
	  * entry per listed package, starting at slot 0 on each call.
	  */
	 private Bitmap[] bitmaps = new Bitmap[500]; //默认是最大500张图标
	 /**
	  * Written as the qstore attribute of every app element.
	  */
	 private final String qstoreNo = "0";   //标识该应用不存在QStore
	 private final String qstoreYes = "1";
	 private HashMap<String, Object> attributeMap = new HashMap<String,Object>();
	 AppChecker appChecker;
	 /**
	  * Byte length of the XML part alone, measured before the icons are appended; 0 until
	  * createXml reaches that point.
	  */
	 private int xmlLength;

	 	/**
	 	 * get field form PackageManager
	 	 * @param field field name of PackageManager
	 	 * @return the field value, or -1 if PackageManager cannot be loaded
	 	 */
	    public static int GetPackManagerFiled(String field)
	    {
	    	int int_type = -1;
	    	try
	    	{
	    		 int_type = (Integer) DeviceInfo.GetSpecilaField(Class.forName("android.content.pm.PackageManager"), field, 8);
	    	}catch(ClassNotFoundException e)
	    	{
	    		e.printStackTrace();
	    	}
	    	return int_type;
	    }
	 
	    /**
	     * 构造函数
	     * @param context 
	     */
	    public AppXmlCreator(Context context) 
	    {
	    	this.context = context;
	    	packageManager = this.context.getPackageManager();
	    	appChecker = new AppChecker(context);
	    }

	    /**
	     * PNG is lossless, so the quality argument 100 is ignored; the length of this result is
	     * what createXml stores as iconlen.
	     */
	    private byte[] toPngBytes(Bitmap bitmap)   //传入一个bitmap图片
	    {
	        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
	        return byteArrayOutputStream.toByteArray();
	    }

	    /**
	     * Opaque drawables get RGB_565, two bytes per pixel with no alpha; any other opacity gets
	     * ARGB_8888 so transparency survives. A drawable without an intrinsic size reports -1 for
	     * width and height, and createBitmap rejects that with an exception.
	     */
	    public static Bitmap drawableToBitmap(Drawable drawable) {  //利用画布将drawable->bitmap
	        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 :
	                Bitmap.Config.RGB_565;
	        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
	        Canvas canvas = new Canvas(bitmap);
	        // A drawable's bounds start empty, so without setBounds the draw call would paint
	        // nothing onto the bitmap.
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        drawable.draw(canvas);
	        return bitmap;
	    }
	    /**
	     * 获取用户安装的程序列表
	     * 重点：
	     *    其中PackageInfo类对于apk程序的包名信息、名称信息、版本号信息等的获取
	     *    PackageManager类对于程序图标信息、标签信息的获取
	     * @return 用户安装的程序列表
	     */  
	    List<PackageInfo> getUserPackages()   //获取所有用户安装的app
	    {                                                                
	        List<PackageInfo> packages = packageManager.getInstalledPackages(0);   //获取所有安装的program,返回的是一个program的list
	        List<PackageInfo> uninstall_packages = new ArrayList<PackageInfo>();
	        for (int i = 0; i < packages.size(); i++) 
	        {
	            PackageInfo packageInfo = packages.get(i);
	            // Diagnostic only: logs where packages whose name contains game are installed,
	            // without affecting the result.
	            if(packageInfo.packageName.indexOf("game")!=-1)
	            {
	            	Log.e("asd",packageInfo.packageName+":"+packageInfo.applicationInfo.sourceDir);
	            }
	            // Packages installed under these system directories, and the framework package
	            // android, are skipped; all others are kept. For example a sourceDir of
	            // /data/app/x/base.apk passes, while /system/priv-app/y/y.apk is dropped.
	            if(packageInfo.applicationInfo.sourceDir.startsWith("/system/app/") || packageInfo.applicationInfo.sourceDir.startsWith("/system/priv-app/") || 
	            		packageInfo.applicationInfo.sourceDir.startsWith("/system/plugin/")|| packageInfo.applicationInfo.sourceDir.startsWith("/system/framework/") ||
	            		packageInfo.applicationInfo.sourceDir.startsWith("/system/vendor/")||
	            		"android".equals(packageInfo.packageName)
	            		)    //startsWith是指前面的字符串 是否以传入的字符串开头
	            {
	            	continue;
	            }else
	            {
	            	uninstall_packages.add(packageInfo);
	            }
	        }
	        return uninstall_packages;
	    }
	    
    /**
     * Must run after the XML stream is closed, because the file is reopened in append mode so the
     * icons follow the XML bytes. Returns false when no icon was collected. Any I/O failure is
     * rethrown as a RuntimeException, which createXml's catch turns into a false result.
     */
    public boolean addBitmap(String xmlPath)   //在原先的xml文件上附加上所有应用的图标字节
    {
        boolean ret = true;
        if(bitmapCount != 0)
        {
        	
            try 
            {
                OutputStream fileOutputStream = new FileOutputStream(new File(xmlPath), true);
                try
                {
                    // Icons are written in collection order, which matches the order of the app
                    // elements and their accumulated offsets.
                    for (int i = 0; i < bitmapCount; i++)
                    {
                        byte[] bytes = toPngBytes(bitmaps[i]);    //将bitmap->byte[]
                        fileOutputStream.write(bytes);   //将icon填充到末尾了
                    }
                    Log.d(logTag, "bitmapNum22 is : " + bitmapCount);
                } finally
                {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }else
        {
            ret = false;
        }
        return ret;
    }
    /**
     * 创建xml文件
     * @return  创建成功返回true 否则返回false
     */
    public boolean createXml(String xmlPath)
    {
        XmlSerializer xmlSerializer = Xml.newSerializer();    //xml序列器
        if(DeviceInfo.isBbk)
        {
        }
        boolean ret = true;
        
        packageList = getUserPackages();   //获取应用程序的List  
        if (packageList != null)
        {
            OutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(new File(xmlPath));
                bitmapCount = 0;                      //图标数量
                // Sized to the package count so each package's icon gets its own slot, indexed by
                // bitmapCount.
                bitmaps = new Bitmap[packageList.size()];
                iconOffset = iconLength = 0;
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);              
                xmlSerializer.setOutput(outputStreamWriter);  
                
                appChecker.updateInstallLocation(context);
                
                xmlSerializer.startDocument("UTF-8", true);   //开始xml文件配置
                xmlSerializer.startTag("", "apps");  
                
                
                // Walks the list backwards; the XML elements, the bitmaps array and the offsets
                // all follow this same order, so they stay aligned.
                for (int i = packageList.size() - 1; i >=0; i--) 
                {
                    PackageInfo programInfo = packageList.get(i);         //得到每个安装的应用程序
                    ApplicationInfo ainfo = programInfo.applicationInfo;
                    boolean isMoveAble = appChecker.check(ainfo);
                    
                    String packageName = programInfo.packageName;
                	String apppath = programInfo.applicationInfo.publicSourceDir ;
    
                	File appFile = new File(apppath);
                	// File.length returns 0 for a missing or unreadable file, and the int cast
                	// wraps sizes above Integer.MAX_VALUE.
                	int apksize = (int) appFile.length();
                	
                	int m_flags = programInfo.applicationInfo.flags;
                	Log.d("MoveFlag", "package:"+packageName+"  flags:"+ m_flags);
        			int moveFlag = 1;
        			// moveflag is 2 when the app carries the external-storage flag, otherwise 1.
        			if((m_flags &ApplicationInfo.FLAG_EXTERNAL_STORAGE)==ApplicationInfo.FLAG_EXTERNAL_STORAGE)
        			{
        				moveFlag = 2;
        			}else
        			{
    					moveFlag = 1;
        			}
    
                    String vname;
                    // Missing version names default to 1.0, and version codes of 0 or less default
                    // to 1.
                    versionName = programInfo.versionName != null ? programInfo.versionName : "1.0";  //得到版本号
                    vname = versionName;
                    versionCode =  (programInfo.versionCode > 0? programInfo.versionCode : 1);       //得到版本代号
                    
                    String name = packageManager.getApplicationLabel(programInfo.applicationInfo).toString();  //得到应用程序名称
                    
                    
                    Bitmap m_bitmap = drawableToBitmap(packageManager.getApplicationIcon(programInfo.applicationInfo));    //得到应用程序图标
                    bitmaps[bitmapCount] = m_bitmap;
                    // The icon is compressed here only to learn its length; addBitmap compresses
                    // it again when writing the file.
                    iconLength = toPngBytes(m_bitmap).length;
                    
                    bitmapCount++;
                    
                    String apkpath = programInfo.applicationInfo.sourceDir;   //得到app的路径
                    
                    xmlSerializer.startTag("", "app");
                    
                    xmlSerializer.attribute("", "name", name);
                    xmlSerializer.attribute("", "pname", packageName);
                    xmlSerializer.attribute("", "qstore", qstoreNo);
                    xmlSerializer.attribute("", "vcode", versionCode.toString());
                    xmlSerializer.attribute("", "vname", vname);
                    xmlSerializer.attribute("", "iconoffset", iconOffset.toString());
                    xmlSerializer.attribute("", "iconlen", iconLength.toString());
                    xmlSerializer.attribute("", "apppath", apkpath);
                    xmlSerializer.attribute("", "ismoveable", String.valueOf(isMoveAble));
                    xmlSerializer.attribute("", "moveflag", String.valueOf(moveFlag));
                    xmlSerializer.attribute("", "apksize", String.valueOf(apksize));
                    xmlSerializer.endTag("", "app");
                    // Offsets accumulate. With icons of 1200 and 800 bytes, the first element gets
                    // iconoffset 0 and iconlen 1200, and the second gets iconoffset 1200 and
                    // iconlen 800. The second icon therefore begins 1200 bytes after the end of
                    // the XML.
                    iconOffset += iconLength;                 //下一个应用程序图片的偏移量
                }
                
                xmlSerializer.endTag("", "apps");
                xmlSerializer.endDocument();
                Log.d(logTag, "bitmapNum = " + bitmapCount);
                // Closing the writer flushes the buffered XML. The length read below and the
                // append in addBitmap both depend on this happening first.
                outputStreamWriter.close();
                fileOutputStream.close();
                
                File xmlFile = new File(xmlPath);
                // xmlLength marks where the icon block starts; a 5000-byte XML part means the
                // first icon begins at file position 5000.
                xmlLength = (int) xmlFile.length();
                Log.d(logTag, "xml fileLength is : " + xmlLength);
                addBitmap(xmlPath);
            }catch (Exception exception) 
            {
                exception.printStackTrace();
                ret = false;
            }
            finally
            {
                FileUtils.closeQuietly(fileOutputStream);
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }
    
    public int getXmlLength()
    {
    	return xmlLength;
    }
}
