/*
 * Runs the phone side of a PC backup and restore session. run() takes command packets from
 * commandQueue one at a time and dispatches on the command byte: it either builds a full backup or
 * restores one category from a manifest whose path is in the packet body. Backups read each
 * content provider or media table and send CMD_PROGRESS updates as they go. Individual files are
 * streamed as CMD_FILE_INFO then CMD_FILE_DATA pairs, and each category ends with a temp file and
 * a count summary. Restores ask the peer for every referenced file with CMD_PULL_FILE and block on
 * commandQueue for the answer. The inherited packet object carries every send and is replaced by
 * each reply taken from the queue.
 */
package com.vivo.PCTools.backup;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.BookMark.BookMarkUri;
import com.vivo.PCTools.Pcserver.MessageWorker;
import com.vivo.PCTools.Pcserver.ServerService;
import com.vivo.PCTools.R;
import com.vivo.PCTools.blacklist.BlacklistContract;
import com.vivo.PCTools.theme.ThemeDbContract;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.mms.MmsHelper;
import com.vivo.PCTools.notes.NotesUtils;
import com.vivo.PCTools.sms.MmsContract;
import com.vivo.PCTools.sms.SmsUris;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.FileUtils;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.VersionUtil;
import com.vivo.vcalendar.VCalComposer;
import com.vivo.vcalendar.VCalParser;
import com.vivo.vcalendar.VCalStatusChangeOperator;
import com.vivo.vcard.VCardContactReader;
import com.vivo.vcard.VCardEntry;
import com.vivo.vcard.VCardEntryCommitter;
import com.vivo.vcard.VCardEntryConstructor;
import com.vivo.vcard.VCardParser;
import com.vivo.vcard.VCardParser_V21;
import com.vivo.vcard.VCardParser_V30;
import com.vivo.vcard.exception.VCardException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

/**
 * Runnable so that the command loop in run() can occupy its own thread. Cancel, confirmPasswd and
 * the static passwdchecksuccess are called from elsewhere to wake that loop while it is blocked in
 * commandQueue.take() or in a password wait. Every outgoing message, including those sent from the
 * CalendarStatusListener and ContactEntryHandler callbacks, goes through the single inherited
 * packet object, so two sends must never overlap.
 */
public class BackupAndRestoreHandler extends MessageWorker implements Runnable {
    // Protocols
    static byte commandSeq = 0;
    public static final byte CMD_PHONE_INFO = commandSeq++;
    public static final byte CMD_BACKUP_START = commandSeq++;
    /**
     * Progress packets carry getprocessjson text as the string argument of SendToPC. Every loop
     * except restoreMms sends progress before handling the item, so for ten items the indices run
     * 0 to 9 and the closing category packet reports index 10.
     */
    public static final byte CMD_PROGRESS = commandSeq++;
    /**
     * From here to CMD_THIRDAPP, a byte names one data category. It appears in the restore request
     * that run() dispatches on directly, and in the closing reply that ends a backup or restore of
     * that category, with reply code 0 or 0xff.
     */
    public static final byte CMD_CONTACT = commandSeq++;
    public static final byte CMD_CALLLOG = commandSeq++;
    public static final byte CMD_SMS = commandSeq++;
    public static final byte CMD_MMS = commandSeq++;
    public static final byte CMD_NOTE = commandSeq++;
    public static final byte CMD_CALENDAR = commandSeq++;
    public static final byte CMD_IMAGE = commandSeq++;
    public static final byte CMD_MUSIC = commandSeq++;
    public static final byte CMD_VIDEO = commandSeq++;
    public static final byte CMD_DOCUMENT = commandSeq++;
    public static final byte CMD_SYSTEM = commandSeq++;
    public static final byte CMD_THIRDAPP = commandSeq++;
    /**
     * In every backup path a CMD_FILE_INFO packet with getfilejson metadata is sent right before
     * the CMD_FILE_DATA packet holding that file's bytes, so the peer can pair the name and size
     * with the data that follows.
     */
    public static final byte CMD_FILE_INFO = commandSeq++;
    public static final byte CMD_FILE_DATA = commandSeq++;
    /**
     * Sent by requestPasswordIfNeeded. The first send carries reply code 0 or 2, depending on the
     * version code it reads. On the lower-version path a second send follows, with 1 when the
     * check passed and 3 when it did not.
     */
    public static final byte CMD_IQOO_PRIVACY = commandSeq++;
    public static final byte CMD_BOOKMARK = commandSeq++;
    public static final byte CMD_THEME = commandSeq++;
    /**
     * Cancel puts a packet with this code into commandQueue. run() stops on it, and a restore step
     * waiting for a pull reply receives it in place of that reply.
     */
    public static final byte CMD_CANCEL = commandSeq++;
    /**
     * Restore steps send this with getpullfilejson text and then block on commandQueue. A reply
     * with this same code and reply code 0 means the file arrived; for media and MMS, the reply
     * body holds the path of the received file.
     */
    public static final byte CMD_PULL_FILE = commandSeq++;
    /**
     * Used for application packages in place of CMD_PULL_FILE. restoreThirdAppData counts as a
     * failure only a reply that carries this code with a nonzero reply code.
     */
    public static final byte CMD_APP_RESULT = commandSeq++;
    /**
     * confirmPasswd answers with this code, using reply code 1 for a passed check and 0 for
     * anything else.
     */
    public static final byte CMD_CHECK_PWD = commandSeq++;
    /**
     * Last in the sequence, so its value is 24; run() dispatches it to restoreBlacklist.
     */
    public static final byte CMD_BLACKLIST = commandSeq++;

    // Options
    private boolean hasEncryptedContacts = false;

    /**
     * Given by the constructor's caller. run() and the restore methods block on take(), and every
     * reply to a pull request is read from here. Cancel clears the queue and then puts one
     * CMD_CANCEL packet into it, so any blocked take is woken.
     */
    private LinkedBlockingQueue<Packet> commandQueue;
    /**
     * requestPasswordIfNeeded casts this to ServerService on one path, so on that path it must be
     * that service.
     */
    private Context context;

    /**
     * Volatile, so a write made by Cancel on another thread is seen by the loop checks on the
     * worker thread. Every item loop tests it before each item. Only Cancel assigns it, and only
     * to true, so a handler that has been cancelled stays stopped.
     */
    private volatile boolean cancelled = false;
    /**
     * null means every eligible user app is backed up. The CMD_BACKUP_START selection file fills
     * it from the "list" array of its thirdapp entry, and run() sets it back to null once the app
     * backup is done.
     */
    private ArrayList<String> thirdAppPackages = null;

    /**
     * Read once when the class loads; the trailing separator lets callers append a relative name
     * directly.
     */
    public static final String BACKUP_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /**
     * Static, so all instances share it. Each CMD_BACKUP_START sets it to false;
     * passwdchecksuccess and pwdResultReceiver overwrite it. The backup methods read it together
     * with hasEncryptedContacts to decide whether to add the query parameters that include
     * encrypted rows.
     */
    private static boolean passwordChecked = false;
    // set by passwdchecksuccess, so that an answer given before the backup thread waits is kept
    private static boolean passwdAnswered = false;
    /**
     * Guards passwdAnswered and the passwordChecked value that requestPasswordIfNeeded waits for.
     * passwdchecksuccess holds it while setting both fields and notifying.
     */
    private static final Object passwdLock = new Object();

    /**
     * Guards pwdResultReceived between pwdResultReceiver and the two verifyPassword methods. It is
     * a different lock from passwdLock, so a broadcast result does not wake the backup-side wait.
     */
    private static final Object pwdLock = new Object();
    // set by pwdResultReceiver, so that a result delivered before the caller waits is kept
    private static boolean pwdResultReceived = false;

