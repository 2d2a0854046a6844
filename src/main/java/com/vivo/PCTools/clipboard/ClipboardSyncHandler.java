/*
 * Handles clipboard messages from the PC. Command 1 reads a file path from the packet body, parses
 * the XML file at that path and puts its text on the phone clipboard. Command 2 writes the phone
 * clipboard text into an XML file in the cache directory and returns that file's path. Each
 * command replies once through SendToPC. The reply copies the request's message id, uses module
 * 15, echoes the command and carries reply code 0 on success or -1 on failure.
 */
package com.vivo.PCTools.clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.sms.SmsXmlParser;
import com.vivo.PCTools.util.FileUtils;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ClipboardSyncHandler extends MessageWorker{
	
	public ClipboardSyncHandler(Packet pack, Channel channel, Context context) {
		super(pack, channel, context);
	}

	
	@Override
	public void HandleMessage() {
		LogUtil.logD("ClipboardSyncHandler", "HandleMessage()");
		// Other command values are ignored and get no reply.
		switch (packet.getCmd()) {
		case 1:
			setClipboardFromPc(packet);
			break;
		case 2:
			sendClipboardToPc(packet);
			break;

		default:
			break;
		}
		
	}
	
	private void setClipboardFromPc(Packet packet){
		LogUtil.logD("ClipboardSyncHandler", "setClipboardFromPC");
		Packet outPacket = new Packet();
		outPacket.setVersion((short) 1);
		outPacket.setHeadLength((short) 0);
		// Copying the request's message id lets the PC match this reply to its request; the reply
		// body stays empty.
		outPacket.setMegId(packet.getMegIdInt());
		outPacket.setModule((short) 15);
		outPacket.setCmd((byte) 1);
		outPacket.setRelyCode((byte) 0);
		outPacket.setBodyLength(0);
		byte[] pathBody=new byte[packet.getBodyLength()];
		System.arraycopy(packet.getBody(), 0, pathBody, 0, packet.getBodyLength());
		String filePath;
		try {
			// The body holds only the path, decoded as UTF-8; the clipboard text itself is read
			// from the file at that path.
			filePath = new String(pathBody,0,packet.getBodyLength(),"utf-8");
			File file=new File(filePath);
			DataInputStream is;
			is = new DataInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			ContentValues values;
			try {
				values = new SmsXmlParser().parseClipSyncRecXml(is);
			} finally {
				FileUtils.closeQuietly(is);
			}
			//删除手机里的临时文件
			file.delete();
			String clip_type = values.getAsString("clip_type");
			String clip_content=values.getAsString("clip_content");
			// A parse result without clip_content gives null here and a -1 reply.
			if (clip_content!=null) {
				// Prepares a Looper on the calling thread when it has none, before the clipboard
				// service is obtained.
				if(Looper.myLooper()==null){
					Looper.prepare();
				}
				ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(clip_content);
				SendToPC(outPacket);
			}else {
				outPacket.setRelyCode((byte) -1);
				SendToPC(outPacket);
			}
		} catch (Exception e) {
			outPacket.setRelyCode((byte) -1);
			SendToPC(outPacket);
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onCreateXmlFile(XmlSerializer s , int megId) {
		
	}
	
	/**
	 * 将剪贴板文本写入xml文件
	 *
	 * @param filePath xml的完整路径
	 * @return 是否写入成功
	 */
	private boolean createClipTextXml(String filePath) {
		LogUtil.logD("ClipboardSyncHandler", "createClipTextXml");
		boolean ret = true;
		XmlPullParserFactory fac;
		XmlSerializer searializer;
        OutputStreamWriter out = null;
        // A null or empty path returns false at once, without touching the clipboard or creating a
        // file.
        if(TextUtils.isEmpty(filePath))
        	return false;
        try {
        	if(Looper.myLooper()==null){
				Looper.prepare();
			}
            ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
            CharSequence clipText = cm.getText();
            // When the clipboard has no text, an empty string is written instead.
            String clipContent = clipText == null ? "" : clipText.toString();
        	out = new OutputStreamWriter(new FileOutputStream(new  File(filePath)));
        	fac = XmlPullParserFactory.newInstance();
        	searializer = fac.newSerializer();
        	searializer.setOutput(out);
			searializer.startDocument("UTF-8", true) ;
			// The document has a clip_global root holding a fixed clip_type of clip_type_text and
			// the clipboard text as a CDATA section, so markup characters in the text are written
			// without escaping.
			searializer.startTag("", "clip_global");
			searializer.startTag("", "clip_type");
			searializer.text("clip_type_text");
			searializer.endTag("", "clip_type");
			searializer.startTag("", "clip_content");
			searializer.cdsect(clipContent);
			searializer.endTag("", "clip_content");
			searializer.endTag("", "clip_global");
			searializer.endDocument();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
            // The writer is closed even after a failure, and closing flushes the serialized
            // document to the file.
            if (out != null) {
                try {
                	out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        return ret;
	}
	
	
	private void sendClipboardToPc(Packet packet){
		LogUtil.logD("ClipboardSyncHandler", "sendClipboardToPC");
		Packet outPacket=new Packet();
		outPacket.setVersion((short) 1);
		outPacket.setHeadLength((short) 0);
		outPacket.setMegId(packet.getMegIdInt());
		outPacket.setModule((short) 15);
		outPacket.setCmd((byte) 2);
		outPacket.setRelyCode((byte) 0);
		outPacket.setBodyLength(0);
		
		int msgId = packet.getMegIdInt();
		// For example, message id 42 gives the cache path followed by .sms_send_42_SmsMmsXml.xml,
		// so requests with different ids write different files.
		String fileName = BaseApplication.cachePath + ".sms_send_" + String.valueOf(msgId) + "_SmsMmsXml.xml";
		if(createClipTextXml(fileName)){
			outPacket.setRelyCode((byte) 0);
			// On success the reply body is the file path as bytes in the platform default charset.
			// On failure the body stays empty and the reply code is -1.
			outPacket.setBodyLength(fileName.getBytes().length);
			outPacket.setBody(fileName.getBytes(), fileName.getBytes().length);
		}else {
			outPacket.setRelyCode((byte) -1);
		}
	
		SendToPC(outPacket);
	}
	
}
