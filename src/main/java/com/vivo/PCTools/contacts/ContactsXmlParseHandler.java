/*
 * Restores contact, group, starred and call-log data from XML into the Android contacts and
 * call-log providers, using android.sax listeners that fire as each element starts or ends.
 * parseAndUpdate writes each contact and its child rows to the provider at once and writes a
 * result XML that echoes the ids the provider now uses, plus fresh versions and sort keys.
 * parseAndUpdate_2 queues the same changes as ContentProviderOperations and applies them once per
 * contact. The contact start listener sets mRawContactId, which the child-row listeners,
 * getNameDataID, setContactItemAction and addContactItemOperation then read. Photo bytes are
 * consumed from mPhotoStream in document order.
 */
package com.vivo.PCTools.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds state shared by the SAX callbacks of a parse: mRawContactId, mXmlSerializer,
 * mBatchOperations and mPhotoStream are overwritten by each parse method that uses them, so a
 * second parse started before the first finishes would overwrite the first one's state.
 */
public class ContactsXmlParseHandler {
    private Context mContext; 
    /**
     * Raw contact id of the contact element being handled; -1 means no id is known yet. Each
     * contact start listener sets it, and the child-row listeners, getNameDataID,
     * setContactItemAction and addContactItemOperation read it, so it refers to the most recently
     * started contact.
     */
    private int mRawContactId = -1;
    /**
     * Operations queued by parseAndUpdate_2 and by the starred-contacts parse, applied and then
     * cleared. addContactItemOperation back-references index 0, which relies on a new contact's
     * raw-contact insert being the first entry of the batch.
     */
    private ArrayList<ContentProviderOperation> mBatchOperations = null;
    /**
     * Value of the current contact's PHONE_OR_SIM attribute, or -1 when that attribute is absent
     * or empty; any other value stops the starred flag from being restored.
     */
    private int mIndicatePhoneOrSim = -1;
    /**
     * Stream of concatenated photo bytes. Each contact whose photo passes the size checks consumes
     * photoSize bytes from the current position, so the bytes must be stored in the same order as
     * the contacts in the XML. photoIndex is only checked to be non-negative and is never used to
     * seek.
     */
    private FileInputStream mPhotoStream = null;
    /**
     * Writer for the result XML of parseAndUpdate and parseAndUpdateGroupContact; the listeners
     * append elements while the input is parsed, so the output order follows the input order.
     */
    private XmlSerializer mXmlSerializer = null;
    private static int VALUE_ONE = 1;
    private static int VALUE_TWO = 2;
    /**
     * Start and end timestamps used only to compute mStepCostTime for the timing log lines in the
     * parseAndUpdate listeners.
     */
    private long mStepStartTime;
    private long mStepEndTime;
    private long mStepCostTime;
    private String mContactName;
    private String mPhoneNumber;
    /**
     * Group-membership helper that the group listener of parseAndUpdate uses to add the current
     * raw contact to groups or remove it from them.
     */
    ContactsManager mMultiGroupHelper;
    /**
     * Keeps the context for every content-resolver call and starts with no current raw contact and
     * an empty operation queue.
     */
    public ContactsXmlParseHandler(Context context) {
        mContext = context;
        mRawContactId = -1;
        mBatchOperations = new ArrayList<ContentProviderOperation>();        
        mMultiGroupHelper = new ContactsManager(mContext);
    }
    
