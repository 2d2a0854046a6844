/*
 * Exports every contact on the device into an XML file, with contact photos written to a separate
 * temporary binary file. createContactsXmlFile writes a root element holding three sections: a
 * contacts section with one element per aggregate contact (raw contact id, version, flags,
 * ringtone and photo position), an items section built from every Data row, and a groups section
 * with member lists. Photo bytes are appended one after another to the image file through the
 * shared fields mImageOs and mPhotoOffset, so each contact's offset and length attributes index
 * into that file. Afterwards the caller must call addBitmap on the same instance to append the
 * image data to an output file and delete the temporary file.
 */
package com.vivo.PCTools.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.util.Config;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ContactsXmlFileCreate {
	private static final String TAG = "ContactsXmlFileCreate";
    /**
     * Always true, so every log line guarded by DBG below is emitted.
     */
    private static final boolean DBG = true;
    /**
     * The SUMMARY_*_COLUMN_INDEX constants read columns by position, so the order of entries here
     * must match them.
     */
    private static String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
            Contacts._ID,		  // 0
            Contacts.STARRED,	  // 1
            Contacts.PHOTO_ID,	  // 2
            Contacts.SEND_TO_VOICEMAIL, // 3
            Contacts.SORT_KEY_PRIMARY, // 4
            Contacts.DISPLAY_NAME,         //5
            Contacts.CUSTOM_RINGTONE,  // 6
    };
    
    static {
		if (Config.bBBK && !Config.MODEL.equals("vivo V1")) {
			CONTACTS_SUMMARY_PROJECTION = new String[] { Contacts._ID, // 0
					Contacts.STARRED, // 1
					Contacts.PHOTO_ID, // 2
					Contacts.SEND_TO_VOICEMAIL, // 3
					Contacts.SORT_KEY_PRIMARY, // 4
					Contacts.DISPLAY_NAME, // 5
					Contacts.CUSTOM_RINGTONE, // 6
					"indicate_phone_or_sim_contact"// 7
			};
		}
	}
    
 // Projection for use when querying the SIM/USIM     
    final static String[] CONTACTS_SIM_PROJECTION = new String[] {
        "_id",
        "name",
        "phone",
    };
    
    /**
     * getGroupInfo reads these by position: 0 is the group id and 1 is the title.
     */
    final static String[] GROUP_PROJECTION = new String[] {
		Groups._ID,
		Groups.TITLE, 
    };
    
    /**
     * Read at index 0 for each membership row, giving the member's raw contact id.
     */
    final static String[] GROUP_MEMBER_PROJECTION = new String[] {
		GroupMembership.RAW_CONTACT_ID, 
    };
    
    /**
     * The DATA_*_COLUMN_INDEX constants below index into this array, so reordering or inserting
     * entries shifts every field written by setContactsDataTag.
     */
    final static String[] CONTACT_DATA_PROJECTION = new String[] {
		Data._ID, //0
		Data.MIMETYPE, //1
		Data.DATA_VERSION, //2
		Data.DATA1, //3
		Data.DATA2, //4
		Data.DATA3, //5
		Data.DATA4, //6
		Data.DATA5, //7
		Data.DATA6, //8
		Data.DATA7, //9
		Data.DATA8, //10
		Data.DATA9, //11
		Data.DATA10, //12
		Data.DATA11, //13
		Data.DATA12, //14
		Data.DATA13, //15
		Data.DATA14,  //16
		Data.RAW_CONTACT_ID //17
    };
    
    /**
     * Positions within CONTACTS_SUMMARY_PROJECTION; index 7 exists only when the static block
     * swapped in the longer projection.
     */
    static final int SUMMARY_ID_COLUMN_INDEX = 0;
    static final int SUMMARY_STARRED_COLUMN_INDEX = 1;
    static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 2;
    static final int SUMMARY_SEND_TO_VOICEMAIL_COLUMN_INDEX = 3;
    static final int SUMMARY_SORT_KEY_PRIMARY_COLUMN_INDEX = 4;
    static final int SUMMARY_CUSTOM_RINGTONE_INDEX = 6;
    static final int SUMMARY_INDICATE_PHONE_SIM_COLUMN_INDEX = 7;
    
    // 定义了需要备份的Data raw表中的字段
    private static final String[] PHOTOCOLUMNS = new String[] {
		Photo._ID,
		Photo.PHOTO,
    };
    /**
     * Positions within CONTACT_DATA_PROJECTION.
     */
    static final int DATA_ID_COLUMN_INDEX = 0;
    static final int DATA_MIMETYPE_COLUMN_INDEX = 1;
    static final int DATA_VERSION_COLUMN_INDEX = 2;
    static final int DATA_DATA1_COLUMN_INDEX = 3;
    static final int DATA_DATA2_COLUMN_INDEX = 4;
    static final int DATA_DATA3_COLUMN_INDEX = 5;
    static final int DATA_DATA4_COLUMN_INDEX = 6;
    static final int DATA_DATA5_COLUMN_INDEX = 7;
    static final int DATA_DATA6_COLUMN_INDEX = 8;
    static final int DATA_DATA7_COLUMN_INDEX = 9;
    static final int DATA_DATA8_COLUMN_INDEX = 10;
    static final int DATA_DATA9_COLUMN_INDEX = 11;
    static final int DATA_DATA10_COLUMN_INDEX = 12;
    static final int DATA_DATA11_COLUMN_INDEX = 13;
    static final int DATA_DATA12_COLUMN_INDEX = 14;
    static final int DATA_DATA13_COLUMN_INDEX = 15;
    static final int DATA_DATA14_COLUMN_INDEX = 16;
    static final int DATA_RAW_CONTACT_ID_COLUMN_INDEX = 17;
	
    /**
     * Set once a photo has been written in this export; addBitmap does nothing while it is false
     * and clears it when done.
     */
    private boolean mImageDataFlag;
    private ArrayList<Bitmap> mPhotoList = new ArrayList<Bitmap>();
    /**
     * Running byte total already written to mImageOs; each photo's offset attribute is the value
     * before its bytes are written.
     */
    private long mPhotoOffset = 0;		  // photo数据在文件中的偏移 
    /**
     * Null until the first photo is found; setContactPhotoTag creates the file lazily and
     * addBitmap deletes it and resets this to null.
     */
    private String mImageFile = null;	
    /**
     * Kept open across contacts so photos land back to back in the order the XML lists them;
     * addBitmap closes it.
     */
    private OutputStream mImageOs = null; //! photo output stream
    private Context mContext;
	
	public ContactsXmlFileCreate(Context context) {
		mContext = context;
	}
	
	//! back up contacts
	public boolean createContactsXmlFile(String[] xmlfile, int msgid)
			throws Exception {
		// Returns true after writing the file when there is at least one contact or one
		// non-deleted group, false otherwise. The path is handed back through xmlfile[0].
		// Exceptions from the contacts loop are rethrown after that cursor is closed.
		LogUtil.logD(TAG, "createContactsXmlFile");
		long timeconsume = System.currentTimeMillis();
		boolean result = false;
		// Sorted by _ID, so contact elements, and with them the photo offsets in the image file,
		// follow ascending contact id.
		Cursor cursor = mContext.getContentResolver().query(
				Contacts.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION, null, null,
				Contacts._ID);

		// Used only to decide whether there is anything to export and whether to emit the groups
		// section; getGroupInfo runs its own query.
		Cursor cursor2 = mContext.getContentResolver().query(
				ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION,
				"deleted=0", null, null);
		if ((cursor != null && cursor.getCount() > 0)
				|| (cursor2 != null && cursor2.getCount() > 0)) {
			cursor.moveToFirst();
			// Cleared so this run only copies image data if setContactPhotoTag writes a photo
			// during it.
			mImageDataFlag = false;
			
			// The message id is embedded in the name, e.g. msgid 42 yields APPDIR +
			// ".contact_send_42_ContactsXml.xml", so requests with different ids write to
			// different files.
			String filename = BaseApplication.cachePath + ".contact_send_"
					+ String.valueOf(msgid) + "_ContactsXml.xml";
			if (DBG)
				LogUtil.logD(TAG, "xmlFileName=" + filename);
			// Stored before anything is written, so the caller knows the path even if a later step
			// throws.
			xmlfile[0] = filename;
			OutputStream os = new FileOutputStream(new File(filename));// 建立新XML文件
			OutputStreamWriter osw = new OutputStreamWriter(os);

			XmlSerializer mXmlSrl = XmlPullParserFactory.newInstance()
					.newSerializer();// 创建XmlSerializer
			mXmlSrl.setOutput(osw);
			// Writes the XML declaration with UTF-8 encoding and standalone set to true.
			mXmlSrl.startDocument("UTF-8", true);// 文件头
			mXmlSrl.startTag("", ContactsConstantsUtil.XML_DATA);

			if (cursor != null && cursor.getCount() > 0) {
				mXmlSrl.startTag("", ContactsConstantsUtil.XML_CONTACTS);
				try {
					// Offsets restart at 0 so the first photo of this export begins at the start
					// of the image file.
					mPhotoOffset = 0;
					mPhotoList.clear();

					while (!cursor.isAfterLast()) {
						mXmlSrl.startTag("", ContactsConstantsUtil.XML_CONTACT);

						long contactid = cursor.getLong(SUMMARY_ID_COLUMN_INDEX);
						// The id attribute holds a raw contact id rather than the aggregate id,
						// the same kind of id the contact-id attribute of item elements carries,
						// so the two sections can be joined.
						mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
								String.valueOf(getRawContactId(contactid)));
						mXmlSrl.attribute("", ContactsConstantsUtil.XML_VERSION,
								String.valueOf(getRawContactVersion(contactid)));
						// 添加属性
						String name = cursor
								.getString(SUMMARY_SORT_KEY_PRIMARY_COLUMN_INDEX);
						// Sort key taken from SORT_KEY_PRIMARY, column 4.
						mXmlSrl.attribute("", ContactsConstantsUtil.XML_SORTKEY,
								name);
						int isStarred = cursor.getInt(SUMMARY_STARRED_COLUMN_INDEX);
						mXmlSrl.attribute("", ContactsConstantsUtil.XML_STARRED,
								String.valueOf(isStarred));
						int isSendToVoiceMail = cursor
								.getInt(SUMMARY_SEND_TO_VOICEMAIL_COLUMN_INDEX);
						mXmlSrl.attribute("",
								ContactsConstantsUtil.XML_SENDVOICEMAIL,
								String.valueOf(isSendToVoiceMail));
						// Defaults to -1 when the extra column is not in the projection, so the
						// attribute is present on every contact.
						int isindicatePhoneSIM = -1;
						if (Config.bBBK && !Config.MODEL.equals("vivo V1"))
							isindicatePhoneSIM = cursor
									.getInt(SUMMARY_INDICATE_PHONE_SIM_COLUMN_INDEX);
						mXmlSrl.attribute("",
								ContactsConstantsUtil.XML_INDICATE_PHONE_SIM,
								String.valueOf(isindicatePhoneSIM));

						// Read as a string so a null PHOTO_ID comes back empty and takes the
						// placeholder branch.
						String photoid = cursor.getString(SUMMARY_PHOTO_ID_COLUMN_INDEX);
						if (TextUtils.isEmpty(photoid)) {
							// The triple -1, 0, 0 marks a contact without a stored photo.
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_PHOTO_ID, "-1");
							mXmlSrl.attribute("",
									ContactsConstantsUtil.XML_AVATAROFFSET, "0");
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_AVATARLEN,
									"0");
						} else {
							// On success setContactPhotoTag has already written all three photo
							// attributes; on false it wrote none, so the placeholders added here
							// never duplicate an attribute.
							if (!setContactPhotoTag(mXmlSrl, Long.valueOf(photoid))) {
								mXmlSrl.attribute("",
										ContactsConstantsUtil.XML_PHOTO_ID, "-1");
								mXmlSrl.attribute("",
										ContactsConstantsUtil.XML_AVATAROFFSET,
										"0");
								mXmlSrl.attribute("",
										ContactsConstantsUtil.XML_AVATARLEN, "0");
							}
						}
						String ringtone = cursor
								.getString(SUMMARY_CUSTOM_RINGTONE_INDEX);
						// -1 marks no custom ringtone; otherwise the stored ringtone string is
						// copied as is.
						if (TextUtils.isEmpty(ringtone)) {
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_RING_TONE,
									String.valueOf(-1));
						} else {
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_RING_TONE,
									ringtone);
						}
						mXmlSrl.endTag("", ContactsConstantsUtil.XML_CONTACT);

						// The loop ends once the cursor moves past the last row.
						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						osw.close();
					} catch (IOException ignored) {
					}
					if (cursor2 != null) {
						cursor2.close();
					}
					throw e;
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}

				mXmlSrl.endTag("", ContactsConstantsUtil.XML_CONTACTS);
			}

			// The items section is always written, even when setContactsDataTag finds no rows,
			// because its return value is not checked.
			mXmlSrl.startTag("", ContactsConstantsUtil.XML_ITEMS);

			// 调用数据DB setContactsDataTag()
			setContactsDataTag(mXmlSrl);

			mXmlSrl.endTag("", ContactsConstantsUtil.XML_ITEMS);

			// The groups section appears only when the earlier group query returned rows.
			if (cursor2 != null && cursor2.getCount() > 0) {
				mXmlSrl.startTag("", ContactsConstantsUtil.XML_GROUPS);
				getGroupInfo(mXmlSrl); // 生成关于群组的XML标签内容
				mXmlSrl.endTag("", ContactsConstantsUtil.XML_GROUPS);
			}

			mXmlSrl.endTag("", ContactsConstantsUtil.XML_DATA); // 文件尾
			mXmlSrl.endDocument();

			if (cursor2 != null) {
				cursor2.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			// CLOSE
			osw.close();
			// The writer is closed before the underlying stream so buffered characters are flushed
			// to the file first.
			os.close();
			result = true;

			// Integer division truncates to whole seconds, e.g. 2,700 ms is logged as 2.
			timeconsume = (System.currentTimeMillis() - timeconsume) / 1000;
			LogUtil.logD(TAG, "*** cost time = " + timeconsume);
		} else {
			// Reached when both queries returned no rows or null; no file is created and xmlfile
			// is left untouched.
			if (DBG)
				LogUtil.logD(TAG, "createContactsXmlFile.cursor is null");
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			result = false;
		}
		return result;
	}

	// 生成xml的分组信息
	private void getGroupInfo(XmlSerializer mXmlSrl) throws Exception {
		// Writes one group element per non-deleted group with its id, title, and a members
		// attribute listing the raw contact ids of its GroupMembership rows.
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION,
				"deleted=0", null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			try {
				if (cursor.getCount() > 0) {
					String name, id;
					while (!cursor.isAfterLast()) {
						// Reset per group; stays empty when a group has no members.
						String members = "";
						mXmlSrl.startTag("", ContactsConstantsUtil.XML_GROUP); // 群组标签开始
						id = cursor.getString(0); // 获得群组ID
						name = cursor.getString(1); // 获得群组名
						// 设置群组标签属性
						mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID, id);
						mXmlSrl.attribute("", ContactsConstantsUtil.XML_NAME, name);

						// Matches membership rows whose DATA1 holds this group's id; the MIMETYPE
						// clause keeps other data kinds that might share a DATA1 value out.
						String where = ContactsContract.Data.DATA1 + "=" + id
								+ " And Data.MIMETYPE = '"
								+ GroupMembership.CONTENT_ITEM_TYPE
								+ "'";
						Cursor dataCursor = mContext.getContentResolver().query(
								ContactsContract.Data.CONTENT_URI,
								GROUP_MEMBER_PROJECTION, where, null, null);
						if (dataCursor != null) {
							dataCursor.moveToFirst();
							// True until the first id is appended, so spaces only separate ids,
							// e.g. ids 5, 9 and 12 give "5 9 12".
							boolean mark = true;
							while (!dataCursor.isAfterLast()) {
								String clientid = dataCursor.getString(0);
								if (!mark) {
									members += " " + clientid; // 分隔符可以换成别的
								} else {
									members += clientid;
								}
								mark = false;
								dataCursor.moveToNext();
							}
							dataCursor.close();
						}

						mXmlSrl.attribute("", ContactsConstantsUtil.XML_MEMBERS,
								members);

						mXmlSrl.endTag("", ContactsConstantsUtil.XML_GROUP);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				// Rethrown unchanged; the finally block still closes the group cursor first.
				throw e;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

    /**
     * Maps a Data mimetype to the case numbers used in setContactsDataTag's switch; any other
     * kind, such as photo or group membership, returns 0 and is skipped there. mimetype must be
     * non-null because equals is called on it.
     */
    private int minetypeToint(String mimetype) {
        if(mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
            return 1;
        } else if(mimetype.equals(Email.CONTENT_ITEM_TYPE)) {
            return 2;
        } else if(mimetype.equals(Im.CONTENT_ITEM_TYPE)) {
            return 3;
        } else if(mimetype.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
            return 4;
        } else if(mimetype.equals(Organization.CONTENT_ITEM_TYPE)) {
            return 5;
        } else if(mimetype.equals(Note.CONTENT_ITEM_TYPE)) {
            return 6;
        } else if(mimetype.equals(Nickname.CONTENT_ITEM_TYPE)) {
            return 7;
        } else if(mimetype.equals(Website.CONTENT_ITEM_TYPE)) {
            return 8;
        } else if(mimetype.equals(StructuredName.CONTENT_ITEM_TYPE)) {
            return 9;
        }

        return 0;
    }
    
	/**
	 * 添加头像
	 * 
	 * */
	private boolean setContactPhotoTag(XmlSerializer mXmlSrl, long photoid)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Looks up the Data row whose _id equals photoid, appends its blob to the image file and
		// writes photo id, offset and length attributes. Example: a first photo of 3,000 bytes
		// gets offset 0 and length 3000; a next one of 1,500 bytes gets offset 3000 and length
		// 1500, leaving mPhotoOffset at 4500.
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				PHOTOCOLUMNS, "_id=" + String.valueOf(photoid), null, null);
		if (cursor != null && cursor.getCount() > 0) {
			// Opens the image file on the first photo of an export; later photos reuse the open
			// stream.
			if (mImageFile == null) {
				mImageFile = BaseApplication.cachePath + 1
						+ "contact_image.dat";
				mImageDataFlag = true;
				mImageOs = new FileOutputStream(mImageFile);
			}

			cursor.moveToFirst();
			// Column 1 is Photo.PHOTO, the raw image bytes.
			byte[] bytes = cursor.getBlob(1);
			mXmlSrl.attribute("", ContactsConstantsUtil.XML_PHOTO_ID,
					String.valueOf(photoid));

			mImageOs.write(bytes);// 写图片信息

			mXmlSrl.attribute("", ContactsConstantsUtil.XML_AVATAROFFSET,
					String.valueOf(mPhotoOffset));
			mXmlSrl.attribute("", ContactsConstantsUtil.XML_AVATARLEN,
					String.valueOf(bytes.length));
			// Advanced only after the offset attribute is written, so that attribute points at the
			// start of this photo's bytes.
			mPhotoOffset += bytes.length;

			if (cursor != null) {
				cursor.close();
			}

			return true;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// No row for this photo id; the caller then writes the no-photo placeholders.
			return false;
		}
	}
	 
	 public void addBitmap(String outfile) {
	        // Acts only if this instance wrote a photo. It closes the image stream so all bytes
	        // reach disk, appends the whole image file to outfile in append mode so existing
	        // content stays in front, then deletes the temporary file. Offsets in the XML count
	        // from the start of the appended image data, not from the start of outfile.
	        if(mImageDataFlag) {
	            InputStream ips = null;
	            OutputStream os = null;
	            File Mfile = new File(mImageFile);
	            // Copies in 1 KiB chunks, writing only len bytes so a short final read adds no
	            // stale bytes.
	            byte[] mData = new byte[1024];
	            try {
		                if(mImageOs != null) {
		                    mImageOs.close();
		                    mImageOs = null;
		                }
		                ips = new FileInputStream(Mfile);
		                os = new FileOutputStream(new File(outfile),true);
		                int len;
		                while((len = ips.read(mData)) != -1) {
		                   os.write(mData, 0, len);
		                }
	            } catch(Exception e) {
	                // Wrapped because the method declares no checked exceptions; the finally block
	                // still runs.
	                throw new RuntimeException(e);
	            } finally {
	                if(ips != null) {
	                    try {
	                        ips.close();
	                    } catch (Exception ignored) {
	                    }
	                }
	                if(os != null) {
	                    try {
	                        os.close();
	                    } catch (Exception ignored) {
	                    }
	                }
	                // Deleted and reset in finally so the next export starts with a fresh image
	                // file even after a failed copy.
	                Mfile.delete();
	                mImageFile = null;
	                mImageDataFlag = false;
	            }
	        }
	 }
	 
		/**
		 * 将联系人的详细数据写入XML
		 */
		private boolean setContactsDataTag(XmlSerializer mXmlSrl) {
			// Runs one query over every Data row ordered by _ID and turns each row into an element
			// chosen by its mimetype. Returns true whenever rows existed; an exception inside the
			// loop is printed and swallowed, so output can stop partway while true is still
			// returned.
			LogUtil.logD(TAG, "setContactsDataTag begin");
			ContentResolver resolver = mContext.getContentResolver();
			Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
					CONTACT_DATA_PROJECTION, null, null, ContactsContract.Data._ID);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				try {
					int type = 0;
					while (!cursor.isAfterLast()) {
						// 根据 MIMETYPE 列判断此数据所属类型
						type = minetypeToint(cursor.getString(DATA_MIMETYPE_COLUMN_INDEX));
						switch (type) {
						case 1:
							// MIMETYPE_PHONE番号
							mXmlSrl.startTag("", ContactsConstantsUtil.XML_PHONE);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_TYPE,
									String.valueOf(cursor
											.getInt(DATA_DATA2_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_LABEL,
									setStringnotNull(cursor
											.getString(DATA_DATA3_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_NUM,
									setStringnotNull(cursor
											.getString(DATA_DATA1_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("", ContactsConstantsUtil.XML_PHONE);
							break;
						case 2:
							// Email
							mXmlSrl.startTag("", ContactsConstantsUtil.XML_EMAIL);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_TYPE,
									String.valueOf(cursor
											.getInt(DATA_DATA2_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_LABEL,
									setStringnotNull(cursor
											.getString(DATA_DATA3_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_ACCOUNT,
									setStringnotNull(cursor
											.getString(DATA_DATA1_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("", ContactsConstantsUtil.XML_EMAIL);
							break;
						case 3:
							// IM
							mXmlSrl.startTag("", ContactsConstantsUtil.XML_IM);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							// For IM rows type and label come from DATA5 and DATA6, which are Im's
							// protocol and custom-protocol columns, not DATA2 and DATA3 as for
							// other kinds.
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_TYPE,
									String.valueOf(cursor
											.getInt(DATA_DATA5_COLUMN_INDEX)));
							// im有label字段？
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_LABEL,
									setStringnotNull(cursor
											.getString(DATA_DATA6_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_ACCOUNT,
									setStringnotNull(cursor
											.getString(DATA_DATA1_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("", ContactsConstantsUtil.XML_IM);
							break;
						case 4:
							// Postal结构化的地址
							mXmlSrl.startTag("", ContactsConstantsUtil.XML_ADDR);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_TYPE,
									String.valueOf(cursor
											.getInt(DATA_DATA2_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_LABEL,
									setStringnotNull(cursor
											.getString(DATA_DATA3_COLUMN_INDEX)));
							// State, city, street and zip map to DATA8, DATA7, DATA4 and DATA9,
							// following StructuredPostal's column layout of region, city, street
							// and postcode.
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_STATE,
									setStringnotNull(cursor
											.getString(DATA_DATA8_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CITY,
									setStringnotNull(cursor
											.getString(DATA_DATA7_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_STREET,
									setStringnotNull(cursor
											.getString(DATA_DATA4_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_ZIPCODE,
									setStringnotNull(cursor
											.getString(DATA_DATA9_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("", ContactsConstantsUtil.XML_ADDR);
							break;
						case 5:
							// Organization组织信息
							mXmlSrl.startTag("",
									ContactsConstantsUtil.XML_ORGANIZATION);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_TYPE,
									String.valueOf(cursor
											.getInt(DATA_DATA2_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_LABEL,
									setStringnotNull(cursor
											.getString(DATA_DATA3_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_COMPANY,
									setStringnotNull(cursor
											.getString(DATA_DATA1_COLUMN_INDEX)));
							// Position comes from DATA4, Organization's title column; company is
							// DATA1.
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_POSITION,
									setStringnotNull(cursor
											.getString(DATA_DATA4_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("",
									ContactsConstantsUtil.XML_ORGANIZATION);
							break;
						case 6:
							// Note特殊的类型附属信息
							mXmlSrl.startTag("", ContactsConstantsUtil.XML_NOTE);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							// Notes carry only their text, taken from DATA1.
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTENT,
									setStringnotNull(cursor
											.getString(DATA_DATA1_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("", ContactsConstantsUtil.XML_NOTE);
							break;
						case 7:
							// Nickname特殊的类型附属信息
							mXmlSrl.startTag("", ContactsConstantsUtil.XML_NICK);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							// Nicknames store the name in DATA1.
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_NAME,
									setStringnotNull(cursor
											.getString(DATA_DATA1_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("", ContactsConstantsUtil.XML_NICK);
							break;
						case 8:
							// Website特殊的类型附属信息
							mXmlSrl.startTag("", ContactsConstantsUtil.XML_SITE);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							// Websites store the address in DATA1.
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_URL,
									setStringnotNull(cursor
											.getString(DATA_DATA1_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("", ContactsConstantsUtil.XML_SITE);
							break;
						case 9:
							// StructuredName结构化姓名
							mXmlSrl.startTag("", ContactsConstantsUtil.XML_NAME);
							mXmlSrl.attribute("", ContactsConstantsUtil.XML_ID,
									String.valueOf(cursor.getLong(DATA_ID_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_CONTACT_ID,
									String.valueOf(cursor
											.getLong(DATA_RAW_CONTACT_ID_COLUMN_INDEX)));
							// name的label？
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_LABEL,
									setStringnotNull(cursor
											.getString(DATA_DATA1_COLUMN_INDEX)));
							mXmlSrl.attribute(
									"",
									ContactsConstantsUtil.XML_VERSION,
									String.valueOf(cursor
											.getLong(DATA_VERSION_COLUMN_INDEX)));
							mXmlSrl.endTag("", ContactsConstantsUtil.XML_NAME);
							break;
						// Mapped to 0 by minetypeToint; such rows produce no element.
						default:
							break;
						}

						cursor.moveToNext();
					}

				} catch (Exception e) {
					// The exception is not rethrown, so the caller continues writing the remaining
					// sections.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return true;
			} else {
				if (DBG)
					LogUtil.logD(TAG, "setContactsDataTag.cursor is null");
				if (cursor != null) {
					cursor.close();
				}
				return false;
			}
		}
	 
	 /**
	  * Turns null or empty values into "" so every attribute written through it gets a string
	  * value.
	  */
	 private String setStringnotNull(String str) {
		 if (TextUtils.isEmpty(str)) {
			 return "";
		 }
		 
		 return str;
	 }
	
	private void SimQuery() {
		Uri simUri = Uri.parse("content://icc/adn");
		Cursor cursor = mContext.getContentResolver()
				.query(simUri, null, null, null, null);

		while (cursor.moveToNext()) {
			cursor.getColumnNames();
			String _id = cursor.getString(0);
			String name = cursor.getString(1);
			String phone = cursor.getString(2);
			Log.d("1023", ">>>>>>_id, " + _id);
			Log.d("1023", ">>>>>>name, " + name);
			Log.d("1023", ">>>>>>phone number, " + phone);
		}
		cursor.close();
	}
	
	
	/**
	 * Returns the _ID of the first raw contact row linked to this aggregate contact, or 0 when
	 * none is found or the cursor is null. No sort order is given, so with several raw contacts
	 * the provider decides which comes first.
	 */
	private long getRawContactId(long contactid) {
	    long rawcontactId = 0;
	    ContentResolver resolver = mContext.getContentResolver();
	    Cursor cursor = resolver.query(
	            RawContacts.CONTENT_URI,
	            new String[]{RawContacts._ID},
	            RawContacts.CONTACT_ID+"="+String.valueOf(contactid),
	            null,
	            null);
	    if(cursor !=null && cursor.moveToFirst()) {
	        rawcontactId = cursor.getLong(0);
	    }

	    if(cursor != null)
	        cursor.close();
	    return rawcontactId;
	}
	
	/**
	 * Runs the same selection as getRawContactId but reads VERSION, returning 0 when no row is
	 * found or the cursor is null.
	 */
	private long getRawContactVersion(long contactid) {
	    long rawcontactVersion = 0;
	    ContentResolver resolver = mContext.getContentResolver();
	    Cursor cursor = resolver.query(
	            RawContacts.CONTENT_URI,
	            new String[]{RawContacts.VERSION},
	            RawContacts.CONTACT_ID+"="+String.valueOf(contactid),
	            null,
	            null);
	    if(cursor !=null && cursor.moveToFirst()) {
	        rawcontactVersion = cursor.getLong(0);
	    }

	    if(cursor != null)
	        cursor.close();
	    return rawcontactVersion;
	}
	
}
