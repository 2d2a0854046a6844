/*
 * Serves the PC side of a sync protocol for contacts, groups, starred flags and call logs on the
 * phone. contactsDoProcess is the entry point: it reads the command byte of an incoming Packet,
 * builds a reply that echoes the request header, and hands off to one handler per command, several
 * of which branch again on the reply-code byte as a sub-command. Outgoing data is written by
 * ContactsXmlWriter to a file, and the reply carries that file's length as four append bytes and
 * its absolute path as the body. Incoming data arrives the same way, as a file path in the request
 * body, and is parsed by ContactsXmlParseHandler, VcardImportHander or ContactsManager through the
 * shared Context.
 */
package com.vivo.PCTools.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.CloudBackup;
import com.vivo.PCTools.util.FileUtils;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Each handler builds a fresh reply Packet from the request, so the only state kept between
 * requests is the context and the two helper objects created in the constructor.
 */
public class ContactsService {

    /**
     * Shared by every handler for ContentResolver access, and handed to the writer, the manager
     * and every parser this class creates.
     */
    private Context context;

    /**
     * Created once per service; the id lookup used by deleteContacts and the starred and group
     * operations all go through it.
     */
    public ContactsManager contactsManager;

    /**
     * Produces the XML files whose length and path go back in replies; each create method reports
     * the file name through a one-element String array used as an out parameter and returns
     * whether a file was made.
     */
    private ContactsXmlWriter xmlWriter;

    /**
     * Contacts on the first page and on each later page. In this class they are read only by the
     * page count in sendContacts; being public, static and non-final, a change made anywhere
     * alters that count for every instance.
     */
    public static int firstBatchSize = 30;
    public static int batchSize = 100;

    public ContactsService(Context context) {
        this.context = context;
        xmlWriter = new ContactsXmlWriter(context);
        contactsManager = new ContactsManager(context);
    }

