/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard.exception;

/** A vCard nested in another. */
public class VCardNestedException extends VCardNotSupportedException {
    public VCardNestedException(String message) {
        super(message);
    }
}
