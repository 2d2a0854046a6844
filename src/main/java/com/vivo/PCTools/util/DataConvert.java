/*
 * Converts between primitives and big-endian byte arrays, most significant byte first; the
 * ByteBuffer methods use the same order by default, so both styles agree.
 */
package com.vivo.PCTools.util;

import java.nio.ByteBuffer;

public class DataConvert {

   /**
    * Writes two bytes at offset and offset+1; 0x1234 becomes 0x12 then 0x34. The array needs at
    * least offset+2 elements.
    */
   public static void shortToByte(short data ,byte[] tmp,int offset)
   { 
	   tmp[offset + 1] = (byte) (data & 0xFF);
	   tmp[offset] = (byte) ((data >> 8) & 0xFF);
   }
    public static void intToByte(int data ,byte[] tmp,int offset)
    {      
    	tmp[offset + 3] = (byte) (data & 0xFF);
    	tmp[offset + 2] = (byte) ((data >> 8) & 0xFF);
    	tmp[offset + 1] = (byte) ((data >> 16) & 0xFF);
    	tmp[offset] = (byte) ((data >> 24) & 0xFF);
    	
    }
    
    public static byte[] long2bytearray(long data)
    {   
    	byte[] buf = new byte[8];
    	ByteBuffer bb = ByteBuffer.wrap(buf);
    	
    	bb.putLong(data);
    	
    	return buf;
    	
    }
    /**
     * Reads only the first eight bytes; a shorter array makes getLong throw
     * BufferUnderflowException.
     */
    public static long bytearray2long(byte[] data)
    {
    	ByteBuffer bb = ByteBuffer.wrap(data);
    	return bb.getLong();
    }
    public static byte[] int2bytearray(int data)
    {      
        byte[] buf = new byte[4];
    	ByteBuffer bb = ByteBuffer.wrap(buf);
    	
    	bb.putInt(data);
    	
    	return buf;

    }
    
    /**
     * Reads a signed 32-bit value from the first four bytes and widens it to long, so negatives
     * stay negative.
     */
    public static long bytearray2int(byte[] data)
    { 
    	ByteBuffer bb = ByteBuffer.wrap(data);
    	return bb.getInt();
    	
    }
    
    /**
     * The masks stop sign extension: bytes 0xFF, 0x80 give t 0xFF00 and temp 0x0080, combined
     * 0xFF80, which narrows to -128.
     */
    public static short byteToShort(byte[] data, int offset)
    {
        short temp = 0;
        int t = 0;
        temp = (short) (data[offset +1] & 0x00FF);
        t = (data[offset] << 8) & 0xFF00;
        
        temp = (short) ((short) t | temp);
        return temp;
    }
    
    /**
     * Each shifted byte is masked to its own lane so a negative byte cannot spill ones into higher
     * bits.
     */
    public static int byteToInt(byte[] data, int offset)
    {
        int temp = 0; 
        int t = 0;
        temp =  data[offset +3] & 0x000000FF;
        t = data[offset + 2] << 8;
        temp = temp |(t & 0x0000FF00);
        
        t = data[offset + 1] << 16;
        temp = temp | (t & 0x00FF0000);
        t =  data[offset] << 24;
        temp = temp | (t &0xFF000000);
       return temp;
    }
    
    /**
     * Drops chars outside the XML 1.0 character ranges; surrogate halves fall outside them too, so
     * characters beyond the Basic Multilingual Plane are removed. Null gives null, and a string
     * with nothing kept gives an empty string.
     */
    public static String trimIllegalChar(String szSource){

    	if(szSource != null){
			boolean flag = false;
			char[] original_chr = szSource.toCharArray();
			// Keeps only characters that are valid in XML
			char[] temp_chr = new char[original_chr.length];
			int position = 0;
			for(char ch : original_chr){
				flag = (ch >= 0x20 && ch <= 0xD7FF) || ch == 0x9 || ch == 0xA || ch == 0xD || (ch >= 0xE000 && ch <= 0xFFFD);
		 
				if(flag){
					temp_chr[position] = ch;
					position++;
				}
			}
		
			String temp_str;
			if(position > 0){
				temp_str = new String(temp_chr,0,position);
			}else{
				temp_str = new String("");
			}
			return temp_str ;
    	}else
    		return null;
    }
     
}
