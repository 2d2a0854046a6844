/*
 * Imports a vCard read from a content Uri into the device contacts and also offers a method that
 * writes one fixed contact through a batch insert. importFromVcardUri parses the same Uri up to
 * three times: a probing pass feeds an entry counter and a source detector, and the final pass
 * feeds a VCardEntryConstructor whose committer writes to the contacts provider. readOneVCardFile
 * does every pass: it tries the 2.1 parser first and falls back to the 3.0 parser on a fresh
 * stream. When one flag is set, the group title-to-id map built in doActuallyReadOneVCard is
 * handed to the constructor.
 */
package com.vivo.PCTools.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.vivo.PCTools.util.Config;
import com.vivo.vcard.VCardEntryCommitter;
import com.vivo.vcard.VCardEntryConstructor;
import com.vivo.vcard.VCardEntryCounter;
import com.vivo.vcard.VCardInterpreter;
import com.vivo.vcard.VCardInterpreterCollection;
import com.vivo.vcard.VCardParser;
import com.vivo.vcard.VCardParser_V21;
import com.vivo.vcard.VCardParser_V30;
import com.vivo.vcard.VCardSourceDetector;
import com.vivo.vcard.exception.VCardException;
import com.vivo.vcard.exception.VCardNestedException;
import com.vivo.vcard.exception.VCardNotSupportedException;
import com.vivo.vcard.exception.VCardVersionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VcardImportHander {
	/**
	 * Supplies the ContentResolver for every stream open, group query and batch insert.
	 */
	private Context mContext;
	private static final String TAG="VcardImportHander";
	public VcardImportHander(Context mContext){
		this.mContext=mContext;
	}
	/**
	 * Builds a three-step batch: an empty raw contact, then a name row and an email row that both
	 * point back to it. applyBatch runs the steps in list order, so the raw contact must stay at
	 * index 0.
	 */
	public void insert(){
		ContentResolver resolver = mContext.getContentResolver();
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(); // 批量添加
		// 向raw_contact表插入一条空的数据（就是加入一个联系人的账号信息）
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		// The values are empty, so the raw contact row carries no account fields.
		ContentValues values = new ContentValues();
		builder.withValues(values);
		operationList.add(builder.build());
		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

		// 在data表中插入联系人姓名
		builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0); // 第一个是字段名，第二个是字段值，第二个参数不是值的本身，而是一个索引值
		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Sample Contact");
		operationList.add(builder.build());
		
		// 在data表中插入邮件
		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		// Back reference 0 takes the id returned by the first operation, the raw contact insert,
		// just as the name row does.
		builder.withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
		0);
		builder.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
		builder.withValue(ContactsContract.CommonDataKinds.Email.DATA,"sample@mail.example");
		operationList.add(builder.build());

		// Both failures are only printed, so the caller gets no signal that the batch failed.
		try {
		resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
		} catch (RemoteException e) {
		e.printStackTrace();
		} catch (OperationApplicationException e) {
		e.printStackTrace();
		} 
	}

    /**
     * Returns 0 when the final pass yields at least one created Uri. It returns -1 when parsing
     * fails, when the counter reports no entries, or when the committer reports no Uri.
     */
    public long importFromVcardUri(Uri srcVcardUri) {
    	Log.v(TAG, "importFromVcardUri");
    	VCardEntryCounter counter = new VCardEntryCounter();
        VCardSourceDetector detector = new VCardSourceDetector();
        VCardInterpreterCollection builderCollection = new VCardInterpreterCollection(Arrays.asList(
                new VCardInterpreter[] { counter, detector }));

        boolean successful = false;

        boolean empty = false;
        try {
            // This pass uses type 0 and throwNestedException true, so a nested vCard comes back as
            // an exception instead of a plain false.
            successful = readOneVCardFile(srcVcardUri, 0,
                    builderCollection, true, null);
            Log.i(TAG, "readOneVCardFile *** result=" + successful);
            {
                if (counter.getCount() == 0) {
                	Log.i(TAG, "counter.getCount()=0 ");
                    empty = true;
                }
            }
        } catch (VCardNestedException e) {
            try {
                // The detector has seen the input up to the point of the nested exception, and its
                // estimate selects the type for the retry.
                final int estimatedVCardType = detector.getEstimatedType();
                // The retry passes false for the nested flag, so a nested exception is not
                // rethrown. The catch below is reached only if that rule is broken.
                successful = readOneVCardFile(srcVcardUri, estimatedVCardType, counter, false,
                        null);
                Log.i(TAG, "readOneVCardFile VCardNestedException, result=" + successful);
                {
                    if (counter.getCount() == 0) {
                    	Log.i(TAG, "count=0*********");
                        empty = true;
                    }
                }
            } catch (VCardNestedException e2) {
                successful = false;
                Log.e(TAG, "Must not reach here. " + e2);
            }
        }
        // Empty or failed input stops here, before any constructor or committer is created.
        if (empty || !successful) {
            return -1;
        }

        // Type and charset for this pass come from the detector filled by the earlier pass.
        Uri createdUri = doActuallyReadOneVCard(srcVcardUri, null, true, detector);
        if (createdUri == null) {
            return -1;
        } else {
            return 0;
        }
    }

    private Uri doActuallyReadOneVCard(Uri uri, Account account,
            boolean showEntryParseProgress, VCardSourceDetector detector) {
    	Context context=mContext;
        Map<String,String> mapgroupname2id = new HashMap<String, String>();
        // Maps each non-deleted group title to "id:" plus its _ID. For example, group 5 titled
        // Friends gives Friends -> id:5. When two groups share a title, the row read later
        // replaces the earlier one.
        if(Config.bBBK){
        	  String[] mRequestColumns = new String[] {
                      ContactsContract.Groups._ID, ContactsContract.Groups.TITLE
              };
        	  Cursor groupcursor = mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                      mRequestColumns, ContactsContract.Groups.DELETED + "=0", null,
                      null);
              String groupid = "";
              String groupname = "";
              if (groupcursor != null && groupcursor.getCount() > 0) {
                  groupcursor.moveToFirst();
                  while (!groupcursor.isAfterLast()) {
                      groupid = "id:" + groupcursor.getString(0);
                      groupname = groupcursor.getString(1);
                      mapgroupname2id.put(groupname,groupid);
                      groupcursor.moveToNext();
                  }
              }
              // The cursor is closed on every path once the map is built, including an empty
              // result.
              if(groupcursor!=null){
              groupcursor.close();
              groupcursor = null;
              }
        }

        final int vcardType = detector.getEstimatedType();
        final String vcardCharset = detector.getEstimatedCharset();
        String language = Locale.getDefault().getLanguage();
        VCardEntryConstructor mConstructor=null;
        if(Config.bBBK)
        	mConstructor=new VCardEntryConstructor(vcardType, account,vcardCharset,mapgroupname2id);
        else
            mConstructor=new VCardEntryConstructor(vcardType, account,vcardCharset);
        // 设置各种handler,并进行数据提交
        VCardEntryCommitter committer =
                new VCardEntryCommitter(mContext.getContentResolver());
        // The committer is the constructor's handler, so entries go to the contacts provider as
        // they are built during the parse.
        mConstructor.addEntryHandler(committer);
        try {
            if (!readOneVCardFile(uri, vcardType, mConstructor, false, null)) {
                return null;
            }
        } catch (VCardNestedException e) {
            // throwNestedException is false above, so readOneVCardFile does not rethrow the nested
            // exception. This catch only satisfies the compiler.
            Log.e(TAG, "Never reach here.");
        }
        
        ArrayList<Uri> createdUris = committer.getCreatedUris();  
        // At least one created Uri counts as success, and the first one is returned. Input that
        // produces no Uri returns null.
        if (createdUris == null || createdUris.isEmpty()) {
            return null;
        } else {
            return createdUris.get(0);
        }
    }
    /**
     * Returns true only if the 2.1 parse or the 3.0 fallback finishes without an exception. I/O
     * and vCard errors give false and add the Uri to errorFileNameList when that list is non-null.
     */
    private boolean readOneVCardFile(Uri uri, int vcardType,
            VCardInterpreter builder,
            boolean throwNestedException, List<String> errorFileNameList)
            throws VCardNestedException {
        Log.v(TAG, "readOneVCardFile");
        boolean parsed = false;
        InputStream is = null;
        try {
            try {
                final ContentResolver resolver = mContext.getContentResolver();

                is = resolver.openInputStream(uri);
                Log.v(TAG, "is");
                VCardParser mVCardParser_V21 = new VCardParser_V21(vcardType);
                try {
                    mVCardParser_V21.parse(is, builder);
                } catch (VCardVersionException e1) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }

                    // Clears any constructor, whether passed alone or inside a collection, so
                    // entries from the failed 2.1 attempt do not carry over into the 3.0 pass.
                    if (builder instanceof VCardEntryConstructor) {
                        ((VCardEntryConstructor)builder).clear();
                    } else if (builder instanceof VCardInterpreterCollection) {
                        for (VCardInterpreter interpreter :
                            ((VCardInterpreterCollection)builder).getCollection()) {
                            if (interpreter instanceof VCardEntryConstructor) {
                                ((VCardEntryConstructor)interpreter).clear();
                            }
                        }
                    }

                    is = resolver.openInputStream(uri);
                    // The first stream was consumed and closed, so the 3.0 parser reads a stream
                    // newly opened from the same Uri.
                    VCardParser mVCardParser_V30 = null;
                    try {
                        mVCardParser_V30 = new VCardParser_V30(vcardType);
                        mVCardParser_V30.parse(is, builder);
                    } catch (VCardVersionException e2) {
                        // Input rejected by both versions becomes a plain VCardException, which
                        // the outer catch turns into false.
                        throw new VCardException("vCard with unspported version.");
                    }
                }
                parsed = true;
            } finally {
                // Closes whichever stream is current: the single stream, or the reopened one after
                // a version fallback.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException was emitted: " + e.getMessage());
            if (errorFileNameList != null) {
                errorFileNameList.add(uri.toString());
            }
        } catch (VCardNotSupportedException e) {
            // Only a nested exception with the flag set escapes to the caller. Other unsupported
            // cases fall through to false.
            if (e instanceof VCardNestedException && throwNestedException) {
                throw ((VCardNestedException) e);
            }
            parsed = false;
            if (errorFileNameList != null) {
                errorFileNameList.add(uri.toString());
            }
        } catch (VCardException e) {
            parsed = false;
            if (errorFileNameList != null) {
                errorFileNameList.add(uri.toString());
            }
        }

        // parsed stays false on every catch path and is set true only after a full parse.
        if (!parsed) {
            return false;
        }
        return true;
    }
}