    /**
     * Turns a string of hex digit pairs into bytes, one byte per pair, via uniteBytes; "0A1B"
     * gives {0x0A, 0x1B}. With an odd length the last character is ignored, since both the array
     * size and the loop use length / 2.
     */
    public static byte[] HexString2Bytes(String src) {
        byte[] ret = new byte[src.length() / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < tmp.length / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    /**
     * Asks the provider for the _count column, which yields a single row holding the total instead
     * of one row per contact. Any failure while reading the cursor, such as an empty result,
     * returns 0, and the finally block still closes the cursor before that return completes.
     */
    private int getContactCount() {
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{"_count"}, null, null, null);
        int total = 0;
        try {
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            return 0;
        } finally {
            cursor.close();
        }
        return total;
    }

    /**
     * Answers a contacts page request: it works out how many pages exist, writes the requested
     * page through sendContactsPage and reports the page count in the reply code so the PC knows
     * how many more requests to send.
     */
    private Packet sendContacts(Packet recvpack) {
        Packet resultpack = null;

        Log.d("ContactsService", "sendContactsData");
        long start = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss", Locale.CHINA);
        String date = formatter.format(new Date(start));
        Log.d("ContactsService", "Now Begin to get contacts" + date);

        Packet headerpack = new Packet();
        headerpack.setVersion(recvpack.getVersionShort());
        headerpack.setMegId(recvpack.getMegIdInt());
        headerpack.setModule(recvpack.getModuleShort());
        headerpack.setCmd(recvpack.getCmd());
        headerpack.setRelyCode(recvpack.getRelyCode());
        int totalCount = getContactCount();
        // The reply-code byte goes in the second slot of a two-byte array whose first slot stays
        // zero, and ByteUtils.byteToShort reads that pair as the sub-command, here the page
        // number.
        byte[] data = new byte[2];
        data[1] = recvpack.getRelyCode();
        short subcmd = ByteUtils.byteToShort(data, 0);

        // Page count: the first page holds firstBatchSize contacts, every further page batchSize.
        int count;
        if (totalCount <= firstBatchSize) {
            count = 1;
        } else {
            // Example: 250 contacts leave 220 after the first page; 220 / 100 is 2 with remainder
            // 20, so count is 2 + 1 for the first page + 1 for the partial page = 4 (30, 100, 100,
            // 20). With 130 contacts the remainder is 0 and count is 2.
            int divide = (totalCount - firstBatchSize) / batchSize;
            int remainder = (totalCount - firstBatchSize) % batchSize;
            count = divide + 1;
            if (remainder > 0) {
                count++;
            }
        }
        try {
            // Both branches request page subcmd, since subcmd equals 1 in the first branch.
            if (subcmd == 1) {
                Log.v("ContactsService", "pc request contacts first");
                resultpack = sendContactsPage(recvpack, 1);
            } else {
                resultpack = sendContactsPage(recvpack, subcmd);
            }
            // Only one byte of the count is sent: the byte at index 3 of the array from
            // ByteUtils.intToByteArray, masked with 0xff.
            resultpack.setRelyCode((byte) (ByteUtils.intToByteArray(count)[3] & 0xff));

        } catch (Exception e) {
            e.printStackTrace();
            // If the failure happened before sendContactsPage returned, the bare header packet
            // built above becomes the reply, so the caller always gets a packet whose reply code 0
            // marks the failure.
            if (resultpack == null) {
                resultpack = headerpack;
            }
            resultpack.setRelyCode((byte) 0);
        } finally {
            // Any failure above is swallowed; the page built so far (or the header packet) is returned.
            return resultpack;
        }
    }

    /**
     * Writes page number page of the contacts to an XML file named for the request's message id
     * and returns a reply with the file's length in a four-byte append and its absolute path as
     * the body. When the writer reports no file, the reply is just the echoed header with the
     * request's reply code.
     */
    private Packet sendContactsPage(Packet recvpack, int page) {
        Packet resultpack = null;

        Log.d("ContactsService", "sendContactsData");
        long start = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss", Locale.CHINA);
        String date = formatter.format(new Date(start));
        Log.d("ContactsService", "Now Begin to get contacts" + date);

        resultpack = new Packet();
        resultpack.setVersion(recvpack.getVersionShort());
        resultpack.setMegId(recvpack.getMegIdInt());
        resultpack.setModule(recvpack.getModuleShort());
        resultpack.setCmd(recvpack.getCmd());
        resultpack.setRelyCode(recvpack.getRelyCode());
        try {
            String[] fileName = new String[1];
            if (xmlWriter.createNContactsXmlFile(fileName, recvpack.getMegIdInt(), page)) {
                Log.d("ContactsService", " fileName = " + fileName[0]);
                File fileLen = new File(fileName[0]);
                // The length is cast to int, so the four-byte append field carries it as written
                // by ByteUtils.intToByte.
                int fileLength = (int) fileLen.length();
                Log.d("ContactsService", " fileLength = " + fileLength);
                byte[] data = new byte[4];
                // The head length of 4 announces the four append bytes set just below; the same
                // three steps recur in every reply that returns a file.
                resultpack.setHeadLength((short) 4);
                ByteUtils.intToByte(fileLength, data, 0);
                resultpack.setAppend(data, data.length);

                // The file length has already been measured above, so the value in the append is
                // taken before xmlWriter.addBitmap is given the path.
                this.xmlWriter.addBitmap(fileName[0]);
                Log.d("ContactsService", "bodyLength=" + fileName[0].getBytes().length);
                String absoluteFileName = fileLen.getAbsolutePath();
                // The body is the absolute path in the platform default encoding, and the body
                // length is the byte count of that same encoding, not the character count.
                resultpack.setBodyLength(absoluteFileName.getBytes().length);
                resultpack.setBody(absoluteFileName.getBytes(), absoluteFileName.getBytes().length);
            }
        } catch (Exception e) {
            Log.d("ContactsService", e.getMessage());
            // The failure is logged and passed on, so sendContacts can replace the reply code with
            // 0.
            throw e;
        }

        final long end = System.currentTimeMillis();
        date = formatter.format(new Date(end));
        Log.d("ContactsService", "Now Send Contacts to Socket" + date);
        Log.d("ContactsService", "get contacts to send cost time" + String.valueOf((end - start)));

        return resultpack;
    }

    /**
     * Builds the group list reply in the same shape as a contacts page: a four-byte file length in
     * the append and the absolute path of the written XML as the body.
     */
    private Packet sendGroupInfo(Packet recvpack) throws IOException {
        Log.d("ContactsService", "sendGroupInfo");
        Packet resultpack = new Packet();
        resultpack.setVersion(recvpack.getVersionShort());
        resultpack.setMegId(recvpack.getMegIdInt());
        resultpack.setModule(recvpack.getModuleShort());
        resultpack.setCmd(recvpack.getCmd());
        resultpack.setRelyCode(recvpack.getRelyCode());
        try {
            String[] fileName = new String[1];
            if (xmlWriter.createGroupsXmlFile(fileName, recvpack.getMegIdInt())) {
                Log.d("ContactsService", " fileName = " + fileName[0]);
                File fileLen = new File(fileName[0]);
                int fileLength = (int) fileLen.length();
                Log.d("ContactsService", " fileLength = " + fileLength);
                byte[] data = new byte[4];
                resultpack.setHeadLength((short) 4);
                ByteUtils.intToByte(fileLength, data, 0);
                resultpack.setAppend(data, data.length);

                this.xmlWriter.addBitmap(fileName[0]);
                Log.d("ContactsService", "bodyLength=" + fileName[0].getBytes().length);
                String absoluteFileName = fileLen.getAbsolutePath();
                resultpack.setBodyLength(absoluteFileName.getBytes().length);
                resultpack.setBody(absoluteFileName.getBytes(), absoluteFileName.getBytes().length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultpack;
    }

    /**
     * Deletes the contacts whose ids arrive in the append as text separated by '*', for example
     * "12*40*7". Each id is mapped through contactsManager.getContactId, the matching contact rows
     * are read, and each one is deleted by its lookup key. Returns false if any query gave a null
     * cursor, but contactsDoProcess ignores the result.
     */
    private boolean deleteContacts(Packet recvpack) {
        byte[] data = recvpack.getAppend();
        String str = new String(data);
        // String.split drops trailing empty entries, so "12*40*" yields two ids; an empty append
        // yields one empty string, and a non-numeric entry makes Integer.parseInt throw out of
        // this method.
        String[] ids = str.split("\\*");
        boolean ret = true;
        for (int i = 0; i < ids.length; ++i) {
            int id = Integer.parseInt(ids[i]);
            ContentResolver cr = context.getContentResolver();

            long rawContactId = contactsManager.getContactId(context, id);
            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, rawContactId);
            Cursor cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                // Deleting through the lookup URI removes the aggregate contact with all its raw
                // contacts and data.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String lookupKey = cursor
                            .getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
                    Uri uri2 = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    cr.delete(uri2, null, null);
                }
                if (null != cursor) {
                    cursor.close();
                }
            } else {
                // A null cursor for one id does not stop the loop; the remaining ids are still
                // processed.
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Removes every contact in three steps per contact: its data rows, its raw contacts, then the
     * contact row itself, all queued as ContentProviderOperations and applied in batches.
     */
    private void deleteAllContacts(Packet recvpack) {
        Log.d("ContactsService", "deleteAllContactsData");

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, null, null, Contacts._ID);
        if (cursor == null || cursor.getCount() <= 0) {
            Log.d("ContactsService", "createContactsXmlFile.cursor is null");
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The do-while(false) gives the body a block that break can leave early; it runs exactly
        // once.
        do {

            cursor.moveToFirst();
            try {
                if ((cursor == null) || (cursor.getCount() <= 0)) {
                    break;
                }
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                while (!cursor.isAfterLast()) {
                    int contactID = cursor.getInt(0);
                    String where = RawContacts.CONTACT_ID + "=" + String.valueOf(contactID);
                    // Delete the data rows of each raw contact.
                    Cursor rawContactCursor = resolver.query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID}, where, null, null);
                    if (rawContactCursor != null && rawContactCursor.getCount() > 0) {
                        rawContactCursor.moveToPosition(-1);
                        while (rawContactCursor.moveToNext()) {
                            long rawContactId = rawContactCursor.getLong(0);
                            // With CALLER_IS_SYNCADAPTER set to true the provider removes rows
                            // outright instead of only flagging them as deleted for a later sync.
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newDelete(
                                            Data.CONTENT_URI
                                                    .buildUpon()
                                                    .appendQueryParameter(
                                                            ContactsContract.CALLER_IS_SYNCADAPTER,
                                                            "true").build());
                            String where1 = Data.RAW_CONTACT_ID + "=" + String.valueOf(rawContactId);
                            builder.withSelection(where1, null);
                            operationList.add(builder.build());
                        }
                    }
                    if (rawContactCursor != null) {
                        rawContactCursor.close();
                    }
                    // The raw contacts are selected by the same CONTACT_ID clause used to find
                    // them, so this removes all raw contacts of the contact, including any with no
                    // data rows.
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newDelete(
                                    RawContacts.CONTENT_URI
                                            .buildUpon()
                                            .appendQueryParameter(
                                                    ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                            .build());
                    builder.withSelection(where, null);
                    operationList.add(builder.build());

                    operationList.add(ContentProviderOperation.newDelete(
                            ContentUris.withAppendedId(Contacts.CONTENT_URI, contactID)).build());

                    // The size is only checked after a whole contact has been queued, so a batch
                    // can pass 115. Example: at 113 queued operations, a contact with two raw
                    // contacts adds 2 + 1 + 1 = 4 and the batch of 117 is applied.
                    if (operationList.size() >= 115) {
                        try {

                            resolver.applyBatch(ContactsContract.AUTHORITY, operationList);

                        } catch (RemoteException e) {
                            Log.d("ContactsService", String.format("%s: %s", e.toString(),
                                    e.getMessage()));
                        } catch (OperationApplicationException e) {
                            Log.d("ContactsService", String.format("%s: %s", e.toString(),
                                    e.getMessage()));
                        }
                        // The list is cleared whether or not the batch succeeded, so a failed
                        // batch is only logged and the loop carries on with the next contacts.
                        operationList.clear();
                    }
                    cursor.moveToNext();
                }
                // Operations left over after the last contact are applied here; a failure in this
                // final batch is caught below and printed.
                if (!operationList.isEmpty()) {
                    resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } while (false);

    }

    /**
     * Applies a contacts update sent as a file whose path is the request body. The append's first
     * four bytes give the length of a prefix at the start of that file; the prefix is read as text
     * and passed with the rest of the stream to parseAndUpdate, which writes its results to a temp
     * file. Returns that temp file's path, or an empty string on failure or when there is no
     * prefix length.
     */
    private String updateContacts(Packet recvpack) {
        int append_len = 0;
        String xmlFileName = "";
        if (recvpack.getAppend() != null) {
            append_len = ByteUtils.byteToInt(recvpack.getAppend(), 0);
            Log.d("ContactsService", "*** mAppendLen = " + append_len + " append = "
                    + recvpack.getAppend());
        }

        // The body bytes are decoded with the platform default encoding to get the path of the
        // uploaded file.
        String xmlPathName = new String(recvpack.getBody());
        File file = new File(xmlPathName);
        FileInputStream persistent = null;

        try {
            persistent = new FileInputStream(file);
            ContactsXmlParseHandler parseHandler = new ContactsXmlParseHandler(context);
            // A prefix length of zero or below skips parsing entirely, so the result stays empty
            // and the caller replies with no file.
            if (append_len > 0) {
                byte[] append = new byte[append_len];
                persistent.read(append);

                String delId = new String(append);

                // The result goes to a fresh temp file in the app cache directory; its name, not
                // the uploaded file, is what the reply will point to.
                File resultFile = File.createTempFile("updateContactResult", "tmp",
                        this.context.getCacheDir());
                parseHandler.parseAndUpdate(persistent, delId, append_len, resultFile);
                xmlFileName = resultFile.getAbsolutePath();
            }

        } catch (IOException e) {
            e.printStackTrace();

            xmlFileName = "";
        } catch (Exception e) {
            e.printStackTrace();
            xmlFileName = "";
        } finally {
            try {
                if (persistent != null) {
                    persistent.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The uploaded file is deleted in every case, including failures and the no-prefix
            // case.
            file.delete();
        }
        return xmlFileName;
    }

    /**
     * Same input layout as updateContacts, with the prefix read as a sync id, but parseAndUpdate_2
     * is used and no result file is produced. When the prefix length is zero or absent the stream
     * is closed and the uploaded file is left in place; otherwise it is deleted after parsing. I/O
     * failures are passed to the caller.
     */
    private void updateContactsFile(Packet recvpack) throws IOException {
        int mAppendLen = 0;
        if (recvpack.getAppend() != null) {
            mAppendLen = ByteUtils.byteToInt(recvpack.getAppend(), 0);
            Log.d("ContactsService", "***22 mAppendLen = " + mAppendLen + " append = "
                    + recvpack.getAppend());
        }

        String xmlPathName = new String(recvpack.getBody());
        File file = new File(xmlPathName);
        FileInputStream persistent = new FileInputStream(file);
        ContactsXmlParseHandler parseHandler = new ContactsXmlParseHandler(context);
        if (mAppendLen <= 0) {
            persistent.close();
            return;
        }
        byte[] append = new byte[mAppendLen];
        persistent.read(append);
        String syncId = new String(append);
        try {
            parseHandler.parseAndUpdate_2(persistent, syncId, mAppendLen);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            persistent.close();
            file.delete();
        }
    }

    /**
     * Right-pads a string with '0' characters up to 16 characters, then returns its bytes in the
     * default encoding; "abc" becomes "abc0000000000000". Strings of 16 or more characters are
     * returned unchanged, since the loop does not run.
     */
    public static byte[] stringTo16Byte(String str) {
        byte[] bytes;
        int cnt = 0;
        int slen = str.length();
        while (cnt < 16 - slen) {
            if (str.length() == 16)
                break;
            str = str + "0";
            cnt++;
        }
        bytes = str.getBytes();
        return bytes;
    }

    /**
     * Sets or clears a flag on the contacts listed in the append as '*'-separated ids: sub-command
     * 1 passes 1 to UpdateStarreds and sub-command 2 passes 0. The reply code becomes 0 on success
     * and -1 on failure.
     */
    private Packet updateStarreds(Packet recvpack) {
        Packet resultpack = null;
        resultpack = new Packet();
        resultpack.setVersion(recvpack.getVersionShort());
        resultpack.setMegId(recvpack.getMegIdInt());
        resultpack.setModule(recvpack.getModuleShort());
        resultpack.setCmd(recvpack.getCmd());
        resultpack.setRelyCode(recvpack.getRelyCode());
        resultpack.setHeadLength((short) 0);
        resultpack.setBodyLength(0);

        byte[] subcommand = new byte[2];
        subcommand[1] = recvpack.getRelyCode();
        short mSubCmd = ByteUtils.byteToShort(subcommand, 0);
        byte[] data = recvpack.getAppend();
        String str = new String(data);
        String ids[] = str.split("\\*");

        switch (mSubCmd) {
            case 1:
                if (contactsManager.UpdateStarreds(this.context, ids, 1)) {
                    resultpack.setRelyCode((byte) 0);
                } else {
                	resultpack.setRelyCode((byte) -1);
                }
                break;
            case 2:
                if (contactsManager.UpdateStarreds(this.context, ids, 0)) {
                    resultpack.setRelyCode((byte) 0);
                } else {
                    resultpack.setRelyCode((byte) -1);
                }
                break;
            // Any other sub-command leaves the reply code as echoed from the request, with nothing
            // changed.
            default:
                break;
        }

	return resultpack;
    }

    /**
     * Joins two ASCII hex digits into one byte: each digit is parsed with Byte.decode, the first
     * is shifted into the high nibble and XORed with the second. Example: '3' and 'F' give 0x03 <<
     * 4 = 0x30, then 0x30 ^ 0x0F = 0x3F. A non-hex character makes Byte.decode throw
     * NumberFormatException.
     */
    public static byte uniteBytes(byte src0, byte src1) {
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (b0 ^ b1);
        return ret;
    }

    /**
     * Another hex-to-bytes conversion that parses each two-character pair with Integer.parseInt in
     * base 16 and casts the result to byte, so "FF" gives 255 and then -1. Odd lengths drop the
     * last character, and the byte count is printed to standard output.
     */
    public static byte[] hexStr2Bytes(String src) {
        int m = 0, n = 0;

        n = src.length() / 2; // The length of target byte array

        byte[] ret = new byte[n];

		/* Set the value */
        System.out.println(n);
        for (int i = 0; i < n; i++) {
            m = i * 2 + 1;
            ret[i] = (byte) Integer.parseInt(src.substring(i * 2, m) + src.substring(m, m + 1), 16);
        }
        return ret;
    }

    /**
     * Dispatches group commands by sub-command: 0 returns the group list file, 1 to 4 pass
     * '*'-separated append fields to the matching ContactsManager call, and 5 creates a group. For
     * 1 to 4 the reply is the echoed header with empty head and body, whatever the manager does.
     */
    private Packet groupOperation(Packet recvpack) {
        Packet resultpack = null;
        resultpack = new Packet();
        resultpack.setVersion(recvpack.getVersionShort());
        resultpack.setMegId(recvpack.getMegIdInt());
        resultpack.setModule(recvpack.getModuleShort());
        resultpack.setCmd(recvpack.getCmd());
        resultpack.setRelyCode(recvpack.getRelyCode());
        resultpack.setHeadLength((short) 0);
        resultpack.setBodyLength(0);
        byte[] subcommand = new byte[2];
        subcommand[1] = recvpack.getRelyCode();
        short subcmd = ByteUtils.byteToShort(subcommand, 0);
        byte[] data;
        String ids[];
        switch (subcmd) {
            case 0:
                try {
                    // On an I/O failure the reply stays the echoed header built above.
                    resultpack = sendGroupInfo(recvpack);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                data = recvpack.getAppend();
                String str = new String(data);
                ids = str.split("\\*");
                this.contactsManager.DeleteGroup(this.context, ids);
                break;

            case 2:
                data = recvpack.getAppend();
                str = new String(data);
                ids = str.split("\\*");
                this.contactsManager.RenameGroup(this.context, ids);
                break;

            case 3:
                data = recvpack.getAppend();
                str = new String(data);
                ids = str.split("\\*");
                this.contactsManager.AddIds2Group(this.context, ids);
                break;

            case 4:
                data = recvpack.getAppend();
                str = new String(data);
                ids = str.split("\\*");
                this.contactsManager.DeleteidInGroup(this.context, ids);
                break;

            case 5:
                int new_gid = -1;
                data = recvpack.getAppend();
                String strGroupName = new String(data);
                // The whole append is the new group name; it is placed at index 1 and index 0
                // stays null, the layout AddGroup receives here.
                ids = new String[2];
                ids[1] = strGroupName;
                new_gid = this.contactsManager.AddGroup(this.context, ids);
                // AddGroup returning -1 means failure and gives reply code -1; on success the new
                // id travels as four append bytes and the reply code is set to 5.
                if (new_gid != -1) {
                    resultpack.setHeadLength((short) 4);
                    byte[] newgid = new byte[4];
                    ByteUtils.intToByte(new_gid, newgid, 0);
                    resultpack.setAppend(newgid, newgid.length);
                    resultpack.setRelyCode((byte) 5);
                } else {
                    resultpack.setRelyCode((byte) -1);
                }
                break;
            default:
                break;
        }
        return resultpack;
    }

    /**
     * Blocks on CloudBackup.waitForBackup with the given receiver name and finish action and
     * reports its result; the request packet itself is not used.
     */
    private boolean waitForBackup(Packet recvpack) {
        return CloudBackup.waitForBackup(this.context, "BBKCloudReceiverForContact.cloud.bbk.com",
                "com.vivo.PCTools.contacts.backup_finish");
    }
    
    /**
     * Deletes call log rows whose _id values come from the '*'-separated append, one delete per
     * id, then sends a change notification on the phone_update_notifications URI. Always returns
     * true; a non-numeric id throws out of the method instead.
     */
    private boolean deleteCallLogs(Packet recvpack) {
        byte[] data = recvpack.getAppend();
        String str = new String(data);
        String[] ids = str.split("\\*");
        for (int i = 0; i < ids.length; ++i) {
            int id = Integer.parseInt(ids[i]);
            context.getContentResolver().delete(Calls.CONTENT_URI, "_id=?",
                    new String[]{"" + id});
        }
        context.getContentResolver().notifyChange(Uri.parse("content://phone_update_notifications/"), null);
        return true;
    }

    /**
     * Reads the call log XML whose path is the request body, lets parseAndUpdateCallLog apply it
     * and return the records, then writes those records back to a new XML file and replies with
     * its length and path as for contacts. The uploaded file is not deleted here; failures are
     * only logged and the packet built so far is returned.
     */
    private Packet insertCallLog(Packet recvpack) throws IOException {
        Packet resultpack = new Packet();
        resultpack.setVersion(recvpack.getVersionShort());
        resultpack.setMegId(recvpack.getMegIdInt());
        resultpack.setModule(recvpack.getModuleShort());
        resultpack.setCmd(recvpack.getCmd());
        resultpack.setRelyCode(recvpack.getRelyCode());

        String xmlPathName = new String(recvpack.getBody());
        @SuppressWarnings("resource")
        DataInputStream persistent = null;
        try {
            persistent = new DataInputStream(new BufferedInputStream(new FileInputStream(
                    xmlPathName)));
            ContactsXmlParseHandler parseHandler = new ContactsXmlParseHandler(context);
            // The parser both updates the call log and returns the parsed records, which are what
            // createCallLogXmlFile writes into the reply file.
            ArrayList<CallRecord> crlist = parseHandler.parseAndUpdateCallLog(persistent);
            String[] fileName = new String[1];
            if (xmlWriter.createCallLogXmlFile(fileName, recvpack.getMegIdInt(), crlist)) {
                Log.d("ContactsService", " fileName = " + fileName[0]);
                File fileLen = new File(fileName[0]);
                int fileLength = (int) fileLen.length();
                Log.d("ContactsService", " fileLength = " + fileLength);
                byte[] data = new byte[4];
                resultpack.setHeadLength((short) 4);
                ByteUtils.intToByte(fileLength, data, 0);
                resultpack.setAppend(data, data.length);

                this.xmlWriter.addBitmap(fileName[0]);
                Log.d("ContactsService", "bodyLength=" + fileName[0].getBytes().length);
                String absoluteFileName = fileLen.getAbsolutePath();
                resultpack.setBodyLength(absoluteFileName.getBytes().length);
                resultpack.setBody(absoluteFileName.getBytes(), absoluteFileName.getBytes().length);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.d("ContactsService", e.getMessage());
        } finally {
            if (persistent != null) {
                persistent.close();
            }
        }

        return resultpack;
    }

    /**
     * Dispatches call log commands by sub-command: 0 returns the whole call log as a file, 1
     * deletes rows, 2 inserts from an uploaded file. Delete replies with the echoed header only.
     */
    private Packet callLogOperation(Packet recvpack) {
        Packet resultpack = null;
        resultpack = new Packet();
        resultpack.setVersion(recvpack.getVersionShort());
        resultpack.setMegId(recvpack.getMegIdInt());
        resultpack.setModule(recvpack.getModuleShort());
        resultpack.setCmd(recvpack.getCmd());
        resultpack.setRelyCode(recvpack.getRelyCode());

        byte[] subcommand = new byte[2];
        subcommand[1] = recvpack.getRelyCode();
        short mSubCmd = ByteUtils.byteToShort(subcommand, 0);

        switch (mSubCmd) {
            case 0:
                try {
                    // The freshly built reply is passed in as the template, which works because it
                    // already carries the request's header fields; if the export throws, that
                    // plain header stays the reply.
                    resultpack = GetAllCallLogInfo(this.context, resultpack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                deleteCallLogs(recvpack);
                break;
            case 2:
                try {
                    Log.d("ContactsService", "came to insert calllog");
                    resultpack = insertCallLog(recvpack);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return resultpack;
    }

    /**
     * Exports the full call log to an XML file and returns a reply with its length and absolute
     * path. The header fields are copied from recvpack and only the writer is used, through this
     * service's own context. Failures are logged and passed on.
     */
    public Packet GetAllCallLogInfo(Context cnt, Packet recvpack) {
        Packet resultpack = null;
        resultpack = new Packet();
        resultpack.setVersion(recvpack.getVersionShort());
        resultpack.setMegId(recvpack.getMegIdInt());
        resultpack.setModule(recvpack.getModuleShort());
        resultpack.setCmd(recvpack.getCmd());
        resultpack.setRelyCode(recvpack.getRelyCode());
        try {

            String[] fileName = new String[1];
            if (xmlWriter.createCallLogXmlFile(fileName, recvpack.getMegIdInt())) {
                Log.d("ContactsService", " fileName = " + fileName[0]);
                File fileLen = new File(fileName[0]);
                int fileLength = (int) fileLen.length();
                Log.d("ContactsService", " fileLength = " + fileLength);
                byte[] data = new byte[4];
                resultpack.setHeadLength((short) 4);
                ByteUtils.intToByte(fileLength, data, 0);
                resultpack.setAppend(data, data.length);

                this.xmlWriter.addBitmap(fileName[0]);
                Log.d("ContactsService", "bodyLength=" + fileName[0].getBytes().length);
                String absoluteFileName = fileLen.getAbsolutePath();
                resultpack.setBodyLength(absoluteFileName.getBytes().length);
                resultpack.setBody(absoluteFileName.getBytes(), absoluteFileName.getBytes().length);
            }
        } catch (Exception e) {
        	 Log.d("ContactsService", e.getMessage());
            throw e;
        }
        return resultpack;
    }

    /**
     * Routes a request by its command byte, read as a short the same way sub-commands are. The
     * default reply echoes the request header with empty head and body; commands 3, 6, 7 and 8
     * return it unchanged whatever the outcome, while 1, 4, 5 and 10 replace it with their
     * handler's packet. I/O failures from command 6 reach the caller.
     */
    public Packet contactsDoProcess(Packet packet) throws IOException {
        byte[] subcommand = new byte[2];
        subcommand[1] = packet.getCmd();
        short subcmd = ByteUtils.byteToShort(subcommand, 0);
        Packet resultPacket = new Packet();
        resultPacket.setVersion(packet.getVersionShort());
        resultPacket.setMegId(packet.getMegIdInt());
        resultPacket.setModule(packet.getModuleShort());
        resultPacket.setCmd(packet.getCmd());
        resultPacket.setHeadLength((short) 0);
        resultPacket.setRelyCode(packet.getRelyCode());
        resultPacket.setBodyLength(0);
        switch (subcmd) {
            case 1:
                resultPacket = sendContacts(packet);
                break;

            case 2:
                // An empty name means the update failed or had no prefix; otherwise the result
                // file's length and path are sent in the same shape the other file replies use.
                String xmlFileName = updateContacts(packet);
                if (xmlFileName.isEmpty()) {
                    LogUtil.logE("ContactsService", "updateContactsData failed");
                    resultPacket.setHeadLength((short) 0);
                    resultPacket.setBodyLength(0);
                } else {
                    byte[] fileLength = new byte[4];

                    int fileLen = (int) new File(xmlFileName).length();
                    Log.d("ContactsService", "contact fileLength = " + fileLen);

                    resultPacket.setHeadLength((short) 4);
                    ByteUtils.intToByte(fileLen, fileLength, 0);
                    resultPacket.setAppend(fileLength, fileLength.length);
                    resultPacket.setBodyLength(xmlFileName.getBytes().length);
                    resultPacket.setBody(xmlFileName.getBytes(), xmlFileName.getBytes().length);
                }
                break;

            case 3:
                deleteContacts(packet);
                break;

            case 4:
                resultPacket = updateStarreds(packet);
                break;

            case 5:
                resultPacket = groupOperation(packet);
                break;

            case 6:
                updateContactsFile(packet);
                break;
            case 7:
                importFromVcard(packet);
                break;
            case 8:
                deleteAllContacts(packet);
                break;
            case 9:
            	// Reply code 8 tells the sender that waiting for the backup did not succeed; on
            	// success the echoed code is kept.
            	if(!waitForBackup(packet)) {
            		resultPacket.setRelyCode((byte) 8);
            	}
            	break;
            case 10:
                resultPacket = callLogOperation(packet);
                break;
            default:
                break;
        }
        return resultPacket;
    }

    /**
     * Imports contacts from a vCard file whose path is the request body, decoded as UTF-8. The
     * path is turned into an absolute file URI and handed to VcardImportHander; any failure during
     * import is printed and not reported in the reply.
     */
    private void importFromVcard(Packet recvpack) throws UnsupportedEncodingException {

        Log.d("ContactsService", "importFromVcard");

        int bodyLen = recvpack.getBodyLength();
        byte[] fileNameByte = new byte[bodyLen];

        // Only the first bodyLength bytes of the body are taken as the path.
        System.arraycopy(recvpack.getBody(), 0, fileNameByte, 0, bodyLen);
        String vcardFileName = new String(fileNameByte, 0, bodyLen, "utf-8");
        Log.d("ContactsService", "vcardFileName=" + vcardFileName);

        File file = new File(vcardFileName);
        String filepath = Environment.getDataDirectory().getPath() + "/" + "vcardFile";
        String absoluteFileName = file.getAbsolutePath();
        // A relative path is resolved against the process's working directory by getAbsolutePath
        // before the file URI is built.
        File vcardFile = new File(absoluteFileName);
        Uri u = Uri.fromFile(vcardFile);
        String str = u.getPath();
        Log.d("ContactsService", "vcardFileName=" + str);

        VcardImportHander vcardImporter = new VcardImportHander(this.context);
        Log.d("ContactsService", "vcardFileName=" + vcardFileName);

        Log.d("ContactsService", "vcardFileName=" + absoluteFileName);

        try {
            Log.d("ContactsService", "vcardImporter.importFromVcardUri;begin");
            vcardImporter.importFromVcardUri(u);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs parseAndUpdateCallLog on a fixed XML file on external storage and discards the parsed
     * records; a missing file only prints the error, and the stream is always closed quietly.
     */
    public void testInsertCallLog() {
        File file = new File("/storage/sdcard0/call.xml");
        DataInputStream persistent = null;
        try {
            persistent = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        ContactsXmlParseHandler parseHandler = new ContactsXmlParseHandler(context);
        try {
            ArrayList<CallRecord> crlist = parseHandler.parseAndUpdateCallLog(persistent);
        } finally {
            FileUtils.closeQuietly(persistent);
        }
    }
}
