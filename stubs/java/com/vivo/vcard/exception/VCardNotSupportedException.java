/* Stand-in for the vendor vCard library (no registry serves it); the parsing is done by ez-vcard. */
package com.vivo.vcard.exception;

/** A vCard that this library does not take. */
public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException(String message) {
        super(message);
    }
}
