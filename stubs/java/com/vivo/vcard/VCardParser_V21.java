/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import ezvcard.VCardVersion;

/** Parser for vCard 2.1; the type is the caller's code and needs no handling here. */
public class VCardParser_V21 extends VCardParser {
    public VCardParser_V21(int vcardType) {
        super(VCardVersion.V2_1);
    }
}
