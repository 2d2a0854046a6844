/*
 * Reads the package, flags and size attributes of apk elements under a root element named root,
 * and returns them as a three-element array in that order. The values pass through instance fields
 * that the SAX listener overwrites. With several apk elements the last one wins, and with none the
 * array keeps the fields' earlier values.
 */
package com.vivo.PCTools.appmanager;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ApkXmlParser {

	private String packageAttr = "package";
	private String flagsAttr = "flags";
	private String sizeAttr = "size";
	private String rootTag = "root";
	private String apkTag = "apk";
	private String packageName = "";
	private String flags = "";
	private String size = "";
	public String[] parseMovePackageInfo(InputStream inputStream) throws IOException, SAXException
	{
		RootElement root = new RootElement("", rootTag);
		
		Element Apk = root.getChild("", apkTag);
		Apk.setStartElementListener(new StartElementListener() 
		{
			public void start(Attributes attributes)
			{
				packageName = attributes.getValue(packageAttr);
				flags = attributes.getValue(flagsAttr);
				size = attributes.getValue(sizeAttr);
				Log.d("AppXmlParser", "PackageName = " + packageName);
				Log.d("AppXmlParser", "Flags =" + flags);
			}	
		});

		
         root.setEndElementListener(new EndElementListener() 
         {
        	 
             public void end() 
             {
            	
             }
         });
         
         // Xml.parse calls the listeners synchronously, so the fields are set before the array is
         // built; a malformed stream throws SAXException first.
         Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		
		return new String[] {packageName, flags, size};
	}
}
