/*
 * Holds one theme's details as plain fields filled through setters, plus a growing list of preview
 * image URLs and a bitmap list that starts out null.
 */
package com.vivo.PCTools.InstallTheme;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ThemeItem {
	private String id;
	private String name;
	private String thumbnail;
	private String model;
	private String author;
	private String version;
	private String size;
	private String description;
	private String downloadUrl;
	private boolean using = false;
	private boolean downloaded = false;
	private boolean has_update = false;
	private String path = null;
	private ArrayList<String> previewUrl;
	private ArrayList<Bitmap> previewBm; 	

	public ThemeItem() {
		previewBm = null;
		// The URL list must exist before the first setPreviewUrl call, because that method only
		// appends to it.
		previewUrl = new ArrayList<String>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}


	public void setThumbnail(String icon) {
		// A null icon leaves the current thumbnail unchanged.
		if (icon != null) {
			// A value starting with "ht" replaces the thumbnail, as does any value when none is
			// set yet; otherwise it is appended, so "base/" followed by "a.png" gives
			// "base/a.png".
			if (icon.startsWith("ht") || this.thumbnail == null) {
				this.thumbnail = icon;
			} else {
				this.thumbnail = this.thumbnail + icon;
			}

		}
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setDescription(String descrip) {
		this.description = descrip;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		// Each non-empty call adds an entry, so passing the same URL twice stores it twice.
		if (previewUrl != null && !"".equals(previewUrl))
			this.previewUrl.add(previewUrl);
	}

	@Override
	public String toString() {
		// Only id, name and thumbnail are printed, ending with a newline.
		return "id = " + this.id + ", name = " + this.name + ", thumbnail = "
				+ this.thumbnail + "\n";
	}

}
