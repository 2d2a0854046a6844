/*
 * Reports one installed package to the PC. It writes the same file layout as the full app list, an
 * apps document with a single app element followed by that app's PNG icon, and returns a Packet
 * carrying the file's path and XML length. ParaserAddApp takes the package name from an intent's
 * package: URI, deletes any file recorded for it in BaseApplication.savedPaths, and calls
 * SendPackageToPc. SendPackageToPc names the file from the cache path and a fresh message id, runs
 * CreateXml, then fills the packet. CreateXml, addBitmap and SendPackageToPc share bitmapCount,
 * iconOffset and xmlLength through instance fields.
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

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.ServiceHandler;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlSerializer;

public class PackageXmlCreator {

	private final String prefix = "";
	private  int bitmapCount;
	private  Integer iconOffset;
	private  Integer iconLength;  //icon bytes array length
	private Integer versionCode;
	private String versionName;
	/**
	 * Length of the XML part only; SendPackageToPc zeroes it before each CreateXml, so a run that
	 * fails before measuring reports 0.
	 */
	private int xmlLength;
	private AppChecker appChecker;
	/**
	 * Only slot 0 is used, since each CreateXml call describes one package and resets bitmapCount.
	 */
	private Bitmap[] bitmaps = new Bitmap[500]; //默认是最大500张图标
	private final String qstoreNo = "0";   //标识该应用不存在QStore
	private final String qstoreYes = "1";
	 private final String logTag = PackageXmlCreator.class.getName();
	

	
    private byte[] toPngBytes(Bitmap bitmap)   //传入一个bitmap图片
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
 
    
    /**
     * Errors after the file is opened are printed and swallowed, and the closing tags are still
     * written. For example, for a package that is not installed, GetPackageInfo returns null and
     * reading applicationInfo throws. The apps element then stays empty, bitmapCount stays 0 and
     * addBitmap appends nothing.
     */
    public void CreateXml(String xmlPath, String pkgName, Context context) throws IOException
    {
    	LogUtil.logD(logTag, "come to CreateXml");
        XmlSerializer xmlSerializer = Xml.newSerializer(); 
        bitmapCount = 0;                      //图标数量
        iconOffset = iconLength = 0;    
        OutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try
        {
            fileOutputStream = new FileOutputStream(new File(xmlPath));
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);              
            xmlSerializer.setOutput(outputStreamWriter);  
            
            xmlSerializer.startDocument("UTF-8", true);   //开始xml文件配置
            xmlSerializer.startTag(prefix, "apps");  
            
            
            {
            	PackageInfo programInfo = GetPackageInfo(pkgName, context); 
            	appChecker = new AppChecker(context);
            	appChecker.updateInstallLocation(context);
                ApplicationInfo ainfo = programInfo.applicationInfo;
                boolean isMoveAble = appChecker.check(ainfo);
                
                String packageName = programInfo.packageName;
            	String apppath = programInfo.applicationInfo.publicSourceDir ;

            	File appFile = new File(apppath);
            	int apksize = (int) appFile.length();
            	
            	int m_flags = programInfo.applicationInfo.flags;
    			// moveflag is 2 when the app carries the external-storage flag, otherwise 1.
    			int moveFlag = (m_flags &ApplicationInfo.FLAG_EXTERNAL_STORAGE)==ApplicationInfo.FLAG_EXTERNAL_STORAGE? 2 : 1;

                String vname;
                versionName = programInfo.versionName != null ? programInfo.versionName : "1.0";  //得到版本号
                vname = versionName;
                versionCode =  (programInfo.versionCode > 0? programInfo.versionCode : 1);       //得到版本代号
                
                PackageManager packageManager = context.getPackageManager();
                String name = packageManager.getApplicationLabel(programInfo.applicationInfo).toString();  //得到应用程序名称
                
                Bitmap m_bitmap = drawableToBitmap(packageManager.getApplicationIcon(programInfo.applicationInfo));    //得到应用程序图标
                bitmaps[bitmapCount] = m_bitmap;
                iconLength = toPngBytes(m_bitmap).length;
                
                bitmapCount++;          
                               
                String apkpath = programInfo.applicationInfo.sourceDir;   //得到app的路径
                
                xmlSerializer.startTag(prefix, "app");
                xmlSerializer.attribute("", "name", name);
                xmlSerializer.attribute(prefix, "pname", packageName);
                xmlSerializer.attribute(prefix, "qstore", qstoreNo);
                xmlSerializer.attribute(prefix, "vcode", versionCode.toString());
                xmlSerializer.attribute(prefix, "vname", vname);
                // With a single package the offset is 0, so the icon starts right at file position
                // xmlLength.
                xmlSerializer.attribute(prefix, "iconoffset", iconOffset.toString());
                xmlSerializer.attribute(prefix, "iconlen", iconLength.toString());
                xmlSerializer.attribute(prefix, "apppath", apkpath);
                xmlSerializer.attribute(prefix, "ismoveable", String.valueOf(isMoveAble));
                xmlSerializer.attribute(prefix, "moveflag", String.valueOf(moveFlag));
                xmlSerializer.attribute(prefix, "apksize", String.valueOf(apksize));
                xmlSerializer.endTag(prefix, "app");
                iconOffset += iconLength;                 //下一个应用程序图片的偏移量
            }
        }catch (Exception exception) 
        {
            exception.printStackTrace();
        }
        
        // A null writer means the file could not be opened; other failures inside the try were
        // already swallowed.
        if (outputStreamWriter == null)
        {
            throw new IOException("xml file could not be opened: " + xmlPath);
        }
        xmlSerializer.endTag(prefix, "apps");
        xmlSerializer.endDocument();
        // Closing flushes the XML, so the measured length is complete and the icon is appended
        // after the XML, not before it.
        outputStreamWriter.close();
        fileOutputStream.close();           
        File xmlFile = new File(xmlPath);
        xmlLength = (int) xmlFile.length();
        LogUtil.logD(logTag, "xml fileLength is : " + xmlLength);
        // A write failure here surfaces as RuntimeException. None of the catch clauses in
        // SendPackageToPc or ParaserAddApp match it, so it reaches their caller.
        addBitmap(xmlPath);
    }
    
    /**
     * Returns null when the package is not installed or anything else fails. If getPackageManager
     * itself threw, the null manager's NullPointerException is absorbed by the Throwable catch.
     */
    public PackageInfo GetPackageInfo(String pkgName, Context context)
    {
    	PackageInfo pinfo = null;
    	PackageManager localPackageManager = null;
    	
    	try
    	{	
    		localPackageManager = context.getPackageManager();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	 try
         {
             pinfo = localPackageManager.getPackageInfo(pkgName, 0);
         }catch (PackageManager.NameNotFoundException xception)
         {
            xception.printStackTrace();
         }catch (Throwable t)
         {
         }
    	return pinfo;
    }
    
    public Packet  ParaserAddApp(Intent intent, Context context)
    {
    	LogUtil.logD(logTag, "come from ParaserAddApp ");
    	Uri uri = intent.getData();
    	Packet packet = new Packet();
    	// For package:com.example.app the scheme-specific part is com.example.app, still in
    	// encoded form.
    	String pkgName = uri.getEncodedSchemeSpecificPart();
    	LogUtil.logD(logTag, "pkgName = " + pkgName);
    	
    	
    	try
    	{
    		String apkXmlPath = null;
    		// A file recorded for this package in savedPaths is deleted; failures here are logged
    		// and do not stop the report.
    		if((apkXmlPath = BaseApplication.savedPaths.get(pkgName)) != null)
    		{
    			new File(apkXmlPath).delete();   //删除安装包的xml文件
    		}
    		
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	LogUtil.logD(logTag, "add package name = " + pkgName);
		try
		{
			packet = SendPackageToPc(pkgName, context);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
    	
    	// If SendPackageToPc throws one of the caught exceptions, the empty Packet created above
    	// is returned.
    	return packet;
    }
    
    public Packet SendPackageToPc(String pkgName, Context context)
    {
		Packet packet = new Packet();
		int msgId = ServiceHandler.getMsgId();
		
		// The message id makes the name unique per request; msgId 7 gives cachePath followed by
		// .programestore_send_storage_7.xml.
		String xmlFile = BaseApplication.cachePath+".programestore_send_storage_"+msgId+  ".xml";
		// Measured with the platform charset, the same encoding used for the body bytes below, so
		// the body length matches the body.
		int filePathLen = xmlFile.getBytes().length;
    	try
		{
    		xmlLength = 0;
			CreateXml(xmlFile, pkgName, context);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Header values are fixed for this message: version 1, module 4, reply code 8, command 0,
		// and a 4-byte append.
		packet.setVersion((short) 1);
		LogUtil.logD(logTag, "msgId = "+msgId);
		packet.setMegId(msgId);
		packet.setModule((short) 4);
		packet.setRelyCode((byte) 8);
		packet.setCmd((byte) 0);
		packet.setHeadLength((short) 4);
		byte[] xmlFileLen = new byte[4];
		
		// The append carries xmlLength in four bytes, which tells the PC where the appended icon
		// begins in the file.
		ByteUtils.intToByte(xmlLength, xmlFileLen, 0);
		packet.setAppend(xmlFileLen, 4);
		packet.setBodyLength(filePathLen);

		packet.setBody(xmlFile.getBytes(), filePathLen);	
		return packet;
    }
    
    /**
     * Reopens the file in append mode after CreateXml has closed it; returns false and writes
     * nothing when no icon was collected.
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
                    for (int i = 0; i < bitmapCount; i++)
                    {
                        byte[] bytes = toPngBytes(bitmaps[i]);    //将bitmap->byte[]
                        fileOutputStream.write(bytes);   //将icon填充到末尾了
                    }
                    LogUtil.logD(logTag, "bitmapNum22 is : " + bitmapCount);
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
    
    public Bitmap drawableToBitmap(Drawable drawable)
    {
        // RGB_565 for opaque drawables, ARGB_8888 otherwise; the drawable is drawn over its full
        // intrinsic bounds so the whole bitmap is painted.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 :
                Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
