/*
 * Returns one system property's value by parsing the output of the getprop command.
 */
package com.vivo.PCTools.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Pattern;

public class PropManager {
	public static String DeviceProp(String _prop){
		InputStream _i=null;
		Process _p=null;
		try {
			_p= Runtime.getRuntime().exec("/system/bin/getprop");
			_i= _p.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String _s = null;
		String _devp="none";
		Scanner _in = null;
		try {
		     // The \A delimiter makes next() return all the output as one token; empty output
		     // returns null.
		     _in = new Scanner(_i).useDelimiter("\\A");
		     _s = _in.next();
		     System.out.println(_s);
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (_in != null) _in.close();
			if (_p != null) _p.destroy();
		}
		try{ 
		    // Split the getprop output into lines
		    Scanner _sc = new Scanner(_s).useDelimiter("\\n");
		    // Match "[name]: [value]" and capture the value
		    _sc.findWithinHorizon(Pattern.compile("\\[" + _prop + "\\].*\\[(.+?)\\]"),0);
		    // With no match, match() throws, the catch prints it and "none" is returned. The name
		    // is put into the pattern unescaped, so a dot in it matches any character.
		    _devp=_sc.match().group(1);
		}catch(Exception e){
			e.printStackTrace();
			
		}
		
		return _devp;	

	}

	
}
