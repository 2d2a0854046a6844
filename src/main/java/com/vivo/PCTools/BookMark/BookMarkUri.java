/*
 * Imports a bookmark file that the PC has already put on the phone into the browser's bookmarks
 * provider, and builds the reply packet. ParserAndInsert decodes the file path from the request
 * body and parses the file with BookmarkParser. It then calls one of the two insert methods,
 * chosen by hardware, since their column sets differ. The reply code reports which step failed,
 * and the finally block closes the stream and deletes the file whatever the outcome.
 */
package com.vivo.PCTools.BookMark;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

public class BookMarkUri {
	
	private static BookMarkUri mInstance = null;
	
	public static final Uri BROWSER_URI = Uri.parse("content://com.android.browser/bookmarks");
	/** The bookmarks of the vendor browser (package com.vivo.browser), where it is installed. */
	public static final Uri VIVO_BROWSER_URI = Uri.parse("content://com.vivo.browser/bookmarks");
	private static final Uri IMAGES_URI = Uri.parse("content://com.android.browser/images");
	private static final String TAG = BookMarkUri.class.getName();
	private Context mcontext;
	
	public BookMarkUri(Context context) {
        mcontext = context;
    }
	/**
	 * Writes title, url, folder and parent for each bookmark, then writes its favicon to the
	 * images table with the url as url_key. A failing row does not stop the loop, so later rows
	 * are still written, and a single RuntimeException is thrown at the end. An empty list writes
	 * nothing and throws nothing.
	 */
	public void InsertBookMark(ArrayList<BookmarkData> mBookmarkDataList) {
		Log.i(TAG,"InsertBookmark: BookmarkData size: "+mBookmarkDataList.size());
		ContentResolver contentResolver = mcontext.getContentResolver();
		boolean failed = false;
		for (BookmarkData data:mBookmarkDataList) {
			ContentValues values = new ContentValues();
			values.put("title", data.getTitle());
			values.put("url", data.getUrl());
			values.put("folder", data.getFolderId());
			values.put("parent", data.getParentid());
			ContentValues valuesicon = new ContentValues();	
			valuesicon.put("favicon",data.getFavIcon());
			valuesicon.put("url_key",data.getUrl());
			try {
				contentResolver.insert(BROWSER_URI,values);
				contentResolver.update(IMAGES_URI,valuesicon,null,null);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			
		}
		if (failed) {
			throw new RuntimeException("bookmark insert failed");
		}
	}
	
	/**
	 * Column set used on MT6573 hardware. It uses folder_id with no parent, and stamps each row
	 * with the current time in created. It sets bookmark 1, date 0 and visits 3, and stores the
	 * favicon bytes in thumbnail, so there is no images update.
	 */
	public void Insert73BookMark(ArrayList<BookmarkData> mBookmarkDataList) {
		Log.i(TAG,"InsertBookmark: BookmarkData size: "+mBookmarkDataList.size());
		ContentResolver contentResolver = mcontext.getContentResolver();
		boolean failed = false;
		for (BookmarkData data:mBookmarkDataList) {
			ContentValues values = new ContentValues();
			values.put("title", data.getTitle());
			values.put("url", data.getUrl());
			values.put("folder_id", data.getFolderId());
			long currentTime = new Date().getTime();
			values.put("created", currentTime);
			values.put("bookmark", 1);
			values.put("date", 0);
			values.put("visits", 3);
			values.put("thumbnail", data.getFavIcon());
			try {
				contentResolver.insert(BROWSER_URI,values);
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}
		if (failed) {
			throw new RuntimeException("bookmark insert failed");
		}
	}
	
	public Packet ParserAndInsert(Packet work) {
		File mFile;
		final int bodylength = work.getBodyLength();
		int msgId = work.getMegIdInt();
		// The reply echoes the request's message id, with module 14 and cmd 1, an empty body, and
		// reply code 0 unless a step below changes it.
		Packet packageToSend = new Packet();
    	packageToSend.setVersion((short)1);
    	packageToSend.setMegId(msgId);
    	packageToSend.setHeadLength((short)0);
		packageToSend.setModule((short)14);
        packageToSend.setCmd((byte)1);
        packageToSend.setRelyCode((byte)0);
        packageToSend.setBodyLength(0);
		String fileName = "";
		DataInputStream fis = null;
		byte [] body=new byte[bodylength];
		// Runs before the try, so a body shorter than bodylength throws out of this method instead
		// of giving a reply code.
		System.arraycopy(work.getBody(), 0, body, 0, bodylength);
		try {
			String path = new String(body,0,bodylength,"utf-8");
			fileName = path;
			mFile = new File(path);
			fis = new DataInputStream(new BufferedInputStream (new FileInputStream(mFile)));
			BookmarkParser xmlParser = new BookmarkParser();
			ArrayList<BookmarkData> operationList = null;
			try {
				operationList = xmlParser.parsebookmark(fis);
			} catch (Exception e) {
				e.printStackTrace();
				packageToSend.setRelyCode((byte)-2);
				return packageToSend;
			}
			try {
				// Picks the MT6573 column set when the hardware string matches, ignoring case.
				if (Config.BBKHARDWARE.equalsIgnoreCase("MT6573")) {
					Insert73BookMark(operationList);
				}else {
					InsertBookMark(operationList);
				}
				operationList.clear();
			} catch (Exception e) {
				// The insert methods have already printed each row's failure, so this only sets
				// -1.
				packageToSend.setRelyCode((byte)-1);
				return packageToSend;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reached when opening the file fails, for example when the path does not exist, and
			// gives -3.
			packageToSend.setRelyCode((byte)-3);
		}finally {
			FileUtils.closeQuietly(fis);
			try {
				new File(fileName).delete();
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
		return packageToSend;
	}
}
