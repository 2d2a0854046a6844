/*
 * Reassembles incoming PC packets from the byte stream: a 16-byte header, an optional append
 * section of headLength bytes, then a body of bodyLength bytes that is streamed to a file rather
 * than kept in memory. decode keeps state across calls in readbody, header, nRead, filename and
 * fileOutputStream, so one body may span many buffer arrivals. When the body is complete, the
 * emitted header carries the saved file path as its body. Packets without a body are emitted as
 * soon as the header and append are read, and channelClosed closes any open file.
 */
package com.vivo.PCTools.server.codec;

import android.os.Environment;

import com.vivo.PCTools.MainActivity.VivoDaemonApplication;
import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.util.DataConvert;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.MyLogger;
import com.vivo.PCTools.util.SdOperator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class ProtocalDecode extends FrameDecoder{
	private static final MyLogger logger = MyLogger.getLogger(ProtocalDecode.class.getSimpleName());

	private static final String TAG = "ProtocalDecode";
	/**
	 * True while a body is being written; the next decode call then skips header parsing and
	 * appends to the open file.
	 */
	private Boolean readbody = false;
	private String filename;
	private FileOutputStream fileOutputStream = null;
	private Protocal header = null;
	/**
	 * Body bytes written so far for the current header.
	 */
	private int nRead = 0;
	private InputStream ins;

	/**
	 * Closes the stream on a failed write before rethrowing, so the file handle is not left open.
	 */
	private void writeBody(byte[] data) throws IOException {
		try {
			fileOutputStream.write(data);
		} catch (IOException e) {
			fileOutputStream.close();
			throw e;
		}
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		try {
			super.channelClosed(ctx, e);
		} finally {
			if(fileOutputStream != null){
				fileOutputStream.close();
			}
		}
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx,Channel channel,ChannelBuffer buffer) throws Exception{
		Protocal protocal = null;
		if(!readbody){			
			header = new Protocal();
			byte[] headBuffer = new byte[16];
			// A null return tells FrameDecoder to wait for more bytes.
			if(!buffer.readable()){
				buffer.resetReaderIndex();
				protocal = null;
				return protocal;
			}
			if(buffer.readableBytes() < 16){
				buffer.resetReaderIndex();
				protocal = null;
				return protocal;
			}
			
			// Header layout: version (2 bytes, must be 1), headLength at 2, message ID at 4 (4
			// bytes), module at 8, cmd at 10, reply code at 11, bodyLength at 12.
			buffer.readBytes(headBuffer);
			header.setVersion(headBuffer, 0);
			if(header.getVersionShort() != 1){
				logger.d("--------------version=" + header.getVersionShort());
				throw new Exception("VERSION error");
			}
			header.setHeadLength(headBuffer, 2);
			header.setMegId(headBuffer, 4);
			header.setModule(headBuffer, 8);
			header.setCmd(headBuffer[10]);
			header.setRelyCode(headBuffer[11]);
			header.setBodyLength(headBuffer, 12);
			header.debug("recv");
			int headerLength = header.getHeadLengthShort();
			int nbodyLen = header.getBodyLength();
			if(headerLength > 0){
				if(!buffer.readable()){
					buffer.resetReaderIndex();
					return null;
				}
				// Rewinding the reader index to its mark means the 16 header bytes are parsed
				// again once the whole append section has arrived.
				if(buffer.readableBytes() < headerLength){
					buffer.resetReaderIndex();
					return null;
				}
				byte[] append = new byte[headerLength];
				buffer.readBytes(append);
				header.setAppend(append, headerLength);
			}
			if(nbodyLen > 0){
				readbody = true;
				// The target file is APPDIR plus a per-module prefix, then the message ID; for
				// example, module 2 with ID 7 gives APPDIR + ".sms_rec_7".
				StringBuffer filePrefix = new StringBuffer();
				filePrefix.append(VivoDaemonApplication.APPDIR);
				switch(header.getModuleShort()){
				case 12:
					filePrefix.append(".calendar_rec_");
					break;
				case 1:
					filePrefix.append(".contact_rec_");
					break;
				case 13:
					filePrefix.append(".email_rec_");
					break;
				case 10:
					byte[] b = new byte[2];
					b[0] = header.getCmd();
					b[1] = header.getRelyCode();
					// cmd and reply code are combined into one 16-bit sub-command; for 512 and 513
					// the append bytes, read as UTF-8, replace the prefix and the parent folders
					// are created.
					short ss = DataConvert.byteToShort(b, 0);
					// download/upload commands carry the target path in the append section
					if(ss == 512 || ss == 513){
						filePrefix.delete(0, filePrefix.length());
						String path = new String(header.getAppend(),"utf-8");
						filePrefix.append(path);
						// The path needs a '/', because lastIndexOf returns -1 otherwise and
						// substring then throws.
						String ParentPath = path.substring(0, path.lastIndexOf("/"))+"/";
						LogUtil.logD(TAG, ParentPath);
						File parentfile = new File(ParentPath);
						if(!parentfile.exists()){
							parentfile.mkdirs();//创建路径
						}								
					}else {
						filePrefix.append(".filemanager_rec");
					}
					LogUtil.logD(TAG, "file manager fileprefix = " + filePrefix);
					break;
				case 9:
					filePrefix.append(".image_rec_");
					break;
				case 2:
					filePrefix.append(".sms_rec_");
					break;
				case 5:
					filePrefix.append(".multimedia_rec_");
					break;
				case 7:
					filePrefix.append(".music_rec_");
					break;
				case 8:
					filePrefix.append(".video_rec_");
					break;
				case 4:
					if(header.getCmd() == 3){
						filePrefix.delete(0, filePrefix.length());
						// When the body would not fit on external storage, the body is not read:
						// the buffer is dropped and the header returns at once with reply code 2.
						if(SdOperator.JudgeExternalSizeOver(nbodyLen)){
							buffer.clear();
							readbody = false;
							header.setRelyCode((byte)2);
							return header;
						}
						// The APK lands at <external storage>/vivodownload/<msgId>.apk.
						filePrefix.append(Environment.getExternalStorageDirectory().getPath());
						if(!filePrefix.toString().endsWith("/")){
							filePrefix.append("/");
						}
						filePrefix.append("vivodownload/"+header.getMegIdInt()+".apk");
					}else {
						filePrefix.append(".programestore_rec_");
					}
					break;
				case 3:
					filePrefix.delete(0, filePrefix.length());
					filePrefix.append(VivoDaemonApplication.APPDIR);
					LogUtil.logD(TAG,"update phone system");
					filePrefix.append(".myphone_rec_");
					break;
				// Module 255 and unrecognised modules keep only the APPDIR prefix before the
				// message ID.
				case 255:
					break;
				default:
					new Exception("未识别的模块");
				}
				// Module 10 with cmd 2 and reply code 0 or 1 skips the message-ID suffix, so the
				// name is the prefix alone.
				if(!((header.getModuleShort() == 10) && (header.getCmd() == 2) && (header.getRelyCode() == 0)) && 
						!((header.getModuleShort() == 10) && (header.getCmd() == 2) && (header.getRelyCode() == 1))){
					filePrefix.append(String.valueOf(header.getMegIdInt()));
				}
				filename = filePrefix.toString();
				logger.d("save file = " + filename);
				File file = new File(filename);
				try {
					// An existing file is deleted and recreated, so an earlier upload under the
					// same name is replaced.
					if(!file.exists()){
						file.createNewFile();
					}else {
						file.delete();
						file.createNewFile();
					}
					
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				fileOutputStream = new FileOutputStream(file);
				// The first chunk takes what is already buffered, capped at the body length; for
				// example, bodyLength 100 with 40 bytes buffered writes 40, leaves readbody true
				// and returns null.
				byte[] bufbyte = new byte[Math.min(buffer.readableBytes(), nbodyLen)];
				buffer.readBytes(bufbyte);
				writeBody(bufbyte);
				nRead = bufbyte.length;
				
				if(nRead >= nbodyLen){
					// The body is replaced by the saved file path, so handlers downstream read the
					// path instead of the data.
					header.setBodyLength(filename.getBytes().length);
					header.setBody(filename.getBytes(), filename.getBytes().length);
					logger.i("read " + nRead + " bytes And bodylen =" + nbodyLen );
					fileOutputStream.close();
					readbody = false;
					protocal = header;
				}
			}else {
				protocal = header;
			}		
		}else {			
			// Reads only up to the remaining body length, such as 60 bytes after the earlier 40,
			// leaving any following packet's bytes in the buffer.
			byte[] bufbyte = new byte[Math.min(buffer.readableBytes(), header.getBodyLength() - nRead)];
			buffer.readBytes(bufbyte);
			writeBody(bufbyte);
			
			nRead += bufbyte.length;
			int nbodyLen = header.getBodyLength();
			
			if(nRead >= header.getBodyLength()){
				header.setBodyLength(filename.getBytes().length);
				header.setBody(filename.getBytes(), filename.getBytes().length);
				logger.i("read " + nRead + " bytes And bodylen =" + nbodyLen);
				fileOutputStream.close();
				readbody = false;
				protocal = header;
			}
		}
		return protocal;
	}
}
