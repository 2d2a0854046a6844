/*
 * SAX handler that builds a list of ThemeItem objects from XML. A theme, preview or bbktheme
 * element starts a new item, text inside its child elements fills the item's fields, and closing
 * that element appends the item to the list. Tag names are lower-cased before matching. tagName
 * holds the element whose text is being read. A state element whose text is "end" fires the
 * listener's end(); error() is never called here.
 */
package com.vivo.PCTools.InstallTheme;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlOnlineThemeHandler extends DefaultHandler {

	private static final boolean DEBUG = false;
	private static final String TAG = "XmlOnlineThemeHandler";
	private ThemeItem onlineTheme = null;
	private ArrayList<ThemeItem> ThemeItemList = null;
	private HeadOfXml mEndofXmlListener = null;

	public interface HeadOfXml {
		void end();
		void error();
	}

	public void setOnEndofXmlListener(HeadOfXml listener) {
		mEndofXmlListener = listener;
	}

	public XmlOnlineThemeHandler() {
		super();

		ThemeItemList = new ArrayList<ThemeItem>();
	}

	public ArrayList<ThemeItem> getThemeItemList() {
		return ThemeItemList;
	}

	/**
	 * Cleared on every end tag so that whitespace between elements is not taken as field text.
	 */
	String tagName = null;

	/**
	 * Text read so far inside the element named by tagName.
	 */
	private final StringBuilder textBuffer = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Elements with an empty localName, as from a parser that is not namespace-aware, are
		// ignored, which leaves tagName and the current item unchanged.
		if (localName != null && !"".equals(localName)) {
			localName = localName.toLowerCase();
			tagName = localName;
			textBuffer.setLength(0);
			if (localName.equals("theme") || localName.equals("preview") || localName.equals("bbktheme"))
				onlineTheme = new ThemeItem();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName != null) {
			textBuffer.append(ch, start, length);
			String valueString = textBuffer.toString();
			if (tagName.equals("id")) {
				// Only ids made of digits are accepted
				if( valueString != null && !"".equals(valueString) && TextUtils.isDigitsOnly(valueString)){
					// For example, "123" is kept, while "12a" or an empty chunk leaves the id as
					// it was.
					String id = valueString;
					onlineTheme.setId(id);
				}
			} else if (tagName.equals("name") || tagName.equals("title")) {
				onlineTheme.setName(valueString);
			} else if (tagName.equals("iconurl")) {
				// setThumbnail joins the pieces itself
				onlineTheme.setThumbnail(new String(ch, start, length));
			} else if (tagName.equals("model")) {
				onlineTheme.setModel(valueString);
			} else if (tagName.equals("author")) {
				onlineTheme.setAuthor(valueString);
			} else if (tagName.equals("size")) {
				onlineTheme.setSize(valueString);
			} else if (tagName.equals("previewurl")) {
				onlineTheme.setPreviewUrl(valueString);
			} else if (tagName.equals("downloadurl")) {
				onlineTheme.setDownloadUrl(valueString);
			} else if (tagName.equals("desc")) {
				onlineTheme.setDescription(valueString);
			} else if(tagName.equals("version")) {
				onlineTheme.setVersion(valueString);
			} else if(tagName.equals("state")) {
				if (valueString != null && valueString.equals("end")) {
					if (mEndofXmlListener != null) {
						mEndofXmlListener.end();
					}
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName != null && !"".equals(localName)) {
			localName = localName.toLowerCase();
			tagName = null;
			if (localName.equals("theme") || localName.equals("preview") || localName.equals("bbktheme"))
				ThemeItemList.add(onlineTheme);
		}
	}

}
