/*
 * Holds constants for a theme content provider: its authority, the URI of its current-theme table,
 * operation codes, source and download-state codes, and column names, alongside BaseColumns' _ID
 * and _COUNT.
 */
package com.vivo.PCTools.InstallTheme;

import android.net.Uri;
import android.provider.BaseColumns;

public class Themes implements BaseColumns {
	public static final String AUTHORITY = "com.android.theme.db.info";
	public static final Uri THEME_URI = Uri.parse("content://" + AUTHORITY
			+ "/current");

	public static final int DELETE = 0;
	public static final int INSERT = 1;
	public static final int DELETE_ALL = 2;

	public final static int LOCAL = 0;
	public final static int ONLINE = 1;
	/**
	 * UNDOWNLOAD shares the value 1 with ONLINE, so these two constant groups are not distinct
	 * from each other.
	 */
	public final static int UNDOWNLOAD = 1;
	public final static int DOWNLOADING = 2;
	public final static int DOWNLOADED = 3;
	public final static int APPLYED = 4;

	public final static String TYPE = "type";
	public final static String STATE = "state";
	public final static String FILENAME = "filename";
	public final static String UID = "uid";
}
