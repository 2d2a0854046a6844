package com.vivo.PCTools.BookMark;

/**
 * One browser bookmark as the PC sends it: title, url, folder, parent, creation date and favicon
 * (the image bytes).
 */
public class BookmarkData {
	private String title;
	private String url;
	private int folderId;
	private int parentid;
	private long date;
	private byte[] favicon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public byte[] getFavIcon() {
		return favicon;
	}

	public void setFavicon(byte[] favicon) {
		this.favicon = favicon;
	}
}