    /**
     * Maps a raw contact id to its aggregate contact id by querying RawContacts. Returns 0 when
     * the query gives no cursor or no row, so the caller then builds a contact URI that ends in 0.
     */
    private long getContactIdByRawContactId(long raw_contact_id) {
        long contact_id = 0;
        Cursor birthdayCursor = mContext.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[] {ContactsContract.RawContacts.CONTACT_ID},
                ContactsContract.RawContacts._ID + "="
                        + String.valueOf(raw_contact_id), null, null);
        // Only the first row is read; _ID is the primary key of RawContacts, so at most one row
        // can match.
        if (birthdayCursor != null&&birthdayCursor.moveToFirst()) {
            contact_id = birthdayCursor.getLong(0);
        }
        if (birthdayCursor != null) {
            birthdayCursor.close();
        }
        return contact_id;
    }
    
    /**
     * Deletes an aggregate contact in a single applyBatch: first every data row of each of its raw
     * contacts, then the raw contacts themselves, then the contact URI. The contact id is the last
     * path segment of ct; for example, .../contacts/42 gives 42. Returns true once the batch is
     * applied, and false after logging when the provider throws.
     */
    private boolean deleteContactByUri(Uri ct) {
        ContentResolver cr = mContext.getContentResolver();
        String where = ContactsContract.Data.CONTACT_ID + "=" +
                       String.valueOf(ContentUris.parseId(ct));
        
        ArrayList<ContentProviderOperation> operationList =
                    new ArrayList<ContentProviderOperation>();

        // Lists the raw contacts aggregated under this contact, so that their data rows can be
        // removed one raw contact at a time.
        Cursor cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                                        new String[] {ContactsContract.RawContacts._ID},
                                        where, null, null);
        
        if (cursor != null && cursor.getCount() > 0) {
            // Puts the cursor before the first row, so that the moveToNext loop visits every row,
            // starting with the first.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long rawContactId = cursor.getLong(0);
                // Deletes all data rows of this raw contact, flagged as a sync-adapter call in the
                // same way as the raw-contact delete below.
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(ContactsContract.Data.CONTENT_URI.buildUpon()
                        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                        .build());
                builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "="
                        + String.valueOf(rawContactId), null);
                operationList.add(builder.build());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        
        if (true) {
            // With caller_is_syncadapter=true, the contacts provider removes the raw contact rows
            // outright instead of only setting their DELETED flag for a later sync.
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newDelete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build());
            builder.withSelection(ContactsContract.RawContacts.CONTACT_ID + "="
                    + String.valueOf(ContentUris.parseId(ct)), null);
            operationList.add(builder.build());
        }
        
        // Finally deletes the aggregate row itself through the plain contact URI; the operations
        // of a batch run in list order.
        operationList.add(ContentProviderOperation.newDelete(ct).build());
                
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, operationList);
            return true;
        } catch (RemoteException e) {
            Log.e("ContactsXmlParseHandler", String.format("%s: %s", e.toString(), e.getMessage()));
            return false;
        } catch (OperationApplicationException e) {
            Log.e("ContactsXmlParseHandler", String.format("%s: %s", e.toString(), e.getMessage()));
            return false;
        }
    }
    
    /**
     * Sets the starred column to the given value for each id string in array, through the legacy
     * Contacts.People URI, in one batch. An empty array returns true and does nothing. A
     * non-numeric id throws inside the loop, so no batch is applied and false is returned.
     * Provider failures during applyBatch are only logged, and the method still returns true.
     */
    public boolean UpdateStarreds(Context context, String[] array, int starred) {
        boolean result = true;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        if (array.length != 0) {
            ContentValues values = new ContentValues(1);
            int id;
            values.put("starred", Integer.valueOf(starred)); // 1 make it the star contact;0 is normal
            try {
                // Reads the length once into i and makes one update per id; for example, {"5","9"}
                // gives updates on People/5 and People/9.
                for (int k = 0,i=array.length; k < i; k++) {
                    id = Integer.parseInt(array[k]);
                    Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
                    operationList.add(ContentProviderOperation.newUpdate(uri).withValues(values).build());
                }
                if (!operationList.isEmpty()) {
                    try {
                        mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
                    } catch (final RemoteException e) {
                        Log.e("ContactsXmlParseHandler", "Problem persisting user edits", e);
                    } catch (OperationApplicationException e1) {
                        Log.w("ContactsXmlParseHandler", "Version consistency failed, re-parenting: " + e1.toString());
                    }

                    operationList.clear();
                }
           } catch (Exception e2) {
               LogUtil.logE("ContactsXmlParseHandler", "UpdateStarreds " + e2.getMessage());
               result = false;
           }
        }
       
        return result;
    }
    
    /**
     * For each contact element under the contacts root, deletes the whole aggregate contact that
     * owns the raw contact named by the element's ID attribute. Each deletion is applied
     * immediately, so contacts handled before a failing element stay deleted. A missing or
     * non-numeric ID makes Long.parseLong throw, and that exception ends the parse.
     */
    public void parseAndDelete(InputStream inputFile) throws IOException, SAXException {
        mBatchOperations.clear();
        RootElement groupRoot = new RootElement("", XmlTags.CONTACTS);
        groupRoot.getChild(XmlTags.CONTACT).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
              long raw_contact_id = Long.parseLong(attributes.getValue(XmlTags.ID));
              // The XML carries raw contact ids, but deleteContactByUri works on aggregate contact
              // ids, so the id is looked up first.
              long contact_id = getContactIdByRawContactId(raw_contact_id);
              
              Uri contactUri = ContentUris.withAppendedId(
                      ContactsContract.Contacts.CONTENT_URI, contact_id);
              String phoneOrSim = attributes.getValue(XmlTags.PHONE_OR_SIM);
              if (!TextUtils.isEmpty(phoneOrSim)) {
                  Integer.parseInt(phoneOrSim);
              }
              deleteContactByUri(contactUri);
            }
          });
        
        groupRoot.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
            }
          });
        
        // Parses the stream as UTF-8. The listeners above fire synchronously inside this call, so
        // every deletion has been done when it returns.
        Xml.parse(inputFile, Xml.Encoding.UTF_8, groupRoot.getContentHandler());
    }

    /**
     * Restores contacts from the XML text passed as path and writes a result document to file. For
     * every contact and child row, that document records the id the provider now uses and the
     * current version. The android.util.Xml.parse(String, ContentHandler) overload used below
     * treats path as XML content, not as a file name. photo supplies the photo bytes.
     */
    public void parseAndUpdate(FileInputStream photo, String path, int backup_restore_mode, File file)
            throws IOException, SAXException, XmlPullParserException{
        mPhotoStream = photo;
        // Creates or truncates the output file before any parsing starts; the finally block closes
        // it whether or not the parse succeeds.
        OutputStreamWriter outStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
        try {
        // Starts the contacts root element of the output; its end tag is written only after
        // Xml.parse returns normally.
        mXmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
        mXmlSerializer.setOutput(outStreamWriter);
        mXmlSerializer.startDocument("UTF-8", true);
        mXmlSerializer.startTag("", XmlTags.CONTACTS);
        
        // Handles for the expected layout contacts/contact/<collection>/<item>. android.sax fires
        // listeners only for elements at exactly these paths, so an item outside its collection
        // wrapper is ignored.
        RootElement groupRoot = new RootElement("", XmlTags.CONTACTS);
        Element contact = groupRoot.getChild(XmlTags.CONTACT);
        Element phone = contact.getChild(XmlTags.PHONES).getChild(XmlTags.PHONE);
        Element email = contact.getChild(XmlTags.EMAILS).getChild(XmlTags.EMAIL);
        Element im = contact.getChild(XmlTags.IMS).getChild(XmlTags.IM);
        Element address = contact.getChild(XmlTags.ADDRESSES).getChild(XmlTags.ADDRESS);
        Element org = contact.getChild(XmlTags.ORGANIZATIONS).getChild(XmlTags.ORGANIZATION);
        Element note = contact.getChild(XmlTags.NOTES).getChild(XmlTags.NOTE);
        Element nickname = contact.getChild(XmlTags.NICKNAMES).getChild(XmlTags.NICKNAME);
        Element website = contact.getChild(XmlTags.WEBSITES).getChild(XmlTags.WEBSITE);
        Element event = contact.getChild(XmlTags.EVENTS).getChild(XmlTags.EVENT);
        // The group element is a direct child of contact, with no collection wrapper.
        Element group = contact.getChild(XmlTags.GROUP);
        
        // For each contact: inserts or updates the raw contact row, its name row and, if present,
        // its photo row; sets mRawContactId for the child listeners; and opens the output contact
        // element. The end listener closes that element after the children have written theirs.
        contact.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
              ContentValues values = new ContentValues();
              String id = attributes.getValue(XmlTags.ID);
              
              String mPublishState = attributes.getValue(XmlTags.VERSION);
              String mTitle = attributes.getValue(XmlTags.NAME);
              String mVoiceMailStatus = attributes.getValue(XmlTags.SEND_TO_VOICEMAIL);
              String mStr = attributes.getValue(XmlTags.PHONE_OR_SIM); // sim card or phone
              String starred = attributes.getValue(XmlTags.STARRED);
              Log.e("ContactsXmlParseHandler", "setStartElementListener.starred=" + starred);
              // An empty or missing PHONE_OR_SIM becomes -1; a non-numeric value throws
              // NumberFormatException out of the listener and ends the parse.
              if(!TextUtils.isEmpty(mStr)){
                  mIndicatePhoneOrSim = Integer.parseInt(mStr);
              } else {
                  mIndicatePhoneOrSim = -1;
              }
              // The phone-or-sim column is written only when DeviceInfo.isBbk holds and the public
              // model differs from the compared string, or DeviceInfo.isOverseas is set.
              if (DeviceInfo.isBbk && (!DeviceInfo.publicModel.equals("vivo V1") || DeviceInfo.isOverseas)) {
                values.put("indicate_phone_or_sim_contact", mIndicatePhoneOrSim); // phone or sim card?
              }
 
              if (mIndicatePhoneOrSim > -1) {
                  mContactName = mTitle;
              }
              String photoID = attributes.getValue(XmlTags.PHOTO_ID);
              String photoIndex = attributes.getValue(XmlTags.PHOTO_INDEX);
              String photoSize = attributes.getValue(XmlTags.PHOTO_SIZE);
              String customRingtone = attributes.getValue(XmlTags.CUSTOM_RINGTONE);
              // Starred is restored only when mIndicatePhoneOrSim is -1; an explicit "-1" counts
              // the same as an absent attribute.
              if (!TextUtils.isEmpty(starred)  && mIndicatePhoneOrSim == -1) {
                  Log.e("ContactsXmlParseHandler", "starred=true");
                  values.put("starred", Integer.parseInt(starred));//star
              }
              if(!TextUtils.isEmpty(mVoiceMailStatus)){
                  values.put("send_to_voicemail", Integer.parseInt(mVoiceMailStatus));// send to voicemail
              }

              // Ringtone encoding: an empty value or "0" leaves the column untouched, "-1" clears
              // it to an empty string, and any other value is stored as given.
              if (!TextUtils.isEmpty(customRingtone) && !customRingtone.equals("0")) {
                  if (customRingtone.equals("-1")) {
                      values.put("custom_ringtone", "");
                  } else {
                    values.put("custom_ringtone", customRingtone);
                  }
              }
              // Raw contacts written here get aggregation suspended, so these writes do not
              // trigger re-aggregation, and a null account type and name, which makes them local
              // contacts.
              values.put("aggregation_mode", ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED);
              values.putNull("account_type");
              values.putNull("account_name");
              // A missing or non-numeric ID marks the contact as new. Any other value is taken as
              // an existing raw contact id, and that contact is updated.
              if (!TextUtils.isEmpty(id)) {
                  try {
                    mRawContactId = Integer.parseInt(id);
                  } catch (Exception e) {
                    mRawContactId = -1;
                  }
              } else {
                  mRawContactId = -1;
              }
              
              mStepStartTime = System.currentTimeMillis();
              // Insert path. On DeviceInfo.isBbk devices the raw contact is inserted directly;
              // otherwise a one-operation batch is used. Either way, the new id goes into
              // mRawContactId before the name and photo rows are added, because
              // setContactItemAction links rows to that id.
              if (mRawContactId == -1) {
                  Log.d("ContactsXmlParseHandler", "parseAndUpdate.insert contact");
                  
                  int contactID = -1;
                  if (DeviceInfo.isBbk) {
                      Uri uri = mContext.getContentResolver().insert(
                              ContactsContract.RawContacts.CONTENT_URI, values);
                      // parseId reads the last path segment of the returned row URI as the new raw
                      // contact id.
                      contactID = (int) ContentUris.parseId(uri);
                      mRawContactId = contactID;
                  } else {
                      ArrayList<ContentProviderOperation> operationList =
                              new ArrayList<ContentProviderOperation>();

                      operationList.add(ContentProviderOperation
                              .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                              .withValues(values)
                              .build());
                      // Apply the changes and then extract the new rawContactId from the result
                      try {
                          ContentProviderResult[] retRet = mContext.getContentResolver().applyBatch(
                                          ContactsContract.AUTHORITY, operationList);
                          contactID = -1;
                          // Takes the id as the text after the last '/'; for example, a result URI
                          // ending in raw_contacts/57 gives 57. If applyBatch throws,
                          // mRawContactId stays -1, and the following setContactItemAction calls
                          // insert nothing and return -1.
                          Uri onlyInsertedUri = retRet[0].uri;
                          String onlyInsertedStrUri = onlyInsertedUri.toString();
                          int pLastIndex = onlyInsertedStrUri.lastIndexOf("/");
                          int pStrLen = onlyInsertedStrUri.length();
                          CharSequence asCharSequence = onlyInsertedStrUri.subSequence(pLastIndex + 1,
                                  pStrLen);
                          String insertId = asCharSequence.toString();
                          contactID = Integer.parseInt(insertId);
                          mRawContactId = contactID;
                      } catch (RemoteException e) {
                          e.printStackTrace();
                      } catch (OperationApplicationException e) {
                          e.printStackTrace();
                      }
                      operationList.clear();
                  }
                  values.clear();
                  // Every inserted contact gets a structured-name row whose data1 (display name)
                  // is empty when NAME is missing or empty, so getNameDataID finds a row for it on
                  // a later update.
                  values.put("mimetype", "vnd.android.cursor.item/name");
                  if (!TextUtils.isEmpty(mTitle)) {
                    values.put("data1", mTitle);
                  } else {
                      values.put("data1", "");
                  }
                  setContactItemAction(-1, values, 0);
                  // Runs only when PHOTO_ID is present, photoIndex and photoSize are both
                  // non-empty, the index is at least 0 and the size is above 0. A non-numeric
                  // index or size throws from this condition, which lies outside the try.
                  if (!TextUtils.isEmpty(photoID)) {
                      int pPoho = -1;
                      values.clear();
                      if (!(TextUtils.isEmpty(photoIndex) ||
                              TextUtils.isEmpty(photoSize)) &&
                              Integer.parseInt(photoIndex) >= 0 &&
                              Integer.parseInt(photoSize) > 0) {
                          try {
                              pPoho = Integer.parseInt(photoSize);
                              // Reads photoSize bytes for this contact from the shared stream.
                              // They are consumed even when no row is written, which keeps later
                              // contacts lined up with their own bytes.
                              byte[] temp = new byte[pPoho];
                              int size = mPhotoStream.read(temp, 0, pPoho);
                              values.put("data15", temp);
                              // A photo row is inserted only when PHOTO_ID is -1, and the new data
                              // id then replaces photoID so the output records it. Example:
                              // PHOTO_ID=-1 with size 2048 reads 2048 bytes and inserts a photo
                              // row marked as super primary.
                              if (Integer.parseInt(photoID) == -1) {
                                  values.put("raw_contact_id", mRawContactId);
                                  values.put("is_super_primary", 1);
                                  values.put("mimetype", "vnd.android.cursor.item/photo");
                                  photoID = String.valueOf(setContactItemAction(-1, values, 0));
                                  Log.e("ContactsXmlParseHandler", "photoID = " + photoID);
                              }
                          }catch (Exception e) {
                              Log.e("ContactsXmlParseHandler", " e =" + e.toString());
                          }
                      }
                  }
               // insert contact action end.
              } else {
              // update contact action start.
                  Log.d("ContactsXmlParseHandler", "parseAndUpdate.update contact");
                  // Update path: writes the contact-level values to the raw contact whose _ID
                  // equals the ID text, then adjusts its name and photo rows.
                  mContext.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, ContactsContract.RawContacts._ID + "=" + id, null);
                  
                  values.clear();
                  // Name on update: a non-empty NAME updates the existing name row, or inserts one
                  // when getNameDataID returns -1. A NAME that is present but empty passes the
                  // delete flag 1 for the name row. An absent NAME leaves the name row untouched.
                  if (!TextUtils.isEmpty(mTitle)) {
                      values.put("mimetype", "vnd.android.cursor.item/name");
                      values.put("data1", mTitle);
                      int dataID = getNameDataID();
                      setContactItemAction(dataID, values, 0);
                  } else if(mTitle == null) {
                  } else {
                      int dataID = getNameDataID();
                      setContactItemAction(dataID, values, 1);
                  }
                  // Photo on update: a size above 0 reads the bytes and updates row PHOTO_ID, or
                  // inserts a photo row when PHOTO_ID is -1; only in that case is the photo
                  // mimetype set. A size of 0, which passes the check here but not on the insert
                  // path, deletes row PHOTO_ID.
                  if (!TextUtils.isEmpty(photoID)) {
                      int pPoho = -1;
                      values.clear();
                      
                      if (!TextUtils.isEmpty(photoSize) && Integer.parseInt(photoSize) >= 0
                                    && !TextUtils.isEmpty(photoIndex)
                                    && Integer.parseInt(photoIndex) >= 0) {
                          try {
                              pPoho = Integer.parseInt(photoSize);
                              if (pPoho > 0) {
                                  byte[] temp = new byte[pPoho];
                                  int size = mPhotoStream.read(temp, 0, pPoho);
                                  values.put("data15", temp);
                                  values.put("is_super_primary", 1);
                                  if (Integer.parseInt(photoID) == -1) {
                                      values.put("mimetype", "vnd.android.cursor.item/photo");
                                  }
                                  // For an update, setContactItemAction returns PHOTO_ID
                                  // unchanged; for an insert it returns the new row id, which is
                                  // then echoed in the output.
                                  photoID = String.valueOf(setContactItemAction(Integer.parseInt(photoID), values, 0));
                                  Log.e("ContactsXmlParseHandler", "22 photoID = " + photoID);
                              } else if(pPoho == 0) {
                                  int dataID = Integer.parseInt(photoID);
                                  photoID = String.valueOf(setContactItemAction(dataID, values, 1));
                                  Log.e("ContactsXmlParseHandler", "23 photoID = " + photoID);
                              }
                          }catch (Exception e) {
                              Log.e("ContactsXmlParseHandler", " e =" + e.toString());
                          }
                      }
                  }
              }// update
              mStepEndTime = System.currentTimeMillis();
              // Time spent on the provider work for this contact; it is only logged.
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("ContactsXmlParseHandler", "********* xyz - handle c1 insert cost time = " + mStepCostTime);
              
              // capture the contact id
              mStepStartTime = System.currentTimeMillis();
              try {
                  // Opens the output contact element and leaves it open: child listeners append
                  // their elements inside it, and the contact end listener closes it. The ID
                  // written is mRawContactId, so a new contact is recorded under the id the
                  // provider assigned. PHONE_OR_SIM, STARRED and the ringtone are not echoed.
                  mXmlSerializer.startTag("", XmlTags.CONTACT);
                  mXmlSerializer.attribute("", XmlTags.ID, String.valueOf(mRawContactId));
                  if (!TextUtils.isEmpty(mTitle)) {
                      mXmlSerializer.attribute("", XmlTags.NAME, mTitle);
                  }
                  if(!TextUtils.isEmpty(mVoiceMailStatus)){
                      mXmlSerializer.attribute("", XmlTags.SEND_TO_VOICEMAIL, mVoiceMailStatus);
                  }
              
                  // photoID here is the data id after the insert or update above, not necessarily
                  // the value read from the input.
                  if (!TextUtils.isEmpty(photoID)) {
                      mXmlSerializer.attribute("", XmlTags.PHOTO_ID, photoID);
                  }
                  if (!TextUtils.isEmpty(photoIndex)) {
                      mXmlSerializer.attribute("", XmlTags.PHOTO_INDEX, photoIndex);
                  }
                  if (!TextUtils.isEmpty(photoSize)) {
                      mXmlSerializer.attribute("", XmlTags.PHOTO_SIZE, photoSize);
                  }
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "***111 mRetXmlSerializer is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c2 insert cost time = " + mStepCostTime);
              }
              
        });
        
        // Closes each output contact. It reads the raw contact's current version and both sort
        // keys only after all child rows have been written, appends them, and then ends the
        // contact element.
        contact.setEndElementListener(new EndElementListener() {
           public void end() {
              String dataVersion= "0";
              String sortKeyName = "";
              String sortKeyAlt = "";
              Cursor cursor = null;
              try {
                  cursor = mContext.getContentResolver().query(
                          ContactsContract.RawContacts.CONTENT_URI,
                          new String[] {ContactsContract.RawContacts.VERSION,
                                  ContactsContract.RawContacts.SORT_KEY_PRIMARY, ContactsContract.RawContacts.SORT_KEY_ALTERNATIVE},
                          ContactsContract.RawContacts._ID + "="
                                  + String.valueOf(mRawContactId), null, null);
                  // When no row matches, the defaults stand: version "0" and empty sort keys.
                  if (cursor != null && cursor.moveToFirst()) {
                      dataVersion = cursor.getLong(0) + "";
                      sortKeyName =cursor.getString(1);
                      sortKeyAlt =cursor.getString(2);
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              } finally {
                  if (cursor != null) {
                      cursor.close();
                  }
              }
              try {
                  mXmlSerializer.startTag("", XmlTags.VERSION);
                  mXmlSerializer.text(dataVersion);
                  mXmlSerializer.endTag("", XmlTags.VERSION);
                  
                  mXmlSerializer.startTag("", XmlTags.SORT_KEY);
                  // Sort keys are written as CDATA sections, so characters such as < or & in names
                  // are not escaped.
                  mXmlSerializer.cdsect(sortKeyName);
                  mXmlSerializer.endTag("", XmlTags.SORT_KEY);
                  
                  mXmlSerializer.startTag("", XmlTags.SORT_KEY_ALT);
                  mXmlSerializer.cdsect(sortKeyAlt);
                  mXmlSerializer.endTag("", XmlTags.SORT_KEY_ALT);
    
                  mXmlSerializer.endTag("", XmlTags.CONTACT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
           }
        });

        
        // For each phone item: builds a phone_v2 data row from the attributes and applies it
        // through setContactItemAction for the current mRawContactId, then writes a phone element
        // that echoes the attributes together with the resulting data id. When ID is missing,
        // nothing reaches the provider, but the output element is still written.
        phone.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               mStepStartTime = System.currentTimeMillis();
               String id = attributes.getValue(XmlTags.ID);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String customlabel = attributes.getValue(XmlTags.LABEL);
               String contact_Number = attributes.getValue(XmlTags.NUMBER);
               mPhoneNumber = contact_Number;
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               // TYPE is stored in data2 as the attribute text; the email, address and
               // organization listeners parse their TYPE into an integer.
               values.put("mimetype", "vnd.android.cursor.item/phone_v2");
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data2", contact_Type);
               }
               // A non-numeric VERSION throws here, outside any try, and ends the whole parse; the
               // other item listeners behave the same way.
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               if (!TextUtils.isEmpty(contact_Number)) {
                 values.put("data1", contact_Number);
               }
                 
               // ID decides the action: -1 or a non-numeric value inserts a new row, and any other
               // value targets that data row. DELETED supplies the flag passed as isSuperPrimary:
               // 1 deletes the row, and anything else, including a missing or non-numeric value
               // (-1), updates or inserts it.
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 // Example: ID=-1 with DELETED absent inserts a row and returns its new id, say
                 // 310, which becomes the output ID. ID=88 with DELETED=1 deletes row 88 and
                 // returns 88 unchanged.
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
                 Log.e("ContactsXmlParseHandler", "*** phoneID = " + id);
               }
               mStepEndTime = System.currentTimeMillis();
               mStepCostTime = mStepEndTime - mStepStartTime;
               Log.e("XmlFileCreate", "********* xyz - handle contact c21 insert cost time = " + mStepCostTime);
               mStepStartTime = System.currentTimeMillis();
               try {
                 mXmlSerializer.startTag("", XmlTags.PHONE);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 // The output VERSION is read back from the provider for the resulting row instead
                 // of being copied from the input, so a deleted row has no data row and gets 0.
                 // When ID was absent, Integer.valueOf throws and the catch below logs it.
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(contact_Type)) {
                     mXmlSerializer.attribute("", XmlTags.TYPE, contact_Type);
                 }
                 if (!TextUtils.isEmpty(customlabel)) {
                     mXmlSerializer.attribute("", XmlTags.LABEL, customlabel);
                 }
                 if (!TextUtils.isEmpty(contact_Number)) {
                     mXmlSerializer.attribute("", XmlTags.NUMBER, contact_Number);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.PHONE);
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer phone is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c22 insert cost time = " + mStepCostTime);
              
           }
        });
        // Email rows follow the phone scheme as email_v2: DATA goes to data1, TYPE is parsed into
        // an integer for data2, and LABEL goes to data3; each is echoed under its original
        // attribute name.
        email.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               mStepStartTime = System.currentTimeMillis();
               String id = attributes.getValue(XmlTags.ID);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String customlabel = attributes.getValue(XmlTags.LABEL);
               String contact_Number = attributes.getValue(XmlTags.DATA);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/email_v2");
               
               if (!TextUtils.isEmpty(contact_Type)) {
                 // A non-numeric TYPE throws here, outside any try, and ends the parse.
                 values.put("data2", Integer.parseInt(contact_Type));
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               if (!TextUtils.isEmpty(contact_Number)) {
                 values.put("data1", contact_Number);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
                 Log.e("ContactsXmlParseHandler", "****** email ID = " + id);
               }
               mStepEndTime = System.currentTimeMillis();
               mStepCostTime = mStepEndTime - mStepStartTime;
               Log.e("XmlFileCreate", "********* xyz - handle contact c23 insert cost time = " + mStepCostTime);
               mStepStartTime = System.currentTimeMillis();
               try {
                 mXmlSerializer.startTag("", XmlTags.EMAIL);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(contact_Type)) {
                     mXmlSerializer.attribute("", XmlTags.TYPE, contact_Type);
                 }
                 if (!TextUtils.isEmpty(customlabel)) {
                     mXmlSerializer.attribute("", XmlTags.LABEL, customlabel);
                 }
                 if (!TextUtils.isEmpty(contact_Number)) {
                     mXmlSerializer.attribute("", XmlTags.DATA, contact_Number);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.EMAIL);
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer phone is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c24 insert cost time = " + mStepCostTime);
           }
        });
        
        // For IM rows, TYPE goes to data5 and LABEL to data6, which in the Im data kind are the
        // protocol and the custom protocol name, not data2 and data3 as in the other kinds.
        im.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               mStepStartTime = System.currentTimeMillis();
               String id = attributes.getValue(XmlTags.ID);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String customlabel = attributes.getValue(XmlTags.LABEL);
               String contact_Number = attributes.getValue(XmlTags.DATA);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/im");
              
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data5", contact_Type);
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data6", customlabel);
               }
               if (!TextUtils.isEmpty(contact_Number)) {
                 values.put("data1", contact_Number);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
                 Log.e("ContactsXmlParseHandler", "***** im ID = " + id);
               }
               mStepEndTime = System.currentTimeMillis();
               mStepCostTime = mStepEndTime - mStepStartTime;
               Log.e("XmlFileCreate", "********* xyz - handle contact c25 insert cost time = " + mStepCostTime);
               mStepStartTime = System.currentTimeMillis();
               try {
                 mXmlSerializer.startTag("", XmlTags.IM);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(contact_Type)) {
                     mXmlSerializer.attribute("", XmlTags.TYPE, contact_Type);
                 }
                 if (!TextUtils.isEmpty(customlabel)) {
                     mXmlSerializer.attribute("", XmlTags.LABEL, customlabel);
                 }
                 if (!TextUtils.isEmpty(contact_Number)) {
                     mXmlSerializer.attribute("", XmlTags.DATA, contact_Number);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.IM);
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer im is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c26 insert cost time = " + mStepCostTime);
           }
        });
        
        // Postal address rows use the StructuredPostal columns. The value named street comes from
        // REGION and goes to data8 (region), city goes to data7, the value named formattedAddress
        // comes from STREET and goes to data4 (street), and POSTCODE goes to data9.
        address.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               mStepStartTime = System.currentTimeMillis();
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String customlabel = attributes.getValue(XmlTags.LABEL);

               String street = attributes.getValue(XmlTags.REGION);
               String city = attributes.getValue(XmlTags.CITY);
               String formattedAddress = attributes.getValue(XmlTags.STREET);
               String postalcode = attributes.getValue(XmlTags.POSTCODE);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data2", Integer.parseInt(contact_Type));
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               if (!TextUtils.isEmpty(street)) {
                 values.put("data8", street);
               }
               if (!TextUtils.isEmpty(city)) {
                 values.put("data7", city);
               }
               if (!TextUtils.isEmpty(formattedAddress)) {
                 values.put("data4", formattedAddress);
               }
               if (!TextUtils.isEmpty(postalcode)) {
                 values.put("data9", postalcode);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 Log.e("ContactsXmlParseHandler", "**** dataID = " + pid);
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
                 Log.e("ContactsXmlParseHandler", "******** addr ID = " + id);
                 
               }
               mStepEndTime = System.currentTimeMillis();
               mStepCostTime = mStepEndTime - mStepStartTime;
               Log.e("XmlFileCreate", "********* xyz - handle contact c27 insert cost time = " + mStepCostTime);
               mStepStartTime = System.currentTimeMillis();
               try {
                 mXmlSerializer.startTag("", XmlTags.ADDRESS);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(contact_Type)) {
                     mXmlSerializer.attribute("", XmlTags.TYPE, contact_Type);
                 }
                 if (!TextUtils.isEmpty(customlabel)) {
                     mXmlSerializer.attribute("", XmlTags.LABEL, customlabel);
                 }
                 // Each address value is written back under the attribute name it was read from,
                 // so the round trip keeps REGION and STREET apart.
                 if (!TextUtils.isEmpty(street)) {
                     mXmlSerializer.attribute("", XmlTags.REGION, street);
                 }
                 if (!TextUtils.isEmpty(city)) {
                     mXmlSerializer.attribute("", XmlTags.CITY, city);
                 }
                 if (!TextUtils.isEmpty(formattedAddress)) {
                     mXmlSerializer.attribute("", XmlTags.STREET, formattedAddress);
                 }
                 if (!TextUtils.isEmpty(postalcode)) {
                     mXmlSerializer.attribute("", XmlTags.POSTCODE, postalcode);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.ADDRESS);
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer addr is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c28 insert cost time = " + mStepCostTime);
           }
        });
        
        // Organization rows put COMPANY in data1 and JOB_TITLE in data4, which are the company and
        // title columns of the Organization kind.
        org.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               mStepStartTime = System.currentTimeMillis();
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String customlabel = attributes.getValue(XmlTags.LABEL);

               String company = attributes.getValue(XmlTags.COMPANY);
               String title = attributes.getValue(XmlTags.JOB_TITLE);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/organization");
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data2", Integer.parseInt(contact_Type));
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               if (!TextUtils.isEmpty(company)) {
                 values.put("data1", company);
               }
               if (!TextUtils.isEmpty(title)) {
                 values.put("data4", title);
               }
                 
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
                 Log.e("ContactsXmlParseHandler", "******* org id = " + id);
               }
               mStepEndTime = System.currentTimeMillis();
               mStepCostTime = mStepEndTime - mStepStartTime;
               Log.e("XmlFileCreate", "********* xyz - handle contact c29 insert cost time = " + mStepCostTime);
               mStepStartTime = System.currentTimeMillis();
               try {
                 mXmlSerializer.startTag("", XmlTags.ORGANIZATION);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(contact_Type)) {
                     mXmlSerializer.attribute("", XmlTags.TYPE, contact_Type);
                 }
                 if (!TextUtils.isEmpty(customlabel)) {
                     mXmlSerializer.attribute("", XmlTags.LABEL, customlabel);
                 }
                 if (!TextUtils.isEmpty(company)) {
                     mXmlSerializer.attribute("", XmlTags.COMPANY, company);
                 }
                 if (!TextUtils.isEmpty(title)) {
                     mXmlSerializer.attribute("", XmlTags.JOB_TITLE, title);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.ORGANIZATION);
                 
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer org is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c30 insert cost time = " + mStepCostTime);
           }
        });
        
        // Note rows carry only NOTE_TEXT in data1 and an optional version; they have no type or
        // label.
        note.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               mStepStartTime = System.currentTimeMillis();
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               
               String notenote = attributes.getValue(XmlTags.NOTE_TEXT);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/note");
               if (!TextUtils.isEmpty(notenote)) {
                 values.put("data1", notenote);
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
                 Log.e("ContactsXmlParseHandler", "**** note id = " + id);
               }
               mStepEndTime = System.currentTimeMillis();
               mStepCostTime = mStepEndTime - mStepStartTime;
               Log.e("XmlFileCreate", "********* xyz - handle contact c31 insert cost time = " + mStepCostTime);
               mStepStartTime = System.currentTimeMillis();
               try {
                 mXmlSerializer.startTag("", XmlTags.NOTE);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(notenote)) {
                     mXmlSerializer.attribute("", XmlTags.NOTE_TEXT, notenote);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.NOTE);
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer note is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c32 insert cost time = " + mStepCostTime);

           }
        });
        
        // Nickname rows take the nickname element's own NAME attribute into data1; the
        // contact-level NAME is handled by the contact listener.
        nickname.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               mStepStartTime = System.currentTimeMillis();
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               
               String nicknamename = attributes.getValue(XmlTags.NAME);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/nickname");
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(nicknamename)) {
                 values.put("data1", nicknamename);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }  
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
               }
               mStepEndTime = System.currentTimeMillis();
               mStepCostTime = mStepEndTime - mStepStartTime;
               Log.e("XmlFileCreate", "********* xyz - handle contact c33 insert cost time = " + mStepCostTime);
               mStepStartTime = System.currentTimeMillis();
               try {
                 mXmlSerializer.startTag("", XmlTags.NICKNAME);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(nicknamename)) {
                     mXmlSerializer.attribute("", XmlTags.NAME, nicknamename);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.NICKNAME);
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer nick name is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c34 insert cost time = " + mStepCostTime);
           }
        });
        
        // Website rows store the URL attribute in data1 and an optional version.
        website.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               mStepStartTime = System.currentTimeMillis();
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               
               String webname = attributes.getValue(XmlTags.URL);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/website");
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(webname)) {
                 values.put("data1", webname);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }  
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
               }
               mStepEndTime = System.currentTimeMillis();
               mStepCostTime = mStepEndTime - mStepStartTime;
               Log.e("XmlFileCreate", "********* xyz - handle contact c35 insert cost time = " + mStepCostTime);
               mStepStartTime = System.currentTimeMillis();
               try {
                 mXmlSerializer.startTag("", XmlTags.WEBSITE);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(webname)) {
                     mXmlSerializer.attribute("", XmlTags.URL, webname);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.WEBSITE);
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer site is ex e = " + e.toString());
              }
              mStepEndTime = System.currentTimeMillis();
                
              mStepCostTime = mStepEndTime - mStepStartTime;
              Log.e("XmlFileCreate", "********* xyz - handle contact c36 insert cost time = " + mStepCostTime);
           }
        });
        
        // Event rows: EVENT_DATE goes to data1 as text and TYPE into data2. The delete flag is
        // read from EVENT_DELETED but written back under the DELETED attribute name. Here a
        // non-numeric ID or flag is not caught and ends the parse, and no timing is logged.
        event.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String customlabel = attributes.getValue(XmlTags.LABEL);
               String event_startDate = attributes.getValue(XmlTags.EVENT_DATE);
               String isSuperPrimary = attributes.getValue(XmlTags.EVENT_DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/contact_event");
               if (!TextUtils.isEmpty(contact_VersionID)) {
                  values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data2", Integer.parseInt(contact_Type));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               // The date text is stored unchanged in data1, the event start-date column.
               if (!TextUtils.isEmpty(event_startDate)) {
                 values.put("data1", event_startDate);
               }
               
               if (!TextUtils.isEmpty(id)) {
                 int pid = Integer.parseInt(id);
                 // A missing EVENT_DELETED gives -1, so the row is updated or inserted rather than
                 // deleted.
                 int pIsSuperPrimary = TextUtils.isEmpty(isSuperPrimary) ? -1 : Integer.parseInt(isSuperPrimary);
                 id = String.valueOf(setContactItemAction(pid, values, pIsSuperPrimary));
               }
               try {
                 mXmlSerializer.startTag("", XmlTags.EVENT);
                 if (!TextUtils.isEmpty(id)) {
                     mXmlSerializer.attribute("", XmlTags.ID, id);
                 }
                 if (!TextUtils.isEmpty(contact_VersionID)) {
                     mXmlSerializer.attribute("", XmlTags.VERSION,
                             String.valueOf(getContactItemVersion(Integer.valueOf(id).intValue())));
                 }
                 if (!TextUtils.isEmpty(contact_Type)) {
                     mXmlSerializer.attribute("", XmlTags.TYPE, contact_Type);
                 }
                 if (!TextUtils.isEmpty(customlabel)) {
                     mXmlSerializer.attribute("", XmlTags.LABEL, customlabel);
                 }
                 if (!TextUtils.isEmpty(event_startDate)) {
                     mXmlSerializer.attribute("", XmlTags.EVENT_DATE, event_startDate);
                 }
                 if (!TextUtils.isEmpty(isSuperPrimary)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, isSuperPrimary);
                 }  
                 mXmlSerializer.endTag("", XmlTags.EVENT);
              } catch (Exception e) {
                  e.printStackTrace();
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer event is ex e = " + e.toString());
              }
           }
        });
       // Group memberships of the current contact. The add and remove attributes hold group ids
       // separated by '*', escaped because split takes a regex; for example, add="3*7" gives
       // {"3","7"}. They are applied for mRawContactId, so a new contact uses the id its insert
       // just assigned, and each attribute is echoed into the output group element.
       group.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                String add_ids = attributes.getValue("add");
                String delete_ids = attributes.getValue("remove");
                
                try {
                    mXmlSerializer.startTag("", XmlTags.GROUP);
                    if (!TextUtils.isEmpty(add_ids)) {
                        String[] data = add_ids.split("\\*");
                        mMultiGroupHelper.AddIds2MuiltGroup(mContext,data, mRawContactId);
                        mXmlSerializer.attribute("", "add", add_ids);
                    }
                    if (!TextUtils.isEmpty(delete_ids)) {
                        String[] data = delete_ids.split("\\*");
                        mMultiGroupHelper.DeleteidInMuiltGroup(mContext, data, mRawContactId);
                        mXmlSerializer.attribute("", "remove", delete_ids);
                    }
                    mXmlSerializer.endTag("", XmlTags.GROUP);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            
            }
           
       });
        // Parses path as XML text. Every listener above runs synchronously inside this call, so
        // the provider changes and the output elements are complete when it returns.
        Xml.parse(path, groupRoot.getContentHandler());
        
        // Closes the root element and ends the document, which flushes the serializer. If parsing
        // threw, these calls are skipped and the finally block closes a file that has no closing
        // root tag.
        mXmlSerializer.endTag("", XmlTags.CONTACTS);
        mXmlSerializer.endDocument();
        } finally {
            outStreamWriter.close();
        }
    
    }

    /**
     * Reads back the call-log row identified by the last path segment of uri and appends it to
     * list as a CallRecord. Columns 0 to 4 are read by position as id, number, date, duration and
     * type from ContactsXmlWriter.callLogProjection; name, raw_contact_id and data_id are looked
     * up by column name. Any exception, including a null uri after a failed insert, is printed and
     * nothing is added.
     */
    public void get_special_url_call(Uri uri, ArrayList<CallRecord> list) {
        try {
            ContentUris.parseId(uri);
            Uri.parse("content://call_log");
            String where = CallLog.Calls._ID + "=" + String.valueOf(ContentUris.parseId(uri));
            // Queries the calls table with the projection shared with ContactsXmlWriter, limited
            // to that one _ID.
            Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    ContactsXmlWriter.callLogProjection, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                CallRecord record = new CallRecord();
                record.set_id((int) cursor.getLong(0));
                record.set_number(cursor.getString(1));
                record.set_date(cursor.getLong(2));
                record.set_duration(cursor.getLong(3));
                record.set_type(cursor.getInt(4));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // A missing cached name is stored as an empty string.
                record.set_name(name == null ? "" : name);
                record.set_raw_contact_id(cursor.getInt(cursor.getColumnIndex("raw_contact_id")));
                record.set_data_id(cursor.getInt(cursor.getColumnIndex("data_id")));
                list.add(record);
                cursor.close();
            } else {
                LogUtil.logD("ContactsXmlParseHandler", "createCallLogXmlFile.cursor is null");
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one call-log entry per call element under the call-logs root and returns the
     * inserted rows, read back from the provider, in document order. Parse errors of any kind are
     * swallowed, and the list then holds the calls inserted before the failure.
     */
    public ArrayList<CallRecord> parseAndUpdateCallLog(InputStream inputFile) {
        LogUtil.logD("ContactsXmlParseHandler","begin to insert");
        RootElement groupRoot = new RootElement("",XmlTags.CALL_LOGS);  
        Element group = groupRoot.getChild(XmlTags.CALL);
        ArrayList<CallRecord> GetSpecial_Urls = new ArrayList<CallRecord>();
        group.setStartElementListener(new StartElementListener() {
            // Maps the attributes onto CallLog.Calls columns. An attribute is skipped only when it
            // is absent (null); an empty string is still stored.
            public void start(Attributes attributes) {
               LogUtil.logD("ContactsXmlParseHandler","come to call StartElementListener");
               ContentValues values = new ContentValues();

               String number = attributes.getValue(XmlTags.CALL_NUMBER);
               if (number != null) {
                   values.put(CallLog.Calls.NUMBER, number);
               }
               long mStartTime = 0;

               String date = attributes.getValue(XmlTags.CALL_DATE);

               // CALL_DATE is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone and
               // converted to epoch milliseconds. A date that fails to parse is still stored, as
               // 0, because DATE is put whenever the attribute exists.
               SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

               try {
                   if (date != null) {
                       mStartTime = formatter.parse(date).getTime();
                   }
               } catch (ParseException e1) {
                   e1.printStackTrace();
               }
               if (date != null) {
                   values.put(CallLog.Calls.DATE, mStartTime);
               }

               // The variable date is reused for the remaining attributes; duration, type and name
               // are put as attribute text without parsing.
               date = attributes.getValue(XmlTags.CALL_DURATION);
               if (date != null) {
                   values.put(CallLog.Calls.DURATION, date);
               }

               date = attributes.getValue(XmlTags.CALL_TYPE);
               if (date != null) {
                   values.put(CallLog.Calls.TYPE, date);
               }

               date = attributes.getValue(XmlTags.CALL_NAME);
               if (date != null) {
                   values.put(CallLog.Calls.CACHED_NAME, date);
               }

               // Inserts through the call_log authority root URI, then passes the returned row URI
               // to get_special_url_call to read back what was stored.
               Uri temp = Uri.parse("content://call_log");
               temp = mContext.getContentResolver().insert(temp, values);
               try {
                   ContactsXmlParseHandler.this.get_special_url_call(temp, GetSpecial_Urls);
               } catch (Exception e) {
                   e.printStackTrace();
               }
            }
         });       
        group.setEndElementListener(new EndElementListener(){
            public void end() {
            }
        });
        // Call-log rows inserted before a failure stay in the provider; only the reading stops.
        try {
            Xml.parse(inputFile, Xml.Encoding.UTF_8, groupRoot.getContentHandler());
        } catch (IOException e) {  
            e.printStackTrace();
        } catch (SAXException e) {  
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure is ignored; the calls inserted so far are returned
        }
     return GetSpecial_Urls;
    }

    /**
     * Creates, renames and deletes contact groups and edits their members from the groups XML on
     * inputFile, applying each group element immediately. Here path is a real file path: the
     * result document written to it records each group's id.
     */
    public void parseAndUpdateGroupContact(InputStream inputFile,String path) 
            throws IOException, SAXException, XmlPullParserException {
        mBatchOperations.clear();

        // Get Group section.
        RootElement groupRoot = new RootElement("", XmlTags.GROUPS);
        Element group = groupRoot.getChild(XmlTags.GROUP);
        
        // building the filepath for backup
        OutputStreamWriter outStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(path)));
        try {
        // The output root element is started before parsing so that the group elements written by
        // the listener land inside it.
        mXmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
        mXmlSerializer.setOutput(outStreamWriter);
        mXmlSerializer.startDocument("UTF-8", true);
        mXmlSerializer.startTag("", XmlTags.GROUPS);
        
        group.setStartElementListener(new StartElementListener() {
            
            public void start(Attributes attributes) {
               String groupID = attributes.getValue(XmlTags.ID);
               String groupName = attributes.getValue(XmlTags.NAME);
               String groupDelete = attributes.getValue(XmlTags.DELETED);
               String groupMembers = attributes.getValue(XmlTags.MEMBERS);
               String groupDMembers = attributes.getValue(XmlTags.REMOVED_MEMBERS);
               int IDgroup = -1;
               // A missing group ID means a new group; a non-numeric one throws here, outside any
               // try, and ends the parse.
               if (!TextUtils.isEmpty(groupID)) {
                 IDgroup = Integer.parseInt(groupID);
               }
               
               // DELETED defaults to 0. For an existing group, 0 allows renaming and member
               // changes, 1 deletes the group, and any other value changes nothing.
               int pIsSuperPrimary = 0;
               if (!TextUtils.isEmpty(groupDelete)) {
                 pIsSuperPrimary = Integer.parseInt(groupDelete);
               }
               
               // A new group is inserted visible, with its title (empty when NAME is missing), and
               // IDgroup becomes the provider's id so that members can be attached to it below.
               if (IDgroup == -1) {
                 ContentValues value = new ContentValues();
                 if (!TextUtils.isEmpty(groupName)) {
                   value.put(ContactsContract.Groups.TITLE, groupName);
                 } else {
                   value.put(ContactsContract.Groups.TITLE, "");
                 }
                 
                 // GROUP_VISIBLE=1 marks the group's contacts as visible in user interfaces.
                 value.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
                 Uri uri = mContext.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, value);
                 IDgroup = (int) ContentUris.parseId(uri);
                 Log.e("ContactsXmlParseHandler", "**** GroupID = " + IDgroup);
               } else {
                 if (pIsSuperPrimary == 0) {
                   ContentValues value = new ContentValues();
                   if (!TextUtils.isEmpty(groupName)) {
                     value.put(ContactsContract.Groups.TITLE, groupName);
                   } else {
                       value.put(ContactsContract.Groups.TITLE, "");
                   }
                   
                   value.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
                   mContext.getContentResolver().update(ContactsContract.Groups.CONTENT_URI, value,
                           ContactsContract.Groups._ID + "=" + IDgroup, null);
                 }
                 
               }
               
               // Add mebers to the group.
               if (!TextUtils.isEmpty(groupMembers) && pIsSuperPrimary == 0) {
                 // Members are space-separated raw contact ids. One group_membership row is
                 // inserted per id, reusing the same values and overwriting raw_contact_id each
                 // time. Example: members="12 15" for group 4 inserts the rows (12, 4) and (15,
                 // 4).
                 ContentValues value = new ContentValues(1);
                 if (IDgroup >= 0) {
                   value.put(ContactsContract.Data.DATA1, IDgroup);
                 }
                 // data1 of a group_membership row holds the group row id, which links the raw
                 // contact to the group.
                 value.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                 String[] members = groupMembers.split(" ");
                 for(String str: members) {
                   value.put(GroupMembership.RAW_CONTACT_ID, Integer.parseInt(str));
                   if (IDgroup != -1) {
                     mContext.getContentResolver()
                         .insert(ContactsContract.Data.CONTENT_URI, value);
                   }
                 }
               }
               // Removed members are also space-separated raw contact ids; the delete selection
               // matches membership rows by the ID attribute text rather than by IDgroup.
               if (!TextUtils.isEmpty(groupDMembers) && pIsSuperPrimary == 0) {
                 String[] members = groupDMembers.split(" ");
                 for(String str: members) {
                   int raw_contact_id = Integer.parseInt(str);
                   if (IDgroup >= 0) {
                     String whereStr = ContactsContract.Data.DATA1 + "=" + groupID 
                         + " AND " + 
                       ContactsContract.Data.MIMETYPE + 
                       "='vnd.android.cursor.item/group_membership'" + 
                       " AND " + ContactsContract.Data.RAW_CONTACT_ID + "=" + raw_contact_id; 
                     mContext.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, whereStr, null);
                   }
                 }
               }
               // Deleting a group first removes all of its membership rows and then the group row
               // itself.
               if (pIsSuperPrimary == 1 && IDgroup >= 0) {
                 String whereStr = ContactsContract.Data.DATA1 + "=" + groupID 
                     + " AND " + 
                   ContactsContract.Data.MIMETYPE + 
                   "='vnd.android.cursor.item/group_membership'"; 
                 mContext.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, whereStr, null);
                 mContext.getContentResolver()
                 .delete(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups._ID + "=" + IDgroup, null);
               }
               
               if (!mBatchOperations.isEmpty()) {
                   try {
                     mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, mBatchOperations);
                   } catch (final RemoteException e) {
                       Log.e("ContactsXmlParseHandler", "Problem persisting user edits", e);
                   } catch (OperationApplicationException e) {
                       Log.w("ContactsXmlParseHandler", "Version consistency failed, re-parenting: " + e.toString());
                   }

                   mBatchOperations.clear();
               }
               
               

               // Generate backup file.
               try {
                 // The output group records IDgroup, so a newly created group is written with its
                 // assigned id; the other attributes are echoed as read.
                 mXmlSerializer.startTag("", XmlTags.GROUP);
                 if (IDgroup >= 0) {
                     mXmlSerializer.attribute("", XmlTags.ID, String.valueOf(IDgroup));
                 }
                 if (!TextUtils.isEmpty(groupName)) {
                     mXmlSerializer.attribute("", XmlTags.NAME, groupName);
                 }
                 if (!TextUtils.isEmpty(groupDelete)) {
                     mXmlSerializer.attribute("", XmlTags.DELETED, groupDelete);
                 }
                 if (!TextUtils.isEmpty(groupMembers)) {
                     mXmlSerializer.attribute("", XmlTags.MEMBERS, groupMembers);
                 }
                 if (!TextUtils.isEmpty(groupDMembers)) {
                     mXmlSerializer.attribute("", XmlTags.REMOVED_MEMBERS, groupDMembers);
                 }  
                 mXmlSerializer.endTag("", XmlTags.GROUP);
              } catch (Exception e) {
                  Log.e("ContactsXmlParseHandler", "*** mRetXmlSerializer group is ex e = " + e.toString());
              }
            }
         });
        // The listener runs during this call; the closing tag and endDocument follow only a
        // successful parse.
        Xml.parse(inputFile, Xml.Encoding.UTF_8, groupRoot.getContentHandler());
        
        mXmlSerializer.endTag("", XmlTags.GROUPS);
        mXmlSerializer.endDocument();
        } finally {
            outStreamWriter.close();
        }
    }
    
    /**
     * Stars and unstars contacts using only the attributes of the root starred element. ADDED and
     * DELETED each hold space-separated ids, which become updates of the starred column on the
     * legacy Contacts.People URI, applied in one batch. Example: ADDED="3 8" and DELETED="5" queue
     * three updates, setting 1, 1 and 0.
     */
    public void parseAndUpdateStarredContact(InputStream inputFile)
        throws IOException, SAXException {
        mBatchOperations.clear();
        RootElement groupRoot = new RootElement("", XmlTags.STARRED);        
        groupRoot.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                 
               String starredAddIDs = attributes.getValue(XmlTags.ADDED);
               String starredDelIDs = attributes.getValue(XmlTags.DELETED);
              
               if(!TextUtils.isEmpty(starredAddIDs)){
                 ContentValues values = new ContentValues(1);
                 values.put("starred", Integer.valueOf(1));
                 String[] IDs = starredAddIDs.split(" ");
                 for(String str: IDs) {
                   // A non-numeric id throws here and ends the parse before anything is applied.
                   int id = Integer.parseInt(str);
                   Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI,
                       id);
                   mBatchOperations.add(ContentProviderOperation
                       .newUpdate(uri).withValues(values).build());
                 }
               }
               
               if(!TextUtils.isEmpty(starredDelIDs)){
                 ContentValues values = new ContentValues(1);
                 values.put("starred", Integer.valueOf(0));
                 String[] IDs = starredDelIDs.split(" ");
                 for (int k = 0, i = IDs.length; k < i; k++) {
                   int id = Integer.parseInt(IDs[k]);
                   Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI,
                         id);
                   mBatchOperations.add(ContentProviderOperation
                         .newUpdate(uri).withValues(values).build());
                 }
               }
               
               // Provider failures are logged, and the queue is cleared either way, so a failed
               // batch is not retried.
               if (!mBatchOperations.isEmpty()) {
                   try {
                     mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, mBatchOperations);
                   } catch (final RemoteException e) {
                       Log.e("ContactsXmlParseHandler", "Problem persisting user edits", e);
                   } catch (OperationApplicationException e) {
                       Log.w("ContactsXmlParseHandler", "Version consistency failed, re-parenting: " + e.toString());
                   }
               
                   mBatchOperations.clear();
                }
           }
        });
        Xml.parse(inputFile, Xml.Encoding.UTF_8, groupRoot.getContentHandler());
    }
    
    /**
     * Returns the data_version of the data row whose _ID is id, or 0 when no such row exists; the
     * item listeners use it to write the provider's current version into the result XML.
     */
    public long getContactItemVersion(int id) {
        long dataVersion = 0;
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA_VERSION},
            ContactsContract.Data._ID + "=" + String.valueOf(id),
            null, null);
        if (cursor != null && cursor.moveToFirst()) {
            dataVersion = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d("ContactsXmlParseHandler", "dataVersion ====================" + dataVersion);
        return dataVersion;
    }
    
    /**
     * Returns the _ID of the first structured-name data row of mRawContactId, or -1 if there is
     * none; mRawContactId must already hold the current contact's id.
     */
    public int getNameDataID() {
        String whereDataStr = ContactsContract.Data.RAW_CONTACT_ID + "=" + mRawContactId + " And " 
            + ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/name'";
    
        Cursor nameCursor = null;
        int nameDataID = -1;
        nameCursor = mContext.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI,
            new String[] {ContactsContract.Data._ID},
            whereDataStr, null, null);
        if ((nameCursor != null) && (nameCursor.getCount() >= 1)) {
            nameCursor.moveToFirst();
            nameDataID = nameCursor.getInt(nameCursor
                .getColumnIndex(ContactsContract.Data._ID));
        }
        if (nameCursor != null) {
            nameCursor.close();
        }
        return nameDataID;
      }
    
    /**
     * Batched variant of parseAndUpdate: it parses path as XML text and, instead of writing each
     * row at once, queues the raw-contact write and all child-row operations of a contact in
     * mBatchOperations, applying them together when the contact element ends. It writes no result
     * XML and has no event or group listeners.
     */
    public void parseAndUpdate_2(FileInputStream photo, String path, int backup_restore_mode)
            throws IOException, SAXException {
        mBatchOperations.clear();
        mPhotoStream = photo;
        RootElement groupRoot = new RootElement("", XmlTags.CONTACTS);
        Element contact = groupRoot.getChild(XmlTags.CONTACT);
        Element phone = contact.getChild(XmlTags.PHONES).getChild(XmlTags.PHONE);
        Element email = contact.getChild(XmlTags.EMAILS).getChild(XmlTags.EMAIL);
        Element im = contact.getChild(XmlTags.IMS).getChild(XmlTags.IM);
        Element address = contact.getChild(XmlTags.ADDRESSES).getChild(XmlTags.ADDRESS);
        Element org = contact.getChild(XmlTags.ORGANIZATIONS).getChild(XmlTags.ORGANIZATION);
        Element note = contact.getChild(XmlTags.NOTES).getChild(XmlTags.NOTE);
        Element nickname = contact.getChild(XmlTags.NICKNAMES).getChild(XmlTags.NICKNAME);
        Element website = contact.getChild(XmlTags.WEBSITES).getChild(XmlTags.WEBSITE);
        
        contact.setStartElementListener(new StartElementListener() {
           public void start(Attributes attributes) {
              ContentValues values = new ContentValues();
              String id = attributes.getValue(XmlTags.ID);
              String mPublishState = attributes.getValue(XmlTags.VERSION);
              String mTitle = attributes.getValue(XmlTags.NAME);
              String mVoiceMailStatus = attributes.getValue(XmlTags.SEND_TO_VOICEMAIL);
              String mStr = attributes.getValue(XmlTags.PHONE_OR_SIM); // sim card or phone
              String starred = attributes.getValue(XmlTags.STARRED);
              Log.e("ContactsXmlParseHandler", "setStartElementListener.starred=" + starred);
              if(!TextUtils.isEmpty(mStr)){
                  mIndicatePhoneOrSim = Integer.parseInt(mStr);
              } else {
                  mIndicatePhoneOrSim = -1;
              }

              String photoID = attributes.getValue(XmlTags.PHOTO_ID);
              String photoIndex = attributes.getValue(XmlTags.PHOTO_INDEX);
              String photoSize = attributes.getValue(XmlTags.PHOTO_SIZE);
              String customRingtone = attributes.getValue(XmlTags.CUSTOM_RINGTONE);
              // Unlike parseAndUpdate, this copies the contact's VERSION into the raw contact's
              // version column, never writes the phone-or-sim column, and leaves aggregation in
              // its default mode.
              if (!TextUtils.isEmpty(mPublishState)) {
                values.put("version", Integer.parseInt(mPublishState));
              }
              
              if (!TextUtils.isEmpty(starred)  && mIndicatePhoneOrSim == -1) {
                  Log.e("ContactsXmlParseHandler", "starred=true");
                  values.put("starred", Integer.parseInt(starred));//star
              }
              if(!TextUtils.isEmpty(mVoiceMailStatus)){
                  values.put("send_to_voicemail", Integer.parseInt(mVoiceMailStatus));// send to voicemail
              }

              if (!TextUtils.isEmpty(customRingtone) && !customRingtone.equals("0")) {
                  if (customRingtone.equals("-1")) {
                      values.put("custom_ringtone", "");
                  } else {
                    values.put("custom_ringtone", customRingtone);
                  }
              }
              values.put("aggregation_mode", ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT);
              values.putNull("account_type");
              values.putNull("account_name");
              if (!TextUtils.isEmpty(id)) {
                  try {
                    mRawContactId = Integer.parseInt(id);
                  } catch (Exception e) {
                    mRawContactId = -1;
                  }
              } else {
                  mRawContactId = -1;
              }
              
              // New contact: the raw-contact insert is queued first, at index 0, because the batch
              // was emptied at the start and at the previous contact's end. mRawContactId stays
              // -1, so every data row queued for this contact takes its raw_contact_id from a back
              // reference to that index.
              if (mRawContactId == -1) {
                  mBatchOperations.add(ContentProviderOperation
                          .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                          .withValues(values)
                          .build());
                  values.clear();
                  values.put("mimetype", "vnd.android.cursor.item/name");
                  if (!TextUtils.isEmpty(mTitle)) {
                    values.put("data1", mTitle);
                  } else {
                      values.put("data1", "");
                  }
                  addContactItemOperation(-1, values, 0);
                  
                  // A photo row is queued only when PHOTO_ID is -1, but the photoSize bytes are
                  // read from the stream whenever the size checks pass.
                  if (!TextUtils.isEmpty(photoID)) {
                      int pPoho = -1;
                      values.clear();
                      if (!(TextUtils.isEmpty(photoIndex) ||
                        TextUtils.isEmpty(photoSize)) &&
                        Integer.parseInt(photoIndex) >= 0 &&
                        Integer.parseInt(photoSize) > 0) {
                          try {
                              pPoho = Integer.parseInt(photoSize);
                              byte[] temp = new byte[pPoho];
                              int size = mPhotoStream.read(temp, 0, pPoho);
                              values.put("data15", temp);
                              if (Integer.parseInt(photoID) == -1) {
                                  values.put("is_super_primary", 1);
                                  values.put("mimetype", "vnd.android.cursor.item/photo");
                                  addContactItemOperation(-1, values, 0);
                              }
                          }catch (Exception e) {
                              Log.e("ContactsXmlParseHandler", " e =" + e.toString());
                          }
                      }
                  }
              } else {
                // Existing contact: queues an update of its raw contact row. mRawContactId already
                // holds its id, so its child rows are queued with that id directly.
                mBatchOperations.add(ContentProviderOperation
                     .newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                     .withSelection(ContactsContract.RawContacts._ID+"="+id, null)
                     .withValues(values)
                     .build());
                  values.clear();
                  if (!TextUtils.isEmpty(mTitle)) {
                      values.put("mimetype", "vnd.android.cursor.item/name");
                      values.put("data1", mTitle);
                      // getNameDataID queries the provider now, before the queued batch runs; for
                      // an existing contact the name row is already stored.
                      int dataID = getNameDataID();
                      addContactItemOperation(dataID, values, 0);
                  } else if(mTitle == null) {
                  } else {
                      int dataID = getNameDataID();
                      addContactItemOperation(dataID, values, 1);
                  }
                  // Same photo rules as the update path of parseAndUpdate, but queued: a size
                  // above 0 queues an update of PHOTO_ID, or an insert when it is -1, and a size
                  // of 0 queues a delete of PHOTO_ID.
                  if (!TextUtils.isEmpty(photoID)) {
                      int pPoho = -1;
                      values.clear();  
                      if (!TextUtils.isEmpty(photoSize) && Integer.parseInt(photoSize) >= 0
                         && !TextUtils.isEmpty(photoIndex)
                         && Integer.parseInt(photoIndex) >= 0) {
                               try {
                                   pPoho = Integer.parseInt(photoSize);
                                   if (pPoho > 0) {
                                       byte[] temp = new byte[pPoho];
                                       int size = mPhotoStream.read(temp, 0, pPoho);
                                       values.put("data15", temp);
                                       values.put("is_super_primary", 1);
                                       if (Integer.parseInt(photoID) == -1) {
                                           values.put("mimetype", "vnd.android.cursor.item/photo");
                                       }
                                       addContactItemOperation(Integer.parseInt(photoID), values, 0);
                                   } else if(pPoho == 0) {
                                       int dataID = Integer.parseInt(photoID);
                                       addContactItemOperation(dataID, values, 1);
                                   }
                               }catch (Exception e) {
                                   Log.e("ContactsXmlParseHandler", " e =" + e.toString());
                               }
                           }
                  }
               }
           }
        });
        
        // Applies every operation queued for this contact in one batch and empties the queue,
        // which also frees index 0 for the next contact's raw-contact insert.
        contact.setEndElementListener(new EndElementListener() {
           public void end() {
           if (!mBatchOperations.isEmpty()) {
               try {
                 mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, mBatchOperations);
               } catch (final RemoteException e) {
                   Log.e("ContactsXmlParseHandler", "Problem persisting user edits", e);
               } catch (OperationApplicationException e) {
                   Log.w("ContactsXmlParseHandler", "Version consistency failed, re-parenting: " + e.toString());
               }

               mBatchOperations.clear();
            }
           }
        });
        
        // The child-item listeners below build the same values as in parseAndUpdate but queue them
        // through addContactItemOperation; nothing is echoed and no new ids are known until the
        // contact's batch runs.
        phone.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String customlabel = attributes.getValue(XmlTags.LABEL);
               String contact_Number = attributes.getValue(XmlTags.NUMBER);
               mPhoneNumber = contact_Number;
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/phone_v2");
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data2", contact_Type);
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               if (!TextUtils.isEmpty(contact_Number)) {
                 values.put("data1", contact_Number);
               }
                 
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 addContactItemOperation(pid, values, pIsSuperPrimary);
               }
           }
        });
        
        email.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String customlabel = attributes.getValue(XmlTags.LABEL);
               String contact_Number = attributes.getValue(XmlTags.DATA);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/email_v2");
               
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data2", Integer.parseInt(contact_Type));
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               if (!TextUtils.isEmpty(contact_Number)) {
                 values.put("data1", contact_Number);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 addContactItemOperation(pid, values, pIsSuperPrimary);
               }
           }
        });
        
        im.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String customlabel = attributes.getValue(XmlTags.LABEL);
               String contact_Number = attributes.getValue(XmlTags.DATA);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/im");
              
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data5", contact_Type);
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data6", customlabel);
               }
               if (!TextUtils.isEmpty(contact_Number)) {
                 values.put("data1", contact_Number);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 addContactItemOperation(pid, values, pIsSuperPrimary);
               }
           }
        });
        
        address.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String customlabel = attributes.getValue(XmlTags.LABEL);

               String street = attributes.getValue(XmlTags.REGION);
               String city = attributes.getValue(XmlTags.CITY);
               String formattedAddress = attributes.getValue(XmlTags.STREET);
               String postalcode = attributes.getValue(XmlTags.POSTCODE);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data2", Integer.parseInt(contact_Type));
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               if (!TextUtils.isEmpty(street)) {
                 values.put("data8", street);
               }
               if (!TextUtils.isEmpty(city)) {
                 values.put("data7", city);
               }
               if (!TextUtils.isEmpty(formattedAddress)) {
                 values.put("data4", formattedAddress);
               }
               if (!TextUtils.isEmpty(postalcode)) {
                 values.put("data9", postalcode);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 addContactItemOperation(pid, values, pIsSuperPrimary);
               }
           }
        });
        
        org.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               String contact_Type = attributes.getValue(XmlTags.TYPE);
               String customlabel = attributes.getValue(XmlTags.LABEL);

               String company = attributes.getValue(XmlTags.COMPANY);
               String title = attributes.getValue(XmlTags.JOB_TITLE);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/organization");
               if (!TextUtils.isEmpty(contact_Type)) {
                 values.put("data2", Integer.parseInt(contact_Type));
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(customlabel)) {
                 values.put("data3", customlabel);
               }
               if (!TextUtils.isEmpty(company)) {
                 values.put("data1", company);
               }
               if (!TextUtils.isEmpty(title)) {
                 values.put("data4", title);
               }
                 
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 addContactItemOperation(pid, values, pIsSuperPrimary);
               }
           }
        });
        
        note.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               
               String notenote = attributes.getValue(XmlTags.NOTE_TEXT);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/note");
               if (!TextUtils.isEmpty(notenote)) {
                 values.put("data1", notenote);
               }
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 addContactItemOperation(pid, values, pIsSuperPrimary);
               }
           }
        });
        
        nickname.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               
               String nicknamename = attributes.getValue(XmlTags.NAME);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/nickname");
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(nicknamename)) {
                 values.put("data1", nicknamename);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 addContactItemOperation(pid, values, pIsSuperPrimary);
               }
           }
        });
        
        website.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
               String id = attributes.getValue(XmlTags.ID);
               String contact_VersionID = attributes.getValue(XmlTags.VERSION);
               
               String webname = attributes.getValue(XmlTags.URL);
               String isSuperPrimary = attributes.getValue(XmlTags.DELETED);
               
               ContentValues values = new ContentValues();
               values.put("mimetype", "vnd.android.cursor.item/website");
               if (!TextUtils.isEmpty(contact_VersionID)) {
                 values.put("data_version", Integer.parseInt(contact_VersionID));
               }
               if (!TextUtils.isEmpty(webname)) {
                 values.put("data1", webname);
               }
               if (!TextUtils.isEmpty(id)) {
                 int pid = -1;
                 try {
                   pid = Integer.parseInt(id);
                 }catch (Exception e) {
                   pid = -1;
                 }
                 int pIsSuperPrimary = -1;
                 try {
                   if (!TextUtils.isEmpty(isSuperPrimary)) {
                     pIsSuperPrimary = Integer.parseInt(isSuperPrimary);
                   }
                 }catch (Exception e) {
                   pIsSuperPrimary = -1;
                 }
                 addContactItemOperation(pid, values, pIsSuperPrimary);
               }
           }
        });
        
        // Parses path as XML text; each contact's batch is applied inside this call when the
        // contact's end tag is reached.
        Xml.parse(path, groupRoot.getContentHandler());
    }
    /**
     * Queues one data-row operation. dataID -1 queues an insert, linked either by a back reference
     * to operation 0 when mRawContactId is -1 (a new contact in this batch) or by the explicit
     * mRawContactId. Any other dataID queues a delete of that row when the flag is 1, and an
     * update of it otherwise; the flag is ignored for inserts.
     */
    public void addContactItemOperation(int dataID, ContentValues values, int isSuperPrimary) {
        Log.e("ContactsXmlParseHandler", "dataID = " + dataID + " mRawContactID = " + mRawContactId + " deleted = " + isSuperPrimary);
        if (dataID == -1) {
            if (mRawContactId == -1) {
                mBatchOperations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                        .withValues(values)
                        .build());
            } else {
                // Adds raw_contact_id to the caller's values object itself.
                values.put("raw_contact_id", mRawContactId);
                mBatchOperations.add(ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI)
                                .withValues(values)
                                .build());
            }
        } else {
            if(isSuperPrimary == 1) {
                mBatchOperations.add(ContentProviderOperation
                        .newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data._ID+"="+dataID, null)
                        .build());
            } else {
                mBatchOperations.add(ContentProviderOperation.newUpdate(
                        ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data._ID+"="+dataID, null)
                        .withValues(values)
                        .build());
            }      
        }
    }
    /**
     * Immediate counterpart of addContactItemOperation that returns a data row id. dataID -1
     * inserts a row for mRawContactId and returns its new id, or does nothing and returns -1 when
     * mRawContactId is also -1. Any other dataID is deleted when the flag is 1 and updated
     * otherwise, and is returned unchanged. Example: (-1, values, 0) with mRawContactId 57 inserts
     * and returns the new id; (88, values, 1) deletes row 88 and returns 88.
     */
    public int setContactItemAction(int dataID, ContentValues values, int isSuperPrimary) {
        Log.e("ContactsXmlParseHandler", "dataID = " + dataID + " mRawContactID = " + mRawContactId + " deleted = " + isSuperPrimary);
        if (dataID == -1) {
            if (mRawContactId != -1) {
                Uri uri;
                // Adding raw_contact_id changes the caller's values object too.
                values.put("raw_contact_id", mRawContactId);
                uri = mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                    values);
                dataID = (int) ContentUris.parseId(uri);            
            }  
        } else {
            if(isSuperPrimary == 1) {
                mContext.getContentResolver()
                    .delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data._ID + "=" + dataID, null);
            } else {
                mContext.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                    ContactsContract.Data._ID + "=" + dataID, null);    
            }
        }
        return dataID;
    }
}