    /**
     * Registered only while a verifyPassword call is in progress. registerReceiver without a
     * Handler delivers onReceive on the main thread, so the thread waiting on pwdLock must be a
     * different one or the result can never arrive.
     */
    private BroadcastReceiver pwdResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramAnonymousContext,
                Intent paramAnonymousIntent) {
            // The filter registers only this action; the check keeps other intents from touching
            // the shared flags.
            if (paramAnonymousIntent.getAction().equals(
                    "com.vivo.action.CHECK_PWD_RESULTS")) {
                // passwordChecked and the received flag are set inside the same lock the waiter
                // uses, so a result that arrives before the waiter reaches wait() is still seen
                // through pwdResultReceived.
                synchronized (pwdLock) {
                    passwordChecked = paramAnonymousIntent.getExtras()
                            .getBoolean("check_success");

                    Log.d("BroadcastReceiver",
                            "RECV_ACTION:com.vivo.action.CHECK_PWD_RESULTS  result:"
                                    + passwordChecked);

                    pwdResultReceived = true;
                    pwdLock.notify();
                }
            }
        }
    };

    /**
     * packet, channel and context go to MessageWorker; this class keeps its own context reference
     * and the shared queue. No thread is started here, so the caller must run this Runnable for
     * commands to be handled.
     */
    public BackupAndRestoreHandler(LinkedBlockingQueue<Packet> commandqueue,
            Packet packet, Channel channel, Context context) {
        super(packet, channel, context);
        this.commandQueue = commandqueue;
        this.context = context;
    }

    /**
     * Receives VCalParser callbacks during a calendar import and turns them into replies on the
     * shared packet. The canceled and exception callbacks send nothing, so the peer gets no reply
     * from this listener in those cases.
     */
    private class CalendarStatusListener implements VCalStatusChangeOperator {
        @Override
        public void vCalOperationCanceled(int arg0, int arg1) {
        }

        @Override
        public void vCalOperationExceptionOccured(int arg0, int arg1, int arg2) {
        }

        /**
         * Sends the closing CMD_CALENDAR summary. The second int becomes count and the first
         * becomes index, the same mapping used by the progress callback.
         */
        @Override
        public void vCalOperationFinished(int arg0, int arg1, Object arg2) {
            packet.reset();
            packet.setCmd(CMD_CALENDAR);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("calendar", arg1, arg0);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendToPC(packet);

        }

        /**
         * Only the call with 0 sends anything. It sends an opening CMD_CALENDAR packet whose JSON
         * is {"id":"calendar","count":0,"index":0}.
         */
        @Override
        public void vCalOperationStarted(int arg0) {
            if (arg0 == 0) {
                packet.reset();
                packet.setCmd(CMD_CALENDAR);
                packet.setRelyCode((byte) 0x0);
                String jsonstring = getprocessjson("calendar", arg0, 0);
                packet.setAppend(jsonstring.getBytes(), jsonstring.length());
                SendToPC(packet);
            }
        }

        /**
         * Progress uses SendToPC with the JSON as a string argument, while the summaries above put
         * it in the append field with setAppend. The peer therefore receives two different layouts
         * for calendar messages.
         */
        @Override
        public void vCalProcessStatusUpdate(int arg0, int arg1) {

            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet, getprocessjson("calendar", arg1, arg0));
        }

    }

    // Import a vcalendar file
    private void importCalendarFile() {
        // The body holds the path of an iCalendar file, decoded with the platform default charset.
        // This method sends no reply itself; replies come from CalendarStatusListener, and
        // exceptions thrown here reach run(), which answers with 0xff.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);
        Uri uri = Uri.fromFile(file);
        new VCalParser(uri, context, new CalendarStatusListener())
                .startParse();

    }

    /**
     * Does nothing unless encrypted contacts were found at backup start. Otherwise it prompts the
     * peer, waits until passwdchecksuccess reports an answer, and leaves passwordChecked holding
     * that answer for the backup methods that follow. The answer must come from another thread,
     * through confirmPasswd or Cancel, because this thread blocks.
     */
    private void requestPasswordIfNeeded() {
        if (hasEncryptedContacts) {
            synchronized (passwdLock) {
                // Cleared before prompting so that an answer left over from an earlier prompt
                // cannot end this wait.
                passwdAnswered = false;
            }
            int verCode = DeviceInfo.getVerCode(context,
                    "com.iqoo.secure");
            packet.reset();
            packet.setCmd(CMD_IQOO_PRIVACY);
            packet.setRelyCode((byte) 0);
            // The version code of the package queried above decides the reply code. At 101 or
            // more, the packet goes out with reply code 2; below that, message 12 is posted to the
            // ServerService handler and the reply code stays 0.
            if (verCode >= 101) {
                packet.setRelyCode((byte) 2);
            } else {
                ((ServerService) context).getHandler().sendEmptyMessage(12);
            }

            // The prompt goes out before the wait starts. An answer that arrives in between is
            // kept, because passwdAnswered records it.
            SendToPCSync(packet);

            synchronized (passwdLock) {
                try {
                    // The loop guards against spurious wakeups. An InterruptedException ends the
                    // wait early, and the backup then continues with whatever passwordChecked
                    // currently holds.
                    while (!passwdAnswered) {
                        passwdLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Only the lower-version path reports the outcome: reply code 1 when the check passed,
            // 3 when it did not. The packet is not reset first, so only its command and reply code
            // change.
            if (verCode < 101) {
                packet.setCmd(CMD_IQOO_PRIVACY);
                byte rely = (byte) (passwordChecked ? 1 : 3);
                packet.setRelyCode(rely);
                SendToPCSync(packet);
            }

        }
    }

    /**
     * Two passes over the installed packages. The first counts the user apps to send, skipping
     * system apps and this app itself, and filtering by appList when it is given. The second pass
     * streams each apk, and each data archive when supported, then sends the manifest file with
     * CMD_THIRDAPP. The returned array holds only {id,name} pairs, which run() places under "list"
     * in the backup reply.
     */
    private JsonArray backupThirdApps(ArrayList<String> appList)
            throws IOException {
        List<PackageInfo> applications = context.getPackageManager()
                .getInstalledPackages(0);
        int totalcount = 0;
        int currentcount = 0;
        // This counting pass must apply exactly the same filters as the sending pass below;
        // otherwise the progress count and the real number of apps sent disagree.
        for (PackageInfo app : applications) {
            if ((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            // This app's own package is always excluded, even when appList names it.
            if (!app.packageName.equals(context.getPackageName())) {
                if (appList == null || appList.contains(app.packageName)) {
                    totalcount++;
                }
            }
        }
        // Read once per backup. When false, no data archives are produced and manifest entries
        // carry no data keys.
        boolean isSupported = BackupRestoreManager.getInstance().isSupported();
        Log.d("BackupAndRestoreHandler", "isSupported = " + isSupported);
        // Streams the manifest through JsonWriter into a cache temp file, so a long app list never
        // has to be held in memory as one string.
        File tempfile = File.createTempFile("br_app_thirdapp", "tmp",
                context.getCacheDir());
        FileWriter writter = new FileWriter(tempfile);
        JsonWriter jsonWriter = new JsonWriter(writter);
        jsonWriter.beginArray();
        JsonArray jsonArray = new JsonArray();
        for (PackageInfo app : applications) {
            // On cancel the loop stops, but the array is still closed and the manifest and summary
            // are still sent. The summary then shows an index lower than its count.
            if (cancelled) {
                break;
            }

            if ((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            if (!app.packageName.equals(context.getPackageName())) {
                if (appList != null && !appList.contains(app.packageName)) {
                    continue;
                }

                // Progress is sent before the increment. For three selected apps, the indices are
                // 0, 1 and 2, and the final summary reports count 3 and index 3.
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("thirdapp", totalcount, currentcount));
                currentcount++;
                String appname = context.getPackageManager()
                        .getApplicationLabel(app.applicationInfo).toString();
                // publicSourceDir is the path of the installed apk, and its bytes are sent
                // unchanged under the name packageName + ".apk".
                File appfile = new File(app.applicationInfo.publicSourceDir);

                String filename = app.packageName + ".apk";

                packet.reset();
                packet.setCmd(CMD_FILE_INFO);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet, getfilejson("thirdapp", filename,
                        appfile.length()));

                packet.reset();
                packet.setCmd(CMD_FILE_DATA);
                packet.setRelyCode((byte) 0x0);
                SendFileSync(packet, appfile);

                jsonWriter.beginObject();
                jsonWriter.name("_id").value(app.packageName);
                jsonWriter.name("appName").value(appname);
                jsonWriter.name("versionName").value(app.versionName);
                jsonWriter.name("versionCode").value(app.versionCode);
                jsonWriter.name("size").value(appfile.length());
                jsonWriter.name("name").value(filename);
                jsonWriter.name("src").value(appfile.getAbsolutePath());

                // The app's data directory is packed into a zip in the cache dir. Only a positive
                // return together with an existing zip is treated as success; without both, the
                // entry has no dataname, datasize or datasrc, and restoreThirdAppData then skips
                // data for that app.
                if (isSupported) {
                    File dataFile = new File(context.getCacheDir(),
                            app.packageName + ".zip");
                    int ret = BackupRestoreManager.getInstance().pack(
                            app.applicationInfo.dataDir,
                            dataFile.getAbsolutePath());

                    Log.d("BackupAndRestoreHandler", "pack ret = " + ret);

                    if (ret > 0 && dataFile.exists()) {
                        String datafilename = dataFile.getName();

                        packet.reset();
                        packet.setCmd(CMD_FILE_INFO);
                        packet.setRelyCode((byte) 0x0);
                        SendToPC(packet,
                                getfilejson("thirdapp", datafilename,
                                        dataFile.length()));

                        packet.reset();
                        packet.setCmd(CMD_FILE_DATA);
                        packet.setRelyCode((byte) 0x0);
                        SendFileSync(packet, dataFile);

                        jsonWriter.name("dataname").value(datafilename);
                        jsonWriter.name("datasize").value(dataFile.length());
                        jsonWriter.name("datasrc").value(
                                dataFile.getAbsolutePath());

                        // The zip is deleted once it has been sent. The manifest still records its
                        // device path in datasrc, and that path is what restoreThirdAppData later
                        // asks the peer for.
                        dataFile.delete();
                    }
                }

                jsonWriter.endObject();

                // The summary entry uses "id" and "name" (the app label), while the manifest entry
                // above uses "_id" and "name" (the apk file name). restoreThirdAppData accepts
                // either id key.
                JsonObject newobj = new JsonObject();
                newobj.addProperty("id", app.packageName);
                newobj.addProperty("name", appname);
                jsonArray.add(newobj);

            }
        }
        // Closing the JsonWriter also closes the FileWriter, so the manifest is complete on disk
        // before it is handed to SendFileSync.
        jsonWriter.endArray();
        jsonWriter.close();
        packet.reset();
        packet.setCmd(CMD_THIRDAPP);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("thirdapp", totalcount,
                currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendFileSync(packet, tempfile);

        return jsonArray;
    }

    /**
     * Asks the system, through the REQUEST_CHECK_PWD broadcast with password_type 0, to check the
     * password. It then blocks until pwdResultReceiver reports the result and returns that result.
     * The receiver is registered before the broadcast is sent so that a quick answer cannot be
     * missed, and it is unregistered afterwards.
     */
    private boolean verifyPassword(String password) {
        registerBroadCastRecver();

        Intent intent = new Intent("com.vivo.action.REQUEST_CHECK_PWD");
        intent.putExtra("password_type", 0);
        intent.putExtra("password_squence", password);

        // On ROM version 3.0 or later, except the Lite variant, the request goes only to the
        // settings package; older ROMs send it as an open broadcast.
        if ((DeviceInfo.getSystemRomVersion() >= 3.0f)
                && !DeviceInfo.isFuntouchOs30Lite()) {
            Log.v("BackupAndRestoreHandler", "RomVersion >= 3.0 and not 3.0 Lite");
            intent.setPackage("com.android.settings");
        }
        context.sendBroadcast(intent);

        // Waits for the flag, not just a notify, so a result delivered before this point still
        // ends the wait at once. An interrupt ends it early with passwordChecked unchanged.
        synchronized (pwdLock) {
            try {
                while (!pwdResultReceived) {
                    pwdLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Consumed here so that the next verification waits for a fresh broadcast rather than
            // reusing this one.
            pwdResultReceived = false;
        }
        // Unregister currently
        context.unregisterReceiver(pwdResultReceiver);

        // pwdResultReceiver wrote this static value, so the same result also becomes visible to
        // the backup code that reads passwordChecked.
        return passwordChecked;
    }

    /**
     * Same sequence as verifyPassword, but with password_type 1. confirmPasswd uses it only for
     * reply code 1 on ROM 3.0 or later, except the Lite variant.
     */
    private boolean verifyPasswordLegacy(String password) {
        registerBroadCastRecver();

        Intent intent = new Intent("com.vivo.action.REQUEST_CHECK_PWD");
        intent.putExtra("password_type", 1);
        intent.putExtra("password_squence", password);
        if ((DeviceInfo.getSystemRomVersion() >= 3.0f)
                && !DeviceInfo.isFuntouchOs30Lite()) {
            intent.setPackage("com.android.settings");
        }
        context.sendBroadcast(intent);

        synchronized (pwdLock) {
            try {
                while (!pwdResultReceived) {
                    pwdLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pwdResultReceived = false;
        }
        // Unregister currently
        context.unregisterReceiver(pwdResultReceiver);

        return passwordChecked;
    }

    // Backup contacts
    private int backupContacts() throws IOException {
        // Writes every contact as vCard text into one cache file, reporting progress per entry,
        // then sends the file with a CMD_CONTACT summary. Returns the row count from the reader,
        // which includes contacts not written if the backup is cancelled.
        int totalcount = 0;
        int currentcount = 0;
        FileOutputStream outputStream = null;
        // The temp file name gets the suffix "tmp" with no dot, because createTempFile appends the
        // suffix as given.
        File file = File.createTempFile("br_app", "tmp", context.getCacheDir());
        outputStream = new FileOutputStream(file);
        // -1073741823 is the vCard type code used for 3.0 files (see getVcfVersion)
        VCardContactReader reader = new VCardContactReader(context,
                -1073741823,
                true);
        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        // Encrypted contacts are included only when some were found at backup start and the
        // password check passed. The encrypt query parameter then widens the query.
        boolean isEncryptionSupported = (hasEncryptedContacts && passwordChecked);
        if (isEncryptionSupported) {
            uri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter("encrypt", ">=0").build();
        }

        // If init fails, the loop is skipped. An empty file still goes out with count 0 and index
        // 0, so the peer always receives a CMD_CONTACT reply.
        if (reader.init(
                uri,
                null,
                null, null)) {
            totalcount = reader.getCount();
            while ((!reader.isAfterLast()) && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("contact", totalcount, currentcount));

                // Each call yields one contact's vCard text and moves the reader forward, which is
                // what lets isAfterLast end the loop.
                String content = reader.createOneEntry();
                outputStream.write(content.getBytes());
                currentcount++;
            }

            reader.terminate();
        }

        outputStream.flush();
        outputStream.close();

        // Flushing and closing above must happen before this send, or the file could reach
        // SendFileSync incomplete.
        packet.reset();
        packet.setCmd(CMD_CONTACT);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("contact", totalcount,
                currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendFileSync(packet, file);

        return totalcount;
    }

    /**
     * Reads the stored password from a content provider and compares it with pswd. It returns true
     * only when the stored value is non-empty and exactly equal. Query failures are logged and
     * leave the stored value empty, so the result is then false.
     */
    private boolean verifyIqooPassword(String pswd) {
        String encryptPasswd = "";
        boolean flag = false;
        Cursor cursor = null;

        int verCode = DeviceInfo.getVerCode(context,
                "com.iqoo.secure");
        // Works out to true for version codes 1, 10 and anything of 100 or more. For example, 10
        // maps to 1, giving true; 5 stays 5, giving false; 1 stays 1, giving true.
        boolean SupportIqooPrivacy = (verCode == 10 || verCode >= 100 ? 1 : verCode) == 1;

        if (SupportIqooPrivacy) {
            LogUtil.logD("BackupAndRestoreHandler",
                    "SupportIqooPrivacy,now query for psw");
            ContentResolver resolver = context.getContentResolver();
            try {

                cursor = resolver.query(Uri
                        .parse("content://com.iqoo.secure.provider.secureprovider/password"),
                        new String[] { "_id", "isfirstload", "password" }, null,
                        null, null);

                // Only the first row's password column is used; an empty cursor leaves
                // encryptPasswd empty.
                if (cursor != null && cursor.moveToFirst()) {
                    encryptPasswd = cursor.getString(cursor
                            .getColumnIndex("password"));
                }

            } catch (Exception e) {
                LogUtil.logE("BackupAndRestoreHandler", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // The isEmpty test means an empty submitted password can never match an empty or missing
        // stored value.
        if (!encryptPasswd.isEmpty() && encryptPasswd.equals(pswd)) {

            flag = true;
        }
        return flag;
    }

    // Backup call history logs
    private int backupCallLogs() throws IOException {
        // Writes each call-log row as a JSON object into a cache file, newest first, and sends the
        // file with a CMD_CALLLOG summary. Returns the cursor's row count; on a null cursor it
        // sends reply code 0xff and returns 0.
        int totalcount = 0;
        int currentcount = 0;

        // With encrypted data unlocked, all_type=true is added to the query; otherwise the plain
        // call-log URI is used.
        Uri uri = CallLog.Calls.CONTENT_URI;
        boolean isEncryptionSupported = (hasEncryptedContacts && passwordChecked);
        if (isEncryptionSupported) {
            uri = CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("all_type", "true")
                    .build();
        }
        Cursor cursor = context.getContentResolver().query(
                uri,
                null, null, null, "date DESC");
        // The packet is not reset on this path, so only the command and reply code are set on
        // whatever it last held.
        if (cursor == null) {
            packet.setCmd(CMD_CALLLOG);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            totalcount = cursor.getCount();
            cursor.moveToFirst();
            File file = File.createTempFile("br_app_calllog", "tmp",
                    context.getCacheDir());
            FileWriter writer = new FileWriter(file);
            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("calllog", totalcount, currentcount));
                jsonWriter.beginObject();
                // Each object carries number, type, name, duration and date. restoreCallLogs later
                // reads all of these keys except name.
                String str1 = cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.NUMBER));
                jsonWriter.name("number").value(str1);

                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                jsonWriter.name("type").value(type);

                str1 = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                jsonWriter.name("name").value(str1);

                long l1 = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                jsonWriter.name("duration").value(l1);

                l1 = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                jsonWriter.name("date").value(l1);
                jsonWriter.endObject();

                currentcount++;
                cursor.moveToNext();
            }

            jsonWriter.endArray();
            jsonWriter.close();
            cursor.close();
            packet.reset();
            packet.setCmd(CMD_CALLLOG);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("calllog", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    /**
     * Turns hex text into bytes. The first four characters are skipped; backupSms calls this only
     * for bodies that start with "ffff". Each following pair gives one byte, with the first
     * character as the low nibble and the second as the high nibble.
     */
    public static String decrypt(String str) {
        byte[] ds = str.getBytes();
        // Sized length/2+1. For the eight-character input "ffff1426" that gives five bytes, and
        // the bytes not filled by the loop stay zero in the result.
        byte[] ds2 = new byte[ds.length / 2 + 1];
        int j = 0;
        // Traced for "ffff1426": at i=4 the pair '1','4' gives (4<<4)|1 = 0x41; at i=6 the pair
        // '2','6' gives (6<<4)|2 = 0x62. Characters outside 0-9, A-F and a-f map to 0 through
        // HEX_TABLE.
        for (int i = 4; i < ds.length; i = i + 2) {
            ds2[j] = (byte) (((byte) (HEX_TABLE[ds[i + 1]] & 0xF)) << 4 | (byte) (HEX_TABLE[ds[i]] & 0xF));
            j++;
        }
        return new String(ds2);
    }

    // Backup web bookmarks
    private int backupBookmarks() throws IOException {
        // Writes the selected bookmark rows as {_id,title,url} objects into a cache file and sends
        // it with a CMD_BOOKMARK summary. Returns the cursor's row count, or 0 after a 0xff reply
        // when the query returns null.
        int totalcount = 0;
        int currentcount = 0;
        Uri uri = null;
        // A version code above 0 means the named browser package is installed, and its provider
        // URI is used. restoreBookmarks makes the same choice, so restore writes to the provider
        // that backup read.
        if (DeviceInfo.getVerCode(context,
                "com.vivo.browser") > 0) {
            uri = BookMarkUri.VIVO_BROWSER_URI;
        } else {
            uri = BookMarkUri.BROWSER_URI;
        }

        // Only rows whose folder column is 0 are selected.
        String folderName = "folder = 0";

        Cursor cursor = context.getContentResolver()
                .query(uri, null, folderName, null, null);
        if (cursor == null) {
            packet.reset();
            packet.setCmd(CMD_BOOKMARK);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            File file = File.createTempFile("br_app_bookmark", "tmp",
                    context.getCacheDir());
            // The count is taken before the loop, so a cancelled backup still reports the full
            // number of rows as count.
            totalcount = cursor.getCount();
            cursor.moveToFirst();
            FileWriter writer = new FileWriter(file);
            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("bookmark", totalcount, currentcount));

                jsonWriter.beginObject();
                String str = cursor.getString(cursor
                        .getColumnIndex("_id"));
                jsonWriter.name("_id").value(str);

                str = cursor.getString(cursor
                        .getColumnIndex("title"));
                jsonWriter.name("title").value(str);

                str = cursor.getString(cursor
                        .getColumnIndex("url"));
                jsonWriter.name("url").value(str);
                jsonWriter.endObject();

                currentcount++;
                cursor.moveToNext();
            }

            jsonWriter.endArray();
            jsonWriter.close();
            cursor.close();

            packet.reset();
            packet.setCmd(CMD_BOOKMARK);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("bookmark", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // Backup short messages
    private int backupSms() throws IOException {
        // Writes each non-draft SMS row as a JSON object into a cache file, newest first, and
        // sends it with a CMD_SMS summary. Bodies marked encrypted are converted with decrypt
        // before writing. Returns the cursor's row count.
        int totalcount = 0;
        int currentcount = 0;

        Uri smsUri = SmsUris.smsUri;
        // The simple and querytype parameters are added only when encrypted contacts exist and the
        // password check passed.
        boolean isEncryptionSupported = (hasEncryptedContacts && passwordChecked);

        if (isEncryptionSupported) {
            smsUri = smsUri.buildUpon().appendQueryParameter("simple", "true")
                    .appendQueryParameter("querytype", "all").build();
        }
        String where = "type <> 3"; // don't backup the drafts
        final Cursor cursor = context.getContentResolver().query(smsUri, null,
                where, null, "date DESC");
        if (cursor == null) {
            packet.reset();
            packet.setCmd(CMD_SMS);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            File file = File.createTempFile("br_app_sms", "tmp",
                    context.getCacheDir());
            totalcount = cursor.getCount();
            cursor.moveToFirst();
            FileWriter writer = new FileWriter(file);
            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("sms", totalcount, currentcount));
                jsonWriter.beginObject();

                String str = cursor.getString(cursor.getColumnIndex("_id"));
                jsonWriter.name("_id").value(str);

                String messageBody = cursor.getString(cursor.getColumnIndex("body"));

                str = cursor.getString(cursor.getColumnIndex("address"));
                jsonWriter.name("address").value(str);

                int min = cursor.getInt(cursor.getColumnIndex("type"));
                jsonWriter.name("type").value(min);

                min = cursor.getInt(cursor.getColumnIndex("status"));
                jsonWriter.name("status").value(min);

                min = cursor.getInt(cursor.getColumnIndex("read"));
                jsonWriter.name("read").value(min);

                min = cursor.getInt(cursor.getColumnIndex("error_code"));
                jsonWriter.name("error_code").value(min);

                long l1 = cursor.getLong(cursor.getColumnIndex("date"));
                jsonWriter.name("date").value(l1);

                // The time column is written only when DeviceInfo.isBbk is set and the column
                // exists; restoreSms applies the same isBbk condition when reading it back.
                if (DeviceInfo.isBbk && cursor.getColumnIndex("time") != -1) {
                    l1 = cursor.getLong(cursor.getColumnIndex("time"));
                    jsonWriter.name("time").value(l1);
                }

                // Optional columns are probed with getColumnIndex != -1, so providers without
                // sim_id still back up; restoreSms writes sim_id only when the key is present.
                if (cursor.getColumnIndex("sim_id") != -1) {
                    min = cursor.getInt(cursor.getColumnIndex("sim_id"));
                    jsonWriter.name("sim_id").value(min);
                }

                // Two flag columns are checked separately. A body is converted only when the flag
                // column exists, its value is above 0, and the body begins with "ffff".
                if (cursor.getColumnIndex("encrypted") != -1
                        && cursor.getInt(cursor.getColumnIndex("encrypted")) > 0
                        && messageBody.startsWith("ffff")) {
                    messageBody = decrypt(messageBody);
                }
                if (cursor.getColumnIndex("is_encrypted") != -1
                        && cursor.getInt(cursor.getColumnIndex("is_encrypted")) > 0
                        && messageBody.startsWith("ffff")) {
                    messageBody = decrypt(messageBody);
                }

                jsonWriter.name("body").value(messageBody);
                jsonWriter.endObject();

                currentcount++;
                cursor.moveToNext();
            }

            jsonWriter.endArray();
            jsonWriter.close();
            cursor.close();

            packet.reset();
            packet.setCmd(CMD_SMS);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("sms", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // Backup mms
    private int backupMms() throws IOException {
        // Exports each matching MMS as a PDU built by MmsHelper and sends it in memory. A manifest
        // of {_id,name,src,size} goes out with a CMD_MMS summary. Rows whose PDU comes back null
        // are counted but get no manifest entry.
        int totalcount = 0;
        int currentcount = 0;

        Uri mmsUri = SmsUris.mmsUri;
        boolean isEncryptionSupported = (hasEncryptedContacts && passwordChecked);

        if (isEncryptionSupported) {
            mmsUri = mmsUri.buildUpon().appendQueryParameter("simple", "true")
                    .appendQueryParameter("querytype", "all").build();
        }

        // Only _id is projected, and only rows whose m_type is 132 or 128 are selected; restoreMms
        // files messages of type 132 into the inbox and everything else into sent.
        final Cursor cursor = context
                .getContentResolver()
                .query(mmsUri,
                        new String[] { "_id" },
                        "m_type = 132 OR m_type = 128", null, null);
        if (cursor == null) {
            packet.reset();
            packet.setCmd(CMD_MMS);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            totalcount = cursor.getCount();
            cursor.moveToFirst();

            File file = File.createTempFile("br_app_mms", "tmp",
                    context.getCacheDir());
            FileWriter writer = new FileWriter(file);
            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("mms", totalcount, currentcount));

                // Builds a per-message URI from MmsContract.Mms.CONTENT_URI and the row id, not
                // from the query URI, so the encrypted query parameters do not carry over to it.
                Uri mmsUriTime = Uri.withAppendedPath(MmsContract.Mms.CONTENT_URI,
                        cursor.getString(0));

                byte[] pdu = MmsHelper.createSingleMMSPduFile(context, mmsUriTime);
                if (pdu != null) {
                    // For id 17, the name is "_id_17_mms.pdu". The src value is a cache-dir path
                    // built from that name, and restoreMms sends it back to the peer in its pull
                    // request.
                    String filename = "_id_" + cursor.getString(0)
                            + "_mms.pdu";
                    jsonWriter.beginObject();
                    jsonWriter.name("_id").value(cursor.getString(0));
                    jsonWriter.name("name").value(filename);
                    jsonWriter.name("src")
                            .value(context.getCacheDir().getAbsolutePath()
                                    + File.separator + filename);
                    jsonWriter.name("size").value(pdu.length);

                    packet.reset();
                    packet.setCmd(CMD_FILE_INFO);
                    packet.setRelyCode((byte) 0x0);
                    SendToPC(packet, getfilejson("mms", filename, pdu.length));

                    packet.reset();
                    packet.setCmd(CMD_FILE_DATA);
                    packet.setRelyCode((byte) 0x0);
                    // The PDU bytes go directly in the packet; no file is written for them here.
                    SendToPC(packet, pdu);

                    jsonWriter.endObject();
                }
                // Incremented whether or not a PDU was produced, so the index keeps pace with the
                // cursor position.
                currentcount++;
                cursor.moveToNext();
            }

            jsonWriter.endArray();
            jsonWriter.close();
            cursor.close();

            packet.reset();
            packet.setCmd(CMD_MMS);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("mms", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // get vcf contacts count
    public static int getContactCount(File paramFile) {

        // Counts the vCards in a file by counting lines that contain "END:VCARD"; a file with
        // three cards returns 3. If the file cannot be read, the count reached so far is returned,
        // which is 0 when opening fails.
        InputStream is = null;
        int i = 0;

        try {
            is = new FileInputStream(paramFile);

            BufferedReader br;
            br = new BufferedReader(new InputStreamReader(is));
            String s;
            // Any line containing the marker counts, including one where it appears inside a
            // longer value.
            while ((s = br.readLine()) != null) {
                if (s.contains("END:VCARD")) {
                    i++;
                }

            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    // Strip the external storage prefix from a path
    public static String getExternalRelative(String path) {
        // Only the first matching prefix is removed. For example, "/storage/sdcard0/DCIM/a.jpg"
        // becomes "DCIM/a.jpg", and a path with none of the listed prefixes comes back unchanged.
        if (path.startsWith("/storage/sdcard0/")) {
            path = path.replace("/storage/sdcard0/", "");
        } else if (path.startsWith("/storage/sdcard1/")) {
            path = path.replace("/storage/sdcard1/", "");
        } else if (path.startsWith("/mnt/sdcard/")) {
            path = path.replace("/mnt/sdcard/", "");
        } else if (path.startsWith("/sdcard/")) {
            path = path.replace("/sdcard/", "");
        }
        return path;
    }

    // get vcf version: -1073741824 for 2.1 files, -1073741823 for 3.0 files and by default
    public static int getVcfVersion(File paramFile) {

        // Starts from the 3.0 code, so files without a recognisable VERSION line, and files that
        // cannot be read, are treated as 3.0.
        InputStream is = null;
        int i = -1073741823;

        try {
            is = new FileInputStream(paramFile);

            BufferedReader br;
            br = new BufferedReader(new InputStreamReader(is));
            String s;
            // The first line naming either version decides, and reading stops there.
            while ((s = br.readLine()) != null) {
                if (s.contains("VERSION:2.1")) {
                    i = -1073741824;
                    break;
                } else if (s.contains("VERSION:3.0")) {
                    i = -1073741823;
                    break;
                }

            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Builds the metadata sent before a file's bytes; getfilejson("image", "_id_5_a.jpg", 2048)
     * yields {"id":"image","name":"_id_5_a.jpg","size":2048}.
     */
    public static String getfilejson(String id, String name, long size) {
        JsonObject rootobj = new JsonObject();
        rootobj.addProperty("id", id);
        rootobj.addProperty("name", name);
        rootobj.addProperty("size", size);

        Gson gson = new Gson();
        String jsonstring = gson.toJson(rootobj);
        return jsonstring;
    }

    /**
     * Builds progress and summary text; getprocessjson("sms", 10, 3) yields
     * {"id":"sms","count":10,"index":3}. The category ids passed in are plain ASCII, so the char
     * length given to setAppend equals the byte length.
     */
    public static String getprocessjson(String type, int count, int current) {
        JsonObject rootobj = new JsonObject();
        rootobj.addProperty("id", type);
        rootobj.addProperty("count", count);
        rootobj.addProperty("index", current);

        Gson gson = new Gson();
        String jsonstring = gson.toJson(rootobj);
        return jsonstring;
    }

    /**
     * Builds a pull request: the category id, the src path recorded at backup time, the file name
     * and its size, in that key order.
     */
    public static String getpullfilejson(String type, String src, String name, long size) {
        JsonObject rootobj = new JsonObject();
        rootobj.addProperty("id", type);
        rootobj.addProperty("src", src);
        rootobj.addProperty("name", name);
        rootobj.addProperty("size", size);

        Gson gson = new Gson();
        String jsonstring = gson.toJson(rootobj);
        return jsonstring;
    }

    // Backup theme files
    private int backupThemes() throws IOException {
        // Sends every theme file that exists together with a manifest of uid, state, type, size,
        // src and name, then a CMD_THEME summary. Rows whose state is 1 or 2 are excluded by the
        // query. Returns the row count, which includes rows whose file is missing.
        int totalcount = 0;
        int currentcount = 0;
        File file = null;

        Cursor cursor = context.getContentResolver()
                .query(ThemeDbContract.CURRENT_URI,
                        null,
                        "state != 1 AND state != 2",
                        null, null);
        if (cursor == null) {
            packet.setCmd(CMD_THEME);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            totalcount = cursor.getCount();

            cursor.moveToFirst();

            file = File.createTempFile("br_app_theme", "tmp",
                    context.getCacheDir());
            FileWriter writer = new FileWriter(file);
            JsonWriter jsonwritter = new JsonWriter(writer);

            jsonwritter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(
                        packet,
                        getprocessjson("theme", totalcount, currentcount));

                // The filename column holds a full path, and that path is what gets checked for
                // existence and sent.
                String srcfile = cursor.getString(cursor
                        .getColumnIndex("filename"));
                long _id = cursor.getLong(cursor
                        .getColumnIndex("_id"));
                File themefile = new File(srcfile);
                // A missing file is skipped, but the index still advances, so progress stays
                // aligned with the cursor.
                if (!themefile.exists()) {
                    currentcount++;
                    cursor.moveToNext();
                    continue;
                }

                packet.reset();
                packet.setCmd(CMD_FILE_INFO);
                packet.setRelyCode((byte) 0x0);

                // Prefixing the row id keeps names unique when two themes share a file name; row 4
                // with "a.itz" becomes "_id_4_a.itz".
                String themefilename = "_id_" + _id + "_"
                        + themefile.getName();
                SendToPC(packet, getfilejson("theme", themefilename,
                        themefile.length()));

                packet.reset();
                packet.setCmd(CMD_FILE_DATA);
                packet.setRelyCode((byte) 0x0);

                SendFileSync(packet, themefile);

                jsonwritter.beginObject();
                String stringcolumn = cursor.getString(cursor
                        .getColumnIndex("uid"));
                jsonwritter.name("uid").value(stringcolumn);

                int type = cursor.getInt(cursor
                        .getColumnIndex("state"));
                jsonwritter.name("state").value(type);

                type = cursor.getInt(cursor
                        .getColumnIndex("type"));
                jsonwritter.name("type").value(type);

                jsonwritter.name("size").value(themefile.length());
                jsonwritter.name("src").value(srcfile);

                jsonwritter.name("name").value(themefilename);
                jsonwritter.endObject();

                currentcount++;
                cursor.moveToNext();
            }
            jsonwritter.endArray();

            jsonwritter.close();

            cursor.close();

            packet.reset();
            packet.setCmd(CMD_THEME);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("theme", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // Backup notes
    private int backupNotes() throws IOException {
        // Writes each note as JSON. Notes with pictures also have their picture files streamed.
        // The file is sent with a CMD_NOTE summary, and the fields written depend on
        // NotesUtils.isRom and on the notes app version. Returns the row count, or 0 after a 0xff
        // reply on a null cursor.
        int totalcount = 0;
        int currentcount = 0;
        File file = null;

        String selection = null;
        String verName = DeviceInfo.getVerName(context,
                "com.android.notes");
        // For notes app version 2.0 or later, rows whose dirty value is 2 are left out; older
        // versions read every row.
        if (VersionUtil.compareWithVersion(verName, "2.0") >= 0) {
            selection = "dirty!=2";
        }

        Cursor cursor = context.getContentResolver()
                .query(NotesUtils.NoteColumns.CONTENT_URI, null, selection, null, null);
        if (cursor == null) {
            packet.setCmd(CMD_NOTE);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            // Chooses the schema: the ROM branch writes the full column set plus pictures, while
            // the other branch writes only date and the curtimemilles column.
            boolean isRom = NotesUtils.isRom(context);

            totalcount = cursor.getCount();

            cursor.moveToFirst();

            file = File.createTempFile("br_app_note", "tmp",
                    context.getCacheDir());
            FileWriter writer = new FileWriter(file);
            JsonWriter jsonwritter = new JsonWriter(writer);

            jsonwritter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("note", totalcount, currentcount));

                jsonwritter.beginObject();

                long long1 = cursor.getLong(cursor
                        .getColumnIndex("_id"));
                jsonwritter.name("_id").value(long1);

                String str1 = cursor.getString(cursor
                        .getColumnIndex("content"));
                jsonwritter.name("content").value(str1);

                int i1 = cursor.getInt(cursor
                        .getColumnIndex("color"));
                jsonwritter.name("color").value(i1);

                // In this branch, date is read as a string and curtimemillis as a long.
                // restoreNotes uses the presence of alarmtime to recognise this layout.
                if (isRom) {
                    str1 = cursor.getString(cursor
                            .getColumnIndex("date"));
                    jsonwritter.name("date").value(str1);

                    long1 = cursor.getLong(cursor
                            .getColumnIndex("alarmtime"));
                    jsonwritter.name("alarmtime").value(long1);

                    i1 = cursor.getInt(cursor
                            .getColumnIndex("state"));
                    jsonwritter.name("state").value(i1);

                    i1 = cursor.getInt(cursor
                            .getColumnIndex("has_passwd"));
                    jsonwritter.name("has_passwd").value(i1);

                    i1 = cursor.getInt(cursor
                            .getColumnIndex("has_photo"));
                    jsonwritter.name("has_photo").value(i1);

                    i1 = cursor.getInt(cursor
                            .getColumnIndex("has_contact"));
                    jsonwritter.name("has_contact").value(i1);

                    i1 = cursor.getInt(cursor
                            .getColumnIndex("has_alarm"));
                    jsonwritter.name("has_alarm").value(i1);

                    long1 = cursor.getLong(cursor
                            .getColumnIndex("curtimemillis"));
                    jsonwritter.name("curtimemillis").value(long1);

                    // createtime and dirty exist only for notes version 2.0 or later, matching the
                    // selection chosen above.
                    if (VersionUtil.compareWithVersion(verName, "2.0") >= 0) {
                        long1 = cursor.getLong(cursor
                                .getColumnIndex("createtime"));
                        jsonwritter.name("createtime").value(long1);

                        i1 = cursor.getInt(cursor
                                .getColumnIndex("dirty"));
                        jsonwritter.name("dirty").value(i1);
                    }

                    // Picture rows are matched by noteid against this note's _id. Each picture
                    // object is written inside the note under "pictures", and the array is always
                    // present, even when empty.
                    str1 = cursor.getString(cursor
                            .getColumnIndex("_id"));
                    Cursor notePicCursor = context
                            .getContentResolver()
                            .query(NotesUtils.PictureColumns.CONTENT_URI,
                                    new String[] {
                                            "_id",
                                            "picture" }, "noteid=" + str1,
                                    null, null);
                    jsonwritter.name("pictures");
                    jsonwritter.beginArray();
                    if (notePicCursor != null) {
                        notePicCursor.moveToFirst();
                        while (!notePicCursor.isAfterLast()) {
                            String name = notePicCursor.getString(1);
                            // Picture files live in a fixed public external-storage directory; a
                            // row whose file is missing is skipped and gets no array entry.
                            File pictureFile = new File(
                                    Environment.getExternalStoragePublicDirectory(".vivoNotes"),
                                    name);
                            if (pictureFile.exists()) {
                                packet.reset();
                                packet.setCmd(CMD_FILE_INFO);
                                packet.setRelyCode((byte) 0x0);
                                SendToPC(packet,
                                        getfilejson("note", name, pictureFile.length()));

                                packet.reset();
                                packet.setCmd(CMD_FILE_DATA);
                                packet.setRelyCode((byte) 0x0);
                                SendFileSync(packet, pictureFile);

                                jsonwritter.beginObject();
                                jsonwritter.name("_id").value(notePicCursor.getString(0));
                                jsonwritter.name("name").value(name);
                                jsonwritter.name("size").value(pictureFile.length());
                                jsonwritter.name("src").value(pictureFile.getAbsolutePath());
                                jsonwritter.endObject();
                            }
                            notePicCursor.moveToNext();
                        }
                        notePicCursor.close();
                    }
                    jsonwritter.endArray();
                } else {
                    // The non-ROM schema stores the time in a column spelled curtimemilles; it is
                    // written under the key curtimemillis as a string, and date as a long. This is
                    // the reverse of the ROM branch, and restoreNotes swaps them back.
                    String str2 = cursor.getString(cursor
                            .getColumnIndex("curtimemilles"));
                    jsonwritter.name("curtimemillis").value(str2);

                    long long2 = cursor.getLong(cursor
                            .getColumnIndex("date"));
                    jsonwritter.name("date").value(long2);
                }

                jsonwritter.endObject();

                currentcount++;
                cursor.moveToNext();
            }
            jsonwritter.endArray();

            jsonwritter.close();

            cursor.close();

            packet.reset();
            packet.setCmd(CMD_NOTE);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("note", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // Export calendar
    private int backupCalendar() throws IOException {
        // Builds one iCalendar text with a header, one event block per event id and a footer, then
        // sends it with a CMD_CALENDAR summary. Returns the event count, or 0 after a 0xff reply
        // when the query returns null.
        int totalcount = 0;
        int currentcount = 0;
        // The suffix "ics" is appended without a dot, so the file name ends in "ics".
        File file = File.createTempFile("br_app", "ics", context.getCacheDir());
        VCalComposer composer = new VCalComposer(context);
        FileWriter filerWriter = new FileWriter(file);
        BufferedWriter buffWriter = new BufferedWriter(filerWriter);

        // The header is written before the query, so on the null-cursor path the writer is closed
        // without a footer and the file is never sent.
        buffWriter.write(composer.getVCalHead());

        
        String[] projection = new String[] {
            CalendarContract.Events._ID,
        };
        
        Cursor cursor = context.getContentResolver()
                .query(CalendarContract.Events.CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            packet.reset();
            packet.setCmd(CMD_CALENDAR);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
            buffWriter.close();
        } else {
            totalcount = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("calendar", totalcount, currentcount));

                long eventId = cursor.getLong(0);
                
                // Events for which the composer returns null are left out of the file but still
                // counted.
                String line = composer.buildVEventString(eventId);
                if (line != null) { 
                    buffWriter.write(line);
                }
                currentcount++;
                cursor.moveToNext();
            }
            cursor.close();
            // The footer must come after every event block; the flush and close ensure the file is
            // complete before SendFileSync.
            buffWriter.write(composer.getVCalEnd());
            buffWriter.flush();
            buffWriter.close();

            packet.reset();
            packet.setCmd(CMD_CALENDAR);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("calendar", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // Backup images
    private int backupImages() throws IOException {
        // Sends every image file that still exists, each under a name prefixed with its media id,
        // then a manifest of {_id,name,size,src} and a CMD_IMAGE summary. Returns the MediaStore
        // row count, which includes missing files.
        int totalcount = 0;

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.SIZE }, null,
                        null,
                        null);
        if (cursor == null) {
            packet.reset();
            packet.setCmd(CMD_IMAGE);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            totalcount = cursor.getCount();
            int currentcount = 0;

            cursor.moveToFirst();
            File file = File.createTempFile("br_app_image", "tmp",
                    context.getCacheDir());
            FileWriter filerWriter = new FileWriter(file);
            JsonWriter jsonwritter = new JsonWriter(filerWriter);

            jsonwritter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("image", totalcount, currentcount));

                long _id = cursor.getLong(0);
                String imagefileName = cursor.getString(1);
                File imagefile = new File(imagefileName);

                // Files that no longer exist are skipped but counted, so progress still advances
                // one per row.
                if (!imagefile.exists()) {
                    currentcount++;
                    cursor.moveToNext();
                    continue;
                }
                String filename = imagefile.getName();
                // For id 12 and "a.jpg", the name becomes "_id_12_a.jpg" and is then passed
                // through VersionUtil.replaceFileName. Only images get this last step; music,
                // video and documents keep the prefixed name as is.
                filename = "_id_" + _id + "_" + filename;
                filename = VersionUtil.replaceFileName(filename);

                packet.reset();
                packet.setCmd(CMD_FILE_INFO);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet, getfilejson("image", filename,
                        imagefile.length()));

                packet.reset();
                packet.setCmd(CMD_FILE_DATA);
                packet.setRelyCode((byte) 0x0);

                SendFileSync(packet, imagefile);

                jsonwritter.beginObject();
                jsonwritter.name("_id").value(_id);
                jsonwritter.name("name").value(filename);
                jsonwritter.name("size").value(imagefile.length());
                jsonwritter.name("src").value(imagefileName);
                jsonwritter.endObject();

                currentcount++;
                cursor.moveToNext();
            }
            jsonwritter.endArray();

            jsonwritter.close();

            cursor.close();

            packet.reset();
            packet.setCmd(CMD_IMAGE);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("image", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // Backup music files
    private int backupMusic() throws IOException {
        // Same flow as backupImages for audio rows, with no renaming after the id prefix. Returns
        // the row count, or 0 after a 0xff reply on a null cursor.
        int totalcount = 0;

        // Only rows marked is_music=1 are selected.
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DATA },
                        "is_music=1",
                        null, null);
        if (cursor == null) {
            packet.reset();
            packet.setCmd(CMD_MUSIC);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            totalcount = cursor.getCount();
            int currentcount = 0;

            cursor.moveToFirst();
            File file = File.createTempFile("br_app_music", "tmp",
                    context.getCacheDir());
            FileWriter filerWriter = new FileWriter(file);
            JsonWriter jsonwritter = new JsonWriter(filerWriter);

            jsonwritter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("music", totalcount, currentcount));

                long _id = cursor.getLong(0);
                String imagefileName = cursor.getString(1);
                File imagefile = new File(imagefileName);

                if (!imagefile.exists()) {
                    currentcount++;
                    cursor.moveToNext();
                    continue;
                }

                String filename = "_id_" + _id + "_" + imagefile.getName();

                packet.reset();
                packet.setCmd(CMD_FILE_INFO);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet, getfilejson("music", filename, imagefile
                        .length()));

                packet.reset();
                packet.setCmd(CMD_FILE_DATA);
                packet.setRelyCode((byte) 0x0);

                SendFileSync(packet, imagefile);

                jsonwritter.beginObject();
                jsonwritter.name("_id").value(_id);
                jsonwritter.name("name").value(filename);
                jsonwritter.name("size").value(imagefile.length());
                jsonwritter.name("src").value(imagefileName);
                jsonwritter.endObject();

                currentcount++;
                cursor.moveToNext();
            }
            jsonwritter.endArray();

            jsonwritter.close();

            cursor.close();

            packet.reset();
            packet.setCmd(CMD_MUSIC);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("music", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // Backup video files
    private int backupVideos() throws IOException {
        // Same flow as backupMusic for every video row in external MediaStore. Returns the row
        // count, including files that no longer exist.
        int totalcount = 0;

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.DATA }, null,
                        null,
                        null);
        if (cursor == null) {
            packet.reset();
            packet.setCmd(CMD_VIDEO);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            totalcount = cursor.getCount();
            int currentcount = 0;

            cursor.moveToFirst();
            File file = File.createTempFile("br_app_video", "tmp",
                    context.getCacheDir());
            FileWriter filerWriter = new FileWriter(file);
            JsonWriter jsonwritter = new JsonWriter(filerWriter);

            jsonwritter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("video", totalcount, currentcount));

                long _id = cursor.getLong(0);
                String imagefileName = cursor.getString(1);
                File imagefile = new File(imagefileName);

                if (!imagefile.exists()) {
                    currentcount++;
                    cursor.moveToNext();
                    continue;
                }
                String filename = "_id_" + _id + "_" + imagefile.getName();

                packet.reset();
                packet.setCmd(CMD_FILE_INFO);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet, getfilejson("video", filename, imagefile
                        .length()));

                packet.reset();
                packet.setCmd(CMD_FILE_DATA);
                packet.setRelyCode((byte) 0x0);

                SendFileSync(packet, imagefile);

                jsonwritter.beginObject();
                jsonwritter.name("_id").value(_id);
                jsonwritter.name("name").value(filename);
                jsonwritter.name("size").value(imagefile.length());
                jsonwritter.name("src").value(imagefileName);
                jsonwritter.endObject();

                currentcount++;
                cursor.moveToNext();
            }
            jsonwritter.endArray();

            jsonwritter.close();

            cursor.close();

            packet.reset();
            packet.setCmd(CMD_VIDEO);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("video", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    // Backup document files
    private int backupDocuments() throws IOException {
        // Same flow for document files from the external files table. Which files count as
        // documents is decided entirely by PhoneInfoCollector.buildDocSelection.
        int totalcount = 0;

        Cursor cursor = context.getContentResolver()
                .query(Uri.parse("content://media/external/file"),
                        new String[] {
                                MediaStore.Files.FileColumns._ID,
                                MediaStore.Files.FileColumns.DATA },
                        PhoneInfoCollector.buildDocSelection(), null, null);
        if (cursor == null) {
            packet.reset();
            packet.setCmd(CMD_DOCUMENT);
            packet.setRelyCode((byte) 0xff);
            SendToPC(packet);
        } else {
            totalcount = cursor.getCount();
            int currentcount = 0;

            cursor.moveToFirst();
            File file = File.createTempFile("br_app_doc", "tmp",
                    context.getCacheDir());
            FileWriter filerWriter = new FileWriter(file);
            JsonWriter jsonwritter = new JsonWriter(filerWriter);

            jsonwritter.beginArray();
            while (!cursor.isAfterLast() && !cancelled) {
                packet.reset();
                packet.setCmd(CMD_PROGRESS);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        getprocessjson("document", totalcount, currentcount));

                long _id = cursor.getLong(0);
                String imagefileName = cursor.getString(1);
                File imagefile = new File(imagefileName);

                if (!imagefile.exists()) {
                    currentcount++;
                    cursor.moveToNext();
                    continue;
                }
                String filename = "_id_" + _id + "_" + imagefile.getName();

                packet.reset();
                packet.setCmd(CMD_FILE_INFO);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet, getfilejson("document", filename,
                        imagefile.length()));

                packet.reset();
                packet.setCmd(CMD_FILE_DATA);
                packet.setRelyCode((byte) 0x0);

                SendFileSync(packet, imagefile);

                jsonwritter.beginObject();
                jsonwritter.name("_id").value(_id);
                jsonwritter.name("name").value(filename);
                jsonwritter.name("size").value(imagefile.length());
                jsonwritter.name("src").value(imagefileName);
                jsonwritter.endObject();

                currentcount++;
                cursor.moveToNext();
            }
            jsonwritter.endArray();

            jsonwritter.close();

            cursor.close();

            packet.reset();
            packet.setCmd(CMD_DOCUMENT);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("document", totalcount,
                    currentcount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendFileSync(packet, file);
        }

        return totalcount;
    }

    /**
     * A null list means no selection was made, so every category is backed up. Otherwise cmd must
     * appear in the list; for example, with [5, 3] the call for CMD_CONTACT (3) returns true and
     * the one for CMD_MMS (6) returns false.
     */
    public static boolean needtobackup(ArrayList<Integer> custom_list, byte cmd) {
        boolean ret = false;

        if (custom_list != null) {
            Iterator<Integer> iterator = custom_list.iterator();
            while (iterator.hasNext()) {
                int type = iterator.next();
                // The byte is widened to int for the comparison; every command value is small and
                // positive, so the widening never changes it.
                if (type == cmd) {
                    ret = true;
                    break;
                }
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Imports a vCard file whose path is in the packet body. The 2.1 or 3.0 parser is chosen from
     * the file's VERSION line, and ContactEntryHandler commits entries and sends progress and the
     * closing reply.
     */
    private void restoreContacts() throws VCardException, IOException {
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);

        int vcfversion = getVcfVersion(file);
        VCardEntryConstructor composer = new VCardEntryConstructor(vcfversion, null, null);

        // The card count is taken by a separate pass over the file before parsing, so progress can
        // show a total from the start.
        int contactCount = getContactCount(file);

        if (contactCount > 0) {
            composer.addEntryHandler(new ContactEntryHandler(context
                    .getContentResolver(), contactCount));

            VCardParser vcardParser;

            // Only the 2.1 code selects the 2.1 parser; every other value, including the default,
            // uses the 3.0 parser.
            if (vcfversion == -1073741824) {
                vcardParser = new VCardParser_V21(vcfversion);
            } else {
                vcardParser = new VCardParser_V30(vcfversion);
            }

            InputStream vcardStream = new FileInputStream(file);
            try {
                vcardParser.parse(vcardStream, composer);
            } finally {
                vcardStream.close();
            }

        } else {
            // Nothing is parsed for a file with no cards; the peer still receives a CMD_CONTACT
            // reply with count 0 and index 0.
            packet.reset();
            packet.setCmd(CMD_CONTACT);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("contact", 0, 0);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendToPC(packet);
        }
    }

    /**
     * Commits each parsed entry through VCardEntryCommitter and reports progress. totalCount comes
     * from the END:VCARD line count, and doneCount from the entries actually created, so the two
     * can differ.
     */
    private class ContactEntryHandler extends VCardEntryCommitter {
        private int totalCount = 0;
        private int doneCount = 0;

        public ContactEntryHandler(ContentResolver resolver, int count) {
            super(resolver);
            this.totalCount = count;
        }

        /**
         * After the parent finishes, the closing CMD_CONTACT summary goes out. For a file with
         * three cards it shows count 3 and index 3.
         */
        @Override
        public void onEnd() {
            super.onEnd();
            packet.reset();
            packet.setCmd(CMD_CONTACT);
            packet.setRelyCode((byte) 0x0);
            String jsonstring = getprocessjson("contact", totalCount,
                    doneCount);
            packet.setAppend(jsonstring.getBytes(), jsonstring.length());
            SendToPC(packet);
        }

        @Override
        public void onEntryCreated(VCardEntry entry) {
            // The parent commits the entry first, and progress is sent afterwards with the
            // pre-increment value, so the first entry reports index 0.
            super.onEntryCreated(entry);
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("contact", totalCount, doneCount++));
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    // Restore CallLogs
    private void restoreCallLogs() throws OperationApplicationException,
            RemoteException, FileNotFoundException {
        // Restores call-log entries from a JSON array file and inserts them in batches. Keys read
        // are number, date, duration and type; a missing key throws, and run() turns that into a
        // 0xff reply.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);
        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        ContentProviderOperation cpo;
        ContentValues values = new ContentValues();
        String number;
        int type;
        long date;
        long duration;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        int totalcount = arrays.size();
        int currentcount = 0;
        // The loop ends early on cancel. The summary then reports how many entries were reached,
        // and entries still waiting in operationList are applied by the call after the loop.
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("calllog", totalcount, currentcount));

            values.clear();
            JsonObject calllogObject = arrays.get(currentcount).getAsJsonObject();

            number = calllogObject.get("number").getAsString();
            values.put(CallLog.Calls.NUMBER, number);

            date = calllogObject.get("date").getAsLong();
            values.put(CallLog.Calls.DATE, date);

            duration = calllogObject.get("duration").getAsLong();
            values.put(CallLog.Calls.DURATION, duration);

            type = calllogObject.get("type").getAsInt();
            values.put(CallLog.Calls.TYPE, type);

            cpo = ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI)
                    .withValues(values).build();
            operationList.add(cpo);

            // A batch is flushed once it exceeds 100 operations, which happens at 101. For 250
            // entries that means batches of 101 and 101, then 48 after the loop.
            if (operationList.size() > 100) {
                context.getContentResolver().applyBatch(CallLog.AUTHORITY, operationList);

                operationList.clear();
            }
        }
        // Applied even when the list is empty, for example after an exact flush or an empty file.
        context.getContentResolver().applyBatch(CallLog.AUTHORITY, operationList);
        packet.reset();
        packet.setCmd(CMD_CALLLOG);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("calllog", totalcount,
                currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);
    }

    /**
     * Records the password outcome and wakes requestPasswordIfNeeded. Because passwdAnswered is
     * set together with the value under the lock, an answer given before the backup thread starts
     * waiting is not lost. Cancel calls it with false to release a waiting backup.
     */
    public static void passwdchecksuccess(boolean flag) {
        synchronized (passwdLock) {
            passwordChecked = flag;
            passwdAnswered = true;
            passwdLock.notify();
        }
    }

    /**
     * Restores blacklist rows from a JSON array file in batches of just over 100, using the same
     * threshold as the call-log restore. It ends with a CMD_BLACKLIST summary.
     */
    private void restoreBlacklist() throws OperationApplicationException, RemoteException,
            FileNotFoundException {
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);
        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        ContentProviderOperation cpo;
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("blacklist", totalcount, currentcount));

            JsonObject calllogObject = arrays.get(currentcount).getAsJsonObject();
            values.clear();

            // The file uses black_name, black_type and black_number; these are stored in the name,
            // type and number columns, while reject_type keeps its name.
            values.put("name",
                    calllogObject.get("black_name").getAsString());
            values.put("type",
                    calllogObject.get("black_type").getAsInt());
            values.put("number",
                    calllogObject.get("black_number").getAsString());
            values.put("reject_type",
                    calllogObject.get("reject_type").getAsInt());

            long datetime = calllogObject.get("datetime").getAsLong();
            // A datetime of -1 leaves the column out, so the provider's own default applies.
            if (datetime != -1) {
                values.put("datetime", datetime);
            }

            cpo = ContentProviderOperation.newInsert(BlacklistContract.BlacklistColumns.CONTENT_URI)
                    .withValues(values).build();
            operationList.add(cpo);

            if (operationList.size() > 100) {
                context.getContentResolver().applyBatch(
                        "com.iqoo.secure.provider.blacklistprovider", operationList);

                operationList.clear();
            }
        }

        // Unlike the call-log and SMS restores, an empty remainder is not applied.
        if (operationList.size() > 0) {
            context.getContentResolver().applyBatch("com.iqoo.secure.provider.blacklistprovider",
                    operationList);
        }
        packet.reset();
        packet.setCmd(CMD_BLACKLIST);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("blacklist", totalcount, currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);
    }

    // Restore Bookmarks
    private void restoreBookmarks() throws FileNotFoundException {
        // Inserts each bookmark one at a time, with no batching, into the same browser provider
        // that backupBookmarks chooses. Only url and title are taken from each entry.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);
        // Overwritten just below; the version check alone decides the URI.
        Uri uri = BookMarkUri.BROWSER_URI;

        if (DeviceInfo.getVerCode(context,
                "com.vivo.browser") > 0) {
            uri = BookMarkUri.VIVO_BROWSER_URI;
        } else {
            uri = BookMarkUri.BROWSER_URI;
        }
        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        ContentValues values = new ContentValues();
        String url;
        String title;
        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("bookmark", totalcount, currentcount));

            JsonObject bookmarkObject = arrays.get(currentcount).getAsJsonObject();

            url = bookmarkObject.get("url").getAsString();
            values.put("url", url);
            title = bookmarkObject.get("title").getAsString();
            values.put("title", title);

            // values is reused across entries; each put replaces both keys, so no value from one
            // bookmark leaks into the next.
            context.getContentResolver().insert(uri, values);
        }

        packet.reset();
        packet.setCmd(CMD_BOOKMARK);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("bookmark", totalcount,
                currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);

    }

    // Restore notes
    private void restoreNotes() throws OperationApplicationException, RemoteException,
            FileNotFoundException {
        // Restores notes from a JSON array. A note that already matches on content and time is
        // updated; otherwise a new note is inserted, and its pictures are pulled from the peer.
        // Column mapping depends on whether the backup came from the ROM layout (it has alarmtime)
        // and whether this device uses it (isRom).
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);

        String verName = DeviceInfo.getVerName(context, "com.android.notes");
        boolean isRom = NotesUtils.isRom(context);
        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        ContentProviderOperation cpo;
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("note", totalcount, currentcount));

            values.clear();
            JsonObject noteObject = arrays.get(currentcount).getAsJsonObject();

            String content = noteObject.get("content").getAsString();
            // The time value is read as a string for the duplicate lookup; for ROM-layout backups
            // it is the curtimemillis long written as text.
            String curTime = noteObject.get("curtimemillis").getAsString();

            // The duplicate lookup uses the time column this device actually has: curtimemillis
            // with the ROM layout, curtimemilles without it.
            String columnName = "curtimemillis";
            if (!isRom) {
                columnName = "curtimemilles";
            }
            String selection = "content=? AND " + columnName
                    + "=?";
            Cursor cursor = null;
            boolean update = false;
            cursor = context.getContentResolver().query(
                    NotesUtils.NoteColumns.CONTENT_URI,
                    new String[] { "content", columnName }, selection,
                    new String[] { content, curTime }, null);
            // Any matching row turns this note into an update rather than an insert, so restoring
            // the same backup twice does not duplicate it.
            if (cursor.getCount() != 0) {
                update = true;
            }
            cursor.close();

            // Maps between the two layouts. A ROM backup (it has alarmtime) restored here keeps
            // date as a string and curtimemillis as a long. A non-ROM backup has those values
            // reversed, so they are swapped into place.
            if (isRom) {
                if (noteObject.has("alarmtime")) {
                    values.put("date",
                            noteObject.get("date").getAsString());
                    long curtimemillis = noteObject.get("curtimemillis").getAsLong();
                    values.put("curtimemillis",
                            curtimemillis);
                } else {
                    values.put("date",
                            noteObject.get("curtimemillis").getAsString());
                    long date = noteObject.get("date").getAsLong();
                    values.put("curtimemillis",
                            date);
                }
            } else {
                // On a non-ROM device, a ROM backup's curtimemillis long goes into date and its
                // date string into curtimemilles. A non-ROM backup goes back unchanged.
                if (noteObject.has("alarmtime")) {
                    long curtimemillis = noteObject.get("curtimemillis").getAsLong();
                    values.put("date",
                            curtimemillis);
                    values.put("curtimemilles",
                            noteObject.get("date").getAsString());
                } else {
                    long date = noteObject.get("date").getAsLong();
                    values.put("date",
                            date);
                    values.put("curtimemilles",
                            noteObject.get("curtimemillis").getAsString());
                }
            }

            values.put("content", noteObject.get("content")
                    .getAsString());
            values.put("color", noteObject.get("color")
                    .getAsInt());
            // The ROM-only columns are written only when this device uses the ROM layout and the
            // key is present, so restoring onto a non-ROM device silently drops them.
            if (noteObject.has("alarmtime") && isRom) {
                values.put("alarmtime",
                        noteObject.get("alarmtime").getAsLong());

            }

            if (noteObject.has("state") && isRom) {
                values.put("state",
                        noteObject.get("state").getAsInt());
            }
            if (noteObject.has("has_passwd") && isRom) {
                values.put("has_passwd",
                        noteObject.get("has_passwd").getAsInt());
            }
            if (noteObject.has("has_photo") && isRom) {
                values.put("has_photo",
                        noteObject.get("has_photo").getAsInt());
            }
            if (noteObject.has("has_contact") && isRom) {
                values.put("has_contact",
                        noteObject.get("has_contact").getAsInt());
            }
            if (noteObject.has("has_alarm") && isRom) {
                values.put("has_alarm",
                        noteObject.get("has_alarm").getAsInt());
            }
            // From notes version 2.0 on, a missing createtime is filled with the current time, so
            // every restored note gets one.
            if (VersionUtil.compareWithVersion(verName, "2.0") >= 0) {
                if (noteObject.has("createtime")) {
                    long createtime = noteObject.get("createtime").getAsLong();
                    values.put("createtime", createtime);
                } else {
                    values.put("createtime", System.currentTimeMillis());
                }
            }

            // Dirty is always set to 1, never copied, whenever the backup has the key or the note
            // is an update.
            if (VersionUtil.compareWithVersion(verName, "2.0") >= 0) {
                if (noteObject.has("dirty")) {
                    values.put("dirty", 1);
                } else if (update) {
                    values.put("dirty", 1);
                }
            }

            // The update's selection names the curtimemillis column, while the lookup above used
            // columnName.
            if (update) {
                cpo = ContentProviderOperation
                        .newUpdate(NotesUtils.NoteColumns.CONTENT_URI)
                        .withSelection("content=? AND curtimemillis=?",
                                new String[] { content, curTime })
                        .withValues(values).build();
            } else {
                cpo = ContentProviderOperation
                        .newInsert(NotesUtils.NoteColumns.CONTENT_URI)
                        .withValues(values).build();
            }

            int id = 0;
            operationList.add(cpo);

            if (isRom) {
                if (noteObject.has("pictures")) {
                    // This is the note operation's index in the current batch. If the batch holds
                    // 7 operations when the note is added, id is 7, and each picture insert takes
                    // noteid from the result of operation 7. That works only because the batch is
                    // flushed after the picture loop, never between a note and its pictures.
                    id = operationList.size() - 1;
                    JsonArray avayPicture = noteObject.get("pictures").getAsJsonArray();
                    for (int i = 0; i < avayPicture.size(); i++) {
                        JsonObject pictureObject = avayPicture.get(i).getAsJsonObject();
                        String pictureName = pictureObject.get("name").getAsString();
                        String src = pictureObject.get("src").getAsString();
                        long size = pictureObject.get("size").getAsLong();

                        packet.reset();
                        packet.setCmd(CMD_PULL_FILE);
                        packet.setRelyCode((byte) 0x0);
                        SendToPC(packet, getpullfilejson("note", src, pictureName, size));

                        // The next packet from the peer is taken as the answer to this pull, and
                        // packet now refers to that reply object.
                        try {
                            packet = commandQueue.take();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A failed or unexpected reply, including the CMD_CANCEL packet queued by
                        // Cancel, stops fetching the rest of this note's pictures. The note
                        // operation itself stays in the batch.
                        if (packet.getCmd() == CMD_PULL_FILE && packet.getRelyCode() == 0) {
                            values.clear();
                            values.put("picture", pictureName);
                            cpo = ContentProviderOperation
                                    .newInsert(NotesUtils.PictureColumns.CONTENT_URI)
                                    .withValues(values)
                                    .withValueBackReference("noteid", id)
                                    .build();
                            operationList.add(cpo);
                        } else {
                            break;
                        }
                    }
                }
            }

            // The threshold here is 120, and it is checked only after a note and all of its
            // pictures have been added.
            if (operationList.size() > 120) {
                context.getContentResolver().applyBatch("com.provider.notes", operationList);
                operationList.clear();
            }

        }

        // Whatever is left is applied at the end, so each note is committed together with its
        // picture rows.
        context.getContentResolver().applyBatch("com.provider.notes", operationList);

        packet.reset();
        packet.setCmd(CMD_NOTE);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("note", totalcount,
                currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);
    }

    // Restore SMS
    private void restoreSms() throws OperationApplicationException, RemoteException,
            FileNotFoundException {
        // Inserts SMS rows from a JSON array in batches. Every entry must have address, body,
        // date, read, type, error_code and status, or the restore stops with a 0xff reply from
        // run(). Row ids are not restored, so the provider assigns new ones.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);
        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        ContentProviderOperation cpo;
        ContentValues values = new ContentValues();
        String number;
        String content;
        int read;
        int type;
        int status;
        int error_code;
        long date;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("sms", totalcount, currentcount));

            values.clear();
            JsonObject noteObject = arrays.get(currentcount).getAsJsonObject();

            number = noteObject.get("address").getAsString();
            values.put("address", number);

            content = noteObject.get("body").getAsString();

            values.put("body", content);

            date = noteObject.get("date").getAsLong();
            values.put("date", date);

            read = noteObject.get("read").getAsInt();
            values.put("read", read);

            type = noteObject.get("type").getAsInt();
            values.put("type", type);

            error_code = noteObject.get("error_code").getAsInt();
            values.put("error_code", error_code);

            status = noteObject.get("status").getAsInt();
            values.put("status", status);

            // sim_id and time are optional, mirroring backupSms; time is written only when
            // DeviceInfo.isBbk is set.
            if (noteObject.has("sim_id")) {
                int simid = noteObject.get("sim_id").getAsInt();
                values.put("sim_id", simid);
            }

            if (DeviceInfo.isBbk && noteObject.has("time")) {
                long time = noteObject.get("time").getAsLong();
                values.put("time", time);
            }

            Uri uri = SmsUris.smsUri;
            // Each insert goes to the SMS URI with batch_insert=yes added.
            uri = uri.buildUpon().appendQueryParameter("batch_insert", "yes").build();
            cpo = ContentProviderOperation.newInsert(uri).withValues(values).build();
            operationList.add(cpo);

            // Batches are flushed at 101 operations, and the remainder is applied after the loop
            // even when it is empty.
            if (operationList.size() > 100) {
                context.getContentResolver().applyBatch("sms", operationList);
                operationList.clear();
            }
        }
        context.getContentResolver().applyBatch("sms", operationList);
        packet.reset();
        packet.setCmd(CMD_SMS);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("sms", totalcount,
                currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);
    }

    // Restore themes
    private void restoreThemes() throws OperationApplicationException, RemoteException,
            FileNotFoundException, InterruptedException {
        // For each theme entry, asks the peer to push the file back. A provider row is queued only
        // for files that were absent before the pull and arrived with a success reply. All rows
        // are applied in one batch at the end, and an interrupt while waiting propagates to run().
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);
        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("theme", totalcount, currentcount));

            values.clear();
            JsonObject themeObject = arrays.get(currentcount).getAsJsonObject();

            // uid is read as a long, although backupThemes wrote it from a string column.
            values.put("uid", themeObject.get("uid").getAsLong());
            values.put("state", themeObject.get("state").getAsInt());
            values.put("type", themeObject.get("type").getAsInt());

            String str = themeObject.get("name").getAsString();
            String src = themeObject.get("src").getAsString();
            long size = themeObject.get("size").getAsLong();
            // Checked before the pull, because afterwards the file exists in both cases and the
            // check would no longer tell them apart.
            boolean exists = new File(src).exists();

            packet.reset();
            packet.setCmd(CMD_PULL_FILE);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet, getpullfilejson("theme", src, str, size));
            // Blocks until the peer answers. A CMD_CANCEL from Cancel fails the check below, and
            // the cancelled flag then ends the loop.
            packet = commandQueue.take();

            // Only register themes whose file was not on the device before
            if (packet.getCmd() == CMD_PULL_FILE && packet.getRelyCode() == 0 && !exists) {
                operationList.add(ContentProviderOperation.newInsert(ThemeDbContract.CURRENT_URI)
                        .withValues(values).build());
            }
        }
        // One batch for all rows, unlike the chunked restores. The summary index is the number of
        // entries reached.
        context.getContentResolver().applyBatch("com.android.theme.db.info", operationList);
        packet.reset();
        packet.setCmd(CMD_THEME);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("theme", totalcount, currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);
    }

    /**
     * For each system entry, pulls the archive from the peer. After a successful reply, it unpacks
     * the archive at the manifest's src path into /data/data/<package>. The package name must pass
     * isSingleDirName first, so an entry like "../x" is logged and skipped.
     */
    private void restoreSystemData() throws FileNotFoundException {

        byte[] bs = packet.getBody();

        String jsonfile = new String(bs);
        File file = new File(jsonfile);

        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        int currentcount = 0;
        int totalcount = arrays.size();
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("system", totalcount, currentcount));

            JsonObject systemObject = arrays.get(currentcount).getAsJsonObject();
            String name = systemObject.get("name").getAsString();
            String src = systemObject.get("src").getAsString();
            long size = systemObject.get("size").getAsLong();

            // Entries may carry the package under "id" or "_id"; "id" is preferred when both are
            // present.
            String packageName = "";
            if (systemObject.has("id")) {
                packageName = systemObject.get("id").getAsString();
            } else {
                packageName = systemObject.get("_id").getAsString();
            }

            packet.reset();
            packet.setCmd(CMD_PULL_FILE);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet, getpullfilejson("system", src, name, size));

            try {
                packet = commandQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Failure replies and invalid names only skip this entry; the loop moves on to the
            // next one.
            if (packet.getCmd() == CMD_PULL_FILE && packet.getRelyCode() == 0) {
                if (!isSingleDirName(packageName)) {
                    Log.e("BackupAndRestoreHandler", "invalid package name: " + packageName);
                } else {
                    // The unpack target is built from the package name alone, so the name must be
                    // a single path component; isSingleDirName checked that just above.
                    String dataPath = "/data/data/" + packageName;
                    if (BackupRestoreManager.getInstance().unpack(src, dataPath) < 0) {
                        Log.e("BackupAndRestoreHandler", "unpack " + src + "failed!");
                    }
                }
            }
        }

        packet.reset();
        packet.setCmd(CMD_SYSTEM);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("system", totalcount, currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);

    }

    /**
     * For each app entry, pulls the apk unless the same version is already installed. If the apk
     * step did not fail and data restore is possible, it then pulls the data archive and unpacks
     * it into the app's data directory. Progress is sent per app and a CMD_THIRDAPP summary at the
     * end.
     */
    private void restoreThirdAppData() throws FileNotFoundException {
        // Tested once per restore, not per app; a false result disables every data unpack below.
        boolean isTestSucceed = BackupRestoreManager.getInstance().testRestoreData();

        byte[] bs = packet.getBody();

        String jsonfile = new String(bs);
        File file = new File(jsonfile);

        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        int currentcount = 0;
        int totalcount = arrays.size();
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("thirdapp", totalcount, currentcount));

            JsonObject appObject = arrays.get(currentcount).getAsJsonObject();

            String packageName = "";
            if (appObject.has("id")) {
                packageName = appObject.get("id").getAsString();
            } else {
                packageName = appObject.get("_id").getAsString();
            }

            String appName = appObject.get("name").getAsString();
            String src = appObject.get("src").getAsString();
            long size = appObject.get("size").getAsLong();

            // Starts as true, so an installed matching version, and an interrupt during the pull,
            // both count as success.
            boolean appsuccess = true;
            PackageInfo pi = null;
            // A NameNotFoundException leaves pi null, meaning the app is not installed, and the
            // apk is then always requested.
            try {
                pi = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            try {
                String versionName = "";
                int versionCode = -1;
                // Without both version keys, versionCode stays -1 and versionName empty. The
                // installed-version shortcut then applies only if the installed package reports
                // those same values.
                if (appObject.has("versionName") && appObject.has("versionCode")) {
                    versionName = appObject.get("versionName").getAsString();
                    versionCode = appObject.get("versionCode").getAsInt();
                }

                // Only pull the apk when the same version is not installed yet
                if (pi != null && versionCode == pi.versionCode
                        && versionName.equals(pi.versionName)) {
                    appsuccess = true;
                } else {
                    packet.reset();
                    packet.setCmd(CMD_APP_RESULT);
                    packet.setRelyCode((byte) 0x0);
                    SendToPC(packet, getpullfilejson("thirdapp", src, appName, size));

                    packet = commandQueue.take();

                    // Only a CMD_APP_RESULT reply with a nonzero reply code marks failure. Reply
                    // code 0 passes, and so does any other command, such as the CMD_CANCEL queued
                    // by Cancel.
                    appsuccess = !(packet.getCmd() == CMD_APP_RESULT && packet.getRelyCode() != 0);
                }
            } catch (InterruptedException e) {
            }

            boolean isSupported = BackupRestoreManager.getInstance().isSupported();
            Log.i("BackupAndRestoreHandler", "appsuccess:" + appsuccess + " isSupport:"
                    + isSupported + " isTestSucceed:" + isTestSucceed);
            // Data is restored only when all three data keys exist, which backupThirdApps writes
            // only after a successful pack.
            if (appsuccess && isSupported && isTestSucceed && appObject.has("dataname")
                    && appObject.has("datasrc") && appObject.has("datasize")) {
                String name = appObject.get("dataname").getAsString();
                String dataSrc = appObject.get("datasrc").getAsString();
                long dataSize = appObject.get("datasize").getAsLong();
                packet.reset();
                packet.setCmd(CMD_PULL_FILE);
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet, getpullfilejson("thirdapp", dataSrc, name, dataSize));

                try {
                    packet = commandQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The archive unpacked is the one at dataSrc from the manifest; the reply body is
                // not read here.
                if (packet.getCmd() == CMD_PULL_FILE && packet.getRelyCode() == 0) {
                    if (!isSingleDirName(packageName)) {
                        Log.e("BackupAndRestoreHandler", "invalid package name: " + packageName);
                    } else {
                        String dataPath = "/data/data/" + packageName;
                        if (BackupRestoreManager.getInstance().unpack(dataSrc, dataPath) < 0) {
                            Log.e("BackupAndRestoreHandler", "unpack:" + src + " failed!");
                        }
                    }
                }
            }
        }

        packet.reset();
        packet.setCmd(CMD_THIRDAPP);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("thirdapp", totalcount,
                currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);

    }

    // Restore MMS
    private void restoreMms() throws MmsException, IOException, InterruptedException {
        // Restores MMS one by one. For each entry it pulls the PDU file, reads it from the path in
        // the reply body, parses it, and persists it to the inbox or sent box. A failed pull ends
        // the loop early; an unparsable PDU aborts the whole restore with a 0xff reply and no
        // summary.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);

        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            JsonObject mmsObject = arrays.get(currentcount).getAsJsonObject();

            // Only name, src and size are read; the backed-up _id is not used.
            String str = mmsObject.get("name").getAsString();
            String src = mmsObject.get("src").getAsString();
            long size = mmsObject.get("size").getAsLong();

            packet.reset();
            packet.setCmd(CMD_PULL_FILE);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet, getpullfilejson("mms", src, str, size));
            // Blocks for the peer's answer. Any reply other than a successful CMD_PULL_FILE,
            // including a cancel, stops the restore; the summary still goes out below.
            packet = commandQueue.take();
            if (packet.getCmd() != CMD_PULL_FILE || packet.getRelyCode() != 0) {
                break;
            }
            // The reply body is the device path of the received PDU file, decoded with the
            // platform default charset.
            bs = packet.getBody();
            str = new String(bs);

            File pduFile = new File(str);
            FileInputStream fileIn = new FileInputStream(pduFile);
            // The buffer is one byte longer than the file, and the file is read in a single call.
            byte bArray[] = new byte[(int) pduFile.length() + 1];
            fileIn.read(bArray);
            fileIn.close();
            GenericPdu pdu = new PduParser(bArray, true).parse();
            if (null != pdu) {
                // Persisting goes through PduPersister, not through direct provider inserts.
                PduPersister pduPersister = PduPersister.getPduPersister(context);
                // 132 is a retrieved (received) message
                if (pdu.getMessageType() == 132) {
                    pduPersister.persist(pdu, MmsContract.Mms.INBOX.CONTENT_URI, true, false, null);
                } else {
                    pduPersister.persist(pdu, MmsContract.Mms.SENT.CONTENT_URI, true, false, null);
                }
            } else {
                // This return skips the closing summary, so the peer receives only this 0xff reply
                // for the whole restore.
                Log.e("BackupAndRestoreHandler", "PduParser Invalid pduData");
                packet.reset();
                packet.setCmd(CMD_MMS);
                packet.setRelyCode((byte) 0xff);
                SendToPC(packet);
                return;
            }
            // Progress here follows the persist step, so the index reports the message just
            // stored, unlike the other restores, which report before acting.
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("mms", totalcount, currentcount));
        }
        packet.reset();
        packet.setCmd(CMD_MMS);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("mms", totalcount, currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);

    }

    // Restore Images
    private void restoreImages() throws FileNotFoundException, UnsupportedEncodingException {
        // For each image entry, pulls the file from the peer. After a successful reply, it asks
        // the media scanner to index the path returned in the reply body. Failed pulls are
        // skipped, and the loop continues with the next entry.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);

        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("image", totalcount, currentcount));

            JsonObject imageObject = arrays.get(currentcount).getAsJsonObject();

            String str = imageObject.get("name").getAsString();
            String src = imageObject.get("src").getAsString();
            long size = imageObject.get("size").getAsLong();

            packet.reset();
            packet.setCmd(CMD_PULL_FILE);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet, getpullfilejson("image", src, str, size));

            try {
                packet = commandQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The reply body is decoded as UTF-8 here, unlike restoreMms, which uses the default
            // charset.
            if (packet.getCmd() == CMD_PULL_FILE && packet.getRelyCode() == 0) {
                bs = packet.getBody();
                str = new String(bs, "UTF8");
                File imagefile = new File(str);
                // Nothing is inserted directly into MediaStore; the scan broadcast is what makes
                // the restored file appear there.
                Intent media_scanner_scan_file = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(imagefile);
                media_scanner_scan_file.setData(contentUri);
                context.sendBroadcast(media_scanner_scan_file);

            }
        }
        packet.reset();
        packet.setCmd(CMD_IMAGE);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("image", totalcount, currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);

    }

    // Restore music files
    private void restoreMusic() throws FileNotFoundException, UnsupportedEncodingException {
        // Same pull-and-scan sequence as restoreImages for music entries, ending with a CMD_MUSIC
        // summary.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);

        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("music", totalcount, currentcount));

            JsonObject musicobject = arrays.get(currentcount).getAsJsonObject();

            String str = musicobject.get("name").getAsString();
            String src = musicobject.get("src").getAsString();
            long size = musicobject.get("size").getAsLong();

            packet.reset();
            packet.setCmd(CMD_PULL_FILE);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet, getpullfilejson("music", src, str, size));

            try {
                packet = commandQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (packet.getCmd() == CMD_PULL_FILE && packet.getRelyCode() == 0) {
                bs = packet.getBody();
                str = new String(bs, "UTF8");
                File musicFile = new File(str);
                Intent media_scanner_scan_file = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(musicFile);
                media_scanner_scan_file.setData(contentUri);
                context.sendBroadcast(media_scanner_scan_file);

            }
        }
        packet.reset();
        packet.setCmd(CMD_MUSIC);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("music", totalcount, currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);

    }

    // Restore Videos
    private void restoreVideos() throws FileNotFoundException, UnsupportedEncodingException {
        // Same pull-and-scan sequence as restoreImages for video entries, ending with a CMD_VIDEO
        // summary.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);

        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("video", totalcount, currentcount));

            JsonObject imageObject = arrays.get(currentcount).getAsJsonObject();

            String str = imageObject.get("name").getAsString();
            String src = imageObject.get("src").getAsString();
            long size = imageObject.get("size").getAsLong();

            packet.reset();
            packet.setCmd(CMD_PULL_FILE);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet, getpullfilejson("video", src, str, size));

            try {
                packet = commandQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (packet.getCmd() == CMD_PULL_FILE && packet.getRelyCode() == 0) {
                bs = packet.getBody();
                str = new String(bs, "UTF8");
                File videofile = new File(str);
                Intent media_scanner_scan_file = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(videofile);
                media_scanner_scan_file.setData(contentUri);
                context.sendBroadcast(media_scanner_scan_file);

            }
        }
        packet.reset();
        packet.setCmd(CMD_VIDEO);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("video", totalcount, currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);
    }

    // Restore Documents
    private void restoreDocuments() throws FileNotFoundException, UnsupportedEncodingException {
        // Same pull-and-scan sequence as restoreImages for document entries, ending with a
        // CMD_DOCUMENT summary.
        byte[] bs = packet.getBody();
        String name = new String(bs);
        File file = new File(name);

        JsonReader jsonReader = new JsonReader(new FileReader(file));
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement;
        jsonElement = jsonParser.parse(jsonReader);
        FileUtils.closeQuietly(jsonReader);
        JsonArray arrays = jsonElement.getAsJsonArray();

        int totalcount = arrays.size();
        int currentcount = 0;
        for (currentcount = 0; (currentcount < totalcount) && !cancelled; currentcount++) {
            packet.reset();
            packet.setCmd(CMD_PROGRESS);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet,
                    getprocessjson("document", totalcount, currentcount));

            JsonObject imageObject = arrays.get(currentcount).getAsJsonObject();

            String str = imageObject.get("name").getAsString();
            String src = imageObject.get("src").getAsString();
            long size = imageObject.get("size").getAsLong();

            packet.reset();
            packet.setCmd(CMD_PULL_FILE);
            packet.setRelyCode((byte) 0x0);
            SendToPC(packet, getpullfilejson("document", src, str, size));

            try {
                packet = commandQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (packet.getCmd() == CMD_PULL_FILE && packet.getRelyCode() == 0) {
                bs = packet.getBody();
                str = new String(bs, "UTF8");
                File documentFile = new File(str);
                Intent media_scanner_scan_file = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(documentFile);
                media_scanner_scan_file.setData(contentUri);
                context.sendBroadcast(media_scanner_scan_file);

            }
        }
        packet.reset();
        packet.setCmd(CMD_DOCUMENT);
        packet.setRelyCode((byte) 0x0);
        String jsonstring = getprocessjson("document", totalcount, currentcount);
        packet.setAppend(jsonstring.getBytes(), jsonstring.length());
        SendToPC(packet);
    }

    // Cancel the on going task
    public void Cancel() {
        // Set first, so that every item loop sees the stop before the queued packet wakes
        // anything.
        cancelled = true;
        // Releases a backup thread waiting in requestPasswordIfNeeded, with the password treated
        // as failed.
        passwdchecksuccess(false);
        // Dropping queued packets means the CMD_CANCEL added next is the first thing any blocked
        // take receives.
        commandQueue.clear();
        packet.reset();
        packet.setCmd(CMD_CANCEL);
        try {
            // Reuses the inherited packet object as the cancel message, so the worker's packet and
            // this queued packet may be the same object.
            commandQueue.put(packet);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    // Run in a loop of getting command packet from queue and
    // handle it.
    @Override
    public void run() {
        // Handles one command per iteration until cancelled or until a CMD_CANCEL packet is taken.
        // Backup and restore methods run to completion inside an iteration, reading further
        // replies from the same queue.
        while (!cancelled) {
            try {
                // An interrupt leaves packet unchanged, and the dispatch below runs on whatever it
                // held before.
                packet = commandQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked first so that a cancel packet never reaches any handler below.
            if (packet.getCmd() == CMD_CANCEL) {
                break;
            } else if (packet.getCmd() == CMD_PHONE_INFO) {
                packet.setRelyCode((byte) 0x0);
                SendToPC(packet,
                        PhoneInfoCollector.phoneinfo(context));
            } else if (packet.getCmd() == CMD_BACKUP_START) {

                // Each backup starts with the password treated as unchecked until
                // requestPasswordIfNeeded learns otherwise.
                passwordChecked = false;
                int verCode = DeviceInfo.getVerCode(context, "com.iqoo.secure");
                // Encrypted contacts are probed only when the queried package's version code is
                // above 0 and not 17. Finding one or more sets hasEncryptedContacts, which later
                // triggers the password prompt and widens the queries.
                if (verCode > 0 && verCode != 17) {
                    Cursor cursor = context.getContentResolver().query(
                            ContactsContract.Contacts.CONTENT_URI.buildUpon()
                                    .appendQueryParameter("encrypt", ">0").build(),
                            new String[] { ContactsContract.Contacts._ID },
                            null,
                            null, null);

                    if (cursor != null) {
                        int encryptedCount = cursor.getCount();

                        if (encryptedCount > 0) {
                            hasEncryptedContacts = true;
                        }
                        cursor.close();
                    }
                }

                // The reply's root object takes the form {"phone":..., "counter":[...], "custom":0
                // or 1}.
                JsonObject root = new JsonObject();
                JsonObject phonejsonobject = PhoneInfoCollector
                        .deviceinfo(context);
                root.add("phone", phonejsonobject);
                JsonArray jsonArray = new JsonArray();
                Gson gson = new Gson();
                try {
                    ArrayList<Integer> custom_list = null;

                    // A body holds the path of a selection file: a JSON array of objects whose
                    // "id" names a category. Unknown ids are ignored. An empty body leaves
                    // custom_list null, and then every category below runs.
                    if (packet.getBodyLength() > 0) {
                        byte[] bs = packet.getBody();

                        String str1 = new String(bs);
                        File file = new File(str1);

                        JsonReader jsonReader = new JsonReader(new FileReader(file));
                        JsonParser jsonParser = new JsonParser();
                        JsonElement jsonElement;
                        jsonElement = jsonParser.parse(jsonReader);
                        JsonArray arrays = jsonElement.getAsJsonArray();
                        jsonReader.close();
                        custom_list = new ArrayList<Integer>();

                        // Each recognised id adds its command byte; for example,
                        // [{"id":"sms"},{"id":"contact"}] yields [5, 3]. The order in the file
                        // does not affect the order in which categories are backed up.
                        for (int i = 0; i < arrays.size(); i++) {
                            JsonObject appObject = arrays.get(i).getAsJsonObject();
                            if (appObject.get("id").getAsString().equals("contact")) {
                                custom_list.add((int) CMD_CONTACT);
                            } else if (appObject.get("id").getAsString().equals("calllog")) {
                                custom_list.add((int) CMD_CALLLOG);
                            } else if (appObject.get("id").getAsString().equals("calendar")) {
                                custom_list.add((int) CMD_CALENDAR);
                            } else if (appObject.get("id").getAsString().equals("sms")) {
                                custom_list.add((int) CMD_SMS);
                            } else if (appObject.get("id").getAsString().equals("mms")) {
                                custom_list.add((int) CMD_MMS);
                            } else if (appObject.get("id").getAsString().equals("bookmark")) {
                                custom_list.add((int) CMD_BOOKMARK);
                            } else if (appObject.get("id").getAsString().equals("theme")) {
                                custom_list.add((int) CMD_THEME);
                            } else if (appObject.get("id").getAsString().equals("note")) {
                                custom_list.add((int) CMD_NOTE);
                            } else if (appObject.get("id").getAsString().equals("image")) {
                                custom_list.add((int) CMD_IMAGE);
                            } else if (appObject.get("id").getAsString().equals("music")) {
                                custom_list.add((int) CMD_MUSIC);
                            } else if (appObject.get("id").getAsString().equals("video")) {
                                custom_list.add((int) CMD_VIDEO);
                            } else if (appObject.get("id").getAsString().equals("document")) {
                                custom_list.add((int) CMD_DOCUMENT);
                            } else if (appObject.get("id").getAsString().equals("system")) {
                                custom_list.add((int) CMD_SYSTEM);
                            } else if (appObject.get("id").getAsString().equals("thirdapp")) {
                                custom_list.add((int) CMD_THIRDAPP);
                                // A thirdapp entry must carry a "list" array of package names;
                                // without it an exception ends the backup with the 0xff reply.
                                thirdAppPackages = new ArrayList<String>();

                                JsonArray packageArray = appObject.get("list").getAsJsonArray();
                                for (int j = 0; j < packageArray.size(); j++) {
                                    thirdAppPackages.add(packageArray.get(j).getAsString());
                                }
                            }
                        }
                    }

                    // The password is requested once, before any category runs, if contacts, call
                    // logs, SMS or MMS are selected.
                    if (needtobackup(
                            custom_list, CMD_CONTACT) ||
                            needtobackup(
                                    custom_list, CMD_CALLLOG) ||
                            needtobackup(
                                    custom_list, CMD_SMS)
                            || needtobackup(custom_list, CMD_MMS)) {
                        requestPasswordIfNeeded();
                    }

                    // Categories run in this fixed order: contact, calllog, sms, mms, calendar,
                    // bookmark, note, theme, image, music, video, document, thirdapp. Each adds
                    // {id,count,name} to the counter array after its data is sent.
                    if (needtobackup(
                            custom_list, CMD_CONTACT)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "contact");
                        newobj.addProperty("count", backupContacts());
                        newobj.addProperty("name", context.getString(R.string.br_app_contact));
                        jsonArray.add(newobj);
                    }

                    if (needtobackup(
                            custom_list, CMD_CALLLOG)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "calllog");
                        newobj.addProperty("count", backupCallLogs());
                        newobj.addProperty("name", context.getString(R.string.br_app_calllog));
                        jsonArray.add(newobj);
                    }

                    if (needtobackup(
                            custom_list, CMD_SMS)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "sms");
                        newobj.addProperty("count", backupSms());
                        newobj.addProperty("name", context.getString(R.string.br_app_sms));
                        jsonArray.add(newobj);
                    }

                    // MMS, notes and themes are backed up only when DeviceInfo.isBbk is set, even
                    // if the selection names them.
                    if (DeviceInfo.isBbk && needtobackup(
                            custom_list, CMD_MMS)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "mms");
                        newobj.addProperty("count", backupMms());
                        newobj.addProperty("name", context.getString(R.string.br_app_mms));
                        jsonArray.add(newobj);
                    }

                    if (needtobackup(
                            custom_list, CMD_CALENDAR)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "calendar");
                        newobj.addProperty("count", backupCalendar());
                        newobj.addProperty("name", context.getString(R.string.br_app_calendar));
                        jsonArray.add(newobj);
                    }

                    if (needtobackup(
                            custom_list, CMD_BOOKMARK)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "bookmark");
                        newobj.addProperty("count", backupBookmarks());
                        newobj.addProperty("name", context.getString(R.string.br_app_bookmark));
                        jsonArray.add(newobj);
                    }

                    if (DeviceInfo.isBbk && needtobackup(
                            custom_list, CMD_NOTE)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "note");
                        newobj.addProperty("count", backupNotes());
                        // The notes entry also records the notes app version, which the peer can
                        // use to match the column layout backupNotes chose.
                        newobj.addProperty("versionCode",
                                DeviceInfo.getVerCode(context,
                                        "com.android.notes"));
                        newobj.addProperty("versionName",
                                DeviceInfo.getVerName(context, "com.android.notes"));
                        newobj.addProperty("name", context.getString(R.string.br_app_note));
                        jsonArray.add(newobj);
                    }

                    if (DeviceInfo.isBbk && needtobackup(
                            custom_list, CMD_THEME)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "theme");
                        newobj.addProperty("count", backupThemes());
                        newobj.addProperty("name", context.getString(R.string.br_app_theme));
                        jsonArray.add(newobj);
                    }

                    if (needtobackup(
                            custom_list, CMD_IMAGE)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "image");
                        newobj.addProperty("count", backupImages());
                        newobj.addProperty("name", context.getString(R.string.br_app_image));
                        jsonArray.add(newobj);
                    }

                    if (needtobackup(
                            custom_list, CMD_MUSIC)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "music");
                        newobj.addProperty("count", backupMusic());
                        newobj.addProperty("name", context.getString(R.string.br_app_music));
                        jsonArray.add(newobj);
                    }

                    if (needtobackup(
                            custom_list, CMD_VIDEO)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "video");
                        newobj.addProperty("count", backupVideos());
                        newobj.addProperty("name", context.getString(R.string.br_app_video));
                        jsonArray.add(newobj);

                    }

                    if (needtobackup(
                            custom_list, CMD_DOCUMENT)) {
                        JsonObject newobj = new JsonObject();
                        newobj.addProperty("id", "document");
                        newobj.addProperty("count", backupDocuments());
                        newobj.addProperty("name", context.getString(R.string.br_app_document));
                        jsonArray.add(newobj);

                    }

                    // Only this entry adds a "list" of {id,name} pairs, and its count is the
                    // number of apps actually sent, not the number installed.
                    if (needtobackup(
                            custom_list, CMD_THIRDAPP)) {
                        JsonObject newobj = new JsonObject();
                        JsonArray appList = backupThirdApps(thirdAppPackages);
                        newobj.addProperty("id", "thirdapp");
                        newobj.addProperty("count", appList.size());
                        newobj.addProperty("name", context.getString(R.string.br_app_thirdapp));
                        newobj.add("list", appList);
                        // Cleared so that a later backup without a selection file sends every app
                        // again.
                        thirdAppPackages = null;

                        jsonArray.add(newobj);

                    }

                    // custom is 0 when no selection file was given and 1 when one was.
                    root.add("counter", jsonArray);
                    int isCustom = custom_list == null ? 0 : 1;
                    root.addProperty("custom", isCustom);
                    packet.reset();
                    packet.setCmd(CMD_BACKUP_START);
                    packet.setRelyCode((byte) 0x0);
                    SendToPC(packet, gson.toJson(root));
                } catch (Exception e) {
                    e.printStackTrace();
                    root.add("counter", jsonArray);
                    root.addProperty("custom", 1);
                    packet.reset();
                    packet.setCmd(CMD_BACKUP_START);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet, gson.toJson(root));
                }
            } else if (packet.getCmd() == CMD_CONTACT) {
                // Every restore runs inside its own try block. An exception becomes a reply with
                // the same command and reply code 0xff, and the loop goes on to the next command.
                try {
                    restoreContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_CONTACT);
                    packet.setRelyCode((byte) 0xff);
                    // Only the contact restore puts the exception message into its error reply.
                    SendToPC(packet, e.getMessage());
                }

            } else if (packet.getCmd() == CMD_CALLLOG) {
                try {
                    restoreCallLogs();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_CALLLOG);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_BOOKMARK) {
                try {
                    restoreBookmarks();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_BOOKMARK);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_SMS) {
                try {
                    restoreSms();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_SMS);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_MMS) {
                try {
                    restoreMms();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_MMS);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_NOTE) {
                try {
                    restoreNotes();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_NOTE);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_CALENDAR) {
                try {
                    importCalendarFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_CALENDAR);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_THEME) {
                try {
                    restoreThemes();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_THEME);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_IMAGE) {
                try {
                    restoreImages();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_IMAGE);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_MUSIC) {
                try {
                    restoreMusic();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_MUSIC);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_VIDEO) {
                try {
                    restoreVideos();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_VIDEO);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_DOCUMENT) {
                try {
                    restoreDocuments();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_DOCUMENT);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_SYSTEM) {
                try {
                    restoreSystemData();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_SYSTEM);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_THIRDAPP) {
                try {
                    restoreThirdAppData();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_THIRDAPP);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }

            } else if (packet.getCmd() == CMD_BLACKLIST) {
                try {
                    restoreBlacklist();
                } catch (Exception e) {
                    e.printStackTrace();
                    packet.reset();
                    packet.setCmd(CMD_BLACKLIST);
                    packet.setRelyCode((byte) 0xff);
                    SendToPC(packet);
                }
            }
        }

        // Runs once the loop has ended. The path is joined without a separator, so it names a
        // child of cachePath only when cachePath ends with one. File.delete removes a directory
        // only when it is empty.
        String str1 = BaseApplication.cachePath + "backup";
        File toDelete = new File(str1);
        if (toDelete.exists() && toDelete.isDirectory()) {
            toDelete.delete();
        }
    }

    /**
     * Empty; this class does its work in run(), driven by commandQueue.
     */
    @Override
    public void HandleMessage() {

    }

    // A package data directory name must be one path component directly below /data/data
    private static boolean isSingleDirName(String name) {
        // For example, "com.example.app" passes, while "", ".", "..", "a/b", "a\\b" and any name
        // with a NUL character fail. The caller appends the name to /data/data/, so it must stay
        // one component.
        return name != null && !name.isEmpty() && name.indexOf('/') < 0
                && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && !name.equals(".") && !name.equals("..");
    }

    // Maps ASCII hex digits to their values
    static final byte[] HEX_TABLE = new byte[255];
    static {
        // The static initializer fills this table before any method of the class can run, so it
        // does not matter that the table is declared after the code that reads it.
        HEX_TABLE[0] = 0x0;
        for (int i = (int) '0'; i <= (int) '9'; i++) {
            HEX_TABLE[i] = (byte) (i - (int) '0');
        }
        for (int i = (int) 'A'; i <= (int) 'F'; i++) {
            HEX_TABLE[i] = (byte) (10 + (i - (int) 'A'));
        }
        for (int i = (int) 'a'; i <= (int) 'f'; i++) {
            HEX_TABLE[i] = (byte) (10 + (i - (int) 'a'));
        }
    }

    /**
     * Handles the peer's password answer. Reply code 0 checks the password through the system
     * broadcast. Reply code 1 uses the legacy broadcast on ROM 3.0 or later (except the Lite
     * variant) and the stored-password query otherwise. Any other code counts as failed. The
     * result is sent as CMD_CHECK_PWD and then handed to passwdchecksuccess.
     */
    public void confirmPasswd(Packet request) {
        byte rely = request.getRelyCode();
        boolean checkSuccess = false;
        // The password is the packet's append bytes decoded as UTF-8.
        if (rely == 0) {
            String password = "";

            try {
                password = new String(request.getAppend(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            checkSuccess = verifyPassword(password);

        } else if (rely == 1) {
            String password = "";
            try {
                password = new String(request.getAppend(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The same ROM test as in verifyPassword decides whether the broadcast check or the
            // provider lookup is used.
            if ((DeviceInfo.getSystemRomVersion() >= 3.0f)
                    && !DeviceInfo.isFuntouchOs30Lite()) {

                checkSuccess = verifyPasswordLegacy(password);

            } else {
                checkSuccess = verifyIqooPassword(password);

            }

        }

        // The request packet itself is reset and reused for the answer, so its original contents
        // are gone after this point.
        request.reset();
        request.setCmd(CMD_CHECK_PWD);
        int result = checkSuccess ? 1 : 0;
        request.setRelyCode((byte) result);

        SendToPC(request);
        // The reply is sent before the waiting backup thread is released, so the peer learns the
        // outcome before backup data starts arriving.
        passwdchecksuccess(checkSuccess);
    }

    /**
     * Empty; this handler produces no XML.
     */
    @Override
    public void onCreateXmlFile(XmlSerializer arg0, int arg1) {

    }

    // Register for the broadcast for password check results.
    public void registerBroadCastRecver() {
        // Registers pwdResultReceiver for CHECK_PWD_RESULTS only. Each verifyPassword call
        // registers it before broadcasting and unregisters it after the result arrives.
        IntentFilter stringIntentFilter = new IntentFilter();
        stringIntentFilter.addAction("com.vivo.action.CHECK_PWD_RESULTS");
        context.registerReceiver(this.pwdResultReceiver, stringIntentFilter);
    }

}
