/*
 * Converts strings to and from Base64 text over their UTF-8 bytes. A null argument, or a failed
 * UTF-8 conversion, gives the empty string instead of an exception.
 */
package com.vivo.PCTools.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {
	public static String getBase64(String str) {
		if (str != null) {
			try {
				// Flag 2 is Base64.NO_WRAP, the same flag getFromBase64 decodes with, so the
				// output has no line breaks.
				return new String(Base64.encode(str.getBytes("utf-8"), 2), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static String getFromBase64(String str) {
		if (str != null) {
			try {
				return new String(Base64.decode(str, Base64.NO_WRAP), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
