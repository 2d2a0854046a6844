/*
 * Models one protocol packet exchanged with the PC, and holds the module codes and file-name
 * prefixes that the handlers share. Each header field (version, append length, message id, module,
 * command, reply code, body length) is kept as a number. It can be filled either from raw bytes at
 * an offset through DataConvert or from a plain value. A sender builds a packet through the
 * setters and reads the fields back as fresh byte arrays for writing. Append and body payloads are
 * stored apart from their length fields, so callers must keep the two consistent.
 */
package com.vivo.PCTools.Protocal;

import android.content.Context;

import com.vivo.PCTools.util.DataConvert;
import com.vivo.PCTools.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Protocal {
	/**
	 * Protocol version
	 */
	public static final short PROTOCAL_VERSION = 1;
	/**
	 * Each module has a pair of prefixes, one for received files (_rec_) and one for sent files
	 * (_send_); every prefix starts with a dot.
	 */
	public static final String CONTACT_REC_FILEPREFIX =
			".contact_rec_";
	public static final String CONTACT_SEND_FILEPREFIX =
			".contact_send_";
	
	public static final String SMS_REC_FILEPREFIX =
			".sms_rec_";
	public static final String SMS_SEND_FILEPREFIX=
			".sms_send_";
	
	public static final String TESTCONNECT_REC_FILEPREFIX =
			".testconnect_rec_";
	public static final String TESTCONNECT_SEND_FILEPREFIX =
			".testconnect_send_";

	public static final String PROGRAMESTORE_REC_FILEPREFIX = 
			".programestore_rec_";
	public static final String PROGRAMESTORE_SEND_FILEPREFIX = 
			".programestore_send_";
	public static final String MULTIMEDIA_REC_FILEPREFIX = 
			".multimedia_rec_";
	public static final String MULTIMEDIA_SEND_FILEPREFIX = 
			".multimedia_send_";
	public static final String MYPHONE_REC_FILEPREFIX =
		".myphone_rec_";
	public static final String MYPHONE_SEND_FILEPREFIX =
		".myphone_send_";
	
	public static final String FILE_MANAGER_REC_FILEPERFIX =
		".filemanager_rec";
	
	public static final String MUSIC_REC_FILEPREFIX =
		".music_rec_";
	public static final String MUSIC_SEND_FILEPREFIX =
		".music_send_";
	
	public static final String CALENDAR_REC_FILEPREFIX =
		".calendar_rec_";
	public static final String CALENDAR_SEND_FILEPREFIX =
		".calendar_send_";
	public static final String IMAGE_REC_FILEPREFIX =
		".image_rec_";
	public static final String IMAGE_SEND_FILEPREFIX =
		".image_send_";
	public static final String VIDEO_REC_FILEPREFIX =
		".video_rec_";
	public static final String VIDEO_SEND_FILEPREFIX =
		".video_send_";	
	
	public static final String EMAIL_REC_FILEPREFIX =
		".email_rec_";
	public static final String EMAIL_SEND_FILEPREFIX =
		".email_send_";	
	public static final String WIFI_REC_FILEPREFIX =
			".wifi_rec_";
	
	/**
	 * This value goes into the relyCode byte of a reply; it is negative, unlike the positive codes
	 * in RelyCode.
	 */
	public static final byte RELYCODE_READINGFILE_OVERSIZE = -18;
	/******************* module type ***************/
	public static final short CONTACT_MODULE       = 0X0001; 
	public static final short SMS_MODULE           = 0X0002; 
	public static final short MYTELEPHONE_MODULE   = 0X0003; 
	public static final short PROGRAMESTORE_MODULE = 0X0004; 
	public static final short MULTIMEDIA_MODULE    = 0X0005; 
	public static final short SIMINFO_MODULE       = 0X0006; 
	public static final short MUSIC_MODULE         = 0X0007;	
	public static final short VIDEO_MODULE         = 0X0008;
	public static final short IMAGE_MODULE         = 0X0009;
	public static final short FILE_MANAGER_MODULE = 0X000A; 
	public static final short THEME_INSTALL        = 0x000b;
	public static final short CALENDAR_MODULE      = 0x000c;
	public static final short EMAIL_MODULE      	= 0x000d;
	public static final short PHONE      			= 0x000e;
	/**
	 * Module codes are not contiguous: nothing here uses 0x000f to 0x0011, and TEST_CONNECT is
	 * 0xFF.
	 */
	public static final short WIFI_MODULE      		= 0x0012;
	public static final short TEST_CONNECT         = (short)0xFF; 
	
//	version
	private short protocalVersion = PROTOCAL_VERSION;
//	append length
	private short headLength = 0;
	// message id
	private int megId = 0;
	//module
	private short module = 0;
	// command
	private byte cmd = 0;
	//rely code
	private byte relyCode;
	//body length
	private int bodyLength = 0;
	//append data
	private byte[] appendByte = new byte[]{};
	//body data
	private byte[] bodyByte = new byte[]{};
	/**
	 * Every header field has two setters: one decodes the value from a byte array starting at
	 * offsets, the other takes the value directly.
	 */
	public void setVersion(byte[] version,int offsets){
		this.protocalVersion = DataConvert.byteToShort(version, offsets);
	}
	
	public void setVersion(short version){
		this.protocalVersion = version;
	}
	public short getVersionShort(){
		return this.protocalVersion;
	}
	/**
	 * Each call allocates a new 2-byte array, so a caller may change the result without touching
	 * the packet.
	 */
	public byte[] getVersionByte(){
		byte[] returnVersion = new byte[2];
		DataConvert.shortToByte(this.protocalVersion, returnVersion, 0);
		return returnVersion;
	}
	/**
	 * Senders set this to the byte count of the append data; setAppend does not update it.
	 */
	public void setHeadLength(byte[] headlength,int offsets){
		this.headLength =DataConvert.byteToShort(headlength, offsets);
	}
	public void setHeadLength(short headlength){
		this.headLength = headlength;
	}
	public short getHeadLengthShort(){
		return this.headLength;
	}
	public byte[] getHeadLengthByte(){
		byte[] returnHeadLength = new byte[2];
		DataConvert.shortToByte(this.headLength, returnHeadLength, 0);
		return returnHeadLength;
	}
	
	/**
	 * Replies copy the request's id into this field, while unsolicited packets take a new id from
	 * ServiceHandler.
	 */
	public void setMegId(byte[] megId,int offsets){
		this.megId = DataConvert.byteToInt(megId, offsets);
	}
	public void setMegId(int megId){
		this.megId =megId;
	}
	public int getMegIdInt(){
		return this.megId;
	}
	public byte[] getMegIdByte(){
		byte[] returnMegId = new byte[4];
		DataConvert.intToByte(this.megId, returnMegId, 0);
		return returnMegId;
	}
	
	
	public void setModule(byte[] module,int offsets){
		this.module = DataConvert.byteToShort(module, offsets);
	}
	public void setModule(short module){
		this.module =module;
	}
	public short getModuleShort(){
		return this.module;
	}
	public byte[] getModuleByte(){
		byte[] returnModule = new byte[2];
		DataConvert.shortToByte(this.module, returnModule, 0);
		return returnModule;
	}
	
	public void setCmd(byte cmd){
		this.cmd = cmd;
	}
	public byte getCmd(){
		return this.cmd;
	}

	/**
	 * Copies the first length bytes of append into a new array. A length larger than append.length
	 * makes System.arraycopy throw IndexOutOfBoundsException, and a negative length throws
	 * NegativeArraySizeException.
	 */
	public void setAppend(byte[] append,int length){
		appendByte = new byte[length];
		System.arraycopy(append, 0, appendByte, 0, length);
	}
	public byte[] getAppend(){
		return appendByte;
	}
	public void setBodyLength(int bodyLength){
		this.bodyLength = bodyLength;
	}
	/**
	 * Decodes four bytes starting at offsets; this length is never derived from the stored body.
	 */
	public void setBodyLength(byte[] bodyLength,int offsets){
		this.bodyLength = DataConvert.byteToInt(bodyLength, offsets);
	}
	public int getBodyLength(){
		return this.bodyLength;
	}
	public byte[] getBodyLengthByte(){
		byte[] length = new byte[4];
		DataConvert.intToByte(this.bodyLength, length, 0);
		return length;
	}
	
	/**
	 * buf must hold at least length bytes, or the copy throws.
	 */
	public void setBody(byte[] buf,int length){
		bodyByte = new byte[length];
		System.arraycopy(buf, 0, bodyByte, 0, length);
	}
	public byte[] getBody(){
		return bodyByte;
	}

	public byte getRelyCode() {
		return relyCode;
	}
	public void setRelyCode(byte relyCode) {
		this.relyCode = relyCode;
	}
	public long ByteToLong(byte[] b) {
        long l = 0;
        l = (b[0] & 0xFFL);
        l |= ((b[1] & 0xFFL) << 8);
        l |= ((b[2] & 0xFFL) << 16);
        l |= ((b[3] & 0xFFL) << 24);
        l |= ((b[4] & 0xFFL) << 32);
        l |= ((b[5] & 0xFFL) << 40);
        l |= ((b[6] & 0xFFL) << 48);
        l |= ((b[7] & 0xFFL) << 56);
        return l;
	}	
	
	/**
	 * Logs only the header fields; the append and body bytes are not printed.
	 */
	public void debug(String TAG){
		LogUtil.logD(TAG, "version = "+this.protocalVersion);
		LogUtil.logD(TAG, "append length = "+this.headLength);
		LogUtil.logD(TAG, "megid = "+this.megId);
		LogUtil.logD(TAG, "module = "+this.module);
		LogUtil.logD(TAG, "cmd = "+this.cmd);
		LogUtil.logD(TAG, "relyCode = "+this.relyCode);
		LogUtil.logD(TAG, "bodyLength = "+this.bodyLength);
	}
	
	/**
	 * Formats epoch milliseconds in the device's default time zone. For example, 0 in a UTC zone
	 * gives "1970-01-01 00:00:00". A new formatter is built on each call, so threads share no
	 * formatter state.
	 */
	public static  String formatTimeStampForMessage(Context context, long when) {
		Date date = new Date(when);
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String showtime = dateformat1.format(date);
		return showtime;
	}
}
