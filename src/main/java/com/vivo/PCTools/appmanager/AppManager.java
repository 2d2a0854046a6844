/*
 * Carries out the app-module commands from the PC: listing installed apps, installing an APK,
 * moving an app between storages and uninstalling one. Each DoCmd method and appInfoSend builds a
 * reply Packet. The reply copies the request's version, message id, command and reply code, sets
 * module 4 and an empty body, and goes back through the AppWorkHandler that dispatched the
 * request. Reply code 0 means success and 0xff failure, with 0xef used when an APK's package
 * cannot be read. The packet body names a file on the device rather than carrying the data itself.
 */
package com.vivo.PCTools.appmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;

public class AppManager {

	private boolean enabled = true;
	private Context context;
	private AppXmlCreator xmlWriter;
	private PackageInstaller apkInstaller = null;
	private PackageUninstaller packageUninstaller = null;

	private final String logTag = "AppManager "; 
	private final int internalLocation = 0;
	private final int externalLocation = 1;


	public AppManager(Context _context) {
		this.context = _context;
		xmlWriter = new AppXmlCreator(context);

	}

	/**
	 * @param path
	 *            storage path, may be null
	 * @return free size in bytes of the storage path, 0 when the path is null
	 */
	private long getStorageFreeSpace2(String path) {
		long freeSpace = 0;
		if (path != null) {
			StatFs fgetdata;
			fgetdata = new StatFs(path);
			// The block count is widened to long before multiplying, so 1,000,000 free blocks of
			// 4096 bytes give 4,096,000,000 instead of overflowing int.
			freeSpace = (long) fgetdata.getAvailableBlocks()* fgetdata.getBlockSize();

		} else {
			Log.d(logTag, "getStorageFreeSpace() path is null, return size 0");
		}
		return freeSpace;
	}

	public void DoCmdInstallApp(Packet megbody, AppWorkHandler appWorkHandler) {
		Log.v(logTag, "DoCmdInstallApp");
		Packet megres = new Packet();// instance the object to be sended to pc
		int packlen = 0;

		packlen = megbody.getBodyLength();

		megres.setVersion(megbody.getVersionShort());
		megres.setHeadLength((short) 0);
		megres.setMegId(megbody.getMegIdInt());
		megres.setModule((short) 4);
		megres.setCmd(megbody.getCmd());
		megres.setRelyCode(megbody.getRelyCode());
		megres.setBodyLength(0);
		try {
			// The body holds the APK path decoded with the platform default charset; GetApkInfo
			// yields its package name, or null when the APK cannot be read.
			String fromPcPath = new String(megbody.getBody());// path of the apk sent by the pc
			Log.d(logTag, "AppPath = " + fromPcPath);
			apkInstaller = new PackageInstaller(this.context);
			String packagename = apkInstaller.GetApkInfo(fromPcPath);
			if (packagename != null) {
				apkInstaller.DirectInstallApk(fromPcPath);
				boolean resultret = true;
				BaseApplication.SavePath(packagename, fromPcPath);
				if (resultret) {
					megres.setRelyCode((byte) 0);
					appWorkHandler.SendMegToPC(megres);
				} else {
					megres.setRelyCode((byte) 0);
					appWorkHandler.SendMegToPC(megres);
				}
			} else {
				// An APK whose package cannot be read is deleted from the device before the 0xef
				// reply.
				File authFile = new File(fromPcPath);
				authFile.delete();
				megres.setRelyCode((byte) 0xef);
				appWorkHandler.SendMegToPC(megres);
			}

		} catch (Exception e) {
			e.printStackTrace();
			megres.setRelyCode((byte) 0xff);
			appWorkHandler.SendMegToPC(megres);
		}

	}

