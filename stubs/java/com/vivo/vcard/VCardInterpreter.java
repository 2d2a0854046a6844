/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import ezvcard.VCard;

/** Receives each vCard that a parser has read, between the start and the end of the stream. */
public interface VCardInterpreter {
    default void onVCardStarted() {
    }

    void onEntry(VCard vcard);

    default void onVCardEnded() {
    }
}
