/* Replacement for the vendor vCard library (no registry serves it); ez-vcard does the parsing. */
package com.vivo.vcard;

import android.accounts.Account;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns each vCard into a VCardEntry (name, phones, e-mails, organization, addresses, notes, web
 * sites) and hands it to the entry handlers. With a map of group titles to "id:N", each of the
 * vCard's categories that names a group becomes a membership of that group.
 */
public class VCardEntryConstructor implements VCardInterpreter {
    private final Account account;
    private final Map<String, String> groupIds;
    private final List<VCardEntryCommitter> handlers = new ArrayList<VCardEntryCommitter>();

    public VCardEntryConstructor(int vcardType, Account account, String charset) {
        this(vcardType, account, charset, null);
    }

    public VCardEntryConstructor(int vcardType, Account account, String charset, Map<String, String> groupIds) {
        this.account = account;
        this.groupIds = groupIds;
    }

    public void addEntryHandler(VCardEntryCommitter handler) {
        handlers.add(handler);
    }

    /** Nothing is built before a parser has accepted the version, so there is nothing to drop. */
    public void clear() {
    }

    @Override
    public void onVCardStarted() {
        for (VCardEntryCommitter handler : handlers) {
            handler.onStart();
        }
    }

    @Override
    public void onVCardEnded() {
        for (VCardEntryCommitter handler : handlers) {
            handler.onEnd();
        }
    }

    @Override
    public void onEntry(VCard vcard) {
        VCardEntry entry = new VCardEntry(account);
        ezvcard.property.StructuredName n = vcard.getStructuredName();
        String displayName = vcard.getFormattedName() != null ? vcard.getFormattedName().getValue() : null;
        if (displayName != null || n != null) {
            entry.addRow(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, displayName,
                    StructuredName.GIVEN_NAME, n == null ? null : n.getGiven(),
                    StructuredName.FAMILY_NAME, n == null ? null : n.getFamily());
        }
        for (ezvcard.property.Telephone tel : vcard.getTelephoneNumbers()) {
            entry.addRow(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, tel.getText(), Phone.TYPE, phoneType(tel.getTypes()));
        }
        for (ezvcard.property.Email email : vcard.getEmails()) {
            List<EmailType> types = email.getTypes();
            int type = types.contains(EmailType.HOME) ? Email.TYPE_HOME
                    : types.contains(EmailType.WORK) ? Email.TYPE_WORK : Email.TYPE_OTHER;
            entry.addRow(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email.getValue(), Email.TYPE, type);
        }
        if (vcard.getOrganization() != null || !vcard.getTitles().isEmpty()) {
            entry.addRow(Organization.CONTENT_ITEM_TYPE,
                    Organization.COMPANY, vcard.getOrganization() == null ? null
                            : String.join(" ", vcard.getOrganization().getValues()),
                    Organization.TITLE, vcard.getTitles().isEmpty() ? null : vcard.getTitles().get(0).getValue());
        }
        for (Address a : vcard.getAddresses()) {
            entry.addRow(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, a.getStreetAddress(),
                    StructuredPostal.CITY, a.getLocality(), StructuredPostal.REGION, a.getRegion(),
                    StructuredPostal.POSTCODE, a.getPostalCode(), StructuredPostal.COUNTRY, a.getCountry());
        }
        for (ezvcard.property.Note note : vcard.getNotes()) {
            entry.addRow(Note.CONTENT_ITEM_TYPE, Note.NOTE, note.getValue());
        }
        for (ezvcard.property.Url url : vcard.getUrls()) {
            entry.addRow(Website.CONTENT_ITEM_TYPE, Website.URL, url.getValue());
        }
        if (groupIds != null && vcard.getCategories() != null) {
            for (String title : vcard.getCategories().getValues()) {
                String id = groupIds.get(title);
                if (id != null && id.startsWith("id:")) {
                    entry.addRow(GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, id.substring(3));
                }
            }
        }
        for (VCardEntryCommitter handler : handlers) {
            handler.onEntryCreated(entry);
        }
    }

    private static int phoneType(List<TelephoneType> types) {
        if (types.contains(TelephoneType.FAX)) {
            return types.contains(TelephoneType.HOME) ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
        }
        if (types.contains(TelephoneType.CELL)) {
            return Phone.TYPE_MOBILE;
        }
        if (types.contains(TelephoneType.HOME)) {
            return Phone.TYPE_HOME;
        }
        return types.contains(TelephoneType.WORK) ? Phone.TYPE_WORK : Phone.TYPE_OTHER;
    }
}
