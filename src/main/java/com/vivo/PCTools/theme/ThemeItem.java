/*
 * Holds one theme's metadata, thumbnail and preview data as filled in during list parsing. Fields
 * start as null or false and are set one by one through the setters.
 */
package com.vivo.PCTools.theme;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ThemeItem {
	private String name = null;
	private String thumbnail = null;
	private String model = null;
	private String author = null;
	private String version = null;
	private String size	 = null;
	private String downloadUrl = null;
	private String description = null;
	private String style = null;
	private Bitmap bitmap =null;
	private boolean usage = false;
	private boolean flagDownload = false;
	private boolean hasUpdate = false;
	private String id = null;
	private String path = null;
	/**
	 * Created empty in the constructor, so setPreviewUrl can add to it at once; previewBitmap has
	 * no such start and stays null until setPreviewBitmap.
	 */
	private ArrayList<String> previewUrlList = null;
	private ArrayList<Bitmap> previewBitmap = null;
	
	public String getVersion() {
		return version;
	}

	public void setVersion( String version) {
		this.version = version;
	}

	public boolean getUsage() {
		return usage;
	}
	
	public void setUsage(boolean usage) {
		this.usage = usage;
	}
	
	public boolean getHasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public boolean getFlagDownload() {
		return flagDownload;
	}

	public void setFlagDownload(boolean flagDownload) {
		this.flagDownload = flagDownload;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Returns the list itself, so changes made by the caller show up in this item.
	 */
	public ArrayList<String> getPreviewUrlList() {
		return previewUrlList;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Null and empty strings are dropped; every other call adds one entry, duplicates included.
	 */
	public void setPreviewUrl(String previewUrl) {
		if(previewUrl != null && !"".equals(previewUrl))
			this.previewUrlList.add(previewUrl);
	}


	public ArrayList<Bitmap> getPreviewBitmap() {
		return previewBitmap;
	}

	public void setPreviewBitmap(ArrayList<Bitmap> previewBitmap) {
		this.previewBitmap = previewBitmap;
	}


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ThemeItem() {
		previewUrlList = new ArrayList<String>();
	}
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	

	public void setThumbnail(String thumbnail) {
		if(thumbnail!=null)
		{
			if(thumbnail.startsWith("ht") || this.thumbnail == null){
				this.thumbnail = thumbnail;
			}else
			{
				this.thumbnail += thumbnail;
			}
		}
		
	}

	public String getSize() {
		return size;
	}
	
	public void setSize(String size) {
		this.size = size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	/**
	 * Only id, name and thumbnail appear, and the text ends with a newline.
	 */
	@Override
	public String toString() {
		return "id = " + id + ", name = " + name + ", thumbnail = " + thumbnail + "\n";
	}
}
