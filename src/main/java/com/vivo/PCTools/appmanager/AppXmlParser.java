/*
 * Reads an XML document from a stream and returns the package, flags and size attributes of an apk
 * element under the root element as a three-string array.
 */
package com.vivo.PCTools.appmanager;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class AppXmlParser {

	private static final String TAG = "AppXmlParser";
	private String XML_ATTR_APK_NAME = "package";
	private String XML_ATTR_FLAGS = "flags";
	private String XML_ATTR_SIZE = "size";
	private String XML_TAG_ROOT = "root";
	private String XML_APK_NODE = "apk";

	/**
	 * These hold the attributes of the last apk element seen; they are not reset between calls, so
	 * a document without an apk element returns the previous call's values, or empty strings on a
	 * first call.
	 */
	private String PackageName = "";
	private String Flags = "";
	private String Size = "";

	public String[] parseMovePackageInfo(InputStream inStream) throws Exception
   	{

		RootElement root = new RootElement("",XML_TAG_ROOT);
		Element Apk = root.getChild("", XML_APK_NODE);
		
		Apk.setStartElementListener(new StartElementListener(){
		public void start(Attributes attributes) {
			
			// A missing attribute gives null here, which then goes into the returned array.
			PackageName = attributes.getValue(XML_ATTR_APK_NAME);
			Flags = attributes.getValue(XML_ATTR_FLAGS);
			Size = attributes.getValue(XML_ATTR_SIZE);
			
			Log.d(TAG, "PackageName = " + PackageName);
			Log.d(TAG, "Flags =" + Flags);	
			}
		});

		root.setEndElementListener(new EndElementListener(){
			public void end() {}
		});

		// Parsing is synchronous and the listener fires during it, so the array below is built
		// only after every apk element has been visited.
		Xml.parse(inStream, Xml.Encoding.UTF_8, root.getContentHandler());

		String PackageMoveInfo[] = {PackageName, Flags, Size};
		return PackageMoveInfo;
	}

}
