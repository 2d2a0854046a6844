/* Stand-in for the vendor vCard library (no registry serves it); the parsing is done by ez-vcard. */
package com.vivo.vcard.exception;

/** A vCard that cannot be read. */
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
