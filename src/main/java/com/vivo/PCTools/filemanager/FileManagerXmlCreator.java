/*
 * Builds XML listings of directory trees with XmlSerializer and writes each listing to a fixed
 * file under the app's data directory. The caller receives a ByteArrayOutputStream that holds the
 * path of that file, or of the requested file itself, rather than the XML. createXmlLocked and
 * createInternalXmlLocked recurse depth-first, emitting nested directory and file elements into a
 * serializer the caller has already opened and later closes. readXml and readJudegeSpaceXml pull
 * the first two attributes of an incoming root element and record the outcome on the Protocal
 * reply code.
 */
package com.vivo.PCTools.FileManager;

import android.util.Log;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.myphone.StorageInfo;
import com.vivo.PCTools.util.StringOperator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FileManagerXmlCreator {
	
	private static final String TAG="FileManager_PCTools";
	/**
	 * This file is overwritten by each directory listing and is shared by every call, so
	 * concurrent calls write into the same file.
	 */
	private static final String LOCALXMLPATH = "/data/data/com.vivo.PCTools/refersh.xml";

	/**
	 * Outcome goes in result[0]: 1 when the path does not exist, 0 on success, and 2 when any step
	 * throws. The result array may be null.
	 */
	public static OutputStream getOutputStreamFromFile(String path,byte[] result)
	{
		OutputStream os = null;
		OutputStreamWriter osw = null;
		try
		{
			File file=new File(path);
			// When result is null, a missing path does not return here. It falls through to the
			// listing branch instead.
			if (!file.exists() && result!=null) {
				result[0]=1;
				return null;	
			}
			// A plain file is not listed. The stream simply carries its absolute path, so the peer
			// fetches that file directly.
			if (file.isFile()) {
				os=new ByteArrayOutputStream();
				String p=file.getAbsolutePath();
				os.write(p.getBytes());
				os.flush();
				Log.d(TAG,"--------write data to outputstream-----p"+p);
			}else {
				os=new FileOutputStream(new File(LOCALXMLPATH));
				osw=new OutputStreamWriter(os);
				XmlPullParserFactory pullFactory=XmlPullParserFactory.newInstance();
				XmlSerializer serializer=pullFactory.newSerializer();
				serializer.setOutput(os, "utf-8");
				serializer.startDocument("UTF-8",true);
				serializer.startTag("", "root");
				serializer.attribute("", "path", path==null?"":path);
				// Paths under the external card are walked only while that card is mounted, and
				// everything else only while the internal card is mounted. If the matching card is
				// unmounted, the root element carries just the path attribute.
				if (path.startsWith("/mnt/sdcard/external_sd"))
				{
					if (StorageInfo.isExternalSdCardMounted())
					{
				        Log.d(TAG,"-------- ExternalSdCard is  Mounted   -----");
				        createXmlLocked(serializer,new File(path));
					}
				}
				else if(StorageInfo.isSdCardMounted())
				{
			        Log.d(TAG,"-------- internalCard is  Mounted   -----");
		        	createInternalXmlLocked(serializer,new File(path));
				}
				Log.d(TAG, "create xml end");
				serializer.endTag("", "root");
				serializer.endDocument();
				serializer.flush();
				// The file must be fully written and closed before os is replaced. The reply only
				// names LOCALXMLPATH, and the peer reads the XML from there.
				os.close();
				osw.close();
				os=new ByteArrayOutputStream();
				String p=LOCALXMLPATH;
				os.write(p.getBytes());
				os.flush();
			}
			if(result!=null)
				result[0] = 0;
		}catch (Exception e) {
			e.printStackTrace();
			if(result!=null)
				result[0] = 2;
			try 	{
				if(os != null)
					os.close();
				if(osw != null)
					osw.close();
			}catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Closing a ByteArrayOutputStream has no effect, so the returned stream still holds the
		// path bytes.
		try 	{
			if(os != null)
				os.close();
			if(osw != null)
				osw.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return os;
	}
		
	
	/**
	 * For a directory, the element's name is its absolute path and its children are nested inside
	 * it. For a file, the name is only the last path component. Given /a containing b.txt, this
	 * emits directory name="/a" enclosing file name="b.txt" with modifyTime and size. Paths that
	 * do not exist emit nothing.
	 */
	private static void createXmlLocked(XmlSerializer s,File file)
	{
		File Newfile = null;
		String sourcefilepath = "";
		try {
			if (file.exists())
			{
				if (file.isDirectory())
				{
					sourcefilepath = file.getAbsolutePath();
					File [] files=null;
					// Paths containing U+00A0 are passed through
					// StringOperator.RepalceNoBreakingSpace. The File it returns supplies the
					// name, the time and the child list.
					if(sourcefilepath.contains("\u00A0"))
					{
						File SourceFile = new File(sourcefilepath);
						Newfile = StringOperator.RepalceNoBreakingSpace(SourceFile);
						s.startTag("", "directory");
						s.attribute("", "name", Newfile.getAbsolutePath());
						s.attribute("", "modifyTime", Newfile.lastModified()+"");
						files = Newfile.listFiles();
					}
					else
					{
						s.startTag("", "directory");
						s.attribute("", "name", file.getAbsolutePath());
						s.attribute("", "modifyTime", (file.lastModified())+"");
						files = file.listFiles();
					}
					// listFiles can return null, for example on an unreadable directory. The
					// element is then closed with no children.
					if(files!=null)
					{
						for (int i = 0; i < files.length; i++)
							createXmlLocked(s,files[i]);
					}
					s.endTag("", "directory");
				}
				else
				{
					s.startTag("", "file");
					sourcefilepath = file.getAbsolutePath();
					if(sourcefilepath.contains("\u00A0"))
					{
						File SourceFile = new File(sourcefilepath);
						Newfile = StringOperator.RepalceNoBreakingSpace(SourceFile);
						s.attribute("", "name", Newfile.getName());
						s.attribute("", "modifyTime", String.valueOf(Newfile.lastModified()));
						s.attribute("", "size", String.valueOf(Newfile.length()));
						s.endTag("", "file");
					}
					else
					{
						s.attribute("", "name", file.getName());
						s.attribute("", "modifyTime", String.valueOf(file.lastModified()));
						s.attribute("", "size", String.valueOf(file.length()));
						s.endTag("", "file");
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Works the same as createXmlLocked, except that children whose absolute path starts with the
	 * external card prefix are skipped, so the internal listing never descends into that card.
	 */
	private static void createInternalXmlLocked(XmlSerializer s,File file)
	{
		File Newfile = null;
		String sourcefilepath = "";
		try {
			if (file.exists())
			{
				if (file.isDirectory())
				{
					sourcefilepath = file.getAbsolutePath();
					File [] files=null;
					if(sourcefilepath.contains("\u00A0"))
					{
						File SourceFile = new File(sourcefilepath);
						Newfile = StringOperator.RepalceNoBreakingSpace(SourceFile);
						s.startTag("", "directory");
						s.attribute("", "name", Newfile.getAbsolutePath());
						s.attribute("", "modifyTime", Newfile.lastModified()+"");
						files = Newfile.listFiles();
					}
					else
					{
						s.startTag("", "directory");
						s.attribute("", "name", file.getAbsolutePath());
						s.attribute("", "modifyTime", (file.lastModified())+"");
						files = file.listFiles();
					}
					if(files!=null)
					{
						for (int i = 0; i < files.length; i++)
						{
							if(!files[i].getAbsolutePath().startsWith("/mnt/sdcard/external_sd"))
							{
								createInternalXmlLocked(s,files[i]);
							}
						}
					}
					s.endTag("", "directory");
				}
				else
				{
					s.startTag("", "file");
					sourcefilepath = file.getAbsolutePath();
					if(sourcefilepath.contains("\u00A0"))
					{
						File SourceFile = new File(sourcefilepath);
						Newfile = StringOperator.RepalceNoBreakingSpace(SourceFile);
						s.attribute("", "name", Newfile.getName());
						s.attribute("", "modifyTime", String.valueOf(Newfile.lastModified()));
						s.attribute("", "size", String.valueOf(Newfile.length()));
						s.endTag("", "file");
					}
					else
					{
						s.attribute("", "name", file.getName());
						s.attribute("", "modifyTime", String.valueOf(file.lastModified()));
						s.attribute("", "size", String.valueOf(file.length()));
						s.endTag("", "file");
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns a two-slot array logged as source and destination paths. Both slots stay null when
	 * no root element appears or parsing fails.
	 */
	public static String[] readXml(InputStream is,Protocal protocal)
	{
		Log.d(TAG, "readXML");
		String [] path = new String[2];
		try {
			XmlPullParserFactory pullFactory=XmlPullParserFactory.newInstance();
			XmlPullParser parser=pullFactory.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType=parser.getEventType();
			while (eventType!=XmlPullParser.END_DOCUMENT) 
			{
				if (eventType==XmlPullParser.START_TAG) 
				{
					if ("root".equals(parser.getName())) 
					{
						// Attributes are read by position, not by name, so the peer must send them
						// in this order.
						path[0]=parser.getAttributeValue(0);
						path[1]=parser.getAttributeValue(1);
						protocal.setRelyCode((byte)0);
						// The scan stops at the first root element, and any later content is
						// ignored. If no root appears, the reply code is left unchanged.
						break;
					}
				}
				eventType=parser.next();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any parse failure sets reply code 97. The partly filled array is still returned.
			protocal.setRelyCode((byte)97);
		}
		Log.d(TAG, "srcPath ="+path[0]);
		Log.d(TAG, "destPath ="+path[1]);
		return path;
	}
	/**
	 * Parses the same way as readXml and returns the first two root attributes by position. Only
	 * the first is logged.
	 */
	public static String[] readJudegeSpaceXml(InputStream is,Protocal protocal)
	{
		Log.d(TAG, "readJudegeSpaceXml");
		String [] SapceInfo = new String[2];
		try {
			XmlPullParserFactory pullFactory=XmlPullParserFactory.newInstance();
			XmlPullParser parser=pullFactory.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType=parser.getEventType();
			while (eventType!=XmlPullParser.END_DOCUMENT) 
			{
				if (eventType==XmlPullParser.START_TAG) 
				{
					if ("root".equals(parser.getName())) 
					{
						SapceInfo[0]=parser.getAttributeValue(0);
						SapceInfo[1]=parser.getAttributeValue(1);
						protocal.setRelyCode((byte)0);
						break;
					}
				}
				eventType=parser.next();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			protocal.setRelyCode((byte)97);
		}
		Log.d(TAG, " sourcepath ="+SapceInfo[0]);
		return SapceInfo;
	}
	
	/**
	 * Returns null unless both paths exist and FahtePath is a directory. Otherwise it returns a
	 * stream holding the path of test.xml, whose root directory element wraps the listing of
	 * NewPath alone.
	 */
	public static OutputStream CreateMoveXml(String FahtePath,String NewPath)
	{
		OutputStream os = null;
		File Fatherfile = new File(FahtePath);
		File NewPathFile = new File(NewPath);
		try{
			if(Fatherfile.exists() && NewPathFile.exists()&&Fatherfile.isDirectory())
			{
				os=new FileOutputStream(new File("/data/data/com.vivo.PCTools/test.xml"));
				XmlPullParserFactory pullFactory=XmlPullParserFactory.newInstance();
				XmlSerializer serializer=pullFactory.newSerializer();
				serializer.setOutput(os, "utf-8");
				serializer.startDocument("UTF-8",true);
				serializer.startTag("", "directory");	//根结点
				serializer.attribute("", "name", Fatherfile.getAbsolutePath());
				serializer.attribute("", "modifyTime", (Fatherfile.lastModified())+"");
				createXmlLocked(serializer,NewPathFile);
				Log.d(TAG, "create xml end");
				serializer.endTag("", "directory");
				serializer.endDocument();
				serializer.flush();
				os.close();
				// As in getOutputStreamFromFile, the file is closed first, and the returned stream
				// carries only its path.
				os=new ByteArrayOutputStream();
				String p="/data/data/com.vivo.PCTools/test.xml";
				os.write(p.getBytes());
				os.flush();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try{
				if(os != null)
					os.close();
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		return os;
	}
	
	
	/**
	 * Works the same as CreateMoveXml but writes to upload.xml, so results from the two methods do
	 * not overwrite each other.
	 */
	public static OutputStream CreateUpLoadOrNewFolderXml(String FahtePath,String UpLoadPath)
	{
		OutputStream os = null;
		File Fatherfile = new File(FahtePath);
		File UpLoadPathFile = new File(UpLoadPath);
		try{
			if(Fatherfile.exists() && UpLoadPathFile.exists() && Fatherfile.isDirectory())
			{
				os=new FileOutputStream(new File("/data/data/com.vivo.PCTools/upload.xml"));
				XmlPullParserFactory pullFactory=XmlPullParserFactory.newInstance();
				XmlSerializer serializer=pullFactory.newSerializer();
				serializer.setOutput(os, "utf-8");
				serializer.startDocument("UTF-8",true);
				serializer.startTag("", "directory");	//根结点
				serializer.attribute("", "name", Fatherfile.getAbsolutePath());
				serializer.attribute("", "modifyTime", (Fatherfile.lastModified())+"");
				createXmlLocked(serializer,UpLoadPathFile);
				Log.d(TAG, "create xml end");
				serializer.endTag("", "directory");
				serializer.endDocument();
				serializer.flush();
				os.close();
				os=new ByteArrayOutputStream();
				String p="/data/data/com.vivo.PCTools/upload.xml";
				os.write(p.getBytes());
				os.flush();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try{
				if(os != null)
					os.close();
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		return os;
	}
	
}
