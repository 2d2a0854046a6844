/*
 * Decodes a binary framing from a Netty 3 channel into Packet objects, streaming each message body
 * into a file instead of memory. decode is a two-state machine kept in fields: in header state it
 * reads a 16-byte fixed header and an optional append, picks a destination path from the module
 * and command, opens a file and switches to body state. In body state it copies incoming bytes to
 * that file until the declared length is reached, then returns the packet with the saved path as
 * its body. Closing the channel or an exception releases the open file and returns to header
 * state.
 */
package com.vivo.PCTools.protocol.message;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.backup.BackupAndRestoreHandler;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.FileUtils;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class MessageDecoder extends FrameDecoder {

	/**
	 * True while a body is being copied; decides which branch decode takes on its next call.
	 */
	private Boolean readingBody = false;
	private FileOutputStream fileOutput = null;
	private Packet packet = null;

	private Context context;

	/**
	 * Body bytes consumed so far for the current packet, compared against the declared length to
	 * find the end of the body.
	 */
	private long bodyBytesRead = 0;

	/**
	 * Path of the file receiving the current body; later placed into the packet as its body.
	 */
	private String fileName;

	public MessageDecoder(Context context) {
		this.context = context;
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {

		if (!readingBody) {
			// The mark lets each early return rewind the buffer, so the header is parsed again
			// from the start once more bytes have arrived.
			buffer.markReaderIndex();
			bodyBytesRead = 0;
			packet = new Packet();
			byte[] header = new byte[16];

			if (!buffer.readable()) {
				buffer.resetReaderIndex();
				return null;
			}

			if (buffer.readableBytes() < 16) {
				buffer.resetReaderIndex();
				return null;
			}

			// Header layout by offset: version (2 bytes), append length (2), message id (4),
			// module (2), cmd (1), reply code (1), body length (4), 16 bytes in total.
			buffer.readBytes(header);

			packet.setVersion(header, 0);
			if (packet.getVersionShort() != 1) {
				LogUtil.logD("ProtocalDecode", "--------------version=" + packet.getVersionShort());
				// The thrown exception reaches exceptionCaught, which closes the channel.
				throw new Exception("VERSION error");
			}
			packet.setHeadLength(header, 2);
			packet.setMegId(header, 4);
			packet.setModule(header, 8);
			packet.setCmd(header[10]);
			packet.setRelyCode(header[11]);
			packet.setBodyLength(header, 12);
			Log.d("ProtocalDecode", "Recv Module:" + packet.getModuleShort());

			int headerLength = packet.getHeadLengthShort();
			long bodyLength = packet.getBodyLength();

			if (headerLength > 0) {
				if (!buffer.readable()) {
					buffer.resetReaderIndex();
					return null;
				}

				// If the append has not fully arrived, the header bytes already read are rewound
				// too, so header and append are always consumed together.
				if (buffer.readableBytes() < headerLength) {
					buffer.resetReaderIndex();
					return null;
				}

				byte[] appendObject = new byte[headerLength];
				buffer.readBytes(appendObject);
				packet.setAppend(appendObject, headerLength);
			}

			// A body length of -1 means the real size is carried in the append as "*#*#size:<n>"
			if (bodyLength == -1) {
				String allMsg = new String(packet.getAppend());
				int sizeIndex = allMsg.indexOf("*#*#size:");
				if (sizeIndex != -1) {
					// 9 is the marker's length; e.g. an append of {"a":1}*#*#size:5000 leaves
					// {"a":1} as the append and sets a body length of 5000.
					String size = allMsg.substring(sizeIndex + 9);
					allMsg = allMsg.substring(0, sizeIndex);
					byte[] allMsgBytes = allMsg.getBytes();
					packet.setAppend(allMsgBytes, allMsgBytes.length);

					bodyLength = Long.parseLong(size);
					packet.setLargeBodyLength(bodyLength);
				}
			}

			// A zero or negative length, including -1 with no size marker, means there is no body
			// and the packet is returned at once.
			if (bodyLength > 0) {
				readingBody = true;

				StringBuffer sb = new StringBuffer();
				sb.append(BaseApplication.cachePath);

				// Each module chooses where its body is stored; the default names are temp files
				// under the cache path, made distinct by a timestamp.
				switch (packet.getModuleShort()) {
				case 17:
					if (packet.getCmd() == BackupAndRestoreHandler.CMD_PULL_FILE) {
						String appendStr = new String(packet.getAppend(), "utf-8");
						JsonParser parser = new JsonParser();
						// For a pull-file command the append is JSON; an absolute src is mapped
						// through DeviceInfo, a relative one is placed under external storage.
						JsonObject json = parser.parse(appendStr).getAsJsonObject();
						if (json.has("src")) {
							String src = json.get("src").getAsString();
							sb.setLength(0);
							if (src.startsWith(File.separator)) {
								String localPath = DeviceInfo.getCompatiblePath(context, src);
								sb.append(localPath);
							} else {
								File storage = Environment.getExternalStorageDirectory().getCanonicalFile();
								if (!new File(storage, src).getCanonicalPath().startsWith(storage.getPath() + File.separator)) {
									// a relative src lies in the storage: one that steps out of it is refused,
									// and the body that follows is read past, not stored
									fileOutput = null;
									// The packet goes out with reply code 0x02 while readingBody
									// stays true, so the following calls drain the body with no
									// file open.
									packet.setRelyCode((byte) 0x02);
									return packet;
								}
								sb.append(Environment.getExternalStorageDirectory().getPath());
								sb.append(File.separator);
								sb.append(src);
							}
						} else {
							sb.append("rec_file_" + System.currentTimeMillis() + ".tmp");
						}
					} else {
						sb.append("rec_file_" + System.currentTimeMillis() + ".tmp");
					}
					break;
				case 10:
					byte[] cmd = new byte[2];
					cmd[0] = packet.getCmd();
					cmd[1] = packet.getRelyCode();
					// Module 10 reads cmd and reply code together as one short; for 512 or 513 the
					// append string itself is the destination path, and its parent directory is
					// created.
					short cmdShort = ByteUtils.byteToShort(cmd, 0);
					if (cmdShort == 512 || cmdShort == 513) {
						sb.setLength(0);
						String uri = new String(packet.getAppend(), "utf-8");
						sb.append(uri);

						String dir = uri.substring(0, uri.lastIndexOf("/")) + "/";
						Log.i("ProtocalDecode", dir);
						File f = new File(dir);
						if (!f.exists()) {
							f.mkdirs();
						}
					} else {
						sb.append("rec_file" + System.currentTimeMillis() + ".tmp");
					}
					break;
				case 1:
				case 2:
				case 3:
				case 5:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 255:
					sb.append(".rec_file_" + System.currentTimeMillis() + ".tmp");
					break;

				case 4:
					if (packet.getCmd() == 0x03) {
						sb.setLength(0);

						// When StorageUtils.JudgeExternalSizeOver returns true the body is refused
						// with reply code 0x02; otherwise it is saved as vivodownload/<message
						// id>.apk on external storage.
						if (StorageUtils.JudgeExternalSizeOver(bodyLength)) {
							// the body that follows is read past, not stored
							fileOutput = null;
							packet.setRelyCode((byte) 0x02);
							return packet;
						} else {
							sb.append(Environment.getExternalStorageDirectory().getPath());
							if (!sb.toString().endsWith("/"))
								sb.append("/");
							sb.append("vivodownload/" + String.valueOf(packet.getMegIdInt()) + ".apk");
						}
					} else {
						sb.append(".rec_file" + System.currentTimeMillis() + ".tmp");
					}
					break;
				default:
					// readingBody is already true here; exceptionCaught resets it through
					// closeOutput.
					throw new Exception("未识别的模块");
				}

				fileName = sb.toString();
				Log.i("ProtocalDecode", "save file = " + fileName);

				File saveFile = new File(fileName);

				// Parent directories are created first so the stream can be opened for nested
				// paths.
				if (!saveFile.getParentFile().exists()) {
					saveFile.getParentFile().mkdirs();
				}

				fileOutput = new FileOutputStream(saveFile);

				// Returning null keeps the packet pending; it is delivered only once the whole
				// body has been written.
				return null;
			} else {
				return packet;
			}
		} else {
			long bodyLength = packet.getBodyLength();
			// A -1 header length means the real size came from the append's size marker.
			if (bodyLength == -1) {
				if (packet.getLargeBodyLength() > 0) {
					bodyLength = packet.getLargeBodyLength();
				}
			}
			int availableLength = buffer.readableBytes();
			// Only the rest of this body is consumed, so bytes of the next message stay in the
			// buffer; e.g. body 100, 90 already read, 30 readable gives 10 read now.
			if (bodyBytesRead + availableLength > bodyLength) {
				availableLength = (int) (bodyLength - bodyBytesRead);
			}

			if (fileOutput == null) {
				buffer.skipBytes(availableLength);
			} else {
				buffer.readBytes(fileOutput, availableLength);
			}
			bodyBytesRead += availableLength;

			if (bodyBytesRead >= bodyLength) {
				if (fileOutput == null) {
					// A refused packet was already returned earlier, so only the state flips back
					// and nothing more is emitted.
					readingBody = false;
					return null;
				}
				Log.i("ProtocalDecode", "read2 " + bodyBytesRead + " bytes And bodylen =" + bodyLength);
				// The body becomes the saved file's path and bodyLength that path's byte length,
				// so handlers receive the path instead of the content.
				packet.setBodyLength(fileName.getBytes().length);
				packet.setBody(fileName.getBytes(), fileName.getBytes().length);

				fileOutput.close();
				readingBody = false;
				return packet;
			} else {
				return null;
			}
		}
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		try {
			super.channelClosed(ctx, e);
		} finally {
			closeOutput();
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		// Close the connection when an exception is raised.
		e.getCause().printStackTrace();
		closeOutput();
		e.getChannel().close();

	}

	/**
	 * Shared by the close and error paths: releases the file and puts decode back into header
	 * state for the next call.
	 */
	private void closeOutput() {
		FileUtils.closeQuietly(fileOutput);
		fileOutput = null;
		readingBody = false;
	}
}
