/*
 * Serves file-manager requests arriving from the PC link and turns each request packet into its
 * reply in place. HandleMessage derives a 16-bit sub-module code from the command byte and
 * rely-code byte. If the packet has a body, it opens the file whose path is in that body as the
 * request stream. DoHandlerWorker then dispatches to one handler and sends the same Packet back.
 * Each handler reads paths from the append bytes or from XML on the stream, and works on the
 * filesystem through FileManager or java.io. It stores a status byte in the rely code and either
 * clears the payload or puts the path of a result XML file under BaseApplication.filesPath into
 * the body.
 */
package com.vivo.PCTools.filemanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.FileUtils;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

/**
 * One instance handles one packet. The constructor stores the request, and HandleMessage must run
 * before the reply exists, because it opens the request stream that the handlers read.
 */
public class FileManagerHandler extends MessageWorker {

    private boolean closed = false;
    private Socket socket;
    private BufferedOutputStream outputStream;
    /**
     * Stream over the file named by the request body. It is set in HandleMessage only when the
     * body length is positive and the open succeeds, so handlers can receive null.
     */
    private BufferedInputStream inputStream;
    /**
     * Context used for the content resolver and for media-scan broadcasts.
     */
    private Context context2;
    /**
     * The request packet, which each handler overwrites field by field so that it becomes the
     * reply.
     */
    private Packet message;
    private static final Object lock = new Object();
    private Channel channel2;
    /**
     * Performs the copy, move, rename and delete operations. Its negative int results are mapped
     * to protocol rely codes by the handlers.
     */
    FileManager fileOperations;

    /**
     * Free bytes equal available blocks times block size, both held as long so the product cannot
     * overflow int. For example, 1000 blocks of 4096 bytes give 4,096,000. A null directory yields
     * 0.
     */
    private long getFreeSpace(String directory) {
        long freeBytes = 0;
        if (directory != null) {
            StatFs statFs = new StatFs(directory);
            long blocks = statFs.getAvailableBlocks();
            long blocksize = statFs.getBlockSize();
            freeBytes = blocks * blocksize;
        } else {
            LogUtil.logD("FileManagerHandler", "getStorageFreeSpace() path is null, return size 0");
        }
        return freeBytes;
    }


    /**
     * Appends a bracketed counter to the path, for example "/sdcard/dir" with 2 becomes
     * "/sdcard/dir(2)".
     */
    private String addIndexSuffix(String path, int index){
        return path + "(" + index + ")";
    }

    /**
     * Finds the first free "(n)" variant of a path, starting at n = 1. For a file
     * "/sdcard/pic.jpg", the extension ".jpg" is split off and "/sdcard/pic(1).jpg",
     * "/sdcard/pic(2).jpg" and so on are tried until one does not exist. For a folder no extension
     * is split, so "/sdcard/v1.2" becomes "/sdcard/v1.2(1)".
     */
    private String getCopyTarget(String targetPath, boolean isFile){
        int index = 0;
        String newPath = "";
        int lastIndex = targetPath.lastIndexOf(".");
        // only a dot inside the file name starts the extension
        boolean hasSuffix = isFile && lastIndex > targetPath.lastIndexOf("/");
        String suffixPath = "";
        if(hasSuffix){
            suffixPath = targetPath.substring(lastIndex,targetPath.length());
        }

        if(hasSuffix){
            targetPath = targetPath.substring(0,lastIndex);
        }
        LogUtil.logD("FileManagerHandler", "---newPath--" + newPath);
        LogUtil.logD("FileManagerHandler", "---suffixPath--" + suffixPath);
        // The existence test includes the extension, so a file candidate is checked under its full
        // final name. For folders the suffix is empty.
        do {
            index++;
            newPath = addIndexSuffix(targetPath, index);
            LogUtil.logD("FileManagerHandler", "newPath = " + newPath);
        }while(new File(newPath+suffixPath).exists() == true);

        // The loop built newPath without the extension, so it is added back only for files.
        if(isFile) {
            newPath += suffixPath;
        }
        LogUtil.logD("FileManagerHandler", "---newPath 00--" + newPath);
        return newPath;
    }

