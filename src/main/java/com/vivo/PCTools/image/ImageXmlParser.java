/*
 * Parses an XML document whose root is an image element and returns the value of that element's
 * source attribute. The value lands in the imagePath field through the start listener, so an
 * instance keeps the last parsed value between calls.
 */
package com.vivo.PCTools.image;

import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class ImageXmlParser {

	private static final String TAG = "ImageXmlParser";
	private String XML_TAG_IMAGE = "image";
	private String XML_ATTR_SOURCE = "source";
	private String imagePath = null;
	
	public String parseSetWallPaper(InputStream is) throws Exception{
		RootElement root = new RootElement("",XML_TAG_IMAGE);
		
		root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// A missing source attribute yields null here, and null is then returned.
				imagePath = attributes.getValue(XML_ATTR_SOURCE);
			}
		});

		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
			}
		});

		Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		
		return imagePath;
	}
}
