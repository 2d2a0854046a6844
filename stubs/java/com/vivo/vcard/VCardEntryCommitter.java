/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/** Writes each entry as one raw contact with its data rows, in one batch, and keeps its Uri. */
public class VCardEntryCommitter {
    private final ContentResolver resolver;
    private final ArrayList<Uri> createdUris = new ArrayList<Uri>();

    public VCardEntryCommitter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** Called before the first entry of a stream. */
    public void onStart() {
    }

    /** Called after the last entry of a stream. */
    public void onEnd() {
    }

    public void onEntryCreated(VCardEntry entry) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, entry.account == null ? null : entry.account.name)
                .withValue(RawContacts.ACCOUNT_TYPE, entry.account == null ? null : entry.account.type)
                .build());
        for (ContentValues row : entry.rows) {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValues(row).build());
        }
        try {
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            createdUris.add(results[0].uri);
        } catch (Exception e) {
            Log.e("VCardEntryCommitter", "vCard entry not written", e);
        }
    }

    public ArrayList<Uri> getCreatedUris() {
        return createdUris;
    }
}