    /**
     * The switch code is built from message's command byte followed by its rely-code byte. Taking
     * the first byte as the high byte, 1537 is 0x0601, meaning command 6 with sub code 1.
     */
    private void dispatchSubModule(BufferedInputStream inputStream,Packet message){
        byte[]submudule = new byte[2];
        submudule[0] = message.getCmd();
        submudule[1] = message.getRelyCode();
        short code = ByteUtils.byteToShort(submudule,0);
        LogUtil.logD("FileManagerHandler", "sub module code = " +  submudule[0] + " " + submudule[1]);
        // Unlisted codes run no handler, so the packet goes back as it arrived.
        switch (code){
            case 256://read file
                handleReadFile(inputStream,message);
                break;
            case 512://write file
                // A write request only triggers a media scan of the path in the append bytes. The
                // reply payload is then cleared, and the rely code set by HandleMessage stays at
                // 0.
                ScanWroteFile(inputStream,message);
                message.setAppend(new byte[0],0);
                message.setBody(new byte[0],0);
                message.setBodyLength(0);
                message.setHeadLength((short)0);
                break;
            case 513:
                ScanWroteFile(inputStream,message);
                message.setAppend(new byte[0],0);
                message.setBody(new byte[0],0);
                message.setBodyLength(0);
                message.setHeadLength((short)0);
                break;
            case 514://judge has this file
                handleWriteFileTestExist(inputStream,message);
                break;
            case 515://Judge has enough space
                handleWriteFileTestEnoughSpace(inputStream,message);
                break;
            case 528://create a folder
                createFolder(inputStream,message,false);
                break;
            case 529://forced create a folder
                createFolder(inputStream,message,true);
                break;
            case 530:
                createUniqueFolder(inputStream,message);
                break;
            case 768://delete file
                deleteFile(inputStream,message);
                break;
            case 1024://refresh folder
                refreshFile(inputStream,message);
                break;
            case 1280://scan a file
                scanFile(inputStream,message);
                break;
            case 1536://copy a file
                copyFile(inputStream,message,false);
                break;
            case 1537:
                copyFile(inputStream,message,true);
                break;
            case 1552://move a file
                moveFile(inputStream,message,false);
                break;
            case 1553:
                moveFile(inputStream,message,true);
                break;
            case 1792://rename file
                renameFile(inputStream, message,false);
                break;
            case 1793:
                renameFile(inputStream, message,false);
                break;
            default:
                break;
        }
    }

