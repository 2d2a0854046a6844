package com.vivo.PCTools.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.vivo.PCTools.util.LogUtil;

/**
 * Contacts and groups as the PC names them: contacts by raw contact id, groups by group id. The
 * PC's lists come split on '*': for rename, add and remove members the group id comes first
 * (then the new title, or the raw contact ids); for a new group the title is at index 1.
 */
public class ContactsManager {
    private static final String TAG = "ContactsManager";
    private static final String MEMBERSHIP = Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?";

    private final ContentResolver resolver;

    public ContactsManager(Context context) {
        resolver = context.getContentResolver();
    }

    /** The contact that holds the raw contact, or -1 when there is none. */
    public long getContactId(Context context, int rawContactId) {
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.CONTACT_ID},
                RawContacts._ID + "=?", new String[] {String.valueOf(rawContactId)}, null);
        long contactId = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
            }
            cursor.close();
        }
        return contactId;
    }

    public boolean UpdateStarreds(Context context, String[] rawContactIds, int starred) {
        return new ContactsXmlParseHandler(context).UpdateStarreds(context, rawContactIds, starred);
    }

    /** Creates a group titled ids[1]; returns its id, or -1. */
    public int AddGroup(Context context, String[] ids) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, ids[1]);
        values.put(Groups.GROUP_VISIBLE, 1);
        try {
            Uri uri = resolver.insert(Groups.CONTENT_URI, values);
            return uri == null ? -1 : (int) ContentUris.parseId(uri);
        } catch (Exception e) {
            LogUtil.logE(TAG, e);
            return -1;
        }
    }

    /** Deletes each group with its memberships. */
    public void DeleteGroup(Context context, String[] groupIds) {
        for (String groupId : groupIds) {
            resolver.delete(Data.CONTENT_URI, MEMBERSHIP, new String[] {GroupMembership.CONTENT_ITEM_TYPE, groupId});
            resolver.delete(Groups.CONTENT_URI, Groups._ID + "=?", new String[] {groupId});
        }
    }

    /** ids[0] = group id, ids[1] = new title. */
    public void RenameGroup(Context context, String[] ids) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, ids[1]);
        resolver.update(Groups.CONTENT_URI, values, Groups._ID + "=?", new String[] {ids[0]});
    }

    /** ids[0] = group id, then the raw contacts to add. */
    public void AddIds2Group(Context context, String[] ids) {
        for (int i = 1; i < ids.length; i++) {
            addMember(ids[0], ids[i]);
        }
    }

    /** ids[0] = group id, then the raw contacts to remove. */
    public void DeleteidInGroup(Context context, String[] ids) {
        for (int i = 1; i < ids.length; i++) {
            removeMember(ids[0], ids[i]);
        }
    }

    public void AddIds2MuiltGroup(Context context, String[] groupIds, int rawContactId) {
        for (String groupId : groupIds) {
            addMember(groupId, String.valueOf(rawContactId));
        }
    }

    public void DeleteidInMuiltGroup(Context context, String[] groupIds, int rawContactId) {
        for (String groupId : groupIds) {
            removeMember(groupId, String.valueOf(rawContactId));
        }
    }

    private void addMember(String groupId, String rawContactId) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, Long.parseLong(rawContactId));
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(GroupMembership.GROUP_ROW_ID, Long.parseLong(groupId));
        resolver.insert(Data.CONTENT_URI, values);
    }

    private void removeMember(String groupId, String rawContactId) {
        resolver.delete(Data.CONTENT_URI, MEMBERSHIP + " AND " + Data.RAW_CONTACT_ID + "=?",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE, groupId, rawContactId});
    }
}
