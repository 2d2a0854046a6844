/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the writing. */
package com.vivo.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;

/**
 * Reads the contacts of a query one by one and writes each as a vCard: name, phones, e-mails,
 * organization, addresses, notes and web sites, the fields VCardEntryConstructor reads back.
 * The type is the program's code: -1073741824 writes vCard 2.1, any other 3.0.
 */
public class VCardContactReader {
    private static final int TYPE_V21 = -1073741824;
    private final ContentResolver resolver;
    private final VCardVersion version;
    private Cursor contacts;

    public VCardContactReader(Context context, int vcardType, boolean careHandlerErrors) {
        resolver = context.getContentResolver();
        version = vcardType == TYPE_V21 ? VCardVersion.V2_1 : VCardVersion.V3_0;
    }

    /** Queries the contacts; false when the provider gives nothing. */
    public boolean init(Uri contactsUri, String selection, String[] selectionArgs, String sortOrder) {
        contacts = resolver.query(contactsUri, new String[] { Contacts._ID }, selection, selectionArgs, sortOrder);
        if (contacts == null) {
            return false;
        }
        contacts.moveToFirst();
        return true;
    }

    public int getCount() {
        return contacts == null ? 0 : contacts.getCount();
    }

    public boolean isAfterLast() {
        return contacts == null || contacts.isAfterLast();
    }

    /** The vCard of the current contact; moves on to the next. */
    public String createOneEntry() {
        VCard vcard = new VCard();
        try (Cursor data = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?",
                new String[] { contacts.getString(0) }, null)) {
            while (data != null && data.moveToNext()) {
                addData(vcard, data);
            }
        }
        contacts.moveToNext();
        if (vcard.getFormattedName() == null) {
            vcard.setFormattedName("");
        }
        return Ezvcard.write(vcard).version(version).prodId(false).go();
    }

    private static void addData(VCard vcard, Cursor data) {
        String mimeType = text(data, Data.MIMETYPE);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            vcard.setFormattedName(text(data, StructuredName.DISPLAY_NAME));
            ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
            n.setGiven(text(data, StructuredName.GIVEN_NAME));
            n.setFamily(text(data, StructuredName.FAMILY_NAME));
            vcard.setStructuredName(n);
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            vcard.addTelephoneNumber(text(data, Phone.NUMBER), phoneTypes(number(data, Phone.TYPE)));
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            int type = number(data, Email.TYPE);
            vcard.addEmail(text(data, Email.ADDRESS), type == Email.TYPE_HOME ? new EmailType[] { EmailType.HOME }
                    : type == Email.TYPE_WORK ? new EmailType[] { EmailType.WORK } : new EmailType[0]);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            if (text(data, Organization.COMPANY) != null) {
                vcard.setOrganization(text(data, Organization.COMPANY));
            }
            if (text(data, Organization.TITLE) != null) {
                vcard.addTitle(text(data, Organization.TITLE));
            }
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            Address a = new Address();
            a.setStreetAddress(text(data, StructuredPostal.STREET));
            a.setLocality(text(data, StructuredPostal.CITY));
            a.setRegion(text(data, StructuredPostal.REGION));
            a.setPostalCode(text(data, StructuredPostal.POSTCODE));
            a.setCountry(text(data, StructuredPostal.COUNTRY));
            vcard.addAddress(a);
        } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            vcard.addNote(text(data, Note.NOTE));
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            vcard.addUrl(text(data, Website.URL));
        }
    }

    private static TelephoneType[] phoneTypes(int type) {
        switch (type) {
            case Phone.TYPE_MOBILE:
                return new TelephoneType[] { TelephoneType.CELL };
            case Phone.TYPE_HOME:
                return new TelephoneType[] { TelephoneType.HOME };
            case Phone.TYPE_WORK:
                return new TelephoneType[] { TelephoneType.WORK };
            case Phone.TYPE_FAX_HOME:
                return new TelephoneType[] { TelephoneType.FAX, TelephoneType.HOME };
            case Phone.TYPE_FAX_WORK:
                return new TelephoneType[] { TelephoneType.FAX, TelephoneType.WORK };
            default:
                return new TelephoneType[0];
        }
    }

    private static String text(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static int number(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    public void terminate() {
        if (contacts != null) {
            contacts.close();
            contacts = null;
        }
    }
}
