/* Stand-in for the vendor vCard library (no registry serves it); the parsing is done by ez-vcard. */
package com.vivo.vcard;

import ezvcard.VCard;

/** Receives each vCard that a parser has read. */
public interface VCardInterpreter {
    void onEntry(VCard vcard);
}
