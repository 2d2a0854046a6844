/* Stand-in for the vendor vCard library (no registry serves it); the parsing is done by ez-vcard. */
package com.vivo.vcard.exception;

/** A vCard of another version than the parser's. */
public class VCardVersionException extends VCardException {
    public VCardVersionException(String message) {
        super(message);
    }
}
