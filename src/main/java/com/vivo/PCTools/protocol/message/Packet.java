package com.vivo.PCTools.protocol.message;

import android.content.Context;

import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Packet implements Cloneable {

	private static int msgIdCounter;
	private short version = 1;
	private short headLength = 0;
	private int megId = 0;
	private short module = 0;
	private byte cmd = 0;
	private byte relyCode;// 应答码
	private int bodyLength = 0;
	private byte[] append = null;
	private byte[] body = null;
	private boolean sendBodyFlag = false;// 标识是否发送包体内容

	private long largeBodyLength = 0;

	public static synchronized int MakeMsgId() {
		msgIdCounter++;
		if (msgIdCounter == 0) {
			msgIdCounter = Integer.MIN_VALUE;
		}
		return msgIdCounter;
	}

	public static void ResumeMakeMsgID() {
		msgIdCounter = Integer.MIN_VALUE;
	}

	public static String formatTimeStampForMessage(Context context, long msgDate) {

		SimpleDateFormat sdf = null;
		Date msgTime = new Date(msgDate);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(msgTime);
	}

	public Packet() {
	}

	public static byte[] int2Bytes(int num) {
		byte[] byteNum = new byte[4];
		byteNum[3] = (byte) (0xff & (num >> 24));
		byteNum[2] = (byte) (0xff & (num >> 16));
		byteNum[1] = (byte) (0xff & (num >> 8));
		byteNum[0] = (byte) (0xff & num);

		return byteNum;
	}
	
	public long ByteToLong(byte[] res) { 
        long addr = (res[0] & 0xFFL) | (res[1] & 0xFFL) << 8 | (res[2] & 0xFFL) << 16 | (res[3] & 0xFFL) << 24 | (res[4] & 0xFFL) << 32 |
        		(res[5] & 0xFFL) << 40 | (res[6] & 0xFFL) << 48 | (res[7] & 0xFFL) << 56 ; 
        return addr; 
    } 

	@Override
	public Object clone() {
		Packet packet = null;
		try {
			packet = (Packet) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return packet;
	}

	public void debug(String debugTag) {
		LogUtil.logD(debugTag, "version = " + version);
		LogUtil.logD(debugTag, "append length = " + headLength);
		LogUtil.logD(debugTag, "megid = " + megId);
		LogUtil.logD(debugTag, "module = " + module);
		LogUtil.logD(debugTag, "cmd = " + cmd);
		LogUtil.logD(debugTag, "relyCode = " + relyCode);
		LogUtil.logD(debugTag, "bodyLength = " + bodyLength);
	}

	/**
	 * @return the append
	 */
	public byte[] getAppend() {
		return append;
	}

	/**
	 * @return the body
	 */
	public byte[] getBody() {
		return body;
	}

	/**
	 * @return the bodyLength
	 */
	public int getBodyLength() {
		return bodyLength;
	}

	/**
	 * @return the bodyLength4Byte
	 */
	public byte[] getBodyLengthByte() {
		byte[] msg = new byte[4];
		ByteUtils.intToByte(bodyLength, msg, 0);
		return msg;
	}

	/**
	 * @return the cmd
	 */
	public byte getCmd() {
		return cmd;
	}

	/**
	 * @return the headLength2Byte
	 */
	public byte[] getHeadLengthByte() {
		byte[] msg = new byte[2];
		ByteUtils.shortToByte(headLength, msg, 0);
		return msg;
	}

	/**
	 * @return the headLengthShort
	 */
	public short getHeadLengthShort() {
		return headLength;
	}

	public long getLargeBodyLength() {
		return largeBodyLength;
	}

	/**
	 * @return the megId4Byte
	 */
	public byte[] getMegIdByte() {
		byte[] msg = new byte[4];
		ByteUtils.intToByte(megId, msg, 0);
		return msg;
	}

	/**
	 * @return the megIdInt
	 */
	public int getMegIdInt() {
		return megId;
	}

	/**
	 * @return the module2Byte
	 */
	public byte[] getModuleByte() {
		byte[] msg = new byte[2];
		ByteUtils.shortToByte(module, msg, 0);
		return msg;
	}

	/**
	 * @return the moduleShort
	 */
	public short getModuleShort() {
		return module;
	}

	public byte getRelyCode() {
		return relyCode;
	}

	/**
	 * @return the version2Byte
	 */
	public byte[] getVersionByte() {
		byte[] msg = new byte[2];
		ByteUtils.shortToByte(version, msg, 0);
		return msg;
	}

	/**
	 * @return the versionShort
	 */
	public short getVersionShort() {
		return version;
	}

	public void reset() {
		headLength = 0;
		cmd = 0;
		bodyLength = 0;
		append = null;
		body = null;

		sendBodyFlag = false;
		largeBodyLength = 0;
	}

	public void sendbody(boolean sendBody) {
		sendBodyFlag = sendBody;
	}

	public boolean sendbody() {
		return sendBodyFlag;
	}

	/**
	 * @param append
	 *            the append to set
	 */
	public void setAppend(byte[] append, int len) {
		if (append == null) {
			headLength = 0;
		} else {
			this.append = new byte[len];
			System.arraycopy(append, 0, this.append, 0, len);
			headLength = (short) len;
		}
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setBody(byte[] obj, int len) {
		this.body = obj;
	}

	/**
	 * @param bodyLength
	 *            the bodyLength to set
	 */
	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	/**
	 * @param bodyLength
	 *            the bodyLength to set
	 */
	public void setBodyLength(byte[] bodyLength, int offset) {
		this.bodyLength = ByteUtils.byteToInt(bodyLength, offset);
	}

	/**
	 * @param cmd
	 *            the cmd to set
	 */
	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	/**
	 * @param headLength
	 *            the headLength to set
	 */
	public void setHeadLength(short headLength) {
		this.headLength = headLength;
	}

	/**
	 * @param headLength
	 *            the headLength to set
	 */
	public void setHeadLength(byte[] headLength, int offset) {
		this.headLength = ByteUtils.byteToShort(headLength, offset);
	}

	public void setLargeBodyLength(long largebodyLength) {
		largeBodyLength = largebodyLength;
	}

	/**
	 * @param megId
	 *            the megId to set
	 */
	public void setMegId(int megId) {
		this.megId = megId;
	}

	/**
	 * @param megId
	 *            the megId to set
	 */
	public void setMegId(byte[] megId, int offset) {
		this.megId = ByteUtils.byteToInt(megId, offset);
	}

	/**
	 * @param module
	 *            the module to set
	 */
	public void setModule(short module) {
		this.module = module;
	}

	/**
	 * @param module
	 *            the module to set
	 */
	public void setModule(byte[] module, int offset) {
		this.module = ByteUtils.byteToShort(module, offset);
	}

	public void setRelyCode(byte relyCode) {
		this.relyCode = relyCode;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(short version) {
		this.version = version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(byte[] version, int offset) {
		this.version = ByteUtils.byteToShort(version, offset);
	}

}
