/*
 * Holds one chat message: sender imei and nickname, send time, content and its CONTENT_TYPE, plus
 * a display time string and state and columnId values that start at -1. clone builds a fresh
 * Message from only the five constructor fields.
 */
package com.vivo.transfer.entity;

/**
 * This class is an entity representation of a message.
 *
 */

public class Message extends Entity{

	public enum CONTENT_TYPE {
		/** Different message content type. */
		TEXT,
		IMAGE,
		FILE,
		VOICE,
		AVATOR,
		CHATFILE;
	}

	private String senderIMEI;
	private long   sendTime;
	private String showSendTime;
	private CONTENT_TYPE contentType;
	private String nickName;
	private String MsgContent;
	/**
	 * Stays -1 until setState is called; both constructors and clone leave it there.
	 */
	private int    state = -1;
	private int    columnId = -1;

	/**
	 * Fields other than state and columnId stay null or zero.
	 */
	public Message(){

		showSendTime = null;

	}

	public Message(String senderIMEI, long sendTime, String MsgContent, CONTENT_TYPE contentType,String nickName) {
		this.senderIMEI = senderIMEI;
		this.sendTime = sendTime;
		this.MsgContent = MsgContent;
		this.contentType = contentType;
		this.showSendTime = null;
		this.state = -1;
		this.columnId = -1;
		this.nickName=nickName;
	}

	public int getState(){
		return this.state;
	}

	public int getcolumnId(){
		return this.columnId;
	}

	public String getSenderIMEI(){
		return this.senderIMEI;
	}

	public String getSenderNickName(){
		return this.nickName;
	}

	public void setSenderIMEI(String senderIMEI){
		this.senderIMEI=senderIMEI;
	}

	public void setSenderNickName(String nickname){
		this.nickName=nickname;
	}

	public CONTENT_TYPE getContentType() {
		return contentType;
	}

	public void setContentType(CONTENT_TYPE contentType) {
		this.contentType = contentType;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getShowSendTime() {
		return showSendTime;
	}

	public void setShowSendTime(String showSendTime) {
		this.showSendTime = showSendTime;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public void setMsgContent(String msgContent) {
		this.MsgContent = msgContent;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setcolumnId(int columnid) {
		this.columnId = columnid;
	}

	@Override
	public Message clone() {
		return new Message(
				this.senderIMEI,
				this.sendTime,
				this.MsgContent,
				this.contentType,
				this.nickName);
	}

}
