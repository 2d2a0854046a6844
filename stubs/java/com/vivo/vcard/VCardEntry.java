/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import android.accounts.Account;
import android.content.ContentValues;

import java.util.ArrayList;

/** One contact built from a vCard: its account (null for the phone) and its data rows. */
public class VCardEntry {
    final Account account;
    final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

    VCardEntry(Account account) {
        this.account = account;
    }

    void addRow(String mimeType, Object... columnsAndValues) {
        ContentValues row = new ContentValues();
        row.put("mimetype", mimeType);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Integer) {
                row.put((String) columnsAndValues[i], (Integer) value);
            } else if (value != null) {
                row.put((String) columnsAndValues[i], value.toString());
            }
        }
        rows.add(row);
    }
}
