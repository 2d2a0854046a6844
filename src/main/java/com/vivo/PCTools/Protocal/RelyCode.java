/*
 * Reply codes for the relyCode byte; 0 means success.
 */
package com.vivo.PCTools.Protocal;

public class RelyCode {	
	/**
	 *  0  ok
	 */
	
	/**
	 *  Translation failed
	 */
	public static final byte TransLateFailued = 1; 
	/**
	 * Not enough SD card space
	 */
	public static final byte SdNotEnough = 2; 
}
