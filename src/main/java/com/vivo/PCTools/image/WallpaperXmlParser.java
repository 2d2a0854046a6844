/*
 * Reads a small XML request with android.sax and returns the source attribute of its root element,
 * which must be "image" with an empty namespace. The start listener captures the value while
 * Xml.parse runs, and the method returns it, or null when the attribute is absent.
 */
package com.vivo.PCTools.image;

import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WallpaperXmlParser {
	private String rootTag = "image";
	private String sourceAttribute = "source";
	/**
	 * Filled in by the start listener during parsing; the instance keeps the value between calls
	 * until the next root element overwrites it.
	 */
	private String wallpaperSource = null;		
	public String parseSetWallPaper( InputStream inputStream)
    		 throws IOException, SAXException 
    		 {
		 RootElement root = new RootElement("", rootTag);
		    //读取根元素的 source 属性
		    root.setStartElementListener(new StartElementListener() {     
		    	public void start(Attributes atts) {
		    		wallpaperSource = atts.getValue(sourceAttribute);
		    	    	
		    }    
		    
		    });

		    root.setEndElementListener(new EndElementListener() {     
		    	public void end() {
		    		
		    }    
		    
		    });
		    // Parsing is synchronous, so the listener has already run by the time the value is
		    // checked below.
		    Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		    if (wallpaperSource!=null)
		    {
		    	return wallpaperSource;
		    }
		    return null;
		 }


}
