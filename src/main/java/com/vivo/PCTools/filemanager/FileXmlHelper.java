/*
 * Builds XML listings of directory trees for the PC side and reads path pairs out of incoming XML.
 * Each public builder writes to a fixed file under BaseApplication.filesPath (test.xml, upload.xml
 * or refersh.xml) and closes it. It then hands back a ByteArrayOutputStream whose bytes are that
 * file's path, not the XML itself. The tree is written by the recursive writeFileTree, or by
 * writeFileTreeSkippingExternal when the external card's subtree must stay out. Each builder
 * reuses one file name, so a later call overwrites the earlier file, and the two readers take a
 * root tag's first two attribute values while setting the packet's reply code.
 */
package com.vivo.PCTools.filemanager;

import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.storage.StorageInfo;
import com.vivo.PCTools.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
* @brief xml文件的在解析过程中调用的类
*/
public class FileXmlHelper {
	/**
	 * Returns null unless both paths exist and desPath is a directory. The outer directory tag
	 * carries desPath's absolute path and modify time, but its content is the source tree: for
	 * desPath /a and srcPath /b/c.txt, the file holds a directory tag named /a wrapping one file
	 * tag named c.txt with its time and size.
	 */
	public static OutputStream CreateMoveXml (String desPath,
			String srcPath) {
		OutputStream os = null;
		File desDirectory = new File(desPath);
		File srcDirectory = new File(srcPath);
		if(desDirectory.exists() && srcDirectory.exists()){
			if (desDirectory.isDirectory()) {
				try {
					os =new FileOutputStream(new File(BaseApplication.filesPath + "test.xml"));
					XmlSerializer xmlSerializer = XmlPullParserFactory
							.newInstance().newSerializer();
					xmlSerializer.setOutput(os, "utf-8");
					xmlSerializer.startDocument("UTF-8", true);
					xmlSerializer.startTag("", "directory");
					xmlSerializer.attribute("", "name",
							desDirectory.getAbsolutePath());
					xmlSerializer.attribute("", "modifyTime",
							desDirectory.lastModified() + "");
					// Failures in the recursion arrive as RuntimeException and land in the catch
					// below, which closes whichever stream os holds at that moment.
					writeFileTree(xmlSerializer, srcDirectory);
					Log.d("FileManager_PCTools", "create xml end");
					xmlSerializer.endTag("", "directory");
					xmlSerializer.endDocument();
					xmlSerializer.flush();
					// The file is closed before its path is published, so whoever opens that path
					// finds the finished document.
					os.close();
					// the returned stream carries the path of the written xml file
					os = new ByteArrayOutputStream();
					os.write((BaseApplication.filesPath + "test.xml").getBytes());
					os.flush();
				} catch (Exception e) {
					e.printStackTrace();
					if (os != null) {
						try {
							os.close();
						} catch (Exception e1){
							e1.printStackTrace();
						}
					}
				}
			}
		}
		
		return os;
	}
	
	/**
	 * Same steps and null rules as CreateMoveXml, except that the XML goes to upload.xml and the
	 * returned bytes are that file's path.
	 */
	public static OutputStream CreateUpLoadOrNewFolderXml(String destPath,String sourcePath){
		OutputStream os = null;
		File desDirectory = new File(destPath);
		File srcDirectory = new File(sourcePath);
		if(desDirectory.exists() && srcDirectory.exists()){
			if (desDirectory.isDirectory()) {
				try {
					os =new FileOutputStream(new File(BaseApplication.filesPath + "upload.xml"));
					XmlSerializer xmlSerializer = XmlPullParserFactory
							.newInstance().newSerializer();
					xmlSerializer.setOutput(os, "utf-8");
					xmlSerializer.startDocument("UTF-8", true);
					xmlSerializer.startTag("", "directory");
					xmlSerializer.attribute("", "name",
							desDirectory.getAbsolutePath());
					xmlSerializer.attribute("", "modifyTime",
							desDirectory.lastModified() + "");
					writeFileTree(xmlSerializer, srcDirectory);
					Log.d("FileManager_PCTools", "create xml end");
					xmlSerializer.endTag("", "directory");
					xmlSerializer.endDocument();
					xmlSerializer.flush();
					os.close();
					// the returned stream carries the path of the written xml file
					os = new ByteArrayOutputStream();
					os.write((BaseApplication.filesPath + "upload.xml").getBytes());
					os.flush();
				} catch (Exception e) {
					e.printStackTrace();
					if (os != null) {
						try {
							os.close();
						} catch (Exception e1){
							e1.printStackTrace();
						}
					}
				}
			}
		}
		return os;
	}
	
