/* Stand-in for the vendor vCard library (no registry serves it); the parsing is done by ez-vcard. */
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
