/*
 * Shared constants for the SMS/MMS module: the command bytes that SmsOperatorHandler.HandleMessage
 * compares with a request's command, reply codes, SMS column-name keys and integer message kinds.
 */
package com.vivo.PCTools.sms;

public class SmsMmsCommander {
    /**
     * Reply codes share one byte space, and RELY_SMS_NULL, RELY_THREADS_NULL and RELY_NOUNREADSMS
     * all equal 1, so the value alone does not tell them apart.
     */
    private static final byte RELY_ERRORDATA = -2;
    public static final byte RELY_OK = (byte) 0x00;
    private static final byte RELY_WORKERROR = -1;
    private static final byte RELY_SMS_NULL = 1;
    private static final byte RELY_THREADS_NULL = 1;
    public static final byte RELY_NOSMS = 8;
    private static final byte RELY_NOUNREADSMS = 1;
    
    public static final byte CMD_SEND_MMS = 1;

    public static final byte CMD_SEND_SMS = 2;

    public static final byte CMD_THREAD_DECODEERROR = 3;

    public static final byte CMD_SMS_DECODEERROR = 4;

    public static final byte CMD_USER_NEW_MESSAGE = 5;

    public static final byte CMD_USER_DELETE_SMS = 6;

    public static final byte CMD_DELETE_THREADS = 7;

    public static final byte CMD_DELETE_SMS = 8;

    public static final byte CMD_SEND_MESSAGE = 9;

    public static final byte CMD_INSERT_SMS = 10;

    public static final byte CMD_UPDATE_SMS = 11;

    public static final byte CMD_SEND_UNSEENMESSAGE = 12;

    public static final byte CMD_UPDATE_READ = 13;

    public static final byte CMD_DELETE_MMS = 14;

    public static final byte CMD_GET_SIMMESSAGE = 15;

    public static final byte CMD_COPY_SIMMESSAGE = 17;

    public static final byte CMD_GET_MYFAVORITE = 18;

    public static final byte CMD_DELETE_MYFAVORITE = 19;

    public static final byte CMD_COPYTO_MYFAVORITE = 20;

    /**
     * Declared out of order, 16 fills the gap between CMD_GET_SIMMESSAGE (15) and
     * CMD_COPY_SIMMESSAGE (17).
     */
    public static final byte CMD_DELETE_SIMMESSAGE = 16;

    /**
     * The cast keeps the high bit set; read as an unsigned byte this is 129, or 0x81.
     */
    public static final byte CMD_SEND_SINGLESMS = (byte) -127;

    public static final byte CMD_GETMMS_BYID = 33;

    public static final byte CMD_INSERT_MMS = 34;    

    public static final byte CMD_DELETE_ALLSMS = 51;
    
    public static final byte CMD_RESTORESMS_MT = 50;

    public static final byte CMD_BACKUPSMS_MT = 49; 
    
    /**
     * These strings match column names of the Android SMS provider.
     */
    public static final String ADDRESS = "address";

    public static final String BODY = "body";

    public static final String DATE = "date";

    public static final String LOCKED = "locked";

    public static final String STATUS = "status";

    public static final String READ = "read";

    public static final String SEEN = "seen";

    public static final String REPLY_PATH_PRESENT = "reply_path_present";

    public static final String SERVICE_CENTER = "service_center";

    public static final String THREAD_ID = "thread_id";

    public static final String SUBJECT = "subject";

    public static final String ERROR_CODE = "error_code";

    /**
     * Held as a String here, while SmsSend.STATUS_PENDING holds the same value as an int and
     * compares it with cursor data.
     */
    public static final String STATUS_PENDING = "32";    
    
    public final static String SIM_ID = "sim_id";

    public static final int SMSPACKAGE = 1;

    public static final int SMSNEWMESSAGE = 2;

    public static final int SMSSENTMESSAGE = 3;
    
    public static final int SMSINSERTNOTIFY = 4;
    
    public static final int SIMINFO = 5;
    
    public final static String EXTRA_MESSAGE_SENT_SEND_NEXT = "SendNextMsg";
    
    public static final byte CMD_SMS_CLOUD_BACKUP = 52;
    
    public static final byte CMD_SENDMMS_FROMPC = 35;


}
