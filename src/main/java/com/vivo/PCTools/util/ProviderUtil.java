package com.vivo.PCTools.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.android.mms.util.SqliteWrapper;

/**
 * Provider calls in the form the SMS code uses, handed on to the platform's SqliteWrapper.
 */
public class ProviderUtil {

    /** Deletes the rows of uri that where and selectionArgs choose; returns their count. */
    public static int delete(Context context, ContentResolver resolver, Uri uri, String where,
            String[] selectionArgs) {
        return SqliteWrapper.delete(context, resolver, uri, where, selectionArgs);
    }
}
