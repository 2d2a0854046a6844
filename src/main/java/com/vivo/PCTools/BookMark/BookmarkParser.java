/*
 * Parses an XML bookmark list into BookmarkData objects with an android.sax element tree. The root
 * is "root" with "item" children. Starting an item creates currentBookmark, the end-text listeners
 * of its child elements fill it, and ending the item appends it to bookmarks. Only parent,
 * folderId, createDate, title, url and favicon are stored; the other child elements are matched
 * and their text is dropped. Any parse failure leaves parsebookmark as the original exception.
 */
package com.vivo.PCTools.BookMark;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Base64;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class BookmarkParser {
	private final String className = BookmarkParser.class.getName();

	private final String rootTag = "root";

	private final String itemTag = "item";

	private final String bidTag = "bid";

	private final String uidTag = "uid";

	private final String userEnteredTag = "userEntered";

	private final String visitsTag = "visits";

	private final String parentTag = "parent";

	private final String folderTag = "folder";

	private final String folderIdTag = "folderId";

	private final String statusTag = "status";

	private final String createDateTag = "createDate";

	private final String titleTag = "title";

	private final String urlTag = "url";

	private final String faviconTag = "favicon";

	/**
	 * Valid only between an item's start and end; every child listener writes into it.
	 */
	private BookmarkData currentBookmark;
	/**
	 * Replaced on each parsebookmark call, so it holds the latest result.
	 */
	public ArrayList<BookmarkData> bookmarks;

	public BookmarkParser() {
	};

	public ArrayList<BookmarkData> parsebookmark(InputStream xml) {
		RootElement root = new RootElement("", rootTag);
		// getChild matches direct children only: item must sit directly under root, and each field
		// directly under item.
		Element itemElement = root.getChild(itemTag);
		Element bidElement = itemElement.getChild(bidTag);
		Element uidElement = itemElement.getChild(uidTag);
		Element userEnteredElement = itemElement.getChild(userEnteredTag);
		Element visitsElement = itemElement.getChild(visitsTag);
		Element parentElement = itemElement.getChild(parentTag);
		Element folderElement = itemElement.getChild(folderTag);
		Element folderIdElement = itemElement.getChild(folderIdTag);
		Element statusElement = itemElement.getChild(statusTag);
		Element createDateElement = itemElement.getChild(createDateTag);
		Element titleElement = itemElement.getChild(titleTag);
		Element urlElement = itemElement.getChild(urlTag);
		Element faviconElement = itemElement.getChild(faviconTag);

		bookmarks = new ArrayList<BookmarkData>();

		itemElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// A fresh object per item keeps one item's fields from carrying into the next.
				currentBookmark = new BookmarkData();
			}
		});

		itemElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// Runs after all child listeners of the item, so the object is complete; an item
				// with no children still adds a default BookmarkData.
				bookmarks.add(currentBookmark);
			}
		});

		// The empty listeners read the element's text and store nothing.
		bidElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
			}
		});

		uidElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});

		userEnteredElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});

		visitsElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});

		parentElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Trimming lets text such as " 12\n" yield 12.
				body = body.trim();
				try {	
					Integer.parseInt(body);
				} catch (Exception e) {
					e.printStackTrace();
				}
				currentBookmark.setParentid(Integer.parseInt(body));
			}
		});

		folderElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});

		folderIdElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Not trimmed, so the body must be bare digits; otherwise the
				// NumberFormatException leaves the parse through the catch below.
				currentBookmark.setFolderId(Integer.parseInt(body));
			}
		});
		statusElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
			}
		});
		createDateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Parsed untrimmed as a long.
				currentBookmark.setDate(Long.parseLong(body));
			}
		});

		titleElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {

				// Keeps the text between the first and last '#': "#News#" gives "News". With a
				// single '#' or none the whole body is kept: "a#b" gives "a#b".
				int start = body.indexOf('#');
				int end = body.lastIndexOf('#');
				String parseValue = new String("");
				if (start != -1 && end != start) {
					parseValue = body.substring(start + 1, end);
				} else {
					parseValue = body;
				}

				currentBookmark.setTitle(parseValue);
			}
		});

		urlElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				int start = body.indexOf('#');
				int end = body.lastIndexOf('#');
				String parseValue = new String("");
				if (start != -1 && end != start) {
					parseValue = body.substring(start + 1, end);
				} else {
					parseValue = body;
				}
				currentBookmark.setUrl(parseValue);
			}
		});

		faviconElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {

				int start = body.indexOf('#');
				int end = body.lastIndexOf('#');
				String parseValue = new String("");
				// Strips the '#' markers before decoding: "#<base64>#" decodes only the inner
				// text, and a body with no '#' is decoded whole.
				if (start != -1 && end != -1) {
					parseValue = body.substring(start + 1, end);
				} else {
					parseValue = body;
				}

				byte[] favicon;

				favicon = Base64.decode(parseValue, Base64.DEFAULT);
				currentBookmark.setFavicon(favicon);
			}
		});

		try {
			// The stream is read as UTF-8, and the listeners above fire as elements close.
			Xml.parse(xml, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// The original checked exception (e.g. IOException or SAXException) reaches the caller
			// unwrapped even though no throws clause is declared; writing "throw" satisfies the
			// compiler because sneakyThrow never returns.
			throw sneakyThrow(e);
		}
		return bookmarks;
	}

	// Rethrows a checked exception without declaring it in the signature.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// After erasure the cast targets Throwable and checks nothing, so the same exception
		// object is thrown.
		throw (T) thrown;
	}
}
