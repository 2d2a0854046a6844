/*
 * Turns a theme list document into ThemeItem objects as a SAX handler. startElement lowercases the
 * tag name, remembers it and resets the text buffer, and it opens a new item at each theme,
 * preview or bbktheme tag. characters copies the buffered text into the matching field. endElement
 * clears the current tag and adds the item to the list when such a tag closes, and a state tag
 * whose text is end calls the listener's end method.
 */
package com.vivo.PCTools.theme;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * parse theme list which include the basic theme
 * information and preview information
 */
public class ThemeListParser extends DefaultHandler {
	private ThemeItem currentTheme = null;
	private ArrayList<ThemeItem> themeList = null;
	private ThemeParseListener listener =null;
	String currentTag = null;
	private StringBuilder currentValue = new StringBuilder();
	
	public interface ThemeParseListener{
		public void end();
		public void error();
	}
	
	public ThemeListParser() {
		this.themeList = new ArrayList<ThemeItem>();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (currentTag != null) {
			// SAX may deliver one text node in several chunks, so each chunk is appended and the
			// setter gets all text collected so far: for id "12" then "34", setId receives "12"
			// and then "1234". An id with any non-digit is not stored.
			currentValue.append(ch, start, length);
			String value = currentValue.toString();
			if(currentTag.equals("id")){
				if(value != null && !"".equals(value) && TextUtils.isDigitsOnly(value))
					currentTheme.setId(value);
			}else if (currentTag.equals("name") || currentTag.equals("title")) {
				currentTheme.setName(value);
			}else if (currentTag.equals("iconurl")) {
				// setThumbnail joins the pieces itself
				currentTheme.setThumbnail(new String(ch, start, length));
			}else if (currentTag.equals("model")) {
				currentTheme.setModel(value);
			}else if (currentTag.equals("author")) {
				currentTheme.setAuthor(value);
			}else if (currentTag.equals("size")) {
				currentTheme.setSize(value);
			}else if (currentTag.equals("previewurl")) {
				currentTheme.setPreviewUrl(value);
			}else if(currentTag.equals("downloadurl")){
				currentTheme.setDownloadUrl(value);
			}else if (currentTag.equals("desc")) {
				currentTheme.setDescription(value);
			}else if (currentTag.equals("style")) {
				currentTheme.setStyle(value);
			}else if(currentTag.equals("version")){
				currentTheme.setVersion(value);
			}else if(currentTag.equals("state")){
				if(value != null && value.equals("end")){
					if(listener != null)
						listener.end();
				}
			}
			
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName != null && !"".equals(localName)) {
			localName = localName.toLowerCase();
			// Clearing the tag at every end element keeps whitespace between elements out of the
			// last field.
			currentTag = null;
			if (localName.equals("theme") || localName.equals("preview") || localName.equals("bbktheme")) {
				themeList.add(currentTheme);
			}
		}
	}

	/**
	 * return the theme list get by parse
	 * @return ArrayList of ThemeItem
	 */
	public ArrayList<ThemeItem> getThemeItemList() {
		return themeList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// SAX gives an empty localName when namespace processing is off; such elements are ignored
		// here and in endElement.
		if (localName != null && !"".equals(localName)) {
			localName = localName.toLowerCase();
			currentTag = localName;
			currentValue.setLength(0);
			if (localName.equals("theme") || localName.equals("preview") || localName.equals("bbktheme")) {
				currentTheme = new ThemeItem();
			}
		}
	}
	
	public void setOnEndofXmlListener(ThemeParseListener listener){
		this.listener = listener;
	}
}
