/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import ezvcard.VCard;
import ezvcard.VCardVersion;

/**
 * Tells the type of the vCards read, in the program's codes: -1073741824 for 2.1 (also when none
 * was read) and -1073741823 for 3.0. The parsers read the text as UTF-8 and ez-vcard decodes each
 * property's own CHARSET, so the charset handed on is UTF-8.
 */
public class VCardSourceDetector implements VCardInterpreter {
    private static final int TYPE_V21 = -1073741824;
    private static final int TYPE_V30 = -1073741823;

    private int type = TYPE_V21;

    @Override
    public void onEntry(VCard vcard) {
        type = vcard.getVersion() == VCardVersion.V2_1 ? TYPE_V21 : TYPE_V30;
    }

    public int getEstimatedType() {
        return type;
    }

    public String getEstimatedCharset() {
        return "UTF-8";
    }
}
