/*
 * Exposes the content URI of a provider's blacklist table, with the standard BaseColumns row-id
 * names.
 */
package com.vivo.PCTools.blacklist;

import android.net.Uri;
import android.provider.BaseColumns;

public class BlacklistContract {
	public final static class BlacklistColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.iqoo.secure.provider.blacklistprovider/black_list");

	}
}
