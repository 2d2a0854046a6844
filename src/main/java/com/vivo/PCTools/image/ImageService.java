/*
 * Carries out the image commands received from the PC and builds the reply packet for each one.
 * imageDoProcess switches on the command byte and hands the request to a single builder method.
 * Each builder copies the version, message id, module, command and reply code from the request
 * into a new Packet, then may overwrite the reply code. The listing builders ask ImageXmlCreator
 * to write an XML file and put that file's name in the reply body. The wallpaper builder reads a
 * descriptor file named in the body, and the two delete builders work on MediaStore rows.
 */
package com.vivo.PCTools.image;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.LogUtil;

public class ImageService {

	/**
	 * Writes the XML files whose names end up in reply bodies; it is built once with the handler's
	 * context.
	 */
	private ImageXmlCreator imageManager;

	private Context context;

	public ImageService(ImageHandler imageWorkerHandler) {
		LogUtil.logD("ImageService", "ImageService");
		this.context = imageWorkerHandler.getmContext();
		imageManager = new ImageXmlCreator(context);
	}

	public static void InsertToMediaDb(String path, Context context) {
		String whereClause = "_data" + "='" + path + "'";
	}

	/**
	 * The body holds the descriptor file name as UTF-8. WallpaperXmlParser extracts an image path
	 * from that file, the descriptor is deleted, and the decoded bitmap becomes the wallpaper. On
	 * success the reply keeps the request's reply code and has no body.
	 */
	private Packet setWallpaper(Packet msg) throws IOException {
		LogUtil.logD("ImageService",
				"ImageService----------------------------------------------------setWallpaper---In");
		Packet packet = new Packet();
		packet.setVersion(msg.getVersionShort());
		// Unlike the other builders, this one explicitly sets both the header length and the body
		// length to 0.
		packet.setHeadLength((short) 0);
		packet.setMegId(msg.getMegIdInt());
		packet.setModule(msg.getModuleShort());
		packet.setCmd(msg.getCmd());
		packet.setRelyCode(msg.getRelyCode());
		packet.setBodyLength(0);

		// 消息体是保存壁纸描述文件的文件名
		byte[] object = new byte[msg.getBodyLength()];
		System.arraycopy(msg.getBody(), 0, object, 0, msg.getBodyLength());
		// Only the first getBodyLength bytes are copied and decoded. For example, a 12-byte body
		// yields a 12-byte name even if the backing array is longer.
		String fileName = new String(object, 0, msg.getBodyLength(), "utf-8");

		File file = new File(fileName);
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

		WallpaperXmlParser manager = new WallpaperXmlParser();
		try {
			String path = manager.parseSetWallPaper(in);
			LogUtil.logD("ImageService", "-------------------------path == " + path);
			// The descriptor is removed once the path has been read and before the wallpaper is
			// set, so a later decode or setBitmap failure still leaves it deleted.
			file.delete();
			WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeFile(path));
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// As a byte, 0xff is -1, the same failure code the other builders use; IOExceptions
			// instead propagate to the handler.
			packet.setRelyCode((byte) 0xff);
		}
		return packet;
	}

	private Packet deleteImage(Packet msg, Context context) {
		LogUtil.logD("ImageService", "ImageService-------deletephoto");

		Packet packet = new Packet();
		packet.setVersion(msg.getVersionShort());
		packet.setMegId(msg.getMegIdInt());
		packet.setModule(msg.getModuleShort());
		packet.setCmd(msg.getCmd());
		packet.setRelyCode(msg.getRelyCode());

		// The image id is read from the append bytes at offset 0. For example, id 42 becomes
		// EXTERNAL_CONTENT_URI with /42 appended, which is the single row the delete targets.
		int imageId = ByteUtils.byteToInt(msg.getAppend(), 0);

		try {
			Uri url = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(url, null, null);
		} catch (Exception e) {
			// 删除失败时忽略,仍然回复成功
		}
		packet.setRelyCode((byte) 0);

		return packet;
	}

	private Packet sendVideoThumbnail(Packet msg) throws IOException {
		Packet packet = new Packet();
		packet.setVersion(msg.getVersionShort());
		packet.setHeadLength(msg.getHeadLengthShort());
		packet.setMegId(msg.getMegIdInt());
		packet.setModule(msg.getModuleShort());
		packet.setCmd(msg.getCmd());
		packet.setRelyCode(msg.getRelyCode());
		// Unlike the other builders, this one copies the request's header length and append bytes
		// into the reply.
		packet.setAppend(msg.getAppend(), msg.getHeadLengthShort());

		try {
			int imageID = ByteUtils.byteToInt(msg.getAppend(), 0);
			LogUtil.logD("ImageService",
					"sendVideoThumbnail-----------------------------------------------------imageId"
							+ imageID);

			// A one-element array serves as an out parameter: the creator stores the written file
			// name in slot 0 and reports success through its return value.
			String[] fileNameBox = new String[1];
			boolean flag = imageManager.addImageThumbnail(fileNameBox, msg.getMegIdInt(), imageID);
			if (flag) {
				LogUtil.logD("ImageService", " fileName = " + fileNameBox[0] + "====file Length==="
						+ fileNameBox[0].getBytes().length);
				packet.setRelyCode((byte) 0);
				// The body length is the name's byte count in the platform default charset, not
				// its character count, so it matches the bytes passed to setBody.
				packet.setBodyLength(fileNameBox[0].getBytes().length);
				packet.setBody(fileNameBox[0].getBytes(), fileNameBox[0].getBytes().length);
			} else
				packet.setRelyCode((byte) -1);
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrowing means ImageHandler catches the IOException and sends no reply; any other
			// exception becomes reply code -1.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			packet.setRelyCode((byte) -1);
		}

		return packet;

	}

	private Packet sendAllImageAndThumbnailsInfo(Packet msg) throws IOException {
		LogUtil.logD("ImageService",
				"ImageService----------------------------------------------------sendAllImage and thumbnailsInfo---In");
		Packet packet = new Packet();
		packet.setVersion(msg.getVersionShort());
		packet.setMegId(msg.getMegIdInt());
		packet.setModule(msg.getModuleShort());
		packet.setCmd(msg.getCmd());
		packet.setRelyCode(msg.getRelyCode());

		try {
			String[] fileNameBox = new String[1];
			// Same out-parameter pattern as the other listing builders; this one differs from
			// sendAllImageInfo only in the creator method called and in not passing the context.
			boolean flag = imageManager.creatAllImageAndHhumbnailsInfoInfoXml(fileNameBox,
					msg.getMegIdInt());
			if (flag) {
				LogUtil.logD("ImageService", " fileName = " + fileNameBox[0] + "====file Length==="
						+ fileNameBox[0].getBytes().length);
				packet.setRelyCode((byte) 0);
				packet.setBodyLength(fileNameBox[0].getBytes().length);
				packet.setBody(fileNameBox[0].getBytes(), fileNameBox[0].getBytes().length);
			} else
				packet.setRelyCode((byte) -1);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			packet.setRelyCode((byte) -1);
		}
		LogUtil.logD("ImageService",
				"ImageService----------------------------------------------------sendAllImage and thumbnailsInfo---Out");
		return packet;
	}

	private Packet sendAllImageInfo(Packet msg) throws IOException {
		LogUtil.logD("ImageService",
				"ImageService----------------------------------------------------sendAllImageInfo---In");
		Packet packet = new Packet();
		packet.setVersion(msg.getVersionShort());
		packet.setMegId(msg.getMegIdInt());
		packet.setModule(msg.getModuleShort());
		packet.setCmd(msg.getCmd());
		packet.setRelyCode(msg.getRelyCode());

		try {
			String[] fileNameBox = new String[1];
			boolean flag = imageManager.creatAllImageInfoXml(fileNameBox, msg.getMegIdInt(), context);
			if (flag) {
				LogUtil.logD("ImageService", " fileName = " + fileNameBox[0] + "====file Length==="
						+ fileNameBox[0].getBytes().length);
				packet.setRelyCode((byte) 0);
				packet.setBodyLength(fileNameBox[0].getBytes().length);
				packet.setBody(fileNameBox[0].getBytes(), fileNameBox[0].getBytes().length);
			} else
				packet.setRelyCode((byte) -1);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			packet.setRelyCode((byte) -1);
		}
		return packet;
	}

	private Packet sendSpecialImageInfo(Packet msg) throws IOException {
		LogUtil.logD("ImageService",
				"ImageService----------------------------------------------------sendAllImageInfo---In");
		Packet packet = new Packet();
		packet.setVersion(msg.getVersionShort());
		packet.setMegId(msg.getMegIdInt());
		packet.setModule(msg.getModuleShort());
		packet.setCmd(msg.getCmd());
		packet.setRelyCode(msg.getRelyCode());

		byte[] sizeByte = msg.getAppend();
		// The append bytes are decoded with the platform default charset and passed whole, as one
		// id string, to the creator.
		String idString = new String(sizeByte);

		try {
			String[] fileNameBox = new String[1];
			boolean flag = imageManager.creatSpecialImageInfoXml(fileNameBox,
					msg.getMegIdInt(), context, idString);
			if (flag) {
				LogUtil.logD("ImageService", " fileName = " + fileNameBox[0] + "====file Length==="
						+ fileNameBox[0].getBytes().length);
				packet.setRelyCode((byte) 0);
				packet.setBodyLength(fileNameBox[0].getBytes().length);
				packet.setBody(fileNameBox[0].getBytes(), fileNameBox[0].getBytes().length);
			} else
				packet.setRelyCode((byte) -1);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			packet.setRelyCode((byte) -1);
		}
		return packet;
	}

	/**
	 * Walks every thumbnail row whose IMAGE_ID equals origId. For each row the thumbnail file is
	 * deleted first, and the row is then removed by its own _id.
	 */
	public static void removeThumbnails(ContentResolver cr, long origId) {
		
		LogUtil.logD("ImageService", "removeThumbnails id= " + origId);

		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] { String.valueOf(origId) },
				null);
		try {
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			long tempId = cursor.getLong(
					cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
			String tempPath = cursor.getString(
					cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			File file = new File(tempPath);
			// 只有缩略图文件删除成功才删除数据库记录
			if (file.delete()) {
				cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Thumbnails._ID + "=?",
						new String[] { String.valueOf(tempId) });
			}
			cursor.moveToNext();
		}
		} finally {
			// The finally block closes the cursor even if a file or delete call throws partway
			// through the loop.
			cursor.close();
		}
	}

	public Packet imageDoProcess(Packet msg) throws IOException {
		LogUtil.logD("ImageService",
				"ImageService----------------------------------------------------imageDoProcess---In");
		// Maps each command to a builder: 1 sendAllImageAndThumbnailsInfo, 2 sendVideoThumbnail, 3
		// setWallpaper, 4 sendAllImageInfo, 5 sendSpecialImageInfo, 6 deleteImage, 7
		// removeThmbailsById.
		byte cmd = msg.getCmd();
		Packet back = new Packet();
		switch (cmd) {
			case 1:
				back = sendAllImageAndThumbnailsInfo(msg);
				break;
			case 2:
				back = sendVideoThumbnail(msg);
				break;
			case 3:
				back = setWallpaper(msg);
				break;
			case 4:
				back = sendAllImageInfo(msg);
				break;
			case 5:
				back = sendSpecialImageInfo(msg);
				break;
			case 6:
				back = deleteImage(msg, context);
				break;
			case 7:
				back = removeThmbailsById(msg, context);
				break;
			// An unknown command returns the freshly created Packet with none of its fields set.
			default:
				break;
		}
		LogUtil.logD("ImageService",
				"ImageService----------------------------------------------------imageDoProcess---Out");
		return back;
	}

	/**
	 * Uses the same reply layout as deleteImage, but removes only the thumbnail files and rows for
	 * the image id read from the append bytes. The reply code is 0 whether or not anything was
	 * removed.
	 */
	public Packet removeThmbailsById(Packet msg, Context context) {
		LogUtil.logD("ImageService", "ImageService-------deletephoto");

		Packet packet = new Packet();
		packet.setVersion(msg.getVersionShort());
		packet.setMegId(msg.getMegIdInt());
		packet.setModule(msg.getModuleShort());
		packet.setCmd(msg.getCmd());
		packet.setRelyCode(msg.getRelyCode());

		int imageId = ByteUtils.byteToInt(msg.getAppend(), 0);

		try {
			ContentResolver resolver = context.getContentResolver();
			ImageService.removeThumbnails(resolver, imageId);
		} catch (Exception e) {
			// 删除失败时忽略,仍然回复成功
		}
		packet.setRelyCode((byte) 0);

		return packet;
	}

}
