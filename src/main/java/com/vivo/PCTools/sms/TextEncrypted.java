package com.vivo.PCTools.sms;

import android.text.TextUtils;

/**
 * The short messages encrypted and decrypted class that are tool class
 */
public class TextEncrypted{
    
    /**
     * Switch that controls whether messages are encrypted
     */
    private static boolean is_encrypted  = false;
    private static final String TAG = "TextEncrypted";  
    private static final String  ENCRYPTE_TEXT_PREFIX= "ffff";
    
    /**
     * Turns encryption on or off
     */
    public static void setEncrypted(boolean encrypted){
        is_encrypted = encrypted;
    }
    
	public static boolean getEncrypted() {
		return is_encrypted;
	}
    
    /**
     * Encrypted the string and return to string that is encrypted
     * 
     * @param text the text is input parameter that will be encrypted
     * @return String the return value is stand for the short message encrypted that is encrypted
     */
    public static String getEncString(String text) {
        if (is_encrypted) {
			byte mBytu[] = text.getBytes();
			byte mDesByt[]=new byte[mBytu.length];
			String mEnString = ENCRYPTE_TEXT_PREFIX;
			for(int i = 0; i < mBytu.length; i ++){
				// swap the high and low nibble of each byte
				byte mDesHigh = (byte) ((mBytu[i] >> 4) & 0xf);
		 		byte mDesLow = (byte) (mBytu[i] & 0xf);
		 		mDesByt[i] = (byte) ( mDesLow << 4 | mDesHigh);
		 		String mHexStr = Integer.toHexString(0xff & mDesByt[i]);
		 		if(mHexStr.length() == 1){
		 			mEnString = mEnString + "0" + mHexStr;
		 		}else{
		 			mEnString = mEnString + mHexStr;
		 		}
			}	
			return mEnString;
		}
        return text;
    }
    
    /**
     * Decrypts the string when encryption is enabled
     * 
     * @param text the text is input parameter that will be decryption
     * @return String the return value is stand for the short message decryption that is decryption
     */
    public static String getDesString(String text) {
    	if (is_encrypted) {
			if (TextUtils.isEmpty(text)) {
				return text;
			}
			if (text.length() % 2 != 0) {
				return text;
			}

			if (!text.startsWith(ENCRYPTE_TEXT_PREFIX)) {
				return text;
			}
			
	 		text = text.substring(4);
	 		int j = 0;
	 		byte mByt[]=new byte[text.length()/2];
	 		byte mTempByt;
	 		try {
		 		for (int i = 0; i < text.length(); i += 2) {
		 			mTempByt = (byte) Integer.parseInt(text.substring(i, i + 2), 16);
		 	 		byte mDesHigh = (byte) ((mTempByt >> 4) & 0xf);
		 	 		byte mDesLow = (byte) (mTempByt & 0xf);
		 	 		mByt[j] = (byte) ( mDesLow << 4 | mDesHigh);
		 	 		j++;
		 		}
	 		} catch (NumberFormatException mException) {
	 			return ENCRYPTE_TEXT_PREFIX + text;
	 		}			
	 		text = new String(mByt);
	 		return text;
		}
        return text;
    }
    
    /**
     * Force decryption SMS message(no SMS is_encrypted)
     */
    public static String forceGetDesString(String text) {
    		
    		if (TextUtils.isEmpty(text)) {
			return text;
		}
		if (text.length() % 2 != 0) {
			return text;
		}

		if (!text.startsWith(ENCRYPTE_TEXT_PREFIX)) {
			return text;
		}
		
 		text = text.substring(4);
 		int j = 0;
 		byte mByt[]=new byte[text.length()/2];
 		byte mTempByt;
 		try {
	 		for (int i = 0; i < text.length(); i += 2) {
	 			mTempByt = (byte) Integer.parseInt(text.substring(i, i + 2), 16);
	 	 		byte mDesHigh = (byte) ((mTempByt >> 4) & 0xf);
	 	 		byte mDesLow = (byte) (mTempByt & 0xf);
	 	 		mByt[j] = (byte) ( mDesLow << 4 | mDesHigh);
	 	 		j++;
	 		}
 		} catch (NumberFormatException mException) {
 			return ENCRYPTE_TEXT_PREFIX + text;
 		}			
 		text = new String(mByt);
 		return text;
        
    }
    
}