	public void DoCmdMoveApp(Packet megbody, AppWorkHandler appWorkHandler) {
		Log.d(logTag, "beging to DoCmdMoveApp");
		Packet megres = new Packet();// instance the object to be sended to pc
		megres.setVersion(megbody.getVersionShort());
		megres.setHeadLength((short) 0);
		megres.setMegId(megbody.getMegIdInt());
		LogUtil.logD(logTag, "MegId is : "+megbody.getMegIdInt());
		megres.setModule((short) 4);
		megres.setCmd(megbody.getCmd());
		megres.setRelyCode(megbody.getRelyCode());
		megres.setBodyLength(0);
        // The body names an XML file holding the move request; parseMovePackageInfo returns
        // package name, move flag and size in that order.
        String xmlfilepath = new String(megbody.getBody());   // pc request move packetxml, stored by the decoder
		try {
			
			FileInputStream inputStream = new FileInputStream(new File(xmlfilepath));
			ApkXmlParser mApkXmlParser=new ApkXmlParser();
			String reslult[];
			try {
				reslult=mApkXmlParser.parseMovePackageInfo(inputStream);
			} finally {
				// Closing in finally releases the stream even when parsing throws.
				inputStream.close();
			}
			Log.d(logTag, "packagename is" + reslult[0] + "Flags" + reslult[1]);
			
			// An empty name or flag replies 0xff without attempting the move.
			if (reslult[0].equals("") || reslult[1].equals("")) {
				Log.d(logTag, "get data from pc is null");
				megres.setRelyCode((byte) 0xff);
				appWorkHandler.SendMegToPC(megres);
				return;
			}
			
				// 2: move to external storage, 1: move to internal storage
				int location = !reslult[1].equals("MOVE_EXTERNAL") ? 1 : 2;
				int movebackres = 0;
				// Location is 2 only for "MOVE_EXTERNAL" and 1 for any other flag, which
				// isOverflow treats as internal storage; a size that is not a decimal integer
				// throws NumberFormatException and ends in a 0xff reply.
				int packagesize = Integer.parseInt(reslult[2]);
				movebackres = MoveAppWrap(reslult[0], location, packagesize);
				
				LogUtil.logD(logTag, "retcode = " + movebackres);
				// Result
				megres.setRelyCode((byte) (movebackres == 0 ? 0 : 0xff));
				// MoveAppWrap's -1 and -2 both collapse to 0xff in the reply.
				appWorkHandler.SendMegToPC(megres);
				return;

		} catch (Exception e) {

			e.printStackTrace();
			megres.setRelyCode((byte) 0xff);
			appWorkHandler.SendMegToPC(megres);

		} 

	}

	/**
	 * uninstall  App fun
	 */
	@SuppressLint("NewApi")
	public void DoCmdUnInstallApp(Packet megbody, AppWorkHandler appWorkHandler) {
		Log.v(logTag, "DoCmdUnInstallApp");
		int packlen=megbody.getBodyLength();
		Packet megres = new Packet();// instance the object to be sended to pc

		megres.setVersion(megbody.getVersionShort());
		megres.setHeadLength((short) 0);
		megres.setMegId(megbody.getMegIdInt());
		megres.setModule((short) 4);
		megres.setCmd(megbody.getCmd());
		megres.setRelyCode(megbody.getRelyCode());
		megres.setBodyLength(0);
			// An empty body cannot name a file, so 0xff is sent at once.
			if(packlen == 0) {                         
				megres.setRelyCode((byte) 0xff);
				appWorkHandler.SendMegToPC(megres);
				return;
			}

			    // Only the first getBodyLength bytes of the body are used, decoded as UTF-8 into
			    // the path of a file whose content is taken as the package name.
			    byte[] datatemp_b = new byte[megbody.getBodyLength()];
				System.arraycopy(megbody.getBody(), 0, datatemp_b, 0, megbody.getBodyLength());
		try {

				String filepathPC = new String(datatemp_b, 0, megbody.getBodyLength(),"utf-8");

				File xmlfile = new File(filepathPC);
				FileInputStream xmlstream = new FileInputStream(xmlfile);
				// The buffer is sized to the file's length, so the whole file becomes the package
				// name, and any trailing newline would be part of it.
				byte[] getread = new byte[(int) xmlfile.length()];
				xmlstream.read(getread);
				String packagenameTemp = new String(getread);
				xmlstream.close();
				Log.d(logTag, "packagename is" + packagenameTemp);
				String packagename = packagenameTemp;
				packageUninstaller= new PackageUninstaller(context);
				packageUninstaller.UninstallPackage(packagename);
				File authfile = new File(filepathPC);
				// The file is deleted only if it exists and is executable by this process;
				// otherwise it is left in place.
				if(authfile.exists() && authfile.canExecute())  
				{  
					authfile.delete();   
				} 

				// Reply 0 is sent once UninstallPackage returns without throwing.
				megres.setRelyCode((byte) 0);
				appWorkHandler.SendMegToPC(megres);
				return;



		} catch (Exception e) {
			e.printStackTrace();
			
			megres.setRelyCode((byte) 0xff);// set rescode
			appWorkHandler.SendMegToPC(megres);
		}

	}

