/*
 * Holds one message as header fields (version, header length, message id, module, command, reply
 * code, appended bytes) plus a body. writeToParcel and CREATOR carry it across Binder and must
 * agree on field order. Each header int also has a setter that decodes from a byte array at an
 * offset and a getter that encodes into a fresh 4-byte array, both through ByteUtils, which
 * supports building and parsing raw frames. The debug methods log the header fields.
 */
package com.vivo.BGPCTools.Service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.PCTools.util.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VivoProtocal implements Parcelable {

	/**
	 * The no-argument constructor starts every message with this value as its version.
	 */
	public static final int PROTOCAL_VERSION = 1;
	public static final int SIMINFO_MODULE = 6;
	public static final short SMS_MODULE = 2;

	public static final String SMS_SEND_FILEPREFIX = ".sms_send_";

	private int protocalVersion;
	private int headLength;
	private int megId;
	private int module;
	private byte cmd;
	private byte relyCode;
	private byte[] appendByte;
	private int bodyLength;
	private byte[] bodyByte;

	/**
	 * Empty arrays are used instead of null so writeToParcel can read their length.
	 */
	public VivoProtocal() {
		this.protocalVersion = PROTOCAL_VERSION;
		this.headLength = 0;
		this.megId = 0;
		this.module = 0;
		this.cmd = 0;
		this.relyCode = 0;
		this.appendByte = new byte[0];
		this.bodyLength = 0;
		this.bodyByte = new byte[0];
	}

	/**
	 * Arrays are stored as given, without copying, so later changes by the caller show through.
	 */
	public VivoProtocal(int protocalversion, int headlength, int megid,
			int module, byte cmd, byte relyCode, byte[] appendByte,
			int bodyLength, byte[] bodyByte) {
		this.protocalVersion = protocalversion;
		this.headLength = headlength;
		this.megId = megid;
		this.module = module;
		this.cmd = cmd;
		this.relyCode = relyCode;
		this.appendByte = appendByte;
		this.bodyLength = bodyLength;
		this.bodyByte = bodyByte;
	}

	/**
	 * Reads four ints, two bytes, a length-prefixed array, an int and another array, in exactly
	 * the order writeToParcel writes them. Changing one side without the other misaligns every
	 * later field.
	 */
	public static final Parcelable.Creator<VivoProtocal> CREATOR = new Parcelable.Creator<VivoProtocal>() {

		@Override
		public VivoProtocal createFromParcel(Parcel in) {
			int protocalversion = in.readInt();
			int headlength = in.readInt();
			int megid = in.readInt();
			int module = in.readInt();
			byte cmd = in.readByte();
			byte relyCode = in.readByte();

			byte[] appendByte;
			appendByte = in.createByteArray();

			// bodyLength travels as its own field and is never recomputed from bodyByte, so the
			// two can differ.
			int bodyLength = in.readInt();

			byte[] bodyByte;
			bodyByte = in.createByteArray();

			return new VivoProtocal(protocalversion, headlength, megid, module,
					cmd, relyCode, appendByte, bodyLength, bodyByte);
		}

		@Override
		public VivoProtocal[] newArray(int size) {
			return new VivoProtocal[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outParcel, int flags) {
		outParcel.writeInt(protocalVersion);
		outParcel.writeInt(headLength);
		outParcel.writeInt(megId);
		outParcel.writeInt(module);
		outParcel.writeByte(cmd);
		outParcel.writeByte(relyCode);
		// Writes the whole array with a length prefix, which createByteArray reads back into a new
		// array.
		outParcel.writeByteArray(appendByte, 0, appendByte.length);
		outParcel.writeInt(bodyLength);
		outParcel.writeByteArray(bodyByte, 0, bodyByte.length);
	}

	/**
	 * Decodes an int from the bytes starting at offset. The byte order is whatever
	 * ByteUtils.byteToInt uses.
	 */
	public void setVersion(byte[] version, int offset) {
		this.protocalVersion = ByteUtils.byteToInt(version, offset);
	}

	public void setVersion(int version) {
		this.protocalVersion = version;
	}

	public int getVersionShort() {
		return this.protocalVersion;
	}

	/**
	 * Allocates a new 4-byte array on every call, so callers may modify it freely.
	 */
	public byte[] getVersionByte() {
		byte[] returnVersion = new byte[4];
		ByteUtils.intToByte(protocalVersion, returnVersion, 0);

		return returnVersion;
	}

	public void setHeadLength(byte[] headlength, int offset) {
		this.headLength = ByteUtils.byteToInt(headlength, offset);
	}

	public void setHeadLength(int headlength) {
		this.headLength = headlength;
	}

	public int getHeadLengthShort() {
		return this.headLength;
	}

	public byte[] getHeadLengthByte() {
		byte[] returnHeadLength = new byte[4];
		ByteUtils.intToByte(headLength, returnHeadLength, 0);

		return returnHeadLength;
	}

	public void setMegId(byte[] megId, int offset) {
		this.megId = ByteUtils.byteToInt(megId, offset);
	}

	public void setMegId(int megId) {
		this.megId = megId;
	}

	public int getMegIdInt() {
		return this.megId;
	}

	public byte[] getMegIdByte() {
		byte[] returnMegId = new byte[4];
		ByteUtils.intToByte(megId, returnMegId, 0);

		return returnMegId;
	}

	public void setModule(byte[] module, int offset) {
		this.module = ByteUtils.byteToInt(module, offset);
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getModuleShort() {
		return module;
	}

	public byte[] getModuleByte() {
		byte[] returnModule = new byte[4];
		ByteUtils.intToByte(module, returnModule, 0);

		return returnModule;
	}

	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	public byte getCmd() {
		return cmd;
	}

	/**
	 * append must hold at least length bytes or arraycopy throws. headLength is not updated here.
	 */
	public void setAppend(byte[] append, int length) {
		this.appendByte = new byte[length];
		System.arraycopy(append, 0, this.appendByte, 0, length);
	}

	public byte[] getAppend() {
		return this.appendByte;
	}

	public void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	public void setBodyLength(byte[] bodyLength, int offset) {
		this.bodyLength = ByteUtils.byteToInt(bodyLength, offset);
	}

	public int getBodyLength() {
		return bodyLength;
	}

	public byte[] getBodyLengthByte() {
		byte[] length = new byte[4];
		ByteUtils.intToByte(bodyLength, length, 0);

		return length;
	}

	/**
	 * bodyLength is left unchanged, so callers set it separately with setBodyLength.
	 */
	public void setBody(byte[] buf, int length) {
		this.bodyByte = new byte[length];
		System.arraycopy(buf, 0, this.bodyByte, 0, length);
	}

	public byte[] getBody() {
		return this.bodyByte;
	}

	public byte getRelyCode() {
		return relyCode;
	}

	public void setRelyCode(byte relyCode) {
		this.relyCode = relyCode;
	}

	// Little-endian: data[0] is the lowest byte
	public long ByteToLong(byte data[]) {
		// Each byte is masked with 0xFFL to stop sign extension, which would otherwise let a byte
		// of 0xFF fill the high bits with ones. For example, {0x01,0x02,0,0,0,0,0,0} gives 0x0201
		// = 513. At least 8 bytes are required, and any extra bytes are ignored.
		long l = (data[0] & 0xFFL) | ((data[1] & 0xFFL) << 8)
				| ((data[2] & 0xFFL) << 16) | ((data[3] & 0xFFL) << 24)
				| ((data[4] & 0xFFL) << 32) | ((data[5] & 0xFFL) << 40)
				| ((data[6] & 0xFFL) << 48) | ((data[7] & 0xFFL) << 56);

		return l;
	}

	/**
	 * The label "append length" is printed for headLength. appendByte[0] is only read when
	 * headLength is non-zero.
	 */
	public void debug() {
		LogUtils.d("version = " + protocalVersion);
		LogUtils.d("append length = " + headLength);
		LogUtils.d("megid = " + megId);
		LogUtils.d("module = " + module);
		LogUtils.d("cmd = " + cmd);
		LogUtils.d("relyCode = " + relyCode);
		LogUtils.d("bodyLength = " + bodyLength);
		if (headLength != 0)
			LogUtils.d("append[0] = " + appendByte[0]);
	}
	
	/**
	 * isReceive only picks the direction prefix. The prefix line carries both raw milliseconds and
	 * a formatted time, followed by the same field dump as debug().
	 */
	public void debug(Context context, boolean isReceive) {
		if(isReceive) {
			LogUtils.d("Receive from pc at timeStamp:" + System.currentTimeMillis() + "--Time:" + formatTimeStampForMessage(context, System.currentTimeMillis()));
		}
		else {
			LogUtils.d("Send to pc at timeStamp:" + System.currentTimeMillis() + "--Time:" + formatTimeStampForMessage(context, System.currentTimeMillis()));
		}
		LogUtils.d("version = " + protocalVersion);
		LogUtils.d("append length = " + headLength);
		LogUtils.d("megid = " + megId);
		LogUtils.d("module = " + module);
		LogUtils.d("cmd = " + cmd);
		LogUtils.d("relyCode = " + relyCode);
		LogUtils.d("bodyLength = " + bodyLength);
		if (headLength != 0)
			LogUtils.d("append[0] = " + appendByte[0]);
	}
	
	/**
	 * Creates a new formatter on each call and formats in the default time zone using the pattern
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public static String formatTimeStampForMessage(Context context,long when) {
		Date d1 = new Date(when);
	    SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateformat1.format(d1);
    }
}
