/*
 * Checked MMS exception signalling an invalid header value, with or without a detail message.
 */
package com.dorderex.android.mms;

public class InvalidHeaderValueException extends MmsException
{
   private static final long serialVersionUID = -2053384496042052262L;
  
   public InvalidHeaderValueException() 
   {
       super();
   }
  
   public InvalidHeaderValueException(String detailMessage) 
   {
       super(detailMessage);
   }
}
