package com.vivo.PCTools.theme;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * this class is used for getting information about bbk theme that is
 * using in this phone
 */
public class ThemeDbContract implements BaseColumns {
    public static final Uri CURRENT_URI = Uri.parse("content://com.android.theme.db.info/current");
	
}
