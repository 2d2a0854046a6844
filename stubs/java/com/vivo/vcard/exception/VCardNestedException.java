/* Stand-in for the vendor vCard library (no registry serves it); the parsing is done by ez-vcard. */
package com.vivo.vcard.exception;

/** A vCard nested in another. */
public class VCardNestedException extends VCardNotSupportedException {
    public VCardNestedException(String message) {
        super(message);
    }
}