	/**
	 * Writes the given file, or the whole tree below a directory, as nested
	 * directory and file tags.
	 */
	private static void writeFileTree(XmlSerializer xmlSerializer,
			File destDirectory) {
		try {
			// A path that does not exist adds nothing, so an entry removed during the walk just
			// drops out of the listing.
			if (destDirectory.exists()) {
				if (destDirectory.isDirectory()) {
					File[] directoryArray = null;
					String oldDir = destDirectory.getAbsolutePath();
					
					// When the path holds a no-break space (U+00A0), the File returned by
					// FileUtils.RepalceNoBreakingSpace supplies the name, time and child list
					// instead of the original.
					if(oldDir.contains("\u00a0")){
						
						File newDir = FileUtils
								.RepalceNoBreakingSpace(new File(oldDir));
						
						xmlSerializer.startTag("", "directory");
						xmlSerializer.attribute("", "name",
									newDir.getAbsolutePath());
						xmlSerializer
									.attribute("", "modifyTime",
											newDir.lastModified() + "");
					
						directoryArray = newDir.listFiles();

					} else {
						xmlSerializer.startTag("", "directory");

						xmlSerializer.attribute("", "name",
								destDirectory.getAbsolutePath());
						xmlSerializer.attribute("", "modifyTime",
								destDirectory.lastModified() + "");
						directoryArray = destDirectory.listFiles();
					}
					// listFiles gives null when the directory cannot be listed; the tag is then
					// closed empty instead of failing.
					if(null != directoryArray){
						for (int i = 0; i < directoryArray.length; i++) {
							writeFileTree(xmlSerializer, directoryArray[i]);
						}
					}
					// Directory tags carry their absolute path as name while file tags carry only
					// the last path element, so a file's full path is its parent tag's name plus
					// its own.
					xmlSerializer.endTag("", "directory");
				} else {
					xmlSerializer.startTag("", "file");
					String oldFile = destDirectory.getAbsolutePath();

					if (oldFile.contains("\u00a0")) {
						File newFile = FileUtils
								.RepalceNoBreakingSpace(new File(oldFile));

						xmlSerializer.attribute("", "name", newFile.getName());
						xmlSerializer.attribute("", "modifyTime",
								String.valueOf(newFile.lastModified()));
						xmlSerializer.attribute("", "size",
								String.valueOf(newFile.length()));

						xmlSerializer.endTag("", "file");

					} else {
						xmlSerializer.attribute("", "name",
								destDirectory.getName());
						xmlSerializer.attribute("", "modifyTime",
								String.valueOf(destDirectory.lastModified()));
						xmlSerializer.attribute("", "size",
								String.valueOf(destDirectory.length()));

						xmlSerializer.endTag("", "file");
					}
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The RuntimeException unwinds every recursion level at once, so the caller sees one
			// failure and the document stays unfinished.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same as writeFileTree, but leaves out everything on the external sd card.
	 */
	private static void writeFileTreeSkippingExternal(XmlSerializer xmlSerializer,
			File destDirectory) {
		try {
			if (destDirectory.exists()) {
				if (destDirectory.isDirectory()) {
					File[] directoryArray = null;
					String oldDir = destDirectory.getAbsolutePath();
					
					if(oldDir.contains("\u00a0")){
						
						File newDir = FileUtils
								.RepalceNoBreakingSpace(new File(oldDir));
						
						xmlSerializer.startTag("", "directory");
						xmlSerializer.attribute("", "name",
									newDir.getAbsolutePath());
						xmlSerializer
									.attribute("", "modifyTime",
											newDir.lastModified() + "");
					
						directoryArray = newDir.listFiles();

					} else {
						xmlSerializer.startTag("", "directory");

						xmlSerializer.attribute("", "name",
								destDirectory.getAbsolutePath());
						xmlSerializer.attribute("", "modifyTime",
								destDirectory.lastModified() + "");
						directoryArray = destDirectory.listFiles();
					}
					if(null != directoryArray){
						for (int i = 0; i < directoryArray.length; i++) {
							// Children under /mnt/sdcard/external_sd are skipped by string prefix,
							// so walking /mnt/sdcard lists internal storage without going into the
							// external card below it; only children are checked, not the start
							// path.
							if (directoryArray[i].getAbsolutePath().startsWith("/mnt/sdcard/external_sd")) {
								continue;
							}							
							writeFileTreeSkippingExternal(xmlSerializer, directoryArray[i]);
						}
					}
					xmlSerializer.endTag("", "directory");
				} else {
					xmlSerializer.startTag("", "file");
					String oldFile = destDirectory.getAbsolutePath();

					if (oldFile.contains("\u00a0")) {
						File newFile = FileUtils
								.RepalceNoBreakingSpace(new File(oldFile));

						xmlSerializer.attribute("", "name", newFile.getName());
						xmlSerializer.attribute("", "modifyTime",
								String.valueOf(newFile.lastModified()));
						xmlSerializer.attribute("", "size",
								String.valueOf(newFile.length()));

						xmlSerializer.endTag("", "file");

					} else {
						xmlSerializer.attribute("", "name",
								destDirectory.getName());
						xmlSerializer.attribute("", "modifyTime",
								String.valueOf(destDirectory.lastModified()));
						xmlSerializer.attribute("", "size",
								String.valueOf(destDirectory.length()));

						xmlSerializer.endTag("", "file");
					}
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * For a file the returned stream holds its path; for a directory it holds
	 * the path of an xml listing of the directory. errorCode[0] receives
	 * 0 (done), 1 (path missing) or 2 (failure).
	 */
	public static OutputStream getOutputStreamFromFile(String xmlSourcePathstring, byte[] errorCode) {
		OutputStream os = null;
		File dir = null;
		String parterXmlPath = BaseApplication.filesPath + "refersh.xml";
		OutputStreamWriter writer = null;
		try {
			dir = new File(xmlSourcePathstring);
			// A missing path returns null with code 1 only when errorCode is given; with a null
			// errorCode it goes on to the directory branch, since isFile is false for a missing
			// path.
			if (!dir.exists() && errorCode != null) {
				errorCode[0] = 1;
				return os;
			}

			// For a plain file no XML is written; the returned bytes are just its absolute path,
			// e.g. /mnt/sdcard/a.txt.
			if (dir.isFile()) {
				String content = dir.getAbsolutePath();
				os = new ByteArrayOutputStream();
				os.write(content.getBytes());
				os.flush();
				Log.d("FileManager_PCTools", "--------write data to outputstream-----p" + content);
			} else {
				os = new FileOutputStream(new File(parterXmlPath));
				writer = new OutputStreamWriter(os);
				XmlSerializer xmlSerializer = XmlPullParserFactory
						.newInstance().newSerializer();
				xmlSerializer.setOutput(os, "utf-8");
				xmlSerializer.startDocument("UTF-8", true);
				xmlSerializer.startTag("", "root");
				xmlSerializer.attribute("", "path", xmlSourcePathstring == null ? "" : xmlSourcePathstring);
				// A path on the external card is listed in full only while that card is mounted.
				// Any other path is listed without the external subtree, and only while the
				// internal card is mounted. If the matching card is not mounted, the root tag
				// stays empty and errorCode still ends as 0.
				if (xmlSourcePathstring.startsWith("/mnt/sdcard/external_sd")) {
					if (StorageInfo.isExternalSdCardMounted()) {
						Log.d("FileManager_PCTools", "-------- ExternalSdCard is  Mounted   -----");
						writeFileTree(xmlSerializer,
								new File(xmlSourcePathstring));
					}
				} else {
					if (StorageInfo.isSdCardMounted()) {
						Log.d("FileManager_PCTools", "-------- internalCard is  Mounted   -----");
						writeFileTreeSkippingExternal(xmlSerializer, new File(xmlSourcePathstring));
					}
				}					
				Log.d("FileManager_PCTools", "create xml end");
				xmlSerializer.endTag("", "root");
				xmlSerializer.endDocument();
				xmlSerializer.flush();
				// The file stream and its writer are both closed before os is replaced by the
				// stream holding refersh.xml's path.
				os.close();
				writer.close();
				os = new ByteArrayOutputStream();
				os.write(parterXmlPath.getBytes());
				os.flush();
			}
			if (errorCode != null) {
				errorCode[0] = 0;
			}
		} catch (Exception e) {
			// Any failure, including a RuntimeException from the tree walk, sets code 2.
			e.printStackTrace();
			if (errorCode != null) {
				errorCode[0] = 2;
			}
			try {
				if (os != null) {
					os.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Runs after every outcome; closing a ByteArrayOutputStream has no effect, so the caller
		// can still read the path bytes through toByteArray.
		try {
			if (os != null) {
				os.close();
			}
			if (writer != null) {
				writer.close();
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return os;
	}
	 
	/**
	 * The first two attributes of the first root tag are taken by position, not by name, into
	 * pathStr[0] and pathStr[1], and the reply code is set to 0. Without a root tag both entries
	 * stay null and the reply code is left as it was. A root tag with fewer than two attributes
	 * makes getAttributeValue throw, which sets reply code 0x61.
	 */
	public static String[] readJudegeSpaceXml(InputStream inputStream,
			Packet packet) {
		Log.d("FileManager_PCTools", "readJudegeSpaceXml");
		String[] pathStr = new String[2];
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// only the first root tag is read
				if (eventType == XmlPullParser.START_TAG && "root".equals(parser.getName())) {
					pathStr[0] = parser.getAttributeValue(0);
					pathStr[1] = parser.getAttributeValue(1);
					packet.setRelyCode((byte) 0);
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A throw on the second attribute leaves pathStr[0] filled and pathStr[1] null, with
			// reply code 0x61.
			packet.setRelyCode((byte) 0x61);
		}
		Log.d("FileManager_PCTools", " sourcepath =" + pathStr[0]);
		return pathStr;
	}
	 
	/**
	 * Same parsing and reply codes as readJudegeSpaceXml; here the first value is logged as
	 * srcPath and the second as destPath.
	 */
	public static String[] readXml(InputStream inputStream, Packet packet) {
		Log.d("FileManager_PCTools", "readXML");
		String[] pathStr = new String[2];
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(inputStream, "utf-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// only the first root tag is read
				if (eventType == XmlPullParser.START_TAG && "root".equals(parser.getName())) {
					pathStr[0] = parser.getAttributeValue(0);
					pathStr[1] = parser.getAttributeValue(1);
					packet.setRelyCode((byte) 0);
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			packet.setRelyCode((byte) 0x61);
		}
		Log.d("FileManager_PCTools", "srcPath =" +pathStr[0]);
		Log.d("FileManager_PCTools", "destPath =" +pathStr[1]);
		return pathStr;
	}
}