	public int MoveAppWrap(String pkgName, int location, int size) {

		// External storage must be mounted even for a move to internal storage; otherwise the
		// result is -1.
		if (!Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			return -1;
		}

		// judge whether have enough space to move app or not
		if (isOverflow(location, (long) size)) {
			return -2;
		}
		// Returns 0 once MoveApp has been called; no outcome of the mover is read.
		PackageMover packageMover = new PackageMover(context);
		packageMover.MoveApp(pkgName);
		return 0;

	}

	/**
	 * @param targetLocation
	 *            2 to move to external storage, otherwise internal storage
	 * @param packagesize
	 *            space needed on external storage
	 * @return true if there is not enough space
	 */
	boolean isOverflow(int targetLocation, long packagesize) {
		Log.d(logTag, "come to JudgeisOverFolw");
		boolean isOverflowres = true;// true have no space ,false have enough
									

		// caculate sdcard remian size
		long availableSize;

		// Only location 2 is compared against packagesize; for example, a 10,000,000-byte package
		// with 8,000,000 free bytes on external storage reports overflow and MoveAppWrap returns
		// -2.
		if (targetLocation == 2) {
			// move to sdcard
			Log.d(logTag, "move to  /mnt/sdcard/");
			availableSize = getStorageFreeSpace2(Environment.getExternalStorageDirectory().getPath());
			Log.d(logTag, "sdcard free size = " + availableSize);
			// judge packagesize <= size
			if (availableSize < packagesize) {
				Log.d(logTag, "have over flow");
				isOverflowres = true;
			} else {
				Log.d(logTag, "did not  over flow");
				isOverflowres = false;
			}
		} else {

			Log.d(logTag, "move to  /data/app");
			//less than 50 KB
			availableSize = getStorageFreeSpace2(Environment.getDataDirectory().getPath());
			// For internal moves the package size is ignored, and only a floor of 50 * 1024 =
			// 51,200 free bytes in the data directory is required.
			if (availableSize < 50 * 1024) {
				Log.d(logTag, "have over flow");
				isOverflowres = true;
			} else {
				Log.d(logTag, "did not  over flow");
				isOverflowres = false;

			}

		}
		return isOverflowres;

	}

	public void appInfoSend(Packet megbody, AppWorkHandler appWorkHandler) {
		LogUtil.logV(logTag, "appInfoSend");

		Packet megres = new Packet();// instance the object to be sended to pc
		megres.setVersion(megbody.getVersionShort());
		megres.setHeadLength((short) 0);
		megres.setMegId(megbody.getMegIdInt());
		LogUtil.logD(logTag, "MegId is : "+megbody.getMegIdInt());
		megres.setModule((short) 4);
		megres.setCmd(megbody.getCmd());
		megres.setRelyCode(megbody.getRelyCode());
		megres.setBody(new byte[0], 0);
		megres.setBodyLength(0);
		// xml file listing the installed apps for the pc
		String xmlFilePath = BaseApplication.cachePath + ".sms_send_" + megbody.getMegIdInt() + "pcapp.xml";
		// Head length 4 announces the 4-byte append that carries the XML length.
		megres.setHeadLength((short) 4);
		try {
			if (xmlWriter.createXml(xmlFilePath)) {                  //create xml for all app
				int xmlfilelength = xmlWriter.getXmlLength();
				Log.d(logTag, "XmlLength is : "+xmlfilelength);
					int strlen = (int)(new File(xmlFilePath).length());
					int filenamelen = xmlFilePath.getBytes().length;
					// The body carries the XML file's path, not its contents, and the path's byte
					// length is sent as the body length.
					megres.setBodyLength(filenamelen);
					megres.setBody(xmlFilePath.getBytes(), filenamelen);
					LogUtil.logD(logTag, "BodyLength(filename length) is : "+ filenamelen + "filename is : " + xmlFilePath);
					byte[] datebuf = new byte[4];
					// ByteUtils.intToByte writes getXmlLength into the 4-byte buffer sent as the
					// append.
					ByteUtils.intToByte(xmlfilelength, datebuf, 0);
					megres.setAppend(datebuf, 4);

					appWorkHandler.SendMegToPC(megres);
					return;

			}
			// When createXml fails, the head length is reset to 0 because no append is sent, and
			// 0xff is replied.
			megres.setHeadLength((short) 0);
			megres.setRelyCode((byte) 0xff);
			appWorkHandler.SendMegToPC(megres);

		} catch (Exception e) {
			// On an exception the reply is sent in whatever state it had reached, keeping the
			// request's reply code unless an earlier step changed it.
			appWorkHandler.SendMegToPC(megres);
			e.printStackTrace();
		}

	}
}
