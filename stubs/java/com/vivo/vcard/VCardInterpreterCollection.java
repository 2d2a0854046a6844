/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import ezvcard.VCard;

import java.util.Collection;

/** Hands each vCard to every interpreter of the collection, in order. */
public class VCardInterpreterCollection implements VCardInterpreter {
    private final Collection<VCardInterpreter> interpreters;

    public VCardInterpreterCollection(Collection<VCardInterpreter> interpreters) {
        this.interpreters = interpreters;
    }

    public Collection<VCardInterpreter> getCollection() {
        return interpreters;
    }

    @Override
    public void onEntry(VCard vcard) {
        for (VCardInterpreter interpreter : interpreters) {
            interpreter.onEntry(vcard);
        }
    }
}
