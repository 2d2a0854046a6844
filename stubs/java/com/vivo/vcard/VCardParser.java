/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import com.vivo.vcard.exception.VCardException;
import com.vivo.vcard.exception.VCardVersionException;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads every vCard of a stream and hands them to the interpreter. A vCard of another version
 * than the parser's gives VCardVersionException before any is handed on.
 */
public abstract class VCardParser {
    private final VCardVersion version;

    protected VCardParser(VCardVersion version) {
        this.version = version;
    }

    public void parse(InputStream is, VCardInterpreter interpreter) throws IOException, VCardException {
        List<VCard> vcards = Ezvcard.parse(new InputStreamReader(is, StandardCharsets.UTF_8)).all();
        for (VCard vcard : vcards) {
            if (vcard.getVersion() != version) {
                throw new VCardVersionException("vCard " + vcard.getVersion() + " is not " + version);
            }
        }
        interpreter.onVCardStarted();
        for (VCard vcard : vcards) {
            interpreter.onEntry(vcard);
        }
        interpreter.onVCardEnded();
    }
}
