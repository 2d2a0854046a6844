/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import ezvcard.VCard;

/** Counts the vCards read. */
public class VCardEntryCounter implements VCardInterpreter {
    private int count;

    @Override
    public void onEntry(VCard vcard) {
        count++;
    }

    public int getCount() {
        return count;
    }
}
