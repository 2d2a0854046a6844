/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard.exception;

/** A vCard that cannot be read. */
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
