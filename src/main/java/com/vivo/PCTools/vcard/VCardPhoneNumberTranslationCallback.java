package com.vivo.PCTools.vcard;

/**
 * Callback for translating the phone number values of a vCard entry.
 */
public interface VCardPhoneNumberTranslationCallback {
    /**
     * Called with a phone number value; returns the translated value.
     * 
     * @param number
     *            phone number which can be modified
     * @param vcardVersion
     *            vCard version
     * @param name
     *            name of the phone number field
     * @param isEmergencyType
     *            whether the phone number is an emergency number
     * @return translated phone number
     */
    String onValueReceived(final String number, final int vcardVersion, final String name,
            final boolean isEmergencyType);
}
