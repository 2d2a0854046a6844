package com.vivo.PCTools.backupandrestore;

import android.webkit.MimeTypeMap;

import java.util.HashSet;

final class MyPhone$1 extends HashSet<String> {
	private static final long serialVersionUID = 1L;

	MyPhone$1() {
		add("application/msword");
		add("application/mspowerpoint");
		add("application/msexcel");
		// Lookups return null for unmapped extensions and HashSet keeps that null; results equal
		// to the literals above collapse into one entry.
		add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"));
		add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
		add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"));
		add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"));
		add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"));
		add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"));
		add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"));
		add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"));
	}
}
