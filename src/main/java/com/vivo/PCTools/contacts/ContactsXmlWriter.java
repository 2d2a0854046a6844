package com.vivo.PCTools.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.R;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.FileUtils;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ContactsXmlWriter {
	private Context context = null;
	public static String[] contactProjection = null;
	static {
		if (DeviceInfo.isBbk) {
			if (DeviceInfo.publicModel.equals("vivo V1") && !DeviceInfo.isOverseas) {
				contactProjection = new String[]{
						Contacts._ID,
						Contacts.STARRED,
						Contacts.PHOTO_ID,
						Contacts.SEND_TO_VOICEMAIL,
						Contacts.SORT_KEY_PRIMARY,
						Contacts.DISPLAY_NAME_PRIMARY,
						Contacts.CUSTOM_RINGTONE,
						RawContacts.ACCOUNT_NAME,
						RawContacts.ACCOUNT_TYPE,
						Contacts.NAME_RAW_CONTACT_ID,
						Contacts.SORT_KEY_ALTERNATIVE
				};
			} else {
				contactProjection = new String[]{
						Contacts._ID,
						Contacts.STARRED,
						Contacts.PHOTO_ID,
						Contacts.SEND_TO_VOICEMAIL,
						Contacts.SORT_KEY_PRIMARY,
						Contacts.DISPLAY_NAME_PRIMARY,
						Contacts.CUSTOM_RINGTONE,
						RawContacts.ACCOUNT_NAME,
						RawContacts.ACCOUNT_TYPE,
						Contacts.NAME_RAW_CONTACT_ID,
						Contacts.SORT_KEY_ALTERNATIVE,
						"indicate_phone_or_sim_contact"
				};
			}
		} else {
			contactProjection = new String[]{
					Contacts._ID,
					Contacts.STARRED,
					Contacts.PHOTO_ID,
					Contacts.SEND_TO_VOICEMAIL,
					Contacts.SORT_KEY_PRIMARY,
					Contacts.DISPLAY_NAME_PRIMARY,
					Contacts.CUSTOM_RINGTONE,
					Contacts._ID,
					Contacts.STARRED,
					Contacts.NAME_RAW_CONTACT_ID,
					Contacts.SORT_KEY_ALTERNATIVE
			};
		}
	}
	static public final String[] callLogProjection = new String[] {
		Calls._ID,
		Calls.NUMBER,
		Calls.DATE,
		Calls.DURATION,
		Calls.TYPE,
		Calls.CACHED_NAME,
		"raw_contact_id",
		"data_id"
	};
	public static final String[] callLogDetailProjection = new String[] {
		Calls.NUMBER,
		Calls.DATE,
		Calls.DURATION,
		Calls.TYPE,
		"raw_contact_id",
		"data_id",
		Calls.CACHED_NAME
	};
	
	static final String[] phoneProjection = new String[] {
		"_id",
		"name",
		"phone"
	};
	
	static final String[] groupProjection = new String[] {
		Groups._ID,
		Groups.TITLE
	};
	
	static final String[] groupMembershipProjection = new String[] {
		Data.RAW_CONTACT_ID
	};
	
	static final String[] accountProjection = new String[] {
		XmlTags.ATTR_ACCOUNT_NAME,
		XmlTags.ATTR_ACCOUNT_TYPE
	};

	static final String[] dataProjection = new String[] {
		Data._ID,//0
		Data.MIMETYPE,//1
		Data.DATA_VERSION,//2
		Data.DATA1,//3
		Data.DATA2,//4
		Data.DATA3,//5
		Data.DATA4,//6
		Data.DATA5,//7
		Data.DATA6,//8
		Data.DATA7,//9
		Data.DATA8,//10
		Data.DATA9,//11
		Data.DATA10,//12
		Data.DATA11,//13
		Data.DATA12,//14
		Data.DATA13,//15
		Data.DATA14,//16
		Data.RAW_CONTACT_ID//17
	};
	
    //联系人头像(mimetype=photo)在数据库中对应的是data15字段(二进制型)
	private static final String[] photoProjection = new String[] {
		Data._ID,
		Data.DATA15
	};
    
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private boolean photoFileOpen;
	private long photoOffset = 0;
	private String photoFilePath = null;
	private OutputStream photoStream = null;

	
	public ContactsXmlWriter(Context context) {
		this.context = context;
	}
	
	private long getRawContactId(long mContactId) {
		long rawContactId = -1;
		Cursor contactCursor = context.getContentResolver().query(
				RawContacts.CONTENT_URI,
				new String[] {RawContacts._ID},
				RawContacts.CONTACT_ID + "=" + String.valueOf(mContactId),
				null,
				null
				);
		
		if (contactCursor != null && contactCursor.moveToFirst()) {
			rawContactId = contactCursor.getLong(0);
		} else {
			rawContactId = 0;
		}
		
		if (contactCursor != null) {
			contactCursor.close();
		}
		
		return rawContactId;
	}
	
	private String getTitleFromUri(String uri) {
		String title = "";
		if(TextUtils.isEmpty(uri))
			return title;
		Cursor cursor = context.getContentResolver().query(Uri.parse(uri), new String[] {"title"}, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				cursor.moveToFirst();
				title = cursor.getString(0);
			} catch (Exception e) {
				e.printStackTrace();
				title = "";
			} finally {
				cursor.close();
			}
		} else {
			if (cursor != null) {
				cursor.close();
				title = "";
			}
		}
		return title;
	}
	
	private void writeGroups(XmlSerializer xmlSerializer) throws IOException {
			Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI, groupProjection, "deleted=0", null, null);
			
			if (cursor != null) {
				cursor.moveToFirst();
				
				try {
					
					if (cursor.getCount() > 0) {
						while (!cursor.isAfterLast()) {
							String group_id = null;
							String group_title = null;
							xmlSerializer.startTag("",XmlTags.TAG_GROUP);
							
							group_id = cursor.getString(0);
							group_title = cursor.getString(1);
							
							xmlSerializer.attribute("",XmlTags.ATTR_ID, group_id);
							xmlSerializer.attribute("", XmlTags.NAME, group_title);
							
							String selection = Data.DATA1 + "=" + group_id + " And Data.MIMETYPE = 'vnd.android.cursor.item/group_membership'";
							Cursor groupMembership = context.getContentResolver().query(Data.CONTENT_URI, groupMembershipProjection , selection, null, null);
							
							String groupMembers = "";
							
							if (groupMembership != null) {
								groupMembership.moveToFirst();
								boolean firstMember = true;
								
								while (!groupMembership.isAfterLast()) {
									String raw_contact_id = groupMembership.getString(0);
									
									if (firstMember == false) {
										groupMembers = groupMembers + " " + raw_contact_id;
									} else {
										groupMembers = groupMembers + raw_contact_id;
										firstMember = false;
									}
									groupMembership.moveToNext();
								}
								
								groupMembership.close();
							}
							xmlSerializer.attribute("", XmlTags.ATTR_GROUP_MEMBERS, groupMembers);
							
							xmlSerializer.endTag("",XmlTags.TAG_GROUP);
							cursor.moveToNext();
						}
					}
				} catch (Exception ex){
					throw ex;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
	}
	
    private boolean writePhoto(XmlSerializer xmlSerializer,long photo_id) throws IOException {
    	//开始查询联系人的头像
        Cursor contactCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                photoProjection, Data._ID + "=" + String.valueOf(photo_id), null, null);

        if (contactCursor != null && contactCursor.getCount() > 0) {
            if (photoFilePath == null){
                photoFilePath = BaseApplication.cachePath + "1contact_image.dat";
                photoFileOpen = true;
                photoStream = new FileOutputStream(photoFilePath);
            }
            contactCursor.moveToFirst();
            //获取联系人的头像数据
            byte[] photoBytes = contactCursor.getBlob(1);
            //写入xml tag  
            xmlSerializer.attribute("",XmlTags.ATTR_PHOTO_ID, String.valueOf(photo_id));
            //将头像图片写入到 "1contact_image.dat"
            photoStream.write(photoBytes);
            xmlSerializer.attribute("",XmlTags.ATTR_PHOTO_OFFSET, String.valueOf(photoOffset));
            xmlSerializer.attribute("",XmlTags.ATTR_PHOTO_SIZE, String.valueOf(photoBytes.length));
            photoOffset += photoBytes.length;
            
            if (contactCursor != null) {
            	contactCursor.close();
            }
            
            return true;
            
        } else {
        	 if (contactCursor != null) {
             	contactCursor.close();
             }
        	 
        	 return false;
        }
    }
    
    private int mimeTypeToCode(String mimeType) {
    	int code = 0;
    	
    	if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
    		code =  1;
    	} else if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
    		code = 2;
    	} else if (mimeType.equals("vnd.android.cursor.item/im")) {
    		code = 3;
    	} else if (mimeType.equals("vnd.android.cursor.item/postal-address_v2")) {
    		code = 4;
    	} else if (mimeType.equals("vnd.android.cursor.item/organization")) {
    		code = 5;
    	} else if (mimeType.equals("vnd.android.cursor.item/note")) {
    		code = 6;
    	} else if (mimeType.equals("vnd.android.cursor.item/nickname")) {
    		code = 7;
    	} else if (mimeType.equals("vnd.android.cursor.item/website")) {
    		code = 8;
    	} else if (mimeType.equals("vnd.android.cursor.item/name")) {
    		code = 9;
    	} else if (mimeType.equals("vnd.android.cursor.item/group_membership")) {
    		code = 10;
    	} else if (mimeType.equals("vnd.android.cursor.item/contact_event")) {
    		code = 11;
    	}
    	
    	return code;
    }
    
    private String stripNulls(String value) {
    	if (TextUtils.isEmpty(value)) {
    		return "";
    	}
    	
    	return value.replaceAll("\\u0000", "");
    }
    /**字段xml文件创建**/
    /**
     * 组织有关账户信息
     * @param sourceId
     * @param xmlSerializer
     */
    public void OrganizeAccount(long sourceId, XmlSerializer xmlSerializer){
    	final Cursor rawContactscursor;
    	final String[] projection = new String[]{XmlTags.ATTR_ACCOUNT_NAME,XmlTags.ATTR_ACCOUNT_TYPE};
    	rawContactscursor = context.getContentResolver().query(
    			RawContacts.CONTENT_URI, null, "contact_id=?",new String[] { String.valueOf(sourceId) }, null);    	
    	int index = rawContactscursor.getColumnIndex(RawContacts.ACCOUNT_NAME);
    	String [] account_name_account_type;
    
    	if(index == -1){
    		account_name_account_type = new String[]{"Phone","Local Phone Account"};
    	}else{
    		account_name_account_type = getContactAccount(sourceId,context.getContentResolver()); 
    	}

		try {
			xmlSerializer.attribute("",projection[0],	String.valueOf(account_name_account_type[0]));
			xmlSerializer.attribute("",projection[1], String.valueOf(account_name_account_type[1]));	
		
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			rawContactscursor.close();;
		}catch (IllegalStateException e) {
			e.printStackTrace();
			rawContactscursor.close();
		}catch (IOException e) {
			e.printStackTrace();
			rawContactscursor.close();
		}
		if(rawContactscursor != null){
			rawContactscursor.close();
		}
    }
    /**
     * 组织账户id信息
     * @param source_id
     * @param xmlSerializer
     * @throws IOException 
     */
    public void OrganizeAccountID(long source_id, XmlSerializer xmlSerializer) throws IOException{
    	int account_id = -1;
    	int index = -1;
      	final Cursor rawContactscursor = context.getContentResolver().query(
    			RawContacts.CONTENT_URI, null, "contact_id=?",new String[] { String.valueOf(source_id) }, null);
    	
    	 if (rawContactscursor != null) {
			rawContactscursor.moveToFirst();
		 }
    	 index = rawContactscursor.getColumnIndex("account_id");
    	 if(index != -1){
         	final Cursor temCursor = context.getContentResolver().query(
     				RawContacts.CONTENT_URI, new String[] { "account_id" }, "contact_id=?",new String[] { String.valueOf(source_id) }, null);
         	if(temCursor !=null && temCursor.getCount() > 0){
         		temCursor.moveToFirst();
         		account_id = temCursor.getInt(0);
         	}
         	if(temCursor != null){
         		temCursor.close();
         	}
         	xmlSerializer.attribute("", "account_id", String.valueOf(account_id));
    	 }else{
    		 xmlSerializer.attribute("", "account_id", String.valueOf(-1));
    	 }
    	 if(rawContactscursor != null){
    		 rawContactscursor.close();
    	 }	
    }
    
    /**
     *组织通信地址信息
     */
    public void OrganizeAddres(long idFromContact, XmlSerializer xmlSerializer){
    	final Cursor addrCursor = context.getContentResolver().query(
				StructuredPostal.CONTENT_URI,
				null, 
				CommonDataKinds.StructuredPostal.CONTACT_ID + " = "+idFromContact,
				null,
				null);
		
		try {
			xmlSerializer.startTag("",XmlTags.TAG_ADDRESSES);
			
			if (addrCursor.moveToFirst()) {
				do {
					String street = null;
					String city = null;
					String region = null;
					String postcode = null;
					int type = 0;
					long idFromData = 0;
					String label = null;
					long rawCId = 0;
					int version = 0;
					
					street = addrCursor.getString(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.STREET));
					city = addrCursor.getString(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
					region = addrCursor.getString(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
					postcode = addrCursor.getString(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE));
					addrCursor.getString(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.DATA1));
					idFromData = addrCursor.getLong(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal._ID));
					rawCId = addrCursor.getLong(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.RAW_CONTACT_ID));
					type = addrCursor.getInt(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.TYPE));
					label = addrCursor.getString(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.LABEL));
					version = addrCursor.getInt(addrCursor.getColumnIndex(CommonDataKinds.StructuredPostal.DATA_VERSION));
					

					xmlSerializer.startTag("",XmlTags.TAG_ADDRESS);
					xmlSerializer.attribute("",XmlTags.ATTR_ID, String.valueOf(idFromData));
					xmlSerializer.attribute("",XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(rawCId));
					xmlSerializer.attribute("",XmlTags.ATTR_TYPE, String.valueOf(type));
					xmlSerializer.attribute("",XmlTags.ATTR_LABEL, stripNulls(label));
					xmlSerializer.attribute("",XmlTags.ATTR_REGION, stripNulls(region));
					xmlSerializer.attribute("",XmlTags.ATTR_CITY, stripNulls(city));
					xmlSerializer.attribute("",XmlTags.ATTR_STREET, stripNulls(street));
					xmlSerializer.attribute("",XmlTags.ATTR_POSTCODE, stripNulls(postcode));
					xmlSerializer.attribute("",XmlTags.ATTR_VERSION, String.valueOf(version));
					
					xmlSerializer.endTag("",XmlTags.TAG_ADDRESS);
					
				} while (addrCursor.moveToNext());
			}
			
			xmlSerializer.endTag("",XmlTags.TAG_ADDRESSES);
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		if(addrCursor != null){
			addrCursor.close();
		}
       
    }
    /**
     * Organize E-mail地址
     * @param idFromContact
     * @param xmlSerializer
     */
    public void OrganizeEmail(long idFromContact, XmlSerializer xmlSerializer){
    	final Cursor emailCursor = context.getContentResolver().query(
				CommonDataKinds.Email.CONTENT_URI,
				null, 
				CommonDataKinds.Email.CONTACT_ID + " = "+idFromContact,
				null,
				null);
		
		try {
			xmlSerializer.startTag("",XmlTags.TAG_EMAILS);
			
			if (emailCursor.moveToFirst()) {
				do {
				    Long type = emailCursor.getLong(emailCursor.getColumnIndex(CommonDataKinds.Email.TYPE));
				    String data1 = emailCursor.getString(emailCursor.getColumnIndex(CommonDataKinds.Email.DATA));
				    Long idFromData = emailCursor.getLong(emailCursor.getColumnIndex(CommonDataKinds.Email._ID));
				    Long rawCId = emailCursor.getLong(emailCursor.getColumnIndex(CommonDataKinds.Email.RAW_CONTACT_ID));
				    Long version = emailCursor.getLong(emailCursor.getColumnIndex(Email.DATA_VERSION));
				    String label = emailCursor.getString(emailCursor.getColumnIndex(Email.LABEL));
				  
					try {
						xmlSerializer.startTag("",XmlTags.TAG_EMAIL);
						xmlSerializer.attribute("",XmlTags.ATTR_ID, String.valueOf(idFromData));
						xmlSerializer.attribute("",XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(rawCId));
						xmlSerializer.attribute("",XmlTags.ATTR_TYPE, String.valueOf(type));
						xmlSerializer.attribute("",XmlTags.ATTR_LABEL, stripNulls(label));
						xmlSerializer.attribute("",XmlTags.ATTR_DATA, stripNulls(data1));
						xmlSerializer.attribute("",XmlTags.ATTR_VERSION, String.valueOf(version));
						xmlSerializer.endTag("",XmlTags.TAG_EMAIL);	
					} 
					catch (IllegalArgumentException e) {
						e.printStackTrace();
					}catch (IllegalStateException e) {
						e.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
					}
				} while (emailCursor.moveToNext());
			}
			
			xmlSerializer.endTag("",XmlTags.TAG_EMAILS );
			
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			emailCursor.close();
		}catch (IllegalStateException e) {
			e.printStackTrace();
			emailCursor.close();
		}catch (IOException e) {
			e.printStackTrace();
			emailCursor.close();
		}
		if(emailCursor != null){
			emailCursor.close();
		}
    }
    /**
     * Organize IM信息
     * @param idFromContact
     * @param xmlSerializer
     */
    public void OrganizeIM(long idFromContact, XmlSerializer xmlSerializer){
    	final String[] projection = new String[] {
    			Data._ID,
    			Contacts.Data.DATA5,
    			// 是数据的内容
    			Contacts.Data.DATA1,
    			Data.RAW_CONTACT_ID,
    			Contacts.Data.DATA6,
    			Data.DATA_VERSION
    			};

    			final Cursor qmImCursor = context.getContentResolver().query(
    					Data.CONTENT_URI,
    					projection,
    					Data.CONTACT_ID + "=? AND "
    							+ Contacts.Data.MIMETYPE + "='"
    							+ Im.CONTENT_ITEM_TYPE + "'",
    					new String[]{idFromContact+""},
    					null);
    			try {
    				xmlSerializer.startTag("",XmlTags.TAG_IMS);
    				if (qmImCursor.moveToFirst()) {
    					do {
    						int index = -1;
    						String data1 = null;
    						long idFromData= 0;
    						long rawCId = 0;
    						long type= 0;
    						String data6 = null;// Im.CUSTOM_PROTOCOL
    						long version = 0;
    						

    						// DATA5=IM的种类
    						index = qmImCursor.getColumnIndex(Im.PROTOCOL);
    						qmImCursor.getString(index);
    						index = qmImCursor.getColumnIndex(Contacts.Data.DATA1);
    						data1 = qmImCursor.getString(index);
    						index = qmImCursor.getColumnIndex(Contacts.Data._ID);
    						idFromData = qmImCursor.getLong(index);
    						index = qmImCursor.getColumnIndex(Contacts
    								.Data.RAW_CONTACT_ID);
    						rawCId = qmImCursor.getLong(index);
    						index = qmImCursor.getColumnIndex(Contacts
    								.Data.DATA5);
    						type = qmImCursor.getLong(index);
    						index = qmImCursor.getColumnIndex(Contacts
    								.Data.DATA6);
    						data6 = qmImCursor.getString(index);
    						index = qmImCursor.getColumnIndex(Contacts
    								.Data.DATA_VERSION);
    						version = qmImCursor.getLong(index);
    						xmlSerializer.startTag("",XmlTags.TAG_IM);
    						xmlSerializer.attribute("",XmlTags.ATTR_ID, String.valueOf(idFromData));
    						xmlSerializer.attribute("",XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(rawCId));
    						xmlSerializer.attribute("",XmlTags.ATTR_TYPE, String.valueOf(type));
    						xmlSerializer.attribute("",XmlTags.ATTR_LABEL, stripNulls(data6));
    						xmlSerializer.attribute("",XmlTags.ATTR_DATA, stripNulls(data1));
    						xmlSerializer.attribute("",XmlTags.ATTR_VERSION, String.valueOf(version));
    						xmlSerializer.endTag("",XmlTags.TAG_IM);
    					} while (qmImCursor.moveToNext());
    				}
    				xmlSerializer.endTag("",XmlTags.TAG_IMS);
    			}catch (IllegalArgumentException e) {
    				e.printStackTrace();
    				qmImCursor.close();
    			}catch (IllegalStateException e) {
    				e.printStackTrace();
    				qmImCursor.close();
    			}catch (IOException e) {
    				e.printStackTrace();
    				qmImCursor.close();
    			}
    			if(qmImCursor != null){
    				qmImCursor.close();
    			}
    }
    /**
     * Organize NOTE信息
     * @param xmlSerializer
     */
    public void OrganizeNotes(long contactId, XmlSerializer xmlSerializer){
    	String[] nullProjection = {
    			Contacts.Data._ID,
    			Contacts.Data.DATA1,
    			Contacts.Data.RAW_CONTACT_ID,
    			Contacts.Data.DATA_VERSION
    		};
    		
    		Cursor note = context.getContentResolver().query(
    				ContactsContract.Data.CONTENT_URI,
    				nullProjection,
    				Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "='" + CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'",
    				new String[]{""+contactId},
    				null);
    		try {
    			xmlSerializer.startTag("",XmlTags.TAG_NOTES);
    			if (note.moveToFirst()) {
    				do {
    					int index = -1;
    					
    					String noteStr = null;
    					long idFromData= 0;
    					long rawCId = 0;
    					long version = 0;
    					
    					index = note.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE);
    					noteStr = note.getString(index);
    					index = note.getColumnIndex(Contacts.Data._ID);
    					idFromData = note.getLong(index);
    					
    					index = note.getColumnIndex(Contacts.Data.RAW_CONTACT_ID);
    					rawCId = note.getLong(index);
    					index = note.getColumnIndex(Contacts.Data.DATA_VERSION);
    					version = note.getLong(index);
    					
    					xmlSerializer.startTag("",XmlTags.TAG_NOTE);
    					xmlSerializer.attribute("",XmlTags.ATTR_ID, String.valueOf(idFromData));
    					xmlSerializer.attribute("",XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(rawCId));
    					xmlSerializer.attribute("",XmlTags.ATTR_NOTE, stripNulls(noteStr));
    					xmlSerializer.attribute("",XmlTags.ATTR_VERSION, String.valueOf(version));
    					xmlSerializer.endTag("",XmlTags.TAG_NOTE);
    				
    				} while (note.moveToNext());
    			}
    			
    			xmlSerializer.endTag("",XmlTags.TAG_NOTES);
    			
    		}catch (IllegalArgumentException e) {
				e.printStackTrace();
				note.close();
    		}catch (IllegalStateException e) {
				e.printStackTrace();
				note.close();
    		}catch (IOException e) {
				e.printStackTrace();	
				note.close();
    		}
    		if(note != null){
    			note.close();
    		}
    }
    /*单独字段组织完毕*/
    
    
    public void addBitmap(String bitmapsFileName) {
        if (photoFileOpen) {
        	
        	final File photoFile = new File(photoFilePath);        	
        	InputStream is = null;
        	OutputStream os = null;
        	
        	try {
        				            		
	        		int size = 0;
	        		byte[] buf = new byte[1024];
	        		if (photoStream != null) {
	            		photoStream.close();
	            		photoStream = null;
	            	}
	            	
	            	is = new FileInputStream(photoFile);
	            	os=new FileOutputStream(new File(bitmapsFileName), true);
	            	
	            	while ((size=is.read(buf)) != -1) {
	            		os.write(buf, 0, size);
	                }              	        	
            		
            	} catch (Exception e) {
            		throw new RuntimeException(e);
            	} finally {
            		
            		if (is != null) {
            			try {
            				is.close();
            			} catch (Exception e) {
            				
            			}            			
            		}
            		
            		if (os != null) {
            			try {
            				os.close();
            			} catch (Exception e) {
            				
            			}
            		}
            		
            		photoFile.delete();
            		photoFilePath = null;
            		photoFileOpen = false;            		
            	} 
        	}
        }        
    
    /**
     * 创建通话记录xml文件
     * @param callLogFileNamesArray 
     * @param fileCount 写入XML文件名是统计的
     * @return
     */
	public boolean createCallLogXmlFile(String[] callLogFileNamesArray, int fileCount) {
		Cursor cursor = null;
		boolean createSuccess = false;
		cursor = context.getContentResolver().query(Calls.CONTENT_URI, callLogProjection, null,
				null, null);
		if (cursor == null || (cursor != null && cursor.getCount() <= 0))	{	
			LogUtil.logD("ContactsXmlFileCreate", "createCallLogXmlFile.cursor is null");
			if (cursor != null) {
				cursor.close();
			}
			createSuccess = false;
			return createSuccess;
		}
		
		
		cursor.moveToFirst();
		OutputStream out = null;
		OutputStreamWriter outWriter = null;
		// 查询到通话记录后，即使写文件出错也返回true
		createSuccess = true;
		
		String xmlFileName = BaseApplication.cachePath + 
				".contact_send_" + 
				String.valueOf(fileCount) +
				"_ContactsXml.xml";
		LogUtil.logD("ContactsXmlFileCreate", "xmlFileName=" + xmlFileName);
		callLogFileNamesArray[0] = xmlFileName;
		try {	
			out = new FileOutputStream(new File(xmlFileName));
			outWriter = new OutputStreamWriter(out);
			
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
			xmlSerializer.setOutput(outWriter);
			xmlSerializer.startDocument("UTF-8",true);
			xmlSerializer.startTag("", XmlTags.TAG_CALL_LOGS);
			
			if ((cursor != null)&&(cursor.getCount()>0)){						
				try {
					while (!cursor.isAfterLast()) {
						xmlSerializer.startTag("", XmlTags.TAG_CALL_LOG);
						long mCallLogId = cursor.getLong(0);
						xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(mCallLogId));
						String String = cursor.getString(1);
						xmlSerializer.attribute("", XmlTags.ATTR_CALL_NUMBER, String.valueOf(String));
						long longValue = cursor.getLong(2);
						xmlSerializer.attribute("", XmlTags.ATTR_CALL_DATE, String.valueOf(longValue));
						long longValue1 = cursor.getLong(3);
						xmlSerializer.attribute("", XmlTags.ATTR_CALL_DURATION, String.valueOf(longValue1));
						int int1 = cursor.getInt(4);
						xmlSerializer.attribute("", XmlTags.ATTR_CALL_TYPE, String.valueOf(int1));
						int columnIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
						String name = cursor.getString(columnIndex);
						if (name == null) {
							name = "";
						}
						xmlSerializer.attribute("", XmlTags.ATTR_CALL_NAME, name);
						xmlSerializer.endTag("", XmlTags.TAG_CALL_LOG);
						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
			
			xmlSerializer.endTag("", XmlTags.TAG_CALL_LOGS);
			xmlSerializer.endDocument();
			outWriter.close();
			out.close();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			FileUtils.closeQuietly(outWriter);
			FileUtils.closeQuietly(out);
		}
		
		return createSuccess;	
	}

	/**
	 * 根据传入的通话记录列表创建通话记录xml文件
	 * @param callLogFileNamesArray 传递文件名回上一级函数
	 * @param fileCount 输出xml文件计数
	 * @param callLogs 通话记录列表
	 * @return
	 */
	public boolean createCallLogXmlFile(String[] callLogFileNamesArray, int fileCount, ArrayList<CallRecord> callLogs) {
		String xmlFileName = BaseApplication.cachePath + 
				".contact_send_" + 
				String.valueOf(fileCount) +
				"_ContactsXml.xml";
		LogUtil.logD("ContactsXmlFileCreate", "xmlFileName=" + xmlFileName);
		callLogFileNamesArray[0] = xmlFileName;
		OutputStream out = null;
		OutputStreamWriter outWriter = null;
		try {
			out = new FileOutputStream(new File(xmlFileName));
			outWriter = new OutputStreamWriter(out);
			
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
			xmlSerializer.setOutput(outWriter);
			xmlSerializer.startDocument("UTF-8",true);
			xmlSerializer.startTag("", XmlTags.TAG_CALL_LOGS);
			
			for (int i = 0; i < callLogs.size(); i++) {
				CallRecord callLog = callLogs.get(i);
				xmlSerializer.startTag("", XmlTags.TAG_CALL_LOG);
				long callLogId = callLog.get_id();
				xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(callLogId));
				String number = callLog.get_number();
				xmlSerializer.attribute("", XmlTags.ATTR_CALL_NUMBER, String.valueOf(number));
				long date = callLog.get_date();
				xmlSerializer.attribute("", XmlTags.ATTR_CALL_DATE, String.valueOf(date));
				long duration = callLog.get_duration();
				xmlSerializer.attribute("", XmlTags.ATTR_CALL_DURATION, String.valueOf(duration));
				int type = callLog.get_type();
				xmlSerializer.attribute("", XmlTags.ATTR_CALL_TYPE, String.valueOf(type));
				int rawContactId = callLog.get_raw_contact_id();
				xmlSerializer.attribute("", XmlTags.ATTR_CALL_RAW_CONTACT_ID, String.valueOf(rawContactId));
				int dataId = callLog.get_data_id();
				xmlSerializer.attribute("", XmlTags.ATTR_CALL_DATA_ID, String.valueOf(dataId));
				String name = callLog.get_name();
				if (name == null) {
					name = "";
				}
				xmlSerializer.attribute("", XmlTags.ATTR_CALL_NAME, name);
				xmlSerializer.endTag("", XmlTags.TAG_CALL_LOG);
			}
			
			xmlSerializer.endTag("", XmlTags.TAG_CALL_LOGS);
			xmlSerializer.endDocument();
			outWriter.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(outWriter);
			FileUtils.closeQuietly(out);
		}
		
		return true;
	}

	/**
	 * 查询所有联系人组，创建组xml文件
	 * @param contactsFileNamesArray 传递文件名回上一级函数
	 * @param ouputFileCount 输出xml文件计数
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public boolean createGroupsXmlFile( String[] contactsFileNamesArray,int ouputFileCount) throws IOException,
	XmlPullParserException {
		LogUtil.logD("ContactsXmlFileCreate", "createContactsXmlFile");
		Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI, groupProjection, "deleted=0", null, null);
		boolean createSuccess = false;
		
		if (cursor != null && cursor.getCount() > 0) {
			
			String xmlFileName = BaseApplication.cachePath + 
					".contact_send_" + 
					String.valueOf(ouputFileCount) +
					"_ContactsXml.xml";
			
			LogUtil.logD("ContactsXmlFileCreate", "xmlFileName=" + xmlFileName);
			contactsFileNamesArray[0] = xmlFileName;
			OutputStream out = null;
			OutputStreamWriter osw = null;
			try {
			out = new FileOutputStream(new File(xmlFileName));
			osw = new OutputStreamWriter(out);

			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
			xmlSerializer.setOutput(osw);
			xmlSerializer.startDocument("UTF-8",true);

			if ((cursor != null) && (cursor.getCount() > 0)) {
				xmlSerializer.startTag("",XmlTags.TAG_GROUPS);
				writeGroups(xmlSerializer);
				xmlSerializer.endTag("",XmlTags.TAG_GROUPS);

			}
			xmlSerializer.endDocument();
			if (cursor != null) {
				cursor.close();
			}
			osw.close();
			out.close();

			createSuccess = true;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (osw != null) {
					osw.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} else {
			LogUtil.logD("ContactsXmlFileCreate", "createContactsXmlFile.cursor is null");
			if (cursor != null) {
				cursor.close();
			}
		}
		return createSuccess;
	}
    //创建联系人xml表头和主要元素帐户信息，和联系人各个字段信息
	public boolean createNContactsXmlFile(String[] contactsFileNamesArray, int ouputFileCount, int fileMark) 
	{
		int contactinfo = ContactsService.firstBatchSize;
		boolean flag;
		boolean createSuccess = false;
		ContentResolver resolver = context.getContentResolver();
		
		if (DeviceInfo.isBbk && (!DeviceInfo.publicModel.equals("vivo V1") || DeviceInfo.isOverseas)) {
			contactProjection = new String[]{
					Contacts._ID,
					Contacts.STARRED,
					Contacts.PHOTO_ID,
					Contacts.SEND_TO_VOICEMAIL,
					Contacts.SORT_KEY_PRIMARY,
					Contacts.DISPLAY_NAME_PRIMARY,
					Contacts.CUSTOM_RINGTONE,
					RawContacts.ACCOUNT_NAME,
					RawContacts.ACCOUNT_TYPE,
					Contacts.NAME_RAW_CONTACT_ID,
					Contacts.SORT_KEY_ALTERNATIVE,
					"indicate_phone_or_sim_contact"
			};
		}
			OutputStreamWriter osw = null;
			LogUtil.logD("ContactsXmlFileCreate", "createContactsXmlFile");
			String xmlFileName = BaseApplication.cachePath + 
					".contact_send_" + 
					String.valueOf(ouputFileCount) +
					"_ContactsXml.xml";
			LogUtil.logD("ContactsXmlFileCreate", "xmlFileName=" + xmlFileName);
			contactsFileNamesArray[0] = xmlFileName;
			long beginTime = System.currentTimeMillis();
			Cursor cursor = null;
			
			try {
				// write contacts to xml file
				OutputStream out = new FileOutputStream(new File(xmlFileName));
				osw = new OutputStreamWriter(out);
				XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
				xmlSerializer.setOutput(osw);
				xmlSerializer.startDocument("UTF-8", true);
				xmlSerializer.startTag("", XmlTags.TAG_CONTACTS_ROOT);
				xmlSerializer.startTag("", XmlTags.TAG_CONTACTS);
				
				cursor = resolver.query(
						ContactsContract.Contacts.CONTENT_URI, 
						contactProjection, 
						null, 
						null, 
						ContactsContract.Contacts.SORT_KEY_PRIMARY);
				
				if (cursor != null && cursor.moveToFirst()) {
					if (fileMark > 1) {//期望发送的第一批联系人,从游标移动到第fileMark批联系人的开始
						cursor.moveToPosition(ContactsService.firstBatchSize 
								+ (fileMark - 2) * ContactsService.batchSize);
						contactinfo = ContactsService.batchSize;
					}
					photoFileOpen = false;
					photoOffset = 0;
					
					bitmaps.clear();
					long idFromContact = 0;
					
					for(int i = 0; !cursor.isAfterLast() && i < contactinfo; i++) {
						xmlSerializer.startTag("", XmlTags.TAG_CONTACT);
						
						idFromContact = cursor.getLong(0);
						xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(idFromContact));
						xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(getRawContactId(idFromContact)));
						
						//被查询的字段拼音和字母拼音作内部属性进行labelize
						String sortKeyPrimary = cursor.getString(4);
						if(!TextUtils.isEmpty(sortKeyPrimary)) {
							sortKeyPrimary = FileUtils.characterFilter(sortKeyPrimary);
							xmlSerializer.attribute("", XmlTags.ATTR_SORT_KEY,sortKeyPrimary );
						}else{
							xmlSerializer.attribute("", XmlTags.ATTR_SORT_KEY,"weizhi");
						}
						
						String sortKeyAlt = cursor.getString(10);
						if(!TextUtils.isEmpty(sortKeyAlt)) {
							sortKeyAlt = FileUtils.characterFilter(sortKeyAlt);
							xmlSerializer.attribute("", XmlTags.ATTR_SORT_KEY_ALT, sortKeyAlt);
						}else{
							xmlSerializer.attribute("", XmlTags.ATTR_SORT_KEY_ALT, "weizhi");
						}


						int is_starred = cursor.getInt(1);
						xmlSerializer.attribute("", XmlTags.ATTR_STARRED, String.valueOf(is_starred));
						
						int send_to_voicemail = cursor.getInt(3);
						xmlSerializer.attribute("", XmlTags.ATTR_SEND_TO_VOICEMAIL, String.valueOf(send_to_voicemail));
						String name = cursor.getString(5);
						if(!TextUtils.isEmpty(name)) {
							name = FileUtils.characterFilter(name);
							xmlSerializer.attribute("", XmlTags.ATTR_DISPLAY_NAME, name);
						}else{
							xmlSerializer.attribute("", XmlTags.ATTR_DISPLAY_NAME, context.getString(R.string.contacts_unknow));
							
						}
						
					 int SimType = -1;
						/**当前的机型排除v1国内上的VIVO机型**/
					if (DeviceInfo.isBbk) {	
						if (DeviceInfo.publicModel.equals("vivo V1") && !DeviceInfo.isOverseas) {			}  else {SimType = cursor.getInt(11);}
					}

						xmlSerializer.attribute("", XmlTags.ATTR_SIM_TYPE, String.valueOf(SimType));
						
					 //3.write photo 
						String store_photo_id = cursor.getString(2);
						if(TextUtils.isEmpty(store_photo_id)) {
							xmlSerializer.attribute("", XmlTags.ATTR_PHOTO_ID, "-1");
							xmlSerializer.attribute("", XmlTags.ATTR_PHOTO_OFFSET, "0");
							xmlSerializer.attribute("", XmlTags.ATTR_PHOTO_SIZE, "0");
						}else {
							flag = writePhoto(xmlSerializer, Long.valueOf(store_photo_id));
							if (flag == false) {
								xmlSerializer.attribute("", XmlTags.ATTR_PHOTO_ID, "-1");
								xmlSerializer.attribute("", XmlTags.ATTR_PHOTO_OFFSET, "0");
								xmlSerializer.attribute("", XmlTags.ATTR_PHOTO_SIZE, "0");
							}
						}
						
						 //write ring tone
						 String ring = cursor.getString(6);
						 if(ring != null && ring.startsWith("content://media/external")){
							 ring = getTitleFromUri(ring);
						 }
						 
						 if(TextUtils.isEmpty(ring)){
							 xmlSerializer.attribute("", XmlTags.ATTR_RINGTONE, String.valueOf(-1));
						 }else{		
							 xmlSerializer.attribute("", XmlTags.ATTR_RINGTONE, ring);
						 }
						 //write account info when the DEVIEC is BBK

						 if(DeviceInfo.isBbk) {
							 String display_account_name = cursor.getString(7);
							 if(!TextUtils.isEmpty(display_account_name)){
								 xmlSerializer.attribute("", XmlTags.ATTR_ACCOUNT_NAME,String.valueOf(display_account_name));
							 }else {
								 xmlSerializer.attribute("", XmlTags.ATTR_ACCOUNT_NAME,"");
							 }
							 String display_account_type = cursor.getString(8);
							 if (!TextUtils.isEmpty(display_account_type)) {
								 xmlSerializer.attribute("", XmlTags.ATTR_ACCOUNT_TYPE,String.valueOf(display_account_type));
							 }else {
								 xmlSerializer.attribute("", XmlTags.ATTR_ACCOUNT_TYPE,"");
							 }
						 }
						 
						 //write account id
						  int ContactID = cursor.getInt(9);
							xmlSerializer.attribute("", XmlTags.ATTR_NAME_RAW_CONTACT_ID, String.valueOf(ContactID));
							OrganizeAccountID(idFromContact, xmlSerializer);
						
					//4.write other field 
						id2Datas(idFromContact, xmlSerializer);
						
						xmlSerializer.endTag("", XmlTags.TAG_CONTACT);
						cursor.moveToNext();					
					}
					
					xmlSerializer.endTag("", XmlTags.TAG_CONTACTS);
					xmlSerializer.endTag("", XmlTags.TAG_CONTACTS_ROOT);
					xmlSerializer.endDocument();
				} else {
					// 没有联系人时直接返回false
					return false;
				}

				createSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				createSuccess = true;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				
				try {
					if (osw != null){osw.close();};
    			} catch (IOException ioe) {
    				ioe.printStackTrace();
    			}
			}
			
			long midTime = System.currentTimeMillis(); 
			long delta = (midTime - beginTime) / 1000;
			LogUtil.logD("ContactsXmlFileCreate", "*** cost time = " +  delta);
			
			return createSuccess;
	}

	/**
	 * 按联系人id查询账户名和账户类型
	 * @return
	 */
	public String[] getContactAccount(Long id, ContentResolver resolver) {
		Cursor c = null;
		String[] account_name_account_type = new String[2];
		
		try {
			c = resolver.query(
					RawContacts.CONTENT_URI, 
					new String[] { RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE },
					RawContacts.CONTACT_ID + "=?",
					new String[] { String.valueOf(id) }, 
					null);
	
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				account_name_account_type[0] = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_NAME));
				account_name_account_type[1] = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_TYPE));
				c.close();
			}
		} catch (Exception e) {
			return account_name_account_type;
		} finally {
			c.close();
		}
		return account_name_account_type;
	}
	public void id2Datas(long idFromContact, XmlSerializer xmlSerializer){
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, idFromContact);
		Uri myUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

		    Cursor cursor = context.getContentResolver().query(
		    		myUri,
		    		dataProjection,
			    	null,
			    	null
			    	, null);
		
		
		if (cursor != null) {
			cursor.moveToFirst();
			try {
				    while (!cursor.isAfterLast()) {
				    	switch (mimeTypeToCode(cursor.getString(1))) {
						case 1://Phone
							xmlSerializer.startTag("", XmlTags.TAG_PHONE);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							xmlSerializer.attribute("", XmlTags.ATTR_TYPE, String.valueOf(cursor.getInt(4)));
							xmlSerializer.attribute("", XmlTags.ATTR_LABEL, stripNulls(cursor.getString(5)));
							xmlSerializer.attribute("", XmlTags.ATTR_NUMBER, stripNulls(cursor.getString(3)));
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_PHONE);
							break;
						case 2://Email
							xmlSerializer.startTag("", XmlTags.TAG_EMAIL);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							xmlSerializer.attribute("", XmlTags.ATTR_TYPE, String.valueOf(cursor.getInt(4)));
							xmlSerializer.attribute("", XmlTags.ATTR_LABEL, stripNulls(cursor.getString(5)));
							xmlSerializer.attribute("", XmlTags.ATTR_DATA, stripNulls(cursor.getString(3)));
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_EMAIL);
							break;
						case 3://Im (use protocol as the tag)
							xmlSerializer.startTag("", XmlTags.TAG_IM);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							// DATA5=IM的种类 
							xmlSerializer.attribute("", XmlTags.ATTR_TYPE, String.valueOf(cursor.getInt(7)));
							xmlSerializer.attribute("", XmlTags.ATTR_LABEL, stripNulls(cursor.getString(8)));
							xmlSerializer.attribute("", XmlTags.ATTR_DATA, stripNulls(cursor.getString(3)));
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_IM);
							break;
						case 4://PostalAddress
							xmlSerializer.startTag("", XmlTags.TAG_ADDRESS);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							xmlSerializer.attribute("", XmlTags.ATTR_TYPE, String.valueOf(cursor.getInt(4)));
							xmlSerializer.attribute("", XmlTags.ATTR_LABEL, stripNulls(cursor.getString(5)));
							xmlSerializer.attribute("", XmlTags.ATTR_REGION, stripNulls(cursor.getString(10)));
							xmlSerializer.attribute("", XmlTags.ATTR_CITY, stripNulls(cursor.getString(9)));
							xmlSerializer.attribute("", XmlTags.ATTR_STREET, stripNulls(cursor.getString(6)));
							xmlSerializer.attribute("", XmlTags.ATTR_POSTCODE, stripNulls(cursor.getString(11)));
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_ADDRESS);
							break;
						case 5://Organization
							xmlSerializer.startTag("", XmlTags.TAG_ORGANIZATION);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							xmlSerializer.attribute("", XmlTags.ATTR_TYPE, String.valueOf(cursor.getInt(4)));
							xmlSerializer.attribute("", XmlTags.ATTR_LABEL, stripNulls(cursor.getString(5)));
							xmlSerializer.attribute("", XmlTags.ATTR_COMPANY, stripNulls(cursor.getString(3)));
							xmlSerializer.attribute("", XmlTags.ATTR_JOB_TITLE, stripNulls(cursor.getString(6)));
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_ORGANIZATION);
							
							break;
						case 6://Note
							xmlSerializer.startTag("", XmlTags.TAG_NOTE);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							xmlSerializer.attribute("", XmlTags.ATTR_NOTE, stripNulls(cursor.getString(3)));
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_NOTE);
							break;
						case 7://nickname
							xmlSerializer.startTag("", XmlTags.TAG_NICKNAME);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							xmlSerializer.attribute("", XmlTags.NAME, stripNulls(cursor.getString(3)));
							 xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_NICKNAME);
							break;
						case 8://website
							xmlSerializer.startTag("", XmlTags.TAG_WEBSITE);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							xmlSerializer.attribute("", XmlTags.ATTR_URL, stripNulls(cursor.getString(3)));
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_WEBSITE);
							break;
						case 9://name
							xmlSerializer.startTag("", XmlTags.NAME);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							String label = String.valueOf(cursor.getString(3));
							label = FileUtils.characterFilter(label);
							xmlSerializer.attribute("", XmlTags.ATTR_LABEL, label);
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.NAME);
							break;
						case 10://group
							xmlSerializer.startTag("", XmlTags.TAG_GROUP);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_RAW_CONTACT_ID, String.valueOf(cursor.getLong(17)));
							xmlSerializer.attribute("", XmlTags.ATTR_GROUP_ID, String.valueOf(cursor.getString(3)));
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_GROUP);
							break;
						case 11://event
							xmlSerializer.startTag("", XmlTags.TAG_EVENT);
							xmlSerializer.attribute("", XmlTags.ATTR_ID, String.valueOf(cursor.getLong(0)));
							xmlSerializer.attribute("", XmlTags.ATTR_EVENT_DATE, String.valueOf(cursor.getString(3)));//data1
							xmlSerializer.attribute("", XmlTags.ATTR_TYPE, String.valueOf(cursor.getInt(4)));//data2
							xmlSerializer.attribute("", XmlTags.ATTR_LABEL, stripNulls(cursor.getString(5)));//data3
                            xmlSerializer.attribute("", XmlTags.ATTR_VERSION, String.valueOf(cursor.getLong(2)));
							xmlSerializer.endTag("", XmlTags.TAG_EVENT);
						default:
							break;
						}
						cursor.moveToNext();
				    }
			}catch (Exception e) {
				e.printStackTrace();	
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