    /**
     * copy file implement
     * @param inputStream request data stream
     * @param message request message
     */
    private void copyFile (InputStream inputStream,Packet message,boolean cover){
        try{
            // Index 0 is taken as the source path and index 1 as the destination directory.
            String [ ] params = readCopyParams(inputStream,message);
            LogUtil.logD("FileManagerHandler", "source = " + params[0] +"dest = " +params[1]);
            File sourceFile = new File(params[0]);
            File destFile = new File(params[1]);
            // A missing source counts as size 0, so the space check below cannot fail for it.
            long file_size = 0;
            if(sourceFile.exists()){
               if(sourceFile.isDirectory()){
                file_size = getFolderSize(sourceFile);
               }
               else{
                file_size = sourceFile.length();
               }
            }
            LogUtil.logD("FileManagerHandler", "Source File size is = " + file_size);
            // Rely code 3 is set when the source does not fit into the free space of the
            // destination's volume. It is also set when the destination lies outside the
            // recognised storage roots.
            if(JudgeisOverFolw(file_size,params[1])){
                message.setRelyCode((byte) 3);
            }
            else if(!destFile.canWrite()){//can not write error
                // canWrite is also false for a destination that does not exist, so a missing
                // target directory reports code 5.
                message.setRelyCode((byte) 5);
            }
            else{
                LogUtil.logD("FileManagerHandler", "没有溢出");
                // Parent directory of the source, for example "/sdcard/a" for "/sdcard/a/b.txt".
                String Father = params[0].substring(0,params[0].lastIndexOf("/"));
                String copyPath = params[0];
                String copyTarget = params[1];
                StringBuffer copyNewDest = new StringBuffer("");
                // When the destination is the source's own parent, the copy target always exists,
                // namely the source itself. copyFolder therefore picks a "(n)" name and records it
                // in copyNewDest.
                if(Father.equals(params[1])){//在一层的复制 copy folder
                    LogUtil.logD("FileManagerHandler", "同一层的复制");
                    if(params[0] == null)
                    {
                        message.setRelyCode((byte) 36);
                    }
                    if(params[1] == null){
                        message.setRelyCode((byte) 37);
                    }

                    if((params[0] != null)&&(params[1] != null)){//参数比对都非空
                        if(!new File(params[0]).exists()){
                            message.setRelyCode((byte) 38);
                        }
                        else{
                            // Rely code 0 only when every file and folder in the tree was copied,
                            // otherwise 32.
                            if(copyFolder(params[0], params[1],copyNewDest)){
                                message.setRelyCode((byte) 0);
                            }
                            else{
                                message.setRelyCode((byte) 32);
                            }
                            LogUtil.logD("FileManagerHandler", "dest dierctory  = " + copyTarget);
                        }
                    }
                }
                else{//copy folder
                    LogUtil.logD("FileManagerHandler", "不是同一层的复制");
                    // Results -5 and -8 both map to 40. A result not listed in the switch leaves
                    // the rely code as it was.
                    int ret = fileOperations.WrapCopyOperation(copyPath, copyTarget,cover);
                    LogUtil.logD("FileManagerHandler", "return = " + ret);
                    switch (ret){

                        case -1:
                            message.setRelyCode((byte) 36);
                            break;
                        case -2:
                            message.setRelyCode((byte) 37);
                            break;
                        case -3:
                            message.setRelyCode((byte) 38);
                            break;
                        case -4:
                            message.setRelyCode((byte) 39);
                            break;
                        case -5:
                            message.setRelyCode((byte) 40);
                            break;
                        case -6:
                            message.setRelyCode((byte) 41);
                            break;
                        case -7:
                            message.setRelyCode((byte) 34);
                            break;
                        case -8:
                            message.setRelyCode((byte) 40);
                            break;
                        case 0:
                            message.setRelyCode((byte) 0);
                            break;
                        case -9:
                            message.setRelyCode((byte) 35);
                            break;
                    }

                }

                LogUtil.logD("FileManagerHandler", "rely code is  = " + message.getRelyCode());
                // On success the media store row whose DATA column equals the destination path is
                // updated and a scan is requested. If the path is not an image, audio or video
                // file, the whole media store is rescanned.
                if(message.getRelyCode() == 0){
                    Uri uri = null;
                    ContentResolver cr = context2.getContentResolver();
                    if(FileManager.isImageFile(destFile)){
                        uri =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    }
                    else if(FileManager.isAudioFile(destFile)){
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                    }
                    else if(FileManager.isVideoFile(destFile)){
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                    if(uri != null){
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATE_MODIFIED, new String("0"));
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, destFile.getName());
                        values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
                        cr.update(uri, values, MediaStore.MediaColumns.DATA + "=?",
                                new String[] { destFile.getAbsolutePath() });
                        FileManager.scanMediaFile(context2, destFile);
                    }
                    else{
                        FileManager.scanAllMediaFile(context2);
                    }
                    // The result XML gets the destination directory and the new path. Example:
                    // source "/sdcard/a/b.txt" into "/sdcard/c" gives "/sdcard/c/b.txt", since
                    // file_name keeps its leading slash.
                    if(Father.equals(params[1])){
                        FileXmlHelper.CreateMoveXml(params[1],copyNewDest.toString());
                        LogUtil.logD("FileManagerHandler", " dest finally" + copyNewDest.toString());
                    }
                    else{
                        File source = new File(params[0]);
                        String file_name = params[0].substring(params[0].lastIndexOf("/"), params[0].length());
                        LogUtil.logD("FileManagerHandler", "file_name = " + file_name);
                        FileXmlHelper.CreateMoveXml(params[1],params[1]+file_name);
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An error code set earlier is kept, and only a 0 is turned into the generic copy
            // failure 32.
            if(message.getRelyCode() == 0){
                message.setRelyCode((byte) 32);
            }
        }
        finally {
            LogUtil.logD("FileManagerHandler", "finish copying file.");
            // On success the body carries the bytes of the test.xml path string rather than its
            // contents. On failure, or when that file is absent, the body is empty.
            File file = new File(BaseApplication.filesPath + "test.xml");
            boolean exist = (message.getRelyCode() == 0);
            if(exist && file.exists()){
                message.setBodyLength((BaseApplication.filesPath + "test.xml").getBytes().length);
                message.setBody((BaseApplication.filesPath + "test.xml").getBytes(),(BaseApplication.filesPath + "test.xml").getBytes().length);
            }
            else{
                message.setBody(new byte[0],0);
                message.setBodyLength(0);
            }
            message.setAppend(new byte[0],0);
            message.setHeadLength((short)0);
        }
    }

    /**
     * Streams the source to the destination in 4096-byte chunks. It returns true only if the loop,
     * the flush and both closes finish without an exception. It returns false when the source is
     * missing, and a partly written destination can remain after an error.
     */
    private boolean reallyCopyFile(String sourceFile,String destFile){
        LogUtil.logD("FileManagerHandler", "really copyFileLocked:src="+sourceFile+",dest="+destFile);
        File file = new File(sourceFile);
        File copy = new File(destFile);
        boolean b = false;
        if(file.exists()){
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
			    fis = new FileInputStream(file);
				fos = new FileOutputStream(copy);
				byte[] buffer = new byte[4096];
				int read = -1;
				while(true){
					read = fis.read(buffer);
					if(read==-1){
						break;
					}
					fos.write(buffer, 0, read);
				}
				fos.flush();
				fis.close();
				fos.close();
				b = true;

            }catch (Exception e){
				e.printStackTrace();
			}finally {
				// These quiet closes cover the exception path. Closing again after the explicit
				// closes on success has no further effect on file streams.
				FileUtils.closeQuietly(fis);
				FileUtils.closeQuietly(fos);
			}
        }
		return b;

    }

    /**
     * Recursively copies a file or folder into the destination directory, adding a trailing slash
     * first so names can be appended. Each time a target already exists, the "(n)" name chosen is
     * appended to copyDest with no separator. The method returns true only if every level
     * succeeds.
     */
    private boolean copyFolder(String sourceFile,String destFile,StringBuffer copyDest) {
		LogUtil.logD("FileManagerHandler", "copyLocked");
		boolean b = false;
		if(destFile.lastIndexOf("/")!=(destFile.length()-1)){
		    destFile = destFile+"/";

		}
		LogUtil.logD("FileManagerHandler", "copyLock:src = "+sourceFile+",dest = "+destFile);
		File file = new File(sourceFile);
		if(file.isFile()){//copy file
		    LogUtil.logD("FileManagerHandler", "cpoy file");
		    String target = destFile+file.getName();
            if(new File(target).exists()){
            	target =  getCopyTarget(target,true);
                copyDest.append(target);
                LogUtil.logD("FileManagerHandler", "NewDest = " + copyDest);
            }

		    try {
                // Failure here is only logged, because FileOutputStream in reallyCopyFile creates
                // the file anyway.
                new File(target).createNewFile();

		    } catch (IOException e) {
			     e.printStackTrace();
		    }

			boolean reallyCopy = reallyCopyFile(sourceFile,target);

			if(reallyCopy){
			    b = true;

		    }
		}else{//copy folder
		    LogUtil.logD("FileManagerHandler", "cpoy folder");
		    String target = destFile+file.getName();
			File copy =new File(target);
			if(copy.exists()){
		    	target =  getCopyTarget(target,false);
		    	copyDest.append(target);
		    	LogUtil.logD("FileManagerHandler", "NewDest = " + copyDest);
		    	copy =new File(target);
		    }
			// If mkdirs fails, for example because the parent cannot be written, no children are
			// copied and the method returns false.
			boolean copysucess = copy.mkdirs();
			LogUtil.logD("FileManagerHandler", "b = " + copysucess);
		    if(copysucess){


				File[] files = file.listFiles();
				// An unlistable source folder counts as failure. Otherwise any child that fails
				// makes the whole result false, but the remaining children are still copied.
				b = (files != null);
				for (int i = 0; files != null && i < files.length; i++) {
				    if(!copyFolder(files[i].getAbsolutePath(), copy.getAbsolutePath(),copyDest)){
				        b = false;
				    }
				}

			}
		}
		return b;
	}


    /**
     * Sums the lengths of all plain files under the folder, recursing into subfolders, and adds
     * nothing for the folders themselves. If listFiles returns null, for an unreadable folder or a
     * non-folder, the length access throws NullPointerException. copyFile and moveFile catch that
     * in their general catch.
     */
    public long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    private String[] readCopyParams(InputStream inputStream,Packet message) {
        String [] params;
        // The XML format is defined by FileXmlHelper. Callers use only indexes 0 and 1.
        params= FileXmlHelper.readXml(inputStream,message);
        return params;
    }

    private void moveFile(InputStream inputStream,Packet message,boolean cover){
        try{
            String [ ] params = readCopyParams(inputStream,message);
            LogUtil.logD("FileManagerHandler", "source = " + params[0] +"dest = " +params[1]);
            File sourceFile = new File(params[0]);
            File destFile = new File(params[1]);
            long file_size = 0;
            if(sourceFile.exists()){
                if(sourceFile.isDirectory()){
                    file_size = getFolderSize(sourceFile);
                }
                else{
                    file_size = sourceFile.length();
                }
            }
            LogUtil.logD("FileManagerHandler", "Source File size is = " + file_size);
            // The same space and writability checks as copyFile run before anything is moved.
            if(JudgeisOverFolw(file_size,params[1])){
            	 message.setRelyCode((byte) 3);
            }
            else if(!destFile.canWrite()){//can not write error
                message.setRelyCode((byte) 5);

            }
            else{
                // Results -1 to -6 map to 64 to 69, and -7 maps to the permission code 5. Any
                // other result, including positive ones, counts as success.
                int ret = fileOperations.MoveToDirector(params[0], params[1],cover);
                switch (ret){
		                case -1:
		                    message.setRelyCode((byte) 64);
                            break;
		                case -2:
		                    message.setRelyCode((byte) 65);
		                    break;
		                case -3:
		                    message.setRelyCode((byte) 66);
		                    break;
		                case -4:
		                    message.setRelyCode((byte) 67);
		                    break;
		                case -5:
		                    message.setRelyCode((byte) 68);
		                    break;
		                case -6:
		                    message.setRelyCode((byte) 69);
		                    break;
		                case -7:
		                    message.setRelyCode((byte) 5);
		                    break;
		                default:
		                    message.setRelyCode((byte) 0);
                }

            }
            // The result XML names the moved item under its new directory, built the same way as
            // for a copy to another folder.
            if(message.getRelyCode() == 0){
                 File source = new File(params[0]);
                 String file_name = params[0].substring(params[0].lastIndexOf("/"), params[0].length());
                 FileXmlHelper.CreateMoveXml(params[1],params[1]+file_name);
            }

        }
        catch (Exception e)
        {
            // Unlike copyFile, an exception leaves the rely code unchanged, so a 0 set before the
            // failure is still reported as success.
            e.printStackTrace();
        }
        finally {
            LogUtil.logD("FileManagerHandler", "finish copying file.");
            File file = new File(BaseApplication.filesPath + "test.xml");
            boolean exist = (message.getRelyCode() == 0);
            if(exist && file.exists()){
                message.setBodyLength((BaseApplication.filesPath + "test.xml").getBytes().length);
                message.setBody((BaseApplication.filesPath + "test.xml").getBytes(),(BaseApplication.filesPath + "test.xml").getBytes().length);
            }
            else{
                message.setBody(new byte[0],0);
                message.setBodyLength(0);
            }
            message.setAppend(new byte[0],0);
            message.setHeadLength((short)0);
        }
    }

    /**
     * read target path and needed space
     * @param inputStream request data stream
     * @param message request message
     */
    private String[] readSpaceParams(InputStream inputStream,Packet message) {
        String [] params;
        // Index 0 is the target path and index 1 the needed byte count in decimal.
        // handleWriteFileTestEnoughSpace parses it with Long.valueOf.
        params= FileXmlHelper.readJudegeSpaceXml(inputStream,message);
        return params;
    }

    private void scanFile(InputStream inputStream,Packet message){
        try {
            // The path comes from the append bytes as UTF-8. The early return below still runs the
            // finally block, which clears the payload.
            String scan_file = new String (message.getAppend(),"utf-8");
            LogUtil.logD("FileManagerHandler", "scan file is " + scan_file);
            File file = new File(scan_file);
            if (!file.exists()){
                message.setRelyCode((byte) 83);
                return;
            }
            else{

                // A path that exists but is neither file nor directory sets no rely code, so the
                // incoming value is returned.
                if(file.isFile()){
                    Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    Uri localUri = Uri.fromFile(new File(scan_file));
                    localIntent.setData(localUri);
                    context2.sendBroadcast(localIntent);
                    LogUtil.logD("FileManagerHandler", "send broadcast to system to scan file");
                    message.setRelyCode((byte) 0);
                }
                else if(file.isDirectory()){
                    // For a directory the scan broadcast names the external storage root, not the
                    // requested folder.
                    Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    String path = Environment.getExternalStorageDirectory().getPath();
                    Uri localUri = Uri.fromFile(new File(path));
                    localIntent.setData(localUri);
                    context2.sendBroadcast(localIntent);
                    LogUtil.logD("FileManagerHandler", "send broadcast to system to scan directory");
                    message.setRelyCode((byte) 0);
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        finally {
            LogUtil.logD("FileManagerHandler", "finish scaning file.");
            message.setAppend(new byte[0],0);
            message.setBody(new byte[0],0);
            message.setBodyLength(0);
            message.setHeadLength((short)0);
        }
    }

    /**
     * rename file or folder implement
     * @param inputStream request data stream
     * @param message request message
     */
    private void renameFile (InputStream inputStream,Packet message,boolean cover){
        try{
            String [ ] params = readCopyParams(inputStream,message);
            File sourcefile = new File(params[0]);
            File targetfile = new File(params[1]);
            // The starting value 1 matches no branch below, so it changes nothing if renameTarget
            // is never called.
            int ret = 1;

            if(!sourcefile.exists()){//sourcefile not exist
                message.setRelyCode((byte) 83);
            }
            else{
                    // Results 0, -1, -2, -3, -4 and -5 map to 0, 80, 81, 82, 84 and 5. Any other
                    // result leaves the rely code unchanged.
                    ret = fileOperations.renameTarget(params[0],params[1]);
                    if(ret == 0){
                    message.setRelyCode((byte) 0);//success
                    }else if(ret == -1){
                    message.setRelyCode((byte) 80);
                    }else if(ret == -2){
                    message.setRelyCode((byte) 81);
                    }else if(ret == -3){
                    message.setRelyCode((byte) 82);
                    }else if(ret == -4){
                    message.setRelyCode((byte) 84);
                    }else if(ret == -5){
                    message.setRelyCode((byte) 5);
                    }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An earlier error code is kept. Only a 0 is turned into 11.
            if(message.getRelyCode() == 0){
                message.setRelyCode((byte) 11);
            }
        }
        finally {
            LogUtil.logD("FileManagerHandler", "finish renaming file.");
            message.setAppend(new byte[0],0);
            message.setBody(new byte[0],0);
            message.setBodyLength(0);
            message.setHeadLength((short)0);
        }
    }

    private void deleteFile(InputStream inputStream,Packet message){
        try
        {
            String delete_file = new String (message.getAppend(),"utf-8");
            // The .android_secure folders on both mount paths, and anything below them, are
            // refused with the permission code 5 before the filesystem is touched.
            if(    delete_file.equals("/mnt/sdcard/external_sd/.android_secure")
                || delete_file.equals("/mnt/sdcard/.android_secure") )
            {
                message.setRelyCode((byte) 5);
                return;
            }
            else if(delete_file.startsWith("/mnt/sdcard/external_sd/.android_secure/") || delete_file.startsWith("/mnt/sdcard/.android_secure/"))
            {
                 message.setRelyCode((byte) 5);
                 return;
            }
            File file = new File(delete_file);

            // A missing target reports 12, and in that case the media store is not refreshed.
            if (!file.exists()){
                message.setRelyCode((byte) 12);
                return;
            }
            
            boolean ret = fileOperations.deleteTarget(delete_file);
            // The media refresh runs whether or not the delete succeeded.
            fileOperations.UpdateMedia();
            if (ret){
                message.setRelyCode((byte) 0);
            }else{
                message.setRelyCode((byte) 13);
            }

        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            message.setRelyCode((byte) 11);
        }
        finally {
            LogUtil.logD("FileManagerHandler", "finish delete file.");
            message.setAppend(new byte[0],0);
            message.setBody(new byte[0],0);
            message.setBodyLength(0);
            message.setHeadLength((short)0);
        }
    }

    private void createFolder(InputStream inputStream,Packet message,boolean force){
        try{

            try
            {
                String folder_path = new String(message.getAppend(), "utf-8");
                File folder = new File(folder_path);
                // Parent path taken up to the last slash, for example "/sdcard/new/sub" gives
                // "/sdcard/new". canWrite is false for a missing parent, so only the last level of
                // a path can be created here.
                String FatherPath = folder_path.substring(0,folder_path.lastIndexOf("/"));
                LogUtil.logD("FileManagerHandler", "FatherPath = " + FatherPath);
                if (!new File(FatherPath).canWrite())
                {
                    message.setRelyCode((byte) 5);
                }
                else if (!folder.exists())
                {//folder unexist

                    try
                    {
                        // A false return from mkdirs is turned into an IOException, so both
                        // failure kinds end in the same catch with code 8.
                        if (!folder.mkdirs())
                        {
                            throw new IOException();
                        }
                        message.setRelyCode((byte) 0);

                    } catch (IOException e)
                    {
                        message.setRelyCode((byte) 8);
                    }

                    catch (SecurityException e){
                        message.setRelyCode((byte) 5);
                    }

                } else
                {//folder is exist
                    // An existing regular file gives 9. An existing folder gives 0 only for the
                    // forced variant, 529, and 10 otherwise.
                    if(folder.isFile())
                    {
                        message.setRelyCode((byte) 9);
                    }
                    else if (force)
                    {
                         message.setRelyCode((byte) 0);
                    }else
                    {
                       message.setRelyCode((byte) 10);
                    }

                 

                }

                LogUtil.logD("FileManagerHandler", "rely code is  = " + message.getRelyCode());
                if (message.getRelyCode() == 0)
                {
                        String ParemtPath = folder_path.substring(0,folder_path.lastIndexOf("/"));
                        LogUtil.logD("FileManagerHandler", "ParemtPath = " + ParemtPath);
                        // The upload XML names the parent and the new folder, so the PC can place
                        // it in its listing.
                        FileXmlHelper.CreateUpLoadOrNewFolderXml(ParemtPath, folder_path);
                        LogUtil.logD("FileManagerHandler", "have create upload xml file");


                }
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                message.setRelyCode((byte) 11);
            }
        }
        finally {
            try {
             // Skips the request body on the stream, whatever the outcome. With a null stream the
             // call throws, and the exception is only logged.
             inputStream.skip(message.getBodyLength());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.logD("FileManagerHandler", "finish writing folder.");
            File file = new File(BaseApplication.filesPath + "upload.xml");
            boolean exist = (message.getRelyCode() == 0);
            // As in copyFile, the body on success is the path of upload.xml, not its contents.
            if(exist && file.exists()){
                message.setBodyLength((BaseApplication.filesPath + "upload.xml").getBytes().length);
                message.setBody((BaseApplication.filesPath + "upload.xml").getBytes(),(BaseApplication.filesPath + "upload.xml").getBytes().length);
            }
            else{
                message.setBody(new byte[0],0);
                message.setBodyLength(0);
            }
            message.setAppend(new byte[0],0);
            message.setHeadLength((short)0);
        }
    }

    private void createUniqueFolder(InputStream inputStream,Packet message){
        String FatherPath = "";
        String folder_path = "";
        try
        {
            folder_path = new String(message.getAppend(), "utf-8");
            File folder = new File(folder_path);

            // An existing path is replaced by its first free "(n)" variant before any check, so
            // "/sdcard/New" becomes "/sdcard/New(1)" if that name is free.
            if (folder.exists())
            {
               folder_path = getCopyTarget(folder_path,false);
               LogUtil.logD("FileManagerHandler", "NewDest = " + folder_path);
               folder = new File(folder_path);
            }
            else
            {
                LogUtil.logD("FileManagerHandler", "NewDest = " + folder_path);
                folder = new File(folder_path);
            }

            // The writability check uses the parent of the final, possibly renamed, path.
            FatherPath = folder_path.substring(0,folder_path.lastIndexOf("/"));
            LogUtil.logD("FileManagerHandler", "FatherPath = " + FatherPath);
            if (!new File(FatherPath).canWrite())
            {
                message.setRelyCode((byte) 5);
            }
            else
            {

                try
                {
                    if (!folder.mkdirs())
                    {
                        throw new IOException();
                    }
                    message.setRelyCode((byte) 0);
                } catch (IOException e)
                {
                    message.setRelyCode((byte) 8);
                }

                catch (SecurityException e){
                    message.setRelyCode((byte) 5);
                }

            }

        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            message.setRelyCode((byte) 11);
        }
        finally {
            try {
                inputStream.skip(message.getBodyLength());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.logD("FileManagerHandler", "finish writing folder.");
            // On success the chosen path goes back in the append bytes, with the head length set
            // to its byte length, so the PC learns which name was created.
            if(message.getRelyCode() == 0 &&(!folder_path.equals("")) ){
                byte [] file_path = folder_path.getBytes();
                message.setAppend(file_path,file_path.length);
                message.setHeadLength((short)file_path.length);
            }
            else{
                message.setAppend(new byte[0],0);
                message.setHeadLength((short)0);
            }
            message.setBody(new byte[0],0);
            message.setBodyLength(0);
        }
    }

    private void refreshFile(InputStream inputStream,Packet message){
        try{

            try
            {
                String folder_path = new String(message.getAppend(), "utf-8");
                File folder = new File(folder_path);
                LogUtil.logD("FileManagerHandler", "file path : " + folder_path);
                if (!folder.exists())
                {//folder unexist

                    LogUtil.logD("FileManagerHandler", "file not exists");
                    // A missing folder reports 1.
                    message.setRelyCode((byte) 1);
                }else {
                    // One-element array used as an out-parameter that getOutputStreamFromFile
                    // fills with its status.
                    byte[] rely = new byte[1];
                    rely[0] = 0;
                    FileXmlHelper.getOutputStreamFromFile(folder_path, rely);
                    message.setRelyCode(rely[0]);
                    // The body is set to the path of refersh.xml whatever status was returned.
                    // This handler leaves the append bytes and head length as they arrived.
                    message.setBodyLength((BaseApplication.filesPath + "refersh.xml").getBytes().length);
                    message.setBody((BaseApplication.filesPath + "refersh.xml").getBytes(), (BaseApplication.filesPath + "refersh.xml").getBytes().length);
                }

            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                message.setRelyCode((byte) 11);
            }
        }
        finally {
            LogUtil.logD("FileManagerHandler", "finish reading folder.");

        }
    }

    public void handleReadFile(InputStream inputStream,Packet message){
         // Unlike the other handlers, the path is decoded with the platform default charset rather
         // than UTF-8.
         String filename = new String(message.getAppend());
         LogUtil.logD("FileManagerHandler", "read file,filename is " + new String(filename));
         Packet smallPacket = getDataFromFile(filename);
         message.setBodyLength(smallPacket.getBodyLength());
         // Copies the body, rely code and head length from the packet built by getDataFromFile.
         // The append is set with a length of 0.
         message.setBody(smallPacket.getBody(),smallPacket.getBody().length);
         message.setRelyCode(smallPacket.getRelyCode());

         message.setHeadLength(smallPacket.getHeadLengthShort());
         message.setAppend(smallPacket.getAppend(),0);

    }

    public void CloseSocket()
    {
        // The streams, socket and channel are closed in this order. The first IOException stops
        // the closes that follow.
        try {
            outputStream.close();
            inputStream.close();
            socket.close();
            channel2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores collaborators. The request stream is opened later, in HandleMessage.
     */
    public FileManagerHandler(Packet packet, Channel channel, Context context) {
		super(packet, channel, context);
		this.context2 = context;
		this.fileOperations = new FileManager(context);
        this.message = packet;

	}

	public void DoHandlerWorker()
	{
		// The handler must finish rewriting message before SendToPC sends it.
		getDataFromSocket(this.inputStream,this.message);
		SendToPC(this.message);
	}

	public Packet getDataFromFile(String filename)
	{
	    // One-element array passed as an out-parameter for the status of getOutputStreamFromFile.
	    byte [] relyCode = new byte[1];
	    relyCode[0] = 0;
	    OutputStream outstream = FileXmlHelper.getOutputStreamFromFile(filename,relyCode);
        LogUtil.logD("FileManagerHandler", "rely code is " + relyCode[0]);
        Packet msg = new Packet();
        // A non-zero status gives an empty body carrying that status.
        if(relyCode[0] != 0){
            msg.setBody(new byte[0], 0);
            msg.setBodyLength(0);
            msg.setRelyCode(relyCode[0]);
		}
		else{
            // Only a ByteArrayOutputStream result supplies body bytes. Any other stream type gives
            // an empty body with status 0.
            if (outstream instanceof ByteArrayOutputStream){
                ByteArrayOutputStream stream = (ByteArrayOutputStream)outstream;
                byte[] ret = new byte[stream.size()];
                ret = stream.toByteArray();
                msg.setBody(ret, ret.length);
                msg.setBodyLength(ret.length);
                msg.setRelyCode(relyCode[0]);
            }
            else{
                msg.setBody(new byte[0], 0);
                msg.setBodyLength(0);
                msg.setRelyCode(relyCode[0]);
			}
            String out = "";
            try
            {
                // The UTF-8 decoding is only for the log line below.
                out = new String(msg.getBody(),"utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            LogUtil.logD("FileManagerHandler", "FileManager:body is " + out);
		}
		return msg;
	}

	public void getDataFromSocket(BufferedInputStream ii,Packet message)
	{
		// Only forwards to dispatchSubModule; nothing is read from the stream here.
		dispatchSubModule(ii,message);
	}

	@Override
	public void HandleMessage()
    {
        byte[]submudule = new byte[2];
        submudule[0] = packet.getCmd();
        submudule[1] = packet.getRelyCode();
        // The code is taken from the inherited packet field, while the handlers work on message.
        short code = ByteUtils.byteToShort(submudule,0);
        // write file requests carry no body stream
        if(code == 512 ||code == 513){
            // dispatchSubModule reads message's rely code as the second byte of its switch code.
            // After this reset, both write codes reach the switch with a zero second byte, and
            // their two cases do the same work.
            message.setRelyCode((byte) 0);
        }
        else{
            try {
                // The request body holds a file path. That file's contents become the request
                // stream the handlers read. An open failure is only logged and leaves the stream
                // unset.
                if(packet.getBodyLength()>0){
                    String path = new String(packet.getBody());
                    inputStream = new BufferedInputStream(new FileInputStream(path));
                }
            } catch (IOException e) {
                Log.e("FileManagerHandler", "get Stream Error");
                e.printStackTrace();
            }
        }
        DoHandlerWorker();
        // Closes the request stream after the reply has been sent.
        FileUtils.closeQuietly(inputStream);
    }

   public void ScanWroteFile(InputStream Stream,Packet packet){
        try {
            String wrote_file = new String(packet.getAppend(), "utf-8");
            // An empty path returns without scanning and leaves the packet untouched.
            if(wrote_file == null || wrote_file.isEmpty())
            	return ;
            ScanMedia(wrote_file);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

   public void ScanMedia(String path)
   {
	       File file = new File(path);
           Uri uri = null;
           // Directories are skipped entirely. Only a non-directory path is matched against the
           // image, audio and video checks.
           if(!file.isDirectory()){
           if(FileManager.isImageFile(file)){
               LogUtil.logD("FileManagerHandler", "is image file");
               uri =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

           }
           else if(FileManager.isAudioFile(file)){
           	    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        	    LogUtil.logD("FileManagerHandler", "is audio file");
           }
           else if(FileManager.isVideoFile(file)){
                 uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                 LogUtil.logD("FileManagerHandler", "is video file");
           }

        // For a media file, the store row whose DATA equals the path gets DATE_MODIFIED "0" plus
        // its name and path, and then a scan of that file is requested. Other files trigger a scan
        // of all media.
        if(uri != null){
            ContentResolver cr = context2.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, new String("0"));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            cr.update(uri, values, MediaStore.MediaColumns.DATA + "=?",
            new String[] { file.getAbsolutePath() });
            FileManager.scanMediaFile(context2, file);
           }
          else{
            FileManager.scanAllMediaFile(context2);
          }
	  }
   }

    public void handleWriteFileTestEnoughSpace(InputStream inputStream,Packet message){
        try{
            LogUtil.logD("FileManagerHandler", "come to handleWriteFileTestEnoughSpace");
            String [] params = readSpaceParams(inputStream,message);
            String TargerPath = params[0];
            // A non-numeric size throws NumberFormatException. That is caught below and leaves the
            // rely code unchanged.
            long NeedSpace = Long.valueOf(params[1]);
            LogUtil.logD("FileManagerHandler", "NeedSpace size = " + NeedSpace);
            if(JudgeisOverFolw(NeedSpace, TargerPath)){
                message.setRelyCode((byte) 3);
            }
            else {
                message.setRelyCode((byte) 0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            LogUtil.logD("FileManagerHandler", "finish test folder.");
            message.setAppend(new byte[0], 0);
            message.setBody(new byte[0], 0);
            message.setBodyLength(0);
            message.setHeadLength((short) 0);
        }
    }


    public void handleWriteFileTestExist(InputStream inputStream,Packet message){
        try {
            String test_path = new String(message.getAppend(), "utf-8");
            LogUtil.logD("FileManagerHandler", "test path is =" + test_path );
            File test_folder = new File(test_path);

            // An existing path reports 6 whether it is a file or a folder.
            if (test_folder.exists()){
                message.setRelyCode((byte) 6);
            }
            else{
                // Otherwise the parent with a trailing slash is tested, for example "/sdcard/a/"
                // for "/sdcard/a/b.txt". The result is 0 if that parent can be written and 5 if
                // not.
                test_path = test_path.substring(0,test_path.lastIndexOf("/"))+"/";
                LogUtil.logD("FileManagerHandler", test_path);
                if (!new File(test_path).canWrite()){//can not write error
                    message.setRelyCode((byte) 5);
                }
                else{
                    message.setRelyCode((byte) 0);
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        finally {
            LogUtil.logD("FileManagerHandler", "finish test folder.");
            message.setAppend(new byte[0],0);
            message.setBody(new byte[0],0);
            message.setBodyLength(0);
            message.setHeadLength((short)0);
        }
    }

    /**
     * Returns true when the needed bytes do not fit, and also for a destination outside the known
     * roots. A request exactly equal to the free space fits. For example, needing 5,000,000 bytes
     * with 4,096,000 free returns true.
     */
    boolean JudgeisOverFolw(long NeedSpace,String Dest){
        LogUtil.logD("FileManagerHandler", "come to JudgeisOverFolw");
        String fileDir = "";
        // The external_sd prefix is tested first because it also starts with "/mnt/sdcard".
        // Otherwise the wrong volume would be measured.
        if(Dest.startsWith("/mnt/sdcard/external_sd")){
            LogUtil.logD("FileManagerHandler", "start with /mnt/sdcard/external");
            fileDir = "/mnt/sdcard/external_sd";
        }
        else
        if(Dest.startsWith("/mnt/sdcard") || Dest.startsWith(Environment.getExternalStorageDirectory().getPath())){
            LogUtil.logD("FileManagerHandler", "start with /mnt/sdcard");
            fileDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else{
            LogUtil.logD("FileManagerHandler", "wrong error");
            return true;
        }
        boolean result = true;
        if(!fileDir.equals("")){
            long OptionStorage = getFreeSpace(fileDir);
            if(NeedSpace>OptionStorage){
                result = true;
            }
            else{
                result = false;
            }
        }

        return result;
    }

	/**
	 * Left empty; nothing in this class calls it.
	 */
	@Override
	public void onCreateXmlFile(XmlSerializer serializer, int channel) {
		
	}
	
}
