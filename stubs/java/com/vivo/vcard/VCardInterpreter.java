/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import ezvcard.VCard;

/** Receives each vCard that a parser has read. */
public interface VCardInterpreter {
    void onEntry(VCard vcard);
}
