/*
 * Bridges Android framework events and a native positioning daemon over a local socket in the
 * reserved namespace, and exposes the daemon's controls as a Binder service. Outgoing traffic is
 * little-endian command frames: a command int, four int parameters, and an optional payload. Every
 * writer serializes on the mIO monitor, so frames from Binder, listener, receiver and reader
 * threads never interleave. MtkAgpsIO's thread blocks reading five-int frames from the daemon and
 * turns them into broadcasts, handler messages for a dedicated looper thread, or a reconnect that
 * restores config, profile and cached state. Telephony listeners, broadcast receivers and location
 * listeners push SIM, cell, network, IP, roaming, call, Wi-Fi, GPS and position data to the
 * daemon, caching it so updateNetworkAndSIM can replay it after a reconnect.
 */
package com.mediatek.agps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.android.internal.telephony.ITelephony;
import com.mediatek.xlog.Xlog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Implements the AIDL stub; each agps_* entry point writes a command frame and updates the cached
 * status fields that the matching query methods return.
 */
public class MtkAgpsManagerService extends IMtkAgpsManager.Stub {
    private static final String TAG = "MtkAgps";
    /**
     * When true, telephony lookups use the per-slot variants, with slot 0 for SIM id 1 and slot 1
     * for SIM id 2; when false, the default-subscription calls are used.
     */
    private boolean mIsGemini = false;
    /**
     * Only the initial capacity of the SMS reassembly buffer; ByteArrayOutputStream grows, so
     * concatenated user data longer than this is still kept whole.
     */
    final private int SMS_MAX_LENGTH = 256;

    // SIM presence, returned by getSimStatus()
    public final static int SINGLE_SIM_SIM1 = 1;
    /**
     * Results of getSimStatus; agpsUpdateCellInfo picks which slot's cell location to report from
     * them.
     */
    public final static int SINGLE_SIM_SIM2 = 2;
    public final static int DUAL_SIM = 3;
    // For SIM_Status use
    public final static int NO_SIM = 0;
    /**
     * SIM_NOT_READY shares the value 0 with NO_SIM; it is the parameter of the SIM_1/SIM_2 update
     * commands, whereas NO_SIM is a getSimStatus result.
     */
    public final static int SIM_NOT_READY = 0;
    public final static int SIM_READY = 1;
    // For DataConnection use
    private final int DATA_DISCONNECTED = 0;
    /**
     * Written as the single parameter of the SIM1/SIM2/WIFI data-connection update commands.
     */
    private final int DATA_CONNECTED = 1;
    // Network type reported to agpsd
    public final static int NETWORK_TYPE_2G = 0;
    /**
     * Only UMTS, HSDPA, HSPA and HSUPA map to 3G; every other radio type, and any lookup failure,
     * is reported as 2G.
     */
    public final static int NETWORK_TYPE_3G = 1;
    // command definition
    static public final int AGPS_CMD_UNKNOWN = 0;
    /**
     * Command codes written as the first int of each outgoing frame; the numeric values form the
     * wire protocol with the daemon, so they cannot be renumbered on this side alone.
     */
    static public final int AGPS_CMD_ENABLE = 1;
    static public final int AGPS_CMD_DISABLE = 2;
    static public final int AGPS_CMD_CONFIG = 3;
    static public final int AGPS_CMD_RESPONSE = 4;
    static public final int AGPS_CMD_INFORM = 10;
    static public final int AGPS_CMD_SIMA = 11;
    static public final int AGPS_CMD_SIMB = 12;
    static public final int AGPS_CMD_STOP_SI = 13;
    static public final int AGPS_CMD_CELLINFO = 14;
    static public final int AGPS_CMD_NI_REQ = 15;
    static public final int AGPS_CMD_LOG_TO_FILE_ENABLE = 16;
    static public final int AGPS_CMD_LOG_TO_FILE_DISABLE = 17;
    static public final int AGPS_CMD_LOG_TO_UART_ENABLE = 18;
    static public final int AGPS_CMD_LOG_TO_UART_DISABLE = 19;
    static public final int AGPS_CMD_NI_ENABLE = 20;
    static public final int AGPS_CMD_EMERGENCY_CALL_DIALED = 21;
    static public final int AGPS_CMD_EMERGENCY_CALL_ENDED = 22;
    static public final int AGPS_CMD_GPS_OPEN = 23;
    static public final int AGPS_CMD_GPS_CLOSE = 24;
    static public final int AGPS_CMD_LOG_SUPL_TO_FILE_ENABLE = 25;
    static public final int AGPS_CMD_LOG_SUPL_TO_FILE_DISABLE = 26;
    static public final int AGPS_CMD_SIM_1_UPDATE = 27;
    static public final int AGPS_CMD_SIM_2_UPDATE = 28;
    static public final int AGPS_CMD_SIM_1_CALL_STATE_UPDATE = 29;
    static public final int AGPS_CMD_SIM_2_CALL_STATE_UPDATE = 30;
    static public final int AGPS_CMD_SIM_1_NW_TYPE_UPDATE = 31;
    static public final int AGPS_CMD_SIM_2_NW_TYPE_UPDATE = 32;
    static public final int AGPS_CMD_LOCATION_RESULT_UPDATE = 33;
    static public final int AGPS_CMD_NW_IPADDR_UPDATE = 34;
    static public final int AGPS_CMD_NW_SIM1_ROAMING_STATE_UPDATE = 35;
    static public final int AGPS_CMD_NW_SIM2_ROAMING_STATE_UPDATE = 36;
    static public final int AGPS_CMD_SIM1_DATA_CONN_UPDATE= 37;
    static public final int AGPS_CMD_SIM2_DATA_CONN_UPDATE = 38;
    static public final int AGPS_CMD_WIFI_DATA_CONN_UPDATE = 39;
    static public final int AGPS_CMD_DISABLE_NILR = 40;
    static public final int AGPS_CMD_ENABLE_NILR = 41;
    static public final int AGPS_CMD_NETWORK_LOC_UPDATE = 51;
    static public final int AGPS_CMD_CNT = 5;

    /**
     * Size of the buffered socket output; bytes reach the daemon only when a writer calls flush,
     * which every frame writer does once the whole frame is queued.
     */
    final public static int BUF_STREAM_SIZE = 512;

    // GPS status
    private boolean mIsGPSStart = false;

    // mtkagps socket thread
    private boolean mIsMtkAgpsIOThreadDied = false;
    /**
     * Set by connectSocket and cleared by disconnSocket; telephony callbacks and
     * updateNetworkAndSIM skip their writes while it is false.
     */
    public boolean mIsSocketOK = false;
    /**
     * Handed to requestLocationUpdates as the callback looper when GPS is opened on the handler
     * thread.
     */
    private Looper mlooper;

    /**
     * Owns the socket and its two streams; its run loop is the only reader, while writes come from
     * outer-class methods that hold this object's monitor for the whole frame.
     */
    class MtkAgpsIO extends Thread {
        /**
         * mTyp and mId keep the first two ints of the last frame read from the daemon.
         */
        private int mTyp = -1;
        private int mId = -1;
        private boolean mEnabled = true;
        private String mSocketName = null;
        private LocalSocket mSocket = null;
        private OutputStream mOut = null;
        private DataInputStream mDin = null;
        /**
         * Eight-byte scratch for readInt and readShort; only the first four bytes are ever filled.
         */
        private byte[] buf;

        public MtkAgpsIO(String socket_name) {
            mSocketName = socket_name;
            buf = new byte[8];
        }

        @Override
        public void run() {
            // Runs until mEnabled is cleared, either by stopReading or after a failed reconnect
            // series; a read error alone does not end the loop.
            while (mEnabled) {
                try {
                    // blocking read until the agpsd ask for sth or input data
                    log("reading..");
                    // Reads go through the outer mIO field, which the constructor points at this
                    // same thread object before starting it. Each incoming frame is exactly five
                    // little-endian ints; end of stream or any I/O error jumps to the catch block
                    // below.
                    mTyp = mIO.readInt();
                    mId = mIO.readInt();
                    int param2 = mIO.readInt();
                    int param3 = mIO.readInt();
                    int param4 = mIO.readInt();
                    log("cmd=" + mTyp + " f1=" + mId + " f2=" + param2 + " f3=" + param3 + " f4=" + param4);
                    // 1111 and 2222 broadcast a notification, 3333 carries a network-initiated
                    // request with optional strings, 4444 reports an error, and 9000 to 9002 are
                    // forwarded to the GPS handler thread.
                    switch (mTyp) {
                    case 1111:
                        log("read AGPS_IND_EM_MODE: Id=" + mId);
                        agps_send_notify(mTyp, mId);
                        break;

                    case 2222:
                        log("read AGPS_IND_VERIFY: Id=" + mId);
                        agps_send_notify(mTyp, mId);
                        break;

                    case 3333:
                        log("read AGPS_IND_NOTIFY: Id=" + mId + " len1=" + param2 + " len2=" + param3);

                        // param2 and param3 are byte lengths of a request id and a client name
                        // that follow the header. Zero or 0xFFFFFFFF (-1 as an int) means absent.
                        // Both must be consumed here or the next readInt would start mid-string;
                        // for example param2=5, param3=-1 reads five bytes into mRequestId and no
                        // client name.
                        if ((param2 != 0xFFFFFFFF) && (param2 != 0)) {
                            byte[] tempbuf2 = new byte[param2];
                            if (mDin != null) {
                                mDin.readFully(tempbuf2, 0, param2);
                            }
                            // Decoded with the platform default charset and held until the next
                            // agps_send_intent, which attaches it once and then clears it.
                            mRequestId = new String(tempbuf2);
                            log("request id=" + mRequestId);
                        }
                        if ((param3 != 0xFFFFFFFF) && (param3 != 0)) {
                            byte[] tempbuf3 = new byte[param3];
                            if (mDin != null) {
                                mDin.readFully(tempbuf3, 0, param3);
                            }
                            mClientName = new String(tempbuf3);
                            log("client name=" + mClientName);
                        }

                        // mId chooses the reaction: 1 sends a notify broadcast, 2 or 3 a verify
                        // broadcast, and 4 a privacy-override broadcast only while GPS is off. For
                        // other ids the strings stay cached until a later broadcast consumes them.
                        if (mId == 1) {
                            agps_send_notify(mTyp, mId);
                        }
                        if ((mId == 2) || (mId == 3)) {
                            agps_send_verify(mTyp, mId);
                        }
                        if (mId == 4) {
                            if (mIsGPSStart == false) {
                                Intent intent = new Intent("android.location.PRIVACY_OVERWRITE");
                                mContext.sendBroadcast(intent);
                            }
                        }
                        break;
                    case 4444:
                        log("read AGPS_IND_ERROR: Id=" + mId);
                        // Error id 15 is handled as a modem reset. The status is captured first
                        // because agps_disable forces mStatus to 0, and it decides whether the
                        // profile is re-enabled afterwards. Between disabling and re-enabling NILR
                        // there is a 500 ms pause, and all of these writes run on this reader
                        // thread.
                        if (mId == 15) {
                            log("WARNING: Modem reset happens !");
                            int old_status = mStatus;

                            try {
                                agps_disable();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            try {
                                agps_disable_nilr();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            try {
                                log("before waiting 500 ms");
                                sleep(500);
                                log("after waiting 500 ms ");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            try {
                                agps_enable_nilr();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            log("modem reset, status=" + mStatus);

                            // if ms close, then status is 0, do nothing
                            // ms reset or open, then status is 1, open
                            if (old_status == 1) {
                                try {
                                    agps_enable(mProfile);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            agps_send_error(mTyp, mId);
                        }
                        break;

                    case 9000:
                        // Location work is posted to the looper thread rather than done here, so
                        // this thread returns to its blocking read at once; each daemon code is
                        // mapped to a GPS_* handler code.
                        Message msg1 = Message.obtain();
                        msg1.what = GPS_OPEN;
                        mHandler.sendMessage(msg1);
                        break;

                    case 9001:
                        Message msg2 = Message.obtain();
                        msg2.what = GPS_CLOSE;
                        mHandler.sendMessage(msg2);
                        break;

                    case 9002:
                        Message msg5 = Message.obtain();
                        msg5.what = GPS_RESET;
                        mHandler.sendMessage(msg5);
                        break;

                    default:
                        log("ERR: recv unknow data from agpsd value=" + mTyp);
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mIsSocketOK = false;
                    disconnSocket();

                    // sleep 1500ms, waiting for mtkagps to restart
                    try {
                        log("before waiting 1500 ms");
                        sleep(1500);
                        log("after waiting 1500 ms");
                    } catch (InterruptedException ee) {
                        e.printStackTrace();
                    }

                    boolean is_connect_success = false;
                    int reconnect_num = 0;
                    // connectSocket returns true at once if a socket object already exists, but
                    // disconnSocket above has just nulled it, so each attempt opens a fresh
                    // connection.
                    while ((is_connect_success == false) && (reconnect_num < MAX_RECONNECT)) {
                        is_connect_success = connectSocket();
                        reconnect_num++;

                        // every 1000ms to call connectSocket() to reconnect
                        if (is_connect_success == false) {
                            log("reconnected to Socket fail, reconnect times is: " + reconnect_num);
                            try {
                                sleep(1000);
                            } catch (InterruptedException ee) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // not reconnect Okay
                    if (is_connect_success != true) {
                        log("ERR: reconnected to Socket fail!  MtkAgpsManagerService thread forced to exit!");

                        // Clearing mEnabled ends the outer while loop, and zeroing both statuses
                        // makes the query methods report AGPS and NILR as off.
                        mEnabled = false;
                        mIsMtkAgpsIOThreadDied = true;
                        mStatus = 0;
                        mNilrStatus = 0;
                    }

                    // reconnect Okay
                    if (is_connect_success == true) {
                        mIsSocketOK = true;
                        log("reconnected to Socket OK!   Initialize mtk_agpsd's Status !");

                        // restore the config
                        if (mConfig != null) {
                            try {
                                agps_config(mConfig);
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // set NILR to enabled
                        try {
                            agps_enable_nilr();
                        } catch (RemoteException ex) {
                            ex.printStackTrace();
                        }

                        // set agps to enabled
                        if ((mProfile != null) && (mStatus == 1)) {
                            try {
                                agps_enable(mProfile);
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // set the Network and SIM status
                        updateNetworkAndSIM();
                    }
                }
            }
            log("ERR: exit while loop, agpsd cannot be connected");
        }

        /**
         * Only clears the flag; a thread blocked in readInt keeps waiting until data arrives or
         * the read fails.
         */
        public void stopReading() {
            mEnabled = false;
            log("WARNING: MtkAgpsIO will stop reading..");
        }

        /**
         * Frame writers call this while holding the mIO monitor, so while disconnected every frame
         * is dropped with an error log instead of throwing.
         */
        public boolean IsOutputReady() {
            if (mOut == null) {
                loge("ERR: OutputStream is not ready!!");
                return false;
            } else {
                return true;
            }
        }

        public void flush() {
            if (mOut != null) {
                try {
                    mOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Idempotent: an existing socket is reported as connected without a new connect. The
         * address is resolved in the reserved namespace, meaning the daemon's named socket under
         * the system socket directory.
         */
        public boolean connectSocket() {
            // connect Socket until "agpsd" is ready,
            // so socket will not be NULL unless it calls disconnSocket()

            if (mSocket != null) {
                log("socket (" + mSocketName + ") has already been connected..");
            } else {
                try {
                    mSocket = new LocalSocket();
                    LocalSocketAddress addr = new LocalSocketAddress(mSocketName, LocalSocketAddress.Namespace.RESERVED);

                    log("before connect to " + mSocketName);
                    /*
                     * we might get exception after connect(), so need to put
                     * connect() into try block
                     */
                    mSocket.connect(addr);
                    log("afer connect to " + mSocketName);

                    // Streams are created only after connect succeeds, so a non-null mOut implies
                    // a connected socket.
                    mOut = new BufferedOutputStream(mSocket.getOutputStream(), BUF_STREAM_SIZE);
                    mDin = new DataInputStream(mSocket.getInputStream());
                } catch (IOException e) {
                    // A failed connect closes whatever was half-created and returns false;
                    // retrying is left to the caller.
                    e.printStackTrace();
                    disconnSocket();
                    return false;
                }
                mIsSocketOK = true;
            }
            return true;
        }

        /**
         * Closing the socket unblocks a reader waiting in readFully with an exception. The three
         * references are nulled under this object's monitor, which is the same lock every writer
         * holds, so a frame already being written finishes before the streams disappear.
         */
        public void disconnSocket() {
            log("disconnSocket " + mSocketName);

            try {
                if (mSocket != null) {
                    mSocket.close();
                }
                if (mOut != null) {
                    mOut.close();
                }
                if (mDin != null) {
                    mDin.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                mSocket = null;
                mOut = null;
                mDin = null;
            }
            mIsSocketOK = false;
        }

        /**
         * All multi-byte writers below emit little-endian order, lowest byte first, to match
         * readInt on the incoming side.
         */
        public void writeByte(int b) throws IOException {
            mOut.write(b);
        }

        public void writeBytes(String s) throws IOException {

            mOut.write(s.getBytes());
        }

        public void writeBytes(byte[] s) throws IOException {

            mOut.write(s);
        }

        /**
         * Sends the IEEE-754 bit pattern from doubleToLongBits as a little-endian long.
         */
        public void writeDouble(double d) throws IOException {
            writeLong(Double.doubleToLongBits(d));
        }

        public void writeFloat(float f) throws IOException {
            writeInt(Float.floatToIntBits(f));
        }

        /**
         * Low 16 bits first, then high 16 bits; for example 0x12345678 becomes bytes 78 56 34 12,
         * and -1 becomes FF FF FF FF.
         */
        public void writeInt(int i) throws IOException {
            writeShort(i & 0xffff);
            writeShort(i >> 16 & 0xffff);
        }

        /**
         * Low 32 bits first, then high; the int casts keep only the lower half of each shifted
         * value.
         */
        public void writeLong(long l) throws IOException {
            writeInt((int) (l & -1L));
            writeInt((int) (l >> 32 & -1L));
        }

        /**
         * Masks to the low 16 bits, so config fields passed here lose anything above 0xFFFF.
         */
        public void writeShort(int i) throws IOException {
            mOut.write(i & 0xff);
            mOut.write(i >> 8 & 0xff);
        }

        /**
         * Assembles four little-endian bytes; buf[3] is left unmasked so its sign extends into the
         * result. For example bytes 57 04 00 00 give 1111, and FF FF FF FF give -1.
         */
        public final int readInt() throws IOException {
            mDin.readFully(buf, 0, 4);
            return buf[3] << 24 | (buf[2] & 0xff) << 16 | (buf[1] & 0xff) << 8 | buf[0] & 0xff;
        }

        public final short readShort() throws IOException {
            mDin.readFully(buf, 0, 2);
            return (short) ((buf[1] & 0xff) << 8 | buf[0] & 0xff);
        }

        public final void readFully(byte b[]) throws IOException {
            mDin.readFully(b, 0, b.length);
        }

        public final void readFully(byte b[], int off, int len) throws IOException {
            mDin.readFully(b, off, len);
        }
    }

    /**
     * One listener per SIM; mSimID (1 or 2) selects which cached fields it updates and which SIM_1
     * or SIM_2 command it sends.
     */
    class CellStateListener extends PhoneStateListener {
        private int mSimID = 1;

        public CellStateListener() {
            mSimID = 1;
        }

        public CellStateListener(int theSIM) {
            mSimID = theSIM;
        }

        /**
         * Used only for SIM id 2. It reads the circuit-switched radio type from a system property
         * (the ".2" key for SIM 2, the base key otherwise) and parses it as a TelephonyManager
         * network type. For example "3" (UMTS) gives 3G and "2" (EDGE) gives 2G; an empty property
         * logs an error and gives 2G.
         */
        private int getNetworkType2(int SimID) {
            String networkType = SystemProperties.get("gsm.cs.network.type.2");

            if (SimID == 2) {
                networkType = SystemProperties.get("gsm.cs.network.type.2");
            } else {
                networkType = SystemProperties.get("gsm.cs.network.type");
            }

            int network_cs_type = 0;

            if (networkType == null || networkType.length() <= 0) {
                loge("ERR: network type is invalid=" + networkType);
            } else {
                network_cs_type = Integer.parseInt(networkType);
                if (network_cs_type == TelephonyManager.NETWORK_TYPE_UMTS || network_cs_type == TelephonyManager.NETWORK_TYPE_HSDPA
                        || network_cs_type == TelephonyManager.NETWORK_TYPE_HSPA || network_cs_type == TelephonyManager.NETWORK_TYPE_HSUPA) {
                    log("SIM=" + mSimID + " network type is 3G, networkType=" + network_cs_type);
                    return NETWORK_TYPE_3G;
                }
            }

            log("SIM=" + mSimID + " network type is 2G, networkType=" + network_cs_type);
            return NETWORK_TYPE_2G;
        }

        /**
         * Used for SIM id 1. A 3G result requires a GSM phone, a non-null GsmCellLocation and an
         * operator string longer than three characters; if any of these is missing it falls back
         * to 2G.
         */
        private int getNetworkType() {
            GsmCellLocation gsm_cell;

            TelephonyManager phone = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int phone_type = phone.getPhoneType();

            if (phone_type == TelephonyManager.PHONE_TYPE_GSM) {
                gsm_cell = (GsmCellLocation) phone.getCellLocation();

                if ((gsm_cell != null) && (phone.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) && (phone.getNetworkOperator() != null)
                        && (phone.getNetworkOperator().length() > 3)) {
                    int networkType = phone.getNetworkType();
                    if ((networkType == TelephonyManager.NETWORK_TYPE_UMTS) || (networkType == TelephonyManager.NETWORK_TYPE_HSDPA)
                            || (networkType == TelephonyManager.NETWORK_TYPE_HSPA) || (networkType == TelephonyManager.NETWORK_TYPE_HSUPA)) {
                        log("SIM=" + mSimID + " network type is 3G, networkType=" + networkType);
                        return NETWORK_TYPE_3G;
                    }

                    log("SIM=" + mSimID + " network type is 2G, networkType=" + networkType);
                    return NETWORK_TYPE_2G;
                }

                log("ERR: gsm_cell is invalid");
            } else {
                log("ERR: phone type is not GSM =" + phone.getPhoneType() + " (0:NONE 1:GSM 2:CDMA 3:SIP)");
            }

            return NETWORK_TYPE_2G;
        }

        /**
         * Returns the first non-loopback address found while walking all interfaces, which may be
         * IPv6 depending on enumeration order; returns null when none is found or the enumeration
         * throws.
         */
        public String getLocalIpAddress() {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ip = inetAddress.getHostAddress().toString();
                            log("IP=" + ip);
                            return ip;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (Exception e) {
                log("ERR: getLocalIpAddress failed");
                e.printStackTrace();
            }

            return null;
        }

        private String getIpAddr(boolean isGemini, int SimID) {
            String ip = null;
            ITelephony telephony = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));

            if (!isGemini) {
                if (telephony != null) {
                    try {
                        ip = telephony.getIpAddress("default");
                    } catch (RemoteException ex) {
                        ip = null;
                        log("ERR: getIpAddress(Single_SIM_1) throw exception:" + ex);
                    }
                }
            } else {
                if (telephony != null) {
                    try {
                        if (SimID == 2) {
                            ip = telephony.getIpAddressGemini("default", 1);
                        } else {
                            ip = telephony.getIpAddressGemini("default", 0);
                        }
                    } catch (RemoteException ex) {
                        ip = null;
                        log("ERR: getIpAddressGemini(GEMINI_SIM_1) throw exception:" + ex);
                    }
                }
            }

            if (ip == null) {
                ip = "127.0.0.0";
            }

            log("IP=" + ip + " len=" + ip.length());
            return ip;
        }

        /**
         * Maps SIM id 2 to slot 1 and every other id to slot 0 when mIsGemini is set.
         */
        private boolean isNetworkRoaming(boolean isGemini, int SimID) {
            if (!isGemini) {
                return mTelephonyMgr.isNetworkRoaming();
            } else {
                if (SimID == 2) {
                    return mTelephonyMgr.isNetworkRoamingGemini(1);
                } else {
                    return mTelephonyMgr.isNetworkRoamingGemini(0);
                }
            }

        }

        /*
         * Network type 1. called after get_cellinfo() 2. called after
         * onDataConnectionStateChanged() == CONNECTED
         */
        private void updateNetworkType() {
            // Caches the value before sending it so updateNetworkAndSIM can replay it after a
            // reconnect.
            if (mSimID == 2) {
                mNetworkTypeSim2 = getNetworkType2(2);
                writeData2Agpsd(AGPS_CMD_SIM_2_NW_TYPE_UPDATE, mNetworkTypeSim2);
            } else {
                mNetworkTypeSim1 = getNetworkType();
                writeData2Agpsd(AGPS_CMD_SIM_1_NW_TYPE_UPDATE, mNetworkTypeSim1);
            }
        }

        /*
         * DataConnectionStatus 1. 0: called when onDataConnectionStateChanged()
         * == DISCONNECT 2. 1: called when onDataConnectionStateChanged() ==
         * CONNECT
         */
        private void updateConnectionState(int status) {
            // Also caches the state for replay after a daemon restart.
            if (mSimID == 2) {
                mDataConnSim2 = status;
                writeData2Agpsd(AGPS_CMD_SIM2_DATA_CONN_UPDATE, mDataConnSim2);
            } else {
                mDataConnSim1 = status;
                writeData2Agpsd(AGPS_CMD_SIM1_DATA_CONN_UPDATE, mDataConnSim1);
            }
        }

        /*
         * IP address
         * called after onDataConnectionStateChanged() == CONNECTED
         */
        private void updateIPAdress() {
            // get ip address
            mIpAddr = getLocalIpAddress();

            if (mIpAddr != null) {
                writeData2Agpsd(AGPS_CMD_NW_IPADDR_UPDATE, mIpAddr.length(), -1, -1, -1, mIpAddr);
            }
        }

        /*
         * SIM status
         * 1. update when onServiceStateChanged()
         */
        private void updateSimStatus(int status) {
            // Status comes from service state rather than the SIM card state;
            // onCellLocationChanged reads this cached value to decide whether to refresh the
            // network type.
            if (mSimID == 2) {
                mSim2Status = status;
                writeData2Agpsd(AGPS_CMD_SIM_2_UPDATE, status);
            } else {
                mSim1Status = status;
                writeData2Agpsd(AGPS_CMD_SIM_1_UPDATE, status);
            }
        }

        /*
         * Roaming status
         * called when onServiceStateChanged()
         */
        private void updateRoamingStatus() {
            // The boolean roaming flag is converted to 1 or 0 for the wire and cached per SIM.
            if (mSimID == 2) {
                if (isNetworkRoaming(mIsGemini, 2)) {
                    mIsNetworkRoamingSim2 = 1;
                } else {
                    mIsNetworkRoamingSim2 = 0;
                }
                log("SIM=" + mSimID + " isNetworkRoaming=" + mIsNetworkRoamingSim2);
                writeData2Agpsd(AGPS_CMD_NW_SIM2_ROAMING_STATE_UPDATE, mIsNetworkRoamingSim2);
            } else {
                if (isNetworkRoaming(mIsGemini, 1)) {
                    mIsNetworkRoamingSim1 = 1;
                } else {
                    mIsNetworkRoamingSim1 = 0;
                }
                log("SIM=" + mSimID + " isNetworkRoaming=" + mIsNetworkRoamingSim1);
                writeData2Agpsd(AGPS_CMD_NW_SIM1_ROAMING_STATE_UPDATE, mIsNetworkRoamingSim1);
            }
        }

        /*
         * call state
         * 1. update when onCallStateChanged()
         */
        private void updateCallState(int state) {
            // Forwards the raw TelephonyManager call state without caching, so call state is not
            // part of the replay after a reconnect.
            if (mSimID == 2) {
                writeData2Agpsd(AGPS_CMD_SIM_2_CALL_STATE_UPDATE, state);
            } else {
                writeData2Agpsd(AGPS_CMD_SIM_1_CALL_STATE_UPDATE, state);
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            // Cell info is always refreshed first. The network type is refreshed only once
            // onServiceStateChanged has marked this SIM SIM_READY.
            if (mIsSocketOK == true) {
                log("SIM=" + mSimID + " onCellLocationChanged");

                agpsUpdateCellInfo();

                if (((mSimID == 2) ? mSim2Status : mSim1Status) == SIM_READY) {
                    updateNetworkType();
                }
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            // On connect, the order is connection flag, radio type, IP address, then cell info.
            // Only CONNECTED and DISCONNECTED are handled; intermediate states such as connecting
            // or suspended send nothing.
            if ((state == TelephonyManager.DATA_CONNECTED) && (mIsSocketOK == true)) {
                log("SIM=" + mSimID + " onDataConnectionStateChanged connected");

                updateConnectionState(DATA_CONNECTED);
                updateNetworkType();
                updateIPAdress();

                agpsUpdateCellInfo();
            } else if ((state == TelephonyManager.DATA_DISCONNECTED) && (mIsSocketOK == true)) {
                log("SIM=" + mSimID + " onDataConnectionStateChanged disconnected");

                updateConnectionState(DATA_DISCONNECTED);
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // Not gated on mIsSocketOK: the cached fields are updated even while disconnected, and
            // the write is dropped by IsOutputReady. Other states, such as emergency-only, leave
            // the cached status unchanged.
            if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                log("SIM=" + mSimID + " phone status: in service");

                updateSimStatus(SIM_READY);
                updateRoamingStatus();
            } else if (serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE
                    || serviceState.getState() == ServiceState.STATE_POWER_OFF) {
                log("SIM=" + mSimID + " phone status: out of service");

                updateSimStatus(SIM_NOT_READY);
            }
        }

        // call_state - 0:idle 1:ringing 2:offhook
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // incomingNumber is only received, never forwarded.
            log("SIM=" + mSimID + " phone call_state:" + state + " (0:idle 1:ringing 2:offhook)");

            updateCallState(state);
        }
    }

    private ITelephony mTelephonyServicer;

    private WifiManager mWifiMgr = null;
    private TelephonyManager mTelephonyMgr = null;

    /**
     * Reconnect attempts the reader thread makes after a socket failure before it stops for good.
     */
    static public final int MAX_RECONNECT = 10;

    private Context mContext;
    private AgpsProfileManager agpsProfileManager = new AgpsProfileManager();
    private static final String SOCKET_NAME_AGPS = "agpsd";

    /**
     * MIME type the WAP push filter matches; pushes of other types never reach mWappush_Receiver.
     */
    private static final String CONTENT_MIME_TYPE = "application/vnd.omaloc-supl-init";
    private static final String SMS_DATA_RECEIVED = "android.intent.action.DATA_SMS_RECEIVED";
    private static final String WAP_DATA_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";

    // Request ID and Client Name of NI information
    private String mRequestId = null;
    private String mClientName = null;

    // NI requests are accepted only when this is not 0
    private int mAllowNI = 0;

    // network and SIM state reported to agpsd
    private int mNetworkTypeSim1 = -1;
    private int mNetworkTypeSim2 = -1;
    private int mSim1Status = 0;
    private int mSim2Status = 0;
    private int mIsNetworkRoamingSim1 = 0;
    private int mIsNetworkRoamingSim2 = 0;
    /**
     * Overwritten by both the data-connection and Wi-Fi paths; whichever connected last decides
     * the address replayed after a reconnect.
     */
    private String mIpAddr = "127.0.0.0";
    private int mDataConnSim1 = 0;
    private int mDataConnSim2 = 0;
    private int mDataConnWifi = 0;

    // for GpsStatusChangeActionReceiver
    private static final String EXTRA_GPSSTATUS = "enabled";
    private static final String GPS_STATUS_CHANGED = "android.location.GPS_ENABLED_CHANGE";
    private static final String EMERGENCY_CALL_ACTION = "android.location.agps.EMERGENCY_CALL";
    private static final String GPS_POS_FIRST_FIXED = "android.location.gps.GPS_POS_FIRST_FIXED";

    // LocationResult
    public class LocationResult {
        public double mlatitude;
        public double mlongitude;
        public double maltitude;
        public float mspeed;
        public float mbearing;
        public float maccuracy;
        public long mtimestamp;
        public int mTTFF;

        public LocationResult() {

        }

        public LocationResult(double latitude, double longitude, double altitude, float speed, float bearing,
                float accuracy, long timestamp, int ttff) {
            mlatitude = latitude;
            mlongitude = longitude;
            maltitude = altitude;
            mspeed = speed;
            mbearing = bearing;
            maccuracy = accuracy;
            mtimestamp = timestamp;
            mTTFF = ttff;
        }
    }

    private int mStatus = 0;
    private int mNilrStatus = 0;
    private MtkAgpsProfile mProfile;
    private MtkAgpsConfig mConfig;
    private GsmCellLocation mCellloc;

    // mtkagps socket
    private MtkAgpsIO mIO;

    // LocationProvider
    private LocationManager mLocationManager;
    /**
     * Registering this listener is what makes the GPS provider run while the daemon asks for it;
     * its callbacks do nothing.
     */
    private LocationListener mLocListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Each network-provider fix is forwarded to the daemon immediately on the thread delivering
     * the callback.
     */
    private LocationListener mNetworkLocListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            updateNetworkLocationResult(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Added and removed together with mLocListener in gpsMessageHandler; onGpsStatusChanged
     * ignores every event.
     */
    private GpsStatus.Listener mGpsListener = new GpsStatus.Listener() {
        private void onFirstFix(int ttff) {
            log("onFirstFix ttff=" + ttff);
        }

        private void onGpsStarted() {
            log("onGpsStarted");
        }

        private void onGpsStopped() {
            log("onGpsStopped");
        }

        @Override
        public void onGpsStatusChanged(int event) {
            // don't use this function
        }
    };

    /**
     * Message codes for mHandler; the reader thread maps daemon codes 9000, 9001 and 9002 to
     * GPS_OPEN, GPS_CLOSE and GPS_RESET, and the TEST codes are handled the same as open and
     * close.
     */
    final static public int GPS_OPEN = 1111;
    final static public int GPS_CLOSE = 2222;
    final static public int GPS_OPEN_TEST = 3333;
    final static public int GPS_CLOSE_TEST = 4444;
    final static public int GPS_RESET = 5555;

    private Handler mHandler;

    /**
     * Gives the location requests a thread with its own Looper. mHandler is assigned on this
     * thread after start(), so it stays null until Looper.prepare has run here.
     */
    private Thread mGpsThread = new Thread() {
        @Override
        public void run() {
            Looper.prepare();

            final Looper local_looper = Looper.myLooper();
            if (local_looper != null) {
                mHandler = new Handler(local_looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        gpsMessageHandler(msg);
                    }
                };
            }
            Looper.loop();
        }
    };

    /**
     * Runs on the handler thread. Open requests GPS updates at 0 ms and 0 m, so every fix is
     * delivered; close removes both the location and status listeners. SecurityException and
     * IllegalArgumentException, for example a missing provider, are logged and swallowed.
     */
    public void gpsMessageHandler(Message msg) {
        try {
            if (mLocationManager != null) {
                switch (msg.what) {
                case GPS_OPEN:
                case GPS_OPEN_TEST:
                    log("gpsMessageHandler requestLocationUpdates");
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, mLocListener, mlooper);
                    mLocationManager.addGpsStatusListener(mGpsListener);
                    break;
                case GPS_CLOSE:
                case GPS_CLOSE_TEST:
                    log("gpsMessageHandler removeUpdates");
                    mLocationManager.removeUpdates(mLocListener);
                    mLocationManager.removeGpsStatusListener(mGpsListener);
                    break;
                case GPS_RESET:
                    // Every aiding-data category is flagged in the bundle, so the
                    // delete_aiding_data extra command clears them all and the next GPS session
                    // starts with no stored data.
                    log("gpsMessageHandler sendExtraCommand(GPS_RESET) ");
                    Bundle b = new Bundle();
                    b.putBoolean("ephemeris", true);
                    b.putBoolean("almanac", true);
                    b.putBoolean("position", true);
                    b.putBoolean("time", true);
                    b.putBoolean("iono", true);
                    b.putBoolean("utc", true);
                    mLocationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", b);
                    break;
                }
            } else {
                loge("ERR: mLocationManager == null");
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }

    /**
     * Sent in place of request_id or client_name when no string from the daemon is cached.
     */
    private static final String UNKNOWN_VALUE = "UNKNOWN_VALUE";

    /**
     * As an int this is -1; it pads unused header parameters and is the default TTFF when the
     * first-fix intent lacks one.
     */
    private static final int STUFFING = 0xFFFFFFFF;

    private LocationResult mLocationResult;

    /**
     * One receiver handles the GPS toggle, boot, emergency call, first fix and two Wi-Fi actions,
     * branching on the action string.
     */
    private BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The flag is stored before GPS_state sends open or close, so a config written later
            // carries the same status.
            if (action.equals(GPS_STATUS_CHANGED)) { // receive user (gps
                // enable/disable)
                // action (GPS
                // enable/disable)
                mIsGPSStart = intent.getBooleanExtra(EXTRA_GPSSTATUS, false);

                // handling gps status changes
                // GPS_state translates the boolean GPS status into either
                // AGPS_CMD_GPS_CLOSE/AGPS_CMD_GPS_OPEN
                // then sends GPS status command to mtkagpsIO
                GPS_state(mIsGPSStart);
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("android.intent.action.ACTION_BOOT_IPO")) {
                // Network-location updates start only after a boot broadcast, at a 1000 ms
                // interval with no distance threshold.
                log("recv bootup intent requestLocationUpdates for network location");
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, mNetworkLocListener);
            } else if (action.equals(EMERGENCY_CALL_ACTION)) { // receive
                // emergency call
                // action
                // (dialed, ended)

                Bundle mbundle = intent.getExtras();

                // getInt returns 0 when EM_Call_State is missing, so an intent without it is
                // treated as call ended, provided Call_Number is present.
                if (mbundle != null) {
                    int mCallState = mbundle.getInt("EM_Call_State");
                    String mNumber = mbundle.getString("Call_Number");
                    if (mNumber != null) {
                        emergency_call_state(mCallState);
                    } else if (mNumber == null) {
                        // receive NULL number
                        loge("ERR: Emergency call is triggered but receive null number");
                    } else {
                        // other unload numbers
                        loge("ERR: AGPS Received unsupport emergency call number: " + mNumber);
                    }
                }
            } else if (action.equals(GPS_POS_FIRST_FIXED)) { // receive First
                // Location
                // Result

                // GPS first fixed
                mLocationResult.mlatitude = intent.getDoubleExtra("latitude", 0.0);
                // First-fix values are copied into the shared mLocationResult with 0 defaults
                // (STUFFING for TTFF) before being sent.
                mLocationResult.mlongitude = intent.getDoubleExtra("longitude", 0.0);
                mLocationResult.maltitude = intent.getDoubleExtra("altitude", 0.0);
                mLocationResult.mspeed = intent.getFloatExtra("speed", 0.0f);

                mLocationResult.mbearing = intent.getFloatExtra("bearing", 0.0f);
                mLocationResult.maccuracy = intent.getFloatExtra("accuracy", 0.0f);
                mLocationResult.mtimestamp = intent.getLongExtra("timestamp", 0);
                mLocationResult.mTTFF = intent.getIntExtra("TTFF", STUFFING);

                updateLocationResult(mLocationResult);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // A missing NetworkInfo is treated as DISCONNECTED, so the daemon is told Wi-Fi is
                // down.
                NetworkInfo mNetInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State mState = NetworkInfo.State.DISCONNECTED;

                if (mNetInfo != null) {
                    mState = mNetInfo.getState();
                } else {
                    loge("ERR: NETWORK_STATE_CHANGED_ACTION  is triggered but receive null networkinfo");
                }

                if (mState == NetworkInfo.State.CONNECTED) {
                    // get mWifiMgr
                    mWifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo mWifiInfo = mWifiMgr.getConnectionInfo();

                    if (mWifiInfo != null) {
                        // WifiInfo stores the first octet in the lowest byte, so the string is
                        // built from the low byte up. For example 0x0100A8C0 gives 192.168.0.1.
                        int tmp = mWifiInfo.getIpAddress();
                        int ip_01 = (tmp >> 24) & 0xFF;
                        int ip_02 = (tmp >> 16) & 0xFF;
                        int ip_03 = (tmp >> 8) & 0xFF;
                        int ip_04 = tmp & 0xFF;

                        mIpAddr = ip_04 + "." + ip_03 + "." + ip_02 + "." + ip_01;
                        
                        log("WIFI connected IP=" + mIpAddr);

                        mDataConnWifi = DATA_CONNECTED;
                        // The address frame goes out before the connected flag, so the daemon
                        // already has the IP when it learns Wi-Fi is up.
                        writeData2Agpsd(AGPS_CMD_NW_IPADDR_UPDATE, mIpAddr.length(), -1, -1, -1, mIpAddr);
                        writeData2Agpsd(AGPS_CMD_WIFI_DATA_CONN_UPDATE, mDataConnWifi);
                    } else {
                        loge("ERR: NETWORK CONNECTED but receive null wifiinfo");
                    }
                } else if (mState == NetworkInfo.State.DISCONNECTED) {
                    log("WIFI disconnected");

                    mDataConnWifi = DATA_DISCONNECTED;
                    writeData2Agpsd(AGPS_CMD_WIFI_DATA_CONN_UPDATE, mDataConnWifi);
                }
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Only the disabled state is acted on; enabling Wi-Fi reports nothing until
                // NETWORK_STATE_CHANGED shows a connection.
                int mWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (mWifiState == WifiManager.WIFI_STATE_DISABLED) {
                    log("WIFI disabled");

                    mDataConnWifi = DATA_DISCONNECTED;
                    writeData2Agpsd(AGPS_CMD_WIFI_DATA_CONN_UPDATE, mDataConnWifi);
                }
            } else {
                log("ERR: Intent received but not action: " + action);
            }
        }
    };

    private PhoneStateListener mCellStateListener;
    private PhoneStateListener mCellStateListener2;
    // For W-APPLICATION-ID related Constants
    private final static String X_WAP_APPLICATION_ID_KEY = "X-Wap-Application-Id";
    private final static String X_APPLICATION_ID_FIELD_VALUE = "x-oma-application:ulp.ua";

    // mlatitude, mlongitude, mhas_accuracy, maccuracy
    private void updateNetworkLocationResult(Location location) {
        log("updateNetworkLocationResult lat=" + location.getLatitude() + " lng= " + location.getLongitude() + " hasAcc="
                + location.hasAccuracy() + " acc=" + location.getAccuracy());

        try {
            synchronized (mIO) {
                if (mIO.IsOutputReady()) {
                    mIO.writeInt(AGPS_CMD_NETWORK_LOC_UPDATE);
                    mIO.writeInt(STUFFING);
                    mIO.writeInt(STUFFING);
                    mIO.writeInt(STUFFING);
                    mIO.writeInt(STUFFING);

                    mIO.writeDouble(location.getLatitude());
                    mIO.writeDouble(location.getLongitude());
                    mIO.writeInt(location.hasAccuracy() ? 1 : 0);
                    mIO.writeFloat(location.getAccuracy());

                    mIO.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frame layout after the 20-byte header: latitude, longitude, altitude (doubles), timestamp
     * (long), speed, bearing, accuracy (floats), TTFF (int), 68 bytes in all. The field order on
     * the wire differs from the class's declaration order and must stay as written here.
     */
    private void updateLocationResult(LocationResult mLocationResult) {
        log("mlatitude = " + mLocationResult.mlatitude + "\n" + "mlongitude = " + mLocationResult.mlongitude + "\n" + "maltitude = "
                + mLocationResult.maltitude + "\n" + "mspeed = " + mLocationResult.mspeed + "\n" + "mbearing = " + mLocationResult.mbearing
                + "\n" + "maccuracy = " + mLocationResult.maccuracy + "\n" + "mtimestamp = " + mLocationResult.mtimestamp + "\n"
                + "mTTFF = " + mLocationResult.mTTFF);

        try {
            synchronized (mIO) {
                if (mIO.IsOutputReady()) {
                    mIO.writeInt(AGPS_CMD_LOCATION_RESULT_UPDATE);
                    mIO.writeInt(STUFFING);
                    mIO.writeInt(STUFFING);
                    mIO.writeInt(STUFFING);
                    mIO.writeInt(STUFFING);

                    mIO.writeDouble(mLocationResult.mlatitude);
                    mIO.writeDouble(mLocationResult.mlongitude);
                    mIO.writeDouble(mLocationResult.maltitude);
                    mIO.writeLong(mLocationResult.mtimestamp);
                    mIO.writeFloat(mLocationResult.mspeed);
                    mIO.writeFloat(mLocationResult.mbearing);
                    mIO.writeFloat(mLocationResult.maccuracy);
                    mIO.writeInt(mLocationResult.mTTFF);
                    mIO.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered with the BROADCAST_SMS permission requirement, so only senders holding it reach
     * this receiver. It accepts only data SMS on port 7275 or the profile's port while mAllowNI is
     * non-zero.
     */
    private BroadcastReceiver mSms_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = null;
            ByteArrayOutputStream output_buffer = null;

            if (mAllowNI == 0) {
                loge("WARNING: NI request(WapPush message) is rejected, because Network_Initiate is set to as disable !!");
                return;
            }

            if (SMS_DATA_RECEIVED.equals(intent.getAction())) {
                Uri uri = intent.getData();
                int port = uri.getPort();

                log("received sms on port number:" + port + ", while profile port:" + mProfile.port);

                if (port == -1) {
                    log("ERR: Received SMS port number is undefined");
                    return;
                }

                // Correct port number: 7275 or the setting value
                if ((port != 7275) && (port != mProfile.port)) {
                    log("ERR: Received sms on unexpected port:" + port);
                    return;
                }

                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object[] pdu_messages = (Object[]) bundle.get("pdus");
                        if (pdu_messages != null) {
                            SmsMessage[] smsMessage = new SmsMessage[pdu_messages.length];

                            // User data of every PDU is appended in arrival order, so a multi-part
                            // message reaches the daemon as one contiguous payload.
                            output_buffer = new ByteArrayOutputStream(SMS_MAX_LENGTH);
                            for (int i = 0; i < pdu_messages.length; i++) {
                                smsMessage[i] = SmsMessage.createFromPdu((byte[]) pdu_messages[i]);

                                byte[] temp_data = smsMessage[i].getUserData();
                                output_buffer.write(temp_data, 0, temp_data.length);
                            }

                            data = output_buffer.toByteArray();
                        } else {
                            log("ERR: Retrieved null pdus from bundle of NI request intent!");
                        }
                    } else {
                        log("ERR: Retrieved null bundle from SMS message intent of NI request!");
                    }

                    /*
                     * Fail-safe method to check all the necessary parts are
                     * ready for sending request to Agpsd
                     */
                    if (data != null) {
                        log("received SMS message data");
                        for (int ii = 0; ii < data.length; ii++) {
                            log(ii + " : " + data[ii]);
                        }
                        agps_ni_request(data);
                    } else {
                        log("ERR: Received null data in SMS message");
                        return;
                    }
                } catch (Exception e) {
                    loge("ERR: Received error data in NI SMS message:" + e);
                }
            } else {
                log("ERR: Received SMS with unexpected intent action:" + intent.getAction());
            }
        }
    };

    /**
     * Passes WAP push data to the daemon only if NI is allowed, header data is present, and any
     * X-Wap-Application-Id header matches the expected value. A push without that header passes
     * the check, and a null extras bundle skips the header check.
     */
    private BroadcastReceiver mWappush_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data;
            Bundle bundle;

            if (mAllowNI == 0) {
                loge("WARNING: NI request(WapPush message) is rejected, because Network_Initiate is set to as disable !!");
                return;
            }

            if (WAP_DATA_RECEIVED.equals(intent.getAction())) {
                data = intent.getByteArrayExtra("data");

                bundle = intent.getExtras();
                if (bundle != null) {
                    // The cast is unchecked; the header map is taken as String-to-String as stored
                    // in the extras.
                    HashMap<String, String> headers = (HashMap<String, String>) bundle.get("wspHeaders");

                    if (headers == null) {
                        loge("ERR: NI request(WapPush message) is rejected because wspHeaders are not found!");
                        return;
                    } else {
                        String incoming_app_id = headers.get(X_WAP_APPLICATION_ID_KEY);

                        if (incoming_app_id != null && !incoming_app_id.equals(X_APPLICATION_ID_FIELD_VALUE)) {
                            loge("ERR: NI request(WapPush message) is rejected, because X-Wap-Application-Id is wrong !");
                            loge("ERR: Received Application-Id: " + incoming_app_id + "; Expected Application-Id: " + X_APPLICATION_ID_FIELD_VALUE);
                            return;
                        }
                    }
                }

                /*
                 * Fail-safe method to check all the necessary parts are ready
                 * for sending request to Agpsd
                 */
                if (data != null) {
                    log("received WapPush message data");
                    for (int i = 0; i < data.length; i++) {
                        log(i + " : " + data[i]);
                    }
                    agps_ni_request(data);
                } else {
                    loge("ERR: Received null data in WapPush message");
                }
            } else {
                log("ERR: Received Wappsuh with unexpected intent action:" + intent.getAction());
            }
        }
    };

    /**
     * If AGPS or GPS is unsupported it returns right after storing the flags, leaving the socket,
     * threads, listeners and receivers all uninitialized. Otherwise the order matters: profile and
     * config are built before the socket connects, because the connect path writes the config at
     * once.
     */
    public MtkAgpsManagerService(Context context, boolean isGemini, boolean isAgpsSupport, boolean isGpsSupport) {
        mContext = context;

        log("MtkAgpsManagerService isGemini=" + isGemini + " isAgpsSupport=" + isAgpsSupport + " ver=0.01");
        mIsGemini = isGemini;
        if (!isAgpsSupport || !isGpsSupport) {
            return;
        }

        // profile
        mProfile = new MtkAgpsProfile();
        initAgpsProfile(mProfile);

        // config
        mConfig = new MtkAgpsConfig();
        initAgpsConfig(mConfig);

        // mtk agps io
        mIO = new MtkAgpsIO(SOCKET_NAME_AGPS);

        // The reader thread starts even if the first connect fails. Its first read then fails,
        // which sends it into the catch-and-reconnect path, so a daemon that starts later is still
        // picked up.
        if (mIO.connectSocket()) {
            mIO.start();
            // after connect to the mtkagps
            // write the default config to the agpsd
            writeAgpsConfig2Agpsd(mConfig);
            mIsSocketOK = true;
        } else {
            loge("ERR: connectSocket fail --> no MtkAgpsService!!!!");
            mIO.start();
        }

        // location result
        mLocationResult = new LocationResult(0, 0, 0, 0, 0, 0, 0, 0);

        // telephony manager(handle called by every intent)
        mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // location manager
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // gps thread start
        mGpsThread.start();

        /* register the telephony NW event */
        int events = PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION
                | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
        // With two SIMs, slot 0 is watched by the listener with SIM id 1 and slot 1 by the one
        // with SIM id 2.
        if (mIsGemini) {
            mCellStateListener = new CellStateListener(1);
            mCellStateListener2 = new CellStateListener(2);
            mTelephonyMgr.listenGemini(mCellStateListener, events, 0);
            mTelephonyMgr.listenGemini(mCellStateListener2, events, 1);
        } else {
            mCellStateListener = new CellStateListener();
            mTelephonyMgr.listen(mCellStateListener, events);
        }

        // register the SMS for NI
        IntentFilter sms_filter = new IntentFilter();
        sms_filter.addAction(SMS_DATA_RECEIVED);
        sms_filter.addCategory("android.intent.category.default");
        // The "sms" data scheme is what makes data-SMS intents with a port in their URI match this
        // filter.
        sms_filter.addDataScheme("sms");
        mContext.registerReceiver(mSms_Receiver, sms_filter, android.Manifest.permission.BROADCAST_SMS, null);

        // register the WapPush for NI
        IntentFilter wappush_filter = new IntentFilter();
        wappush_filter.addAction(WAP_DATA_RECEIVED);
        wappush_filter.addCategory("android.intent.category.default");
        try {
            // If the MIME type were rejected, the filter would carry no data type; the failure is
            // logged and registration continues.
            wappush_filter.addDataType(CONTENT_MIME_TYPE);
        } catch (IntentFilter.MalformedMimeTypeException e1) {
            loge("ERR: Unexpected Content-type WapPush message for AGPS");
            e1.printStackTrace();
        }
        mContext.registerReceiver(mWappush_Receiver, wappush_filter);

        // register the recv GPS status, bootup, emergency call and first fixed
        // noticed intent
        IntentFilter recv_intent_filter = new IntentFilter();
        recv_intent_filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        recv_intent_filter.addAction("android.intent.action.ACTION_BOOT_IPO");
        recv_intent_filter.addAction(GPS_STATUS_CHANGED);
        recv_intent_filter.addAction(EMERGENCY_CALL_ACTION);
        recv_intent_filter.addAction(GPS_POS_FIRST_FIXED);
        recv_intent_filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        recv_intent_filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(gpsStatusReceiver, recv_intent_filter);
    }

    @Override
    public void registerCallback(IMtkAgpsCallback callback) {
        // Null callbacks are ignored; RemoteCallbackList also drops entries whose remote process
        // has died.
        if (callback != null) {
            mCallbacks.register(callback);
        }
    }

    @Override
    public void unregisterCallback(IMtkAgpsCallback callback) {
        if (callback != null) {
            mCallbacks.unregister(callback);
        }
    }

    /**
     * Field initializers run before the constructor body, so this list exists by the time any
     * Binder call can reach registerCallback.
     */
    final RemoteCallbackList<IMtkAgpsCallback> mCallbacks = new RemoteCallbackList<IMtkAgpsCallback>();

    /**
     * Builds a broadcast with the message type and id plus the cached NI strings, clearing each
     * string after use. A following broadcast without fresh strings therefore carries
     * UNKNOWN_VALUE for both.
     */
    private void agps_send_intent(String action_name, int msg_type, int msg_id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("msg_type", msg_type);
        bundle.putInt("msg_id", msg_id);

        if (mRequestId != null) {
            bundle.putString("request_id", mRequestId);
            mRequestId = null;
        } else {
            bundle.putString("request_id", UNKNOWN_VALUE);
        }

        if (mClientName != null) {
            bundle.putString("client_name", mClientName);
            mClientName = null;
        } else {
            bundle.putString("client_name", UNKNOWN_VALUE);
        }

        intent.putExtras(bundle);
        intent.setAction(action_name);

        mContext.sendBroadcast(intent);
    }

    private void agps_send_notify(int msg_type, int msg_id) {
        agps_send_intent("com.mediatek.agps.NOTIFY_ACTION", msg_type, msg_id);
    }

    private void agps_send_verify(int msg_type, int msg_id) {
        agps_send_intent("com.mediatek.agps.VERIFY_ACTION", msg_type, msg_id);
    }

    private void agps_send_error(int msg_type, int msg_id) {
        agps_send_intent("com.mediatek.agps.ERROR_ACTION", msg_type, msg_id);
    }

    /**
     * The payload length goes in the first header parameter and the raw bytes follow; it returns 0
     * whether or not the frame was actually written.
     */
    private int agps_ni_request(byte[] data) {

        writeData2Agpsd(AGPS_CMD_NI_REQ, data.length, -1, -1, -1, data);
        return 0;
    }

    /**
     * Picks a cell location: with two SIMs it prefers the slot whose data connection is up,
     * checking slot 0 first and falling back to slot 0 if neither is connected. It then sends LAC,
     * CID, the IMSI and MCC/MNC byte lengths, and the two strings back to back. It returns 0 on
     * send and -1 when there is no SIM, no cell, or a missing identity.
     */
    private int agpsUpdateCellInfo() {
        int sim_type = getSimStatus();
        int simid = -1;

        // Cleared each call so a location from an earlier call is never reused when no SIM matches
        // now.
        mCellloc = null;

        int ret;
        if (null != mTelephonyMgr) {
            if (sim_type != NO_SIM) {
                if (mIsGemini && (sim_type == SINGLE_SIM_SIM1)) {
                    mCellloc = (GsmCellLocation) mTelephonyMgr.getCellLocationGemini(0);
                    simid = 0;
                } else if (mIsGemini && (sim_type == SINGLE_SIM_SIM2)) {
                    mCellloc = (GsmCellLocation) mTelephonyMgr.getCellLocationGemini(1);
                    simid = 1;

                /* Dual SIM */
                } else if (sim_type == DUAL_SIM) {
                    int DataState = mTelephonyMgr.getDataStateGemini(0);
                    //Get the SIM location which is using data connection.
                    if (DataState == TelephonyManager.DATA_CONNECTED) {
                        mCellloc = (GsmCellLocation) mTelephonyMgr.getCellLocationGemini(0);
                        simid = 0;
                    } else {
                        DataState = mTelephonyMgr.getDataStateGemini(1);
                        if (DataState == TelephonyManager.DATA_CONNECTED) {
                            mCellloc = (GsmCellLocation) mTelephonyMgr.getCellLocationGemini(1);
                            simid = 1;
                            //Both are not data connection, prefer to the SIM 1 location.
                        } else {
                            mCellloc = (GsmCellLocation) mTelephonyMgr.getCellLocationGemini(0);
                            simid = 0;
                        }
                    }
                } else if (!mIsGemini && (sim_type == SINGLE_SIM_SIM1)) {
                    // simid stays -1 in the single-SIM case, which routes the identity lookup
                    // below to the default-subscription getters.
                    mCellloc = (GsmCellLocation) mTelephonyMgr.getCellLocation();
                }
            }

            if (mCellloc != null) {
                String imsi = null;
                String mccMnc = null;
                int lac = -1;
                int cid = -1;
                try {
                    if (mIsGemini == true && simid != -1) {
                        imsi = mTelephonyMgr.getSubscriberIdGemini(simid);
                        mccMnc = mTelephonyMgr.getNetworkOperatorGemini(simid);
                    } else {
                        imsi = mTelephonyMgr.getSubscriberId();
                        mccMnc = mTelephonyMgr.getNetworkOperator();
                    }
                    lac = mCellloc.getLac();
                    cid = mCellloc.getCid();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return -1;
                }

                if (imsi != null && mccMnc != null) {
                    log("IMSI=" + imsi + " MccMnc=" + mccMnc + " Lac=" + lac + " Cid=" + cid);
                    writeData2Agpsd(AGPS_CMD_CELLINFO, lac, cid, imsi.getBytes().length, mccMnc.getBytes().length, imsi, mccMnc);
                    ret = 0;
                } else {
                    loge("ERR: agpsUpdateCellInfo: IMSI=" + imsi + " mccMnc=" + mccMnc);
                    ret = -1;
                }
            } else {
                log("no SIM card");
                ret = -1;
            }
        } else {
            ret = -1;
            loge("ERR: agpsUpdateCellInfo() fail : Retrieve telephonyManager is null!");
        }

        return ret;
    }

    /**
     * Maps the two slot states to a presence code: only slot 0 ready gives SIM1, only slot 1 ready
     * gives SIM2, both ready gives DUAL_SIM, and anything else gives NO_SIM. Without Gemini only
     * one state is checked and only SIM1 or NO_SIM can result.
     */
    private int getSimStatus() {
        int sim_status;
        if (mIsGemini == true) {
            int sim_state1 = mTelephonyMgr.getSimStateGemini(0);
            int sim_state2 = mTelephonyMgr.getSimStateGemini(1);

            if ((TelephonyManager.SIM_STATE_READY == sim_state1) && (TelephonyManager.SIM_STATE_READY != sim_state2)) {
                /* only SIM1 */
                sim_status = SINGLE_SIM_SIM1;
            } else if ((TelephonyManager.SIM_STATE_READY != sim_state1) && (TelephonyManager.SIM_STATE_READY == sim_state2)) {
                /* only SIM2 */
                sim_status = SINGLE_SIM_SIM2;
            } else if ((TelephonyManager.SIM_STATE_READY == sim_state1) && (TelephonyManager.SIM_STATE_READY == sim_state2)) {
                /* Dual SIM */
                sim_status = DUAL_SIM;
            } else {
                /* no SIM */
                sim_status = NO_SIM;
            }
        } else {
            int sim_state = mTelephonyMgr.getSimState();

            if (TelephonyManager.SIM_STATE_READY == sim_state) {
                sim_status = SINGLE_SIM_SIM1;
            } else {
                sim_status = NO_SIM;
            }
        }

        return sim_status;
    }

    @Override
    public int agps_enable(MtkAgpsProfile profile) throws RemoteException {
        if (null != profile) {
            log("agps_enable name=" + profile.name + " addr=" + profile.addr + " acnt=" + profile.acnt + " port=" + profile.port + " tls=" + profile.tls);
            mProfile = profile;

            writeData2Agpsd(AGPS_CMD_ENABLE, profile.tls, profile.port, profile.name.getBytes().length, profile.addr.getBytes().length,
                    profile.name, profile.addr);

            mStatus = 1;
            agpsUpdateCellInfo();
            return 0;
        } else {
            log("WARNING: agps_enable profile is empty");
            return -1;
        }
    }

    @Override
    public int agps_disable() throws RemoteException {
        log("agps_disable");
        writeData2Agpsd(AGPS_CMD_DISABLE);
        mStatus = 0;
        return 0;
    }

    @Override
    public int agps_enable_nilr() throws RemoteException {
        writeData2Agpsd(AGPS_CMD_ENABLE_NILR);
        mNilrStatus = 1;
        return 0;
    }

    @Override
    public int agps_disable_nilr() throws RemoteException {
        writeData2Agpsd(AGPS_CMD_DISABLE_NILR);
        mNilrStatus = 0;
        return 0;
    }

    @Override
    public int agps_config(MtkAgpsConfig config) throws RemoteException {
        return writeAgpsConfig2Agpsd(config);
    }

    @Override
    public int agps_response(int action) throws RemoteException {
        writeData2Agpsd(AGPS_CMD_RESPONSE, action);
        return 0;
    }

    @Override
    public int agps_query_status() throws RemoteException {
        return mStatus;
    }

    @Override
    public int agps_query_nilr_status() throws RemoteException {
        return mNilrStatus;
    }

    @Override
    public MtkAgpsProfile agps_query_profile() throws RemoteException {
        return mProfile;
    }

    @Override
    public MtkAgpsConfig agps_query_config() throws RemoteException {

        return mConfig;
    }

    // true: dead, false: alive
    @Override
    public boolean agps_query_MtkAgpsIO_thread_Status() throws RemoteException {
        log("mIsMtkAgpsIOThreadDied=" + mIsMtkAgpsIOThreadDied);
        return mIsMtkAgpsIOThreadDied;
    }

    /**
     * Sends a local broadcast with fixed type and id values for informs 2, 3 and 4; any other type
     * is only logged. It always returns 0.
     */
    public int agps_inform(int type) {
        log("agps_notify");

        switch (type) {
        case 2:
            log("INFORM_NOTIFICATION");
            agps_send_notify(2222, 0);
            break;

        case 3:
            log("INFORM_VERIFICATION");
            agps_send_verify(3333, 2);
            break;

        case 4:
            log("INFROM_INTERNAL_ERR(4)");
            agps_send_error(4444, 1);
            break;

        default:
            log("No Such Inform!! (" + type + ")");
            break;
        }
        return 0;
    }

    @Override
    public int agps_start_sima() throws RemoteException {

        writeData2Agpsd(AGPS_CMD_SIMA);
        return 0;
    }

    @Override
    public int agps_start_simb() throws RemoteException {

        writeData2Agpsd(AGPS_CMD_SIMB);
        return 0;
    }

    @Override
    public int agps_stop_si() throws RemoteException {

        writeData2Agpsd(AGPS_CMD_STOP_SI);
        return 0;
    }

    @Override
    public int agps_inform_test(MtkAgpsIR ir) throws RemoteException {

        writeData2Agpsd(AGPS_CMD_INFORM);
        return 0;
    }

    @Override
    public void agps_log_SUPL_to_file(int command) throws RemoteException {
        int cmd;
        String command_info;

        if (1111 == command) {
            cmd = AGPS_CMD_LOG_SUPL_TO_FILE_ENABLE;
            command_info = "enable";
        } else if (2222 == command) {
            cmd = AGPS_CMD_LOG_SUPL_TO_FILE_DISABLE;
            command_info = "disable";
        } else {
            log("WARNING: Unknown log SUPL to file command!!!!!!");
            return;
        }

        log(command_info + " log SUPL to file! ");

        writeData2Agpsd(cmd);
    }

    @Override
    public void agps_log_to_file(int command) throws RemoteException {
        int cmd;
        String command_info;

        if (1111 == command) {
            cmd = AGPS_CMD_LOG_TO_FILE_ENABLE;
            command_info = "enable";
        } else if (2222 == command) {
            cmd = AGPS_CMD_LOG_TO_FILE_DISABLE;
            command_info = "disable";
        } else {
            log("WARNING: Unknown log out put command!!!!!!");
            return;
        }

        log(command_info + " log out to file! ");

        writeData2Agpsd(cmd);
    }

    @Override
    public void agps_log_to_UART(int command) throws RemoteException {
        int cmd;
        String command_info;

        if (1111 == command) {
            cmd = AGPS_CMD_LOG_TO_UART_ENABLE;
            command_info = "enable";
        } else if (2222 == command) {
            cmd = AGPS_CMD_LOG_TO_UART_DISABLE;
            command_info = "disable";
        } else {
            log("WARNING: Unknown log out put command!!!!!!");
            return;
        }

        log(command_info + " log out to UART! ");

        writeData2Agpsd(cmd);
    }

    /**
     * Emergency state 1 maps to the dialed command and 0 to the ended command; other values are
     * logged and dropped.
     */
    private void emergency_call_state(int call_state) {
        int state;
        String state_info;

        if (call_state == 1) {
            // on (emergency call dialed)
            state = AGPS_CMD_EMERGENCY_CALL_DIALED;
            state_info = "Emergency Call Dialed";
        } else if (call_state == 0) {
            // off (emergency call ended)
            state = AGPS_CMD_EMERGENCY_CALL_ENDED;
            state_info = "Emergency Call Ended";
        } else {
            loge("WARNING: Unknown Emergency Call State=" + call_state);
            return;
        }

        log(state_info);
        writeData2Agpsd(state);
        return;
    }

    // use onReceive() to translate boolean GPS status to GPS_OPEN/CLOSE
    private void GPS_state(boolean gps_start) {
        int state;
        String state_info;

        if (gps_start == true) {
            // on (gps start)
            state = AGPS_CMD_GPS_OPEN;
            state_info = "GPS start";
        } else {
            // off (gps stop)
            state = AGPS_CMD_GPS_CLOSE;
            state_info = "GPS Stop";
        }

        log(state_info);
        writeData2Agpsd(state);
    }

    // This function will be called when mtk_agpsd is re-started
    private void updateNetworkAndSIM() {
        if (mIsSocketOK == true) {
            log("updateNetworkAndSIM");

            writeData2Agpsd(AGPS_CMD_SIM_1_NW_TYPE_UPDATE, mNetworkTypeSim1);
            writeData2Agpsd(AGPS_CMD_SIM_2_NW_TYPE_UPDATE, mNetworkTypeSim2);

            writeData2Agpsd(AGPS_CMD_NW_SIM1_ROAMING_STATE_UPDATE, mIsNetworkRoamingSim1);
            writeData2Agpsd(AGPS_CMD_NW_SIM2_ROAMING_STATE_UPDATE, mIsNetworkRoamingSim2);

            writeData2Agpsd(AGPS_CMD_SIM_1_UPDATE, mSim1Status);
            writeData2Agpsd(AGPS_CMD_SIM_2_UPDATE, mSim2Status);

            if (mIpAddr != null) {
                writeData2Agpsd(AGPS_CMD_NW_IPADDR_UPDATE, mIpAddr.length(), -1, -1, -1, mIpAddr);
            }

            writeData2Agpsd(AGPS_CMD_SIM1_DATA_CONN_UPDATE, mDataConnSim1);
            writeData2Agpsd(AGPS_CMD_SIM2_DATA_CONN_UPDATE, mDataConnSim2);
            writeData2Agpsd(AGPS_CMD_WIFI_DATA_CONN_UPDATE, mDataConnWifi);
        }
    }

    /**
     * Logs every config field, including the GPS status and the three log flags, which are not
     * part of the config frame.
     */
    private void dumpAgpsConfig(MtkAgpsConfig config) {
        log("dumpAgpsConfig\n" + "------------------------------------------------------------" + "\n si_mode=" + config.si_mode
                + " (0:MA 1:MB 2:Standalone)" + "\n set_id=" + config.set_id + " (0:IMSI 1:IPv4)" + "\n qop_hacc=" + config.qop_hacc + "\n qop_vacc="
                + config.qop_vacc + "\n qop_mlage=" + config.qop_mlage + "\n qop_delay=" + config.qop_delay + "\n tmr_notify=" + config.tmr_notify
                + "\n tmr_verify=" + config.tmr_verify + "\n NI_enable=" + config.NI_enable + "\n MOLR_positionType=" + config.MOLR_positionType
                + " (0:UP 1:CP)" + "\n external_address_enable=" + config.external_address_enable + "\n external_address=" + config.external_address
                + "\n MLC_number_enable=" + config.MLC_number_enable + "\n MLC_number=" + config.MLC_number + "\n SUPL_CapabilityType="
                + config.SUPL_CapabilityType + " (0:RRLP 1:RRC 2:RRLP+RRC)" + "\n CustomPolicy_Enable=" + config.CustomPolicy_Enable
                + "\n CustomPolicy_Type=" + config.CustomPolicy_Type + "\n GPS_AGENT_SI_Req=" + config.GPS_AGENT_SI_Req + "\n GPS_AGENT_Enable="
                + config.GPS_AGENT_Enable + "\n MOLR_Type=" + config.MOLR_Type + " (0:LocationEstimate 1:AssistanceData)" + "\n GPS_Status="
                + mIsGPSStart + "\n NI_IOT_SUPPORT=" + config.ni_iot + "\n LOG_FILE_MAX_NUM=" + config.log_file_max_num + "\n SIM_ID_Preferred="
                + config.simID_pref + "\n Network_local_or_roaming=" + config.Network_local_or_roaming + "\n CA_enable=" + config.CA_enable
                + "\n log_to_file=" + config.log_to_file + "\n log_SUPL_to_file=" + config.log_SUPL_to_file + "\n log_to_uart="
                + config.log_to_uart + "\n" + "------------------------------------------------------------");
    }

    /**
     * Defaults applied at construction: si_mode 1 and set_id 0 (per the dump legend, MB and IMSI),
     * NI enabled, horizontal accuracy 22, 5 for both notify and verify timers, and at most 10 log
     * files.
     */
    private void initAgpsConfig(MtkAgpsConfig config) {
        config.si_mode = 1;
        config.set_id = 0;
        config.qop_hacc = 22;
        config.qop_vacc = 0;
        config.qop_mlage = 0;
        config.qop_delay = 0;
        config.tmr_notify = 5;
        config.tmr_verify = 5;
        config.NI_enable = 1;
        config.MOLR_positionType = 0;
        config.external_address = "0123456789*#+";
        config.external_address_enable = 0;
        config.MLC_number = "0123456789*#+";
        config.MLC_number_enable = 0;
        config.SUPL_CapabilityType = 0;
        config.CustomPolicy_Enable = 0;
        config.CustomPolicy_Type = 0;
        config.GPS_AGENT_SI_Req = 1;
        config.GPS_AGENT_Enable = 1;
        config.MOLR_Type = 0;
        config.log_to_file = 0;
        config.log_SUPL_to_file = 0;
        config.log_to_uart = 0;
        config.ni_iot = 0;
        config.log_file_max_num = 10;
        config.simID_pref = 1;
        config.Network_local_or_roaming = 0;
        config.CA_enable = 0;
    }

    /**
     * Loads profiles from the system XML file when present and copies its default profile; without
     * one it falls back to a built-in profile on port 7275 with TLS on and no account.
     */
    private void initAgpsProfile(MtkAgpsProfile profile) {
        // parse the agps_profiles_conf.xml if it exists
        agpsProfileManager.updateAgpsProfile("/etc/agps_profiles_conf.xml");

        AgpsProfile ret = agpsProfileManager.getDefaultProfile();

        if (ret != null) {
            log("using /etc/agps_profiles_conf.xml defaultProfile=" + ret);

            profile.acnt = ret.getAcnt();
            profile.addr = ret.getAddr();
            profile.name = ret.getName();
            profile.port = ret.getPort();
            profile.tls = ret.getTls();
        } else {
            log("using default Google profile");

            profile.acnt = null;
            profile.addr = "supl.google.com";
            profile.name = "GOOGLE";
            profile.port = 7275;
            profile.tls = 1;
        }
    }

    /**
     * Stores the config and its NI flag before the socket check, so both take effect locally and
     * are replayed on reconnect even if the write is skipped. It returns 0 in that case too.
     * Returns -1 only for a null config or an I/O failure.
     */
    private int writeAgpsConfig2Agpsd(MtkAgpsConfig config) {
        // config validation
        if (config == null) {
            log("agps_config: config is null");
            return -1;
        }

        mConfig = config;
        mAllowNI = config.NI_enable;

        int status = 0;
        if (mIsGPSStart == true) {
            status = 1;
        } else {
            status = 0;
        }

        // dump all config
        dumpAgpsConfig(mConfig);

        synchronized (mIO) {
            try {
                if (mIO.IsOutputReady()) {
                    // This frame has no five-int header: one command int, 12 shorts, 14 ints, then
                    // the two strings. With the default 13-character strings that is 4 + 24 + 56 +
                    // 26 = 110 bytes.
                    mIO.writeInt(AGPS_CMD_CONFIG);

                    mIO.writeShort(config.si_mode);
                    mIO.writeShort(config.set_id);
                    mIO.writeShort(config.qop_hacc);
                    mIO.writeShort(config.qop_vacc);
                    mIO.writeShort(config.qop_mlage);
                    mIO.writeShort(config.qop_delay);
                    mIO.writeShort(config.tmr_notify);
                    mIO.writeShort(config.tmr_verify);
                    mIO.writeShort(config.NI_enable);
                    mIO.writeShort(config.MOLR_positionType);
                    mIO.writeShort(config.external_address_enable);
                    mIO.writeShort(config.MLC_number_enable);
                    // The string byte lengths precede the strings, since the frame has no other
                    // delimiter.
                    mIO.writeInt(config.external_address.getBytes().length);
                    mIO.writeInt(config.MLC_number.getBytes().length);
                    mIO.writeInt(config.SUPL_CapabilityType);
                    mIO.writeInt(config.CustomPolicy_Enable);
                    mIO.writeInt(config.CustomPolicy_Type);
                    mIO.writeInt(config.GPS_AGENT_SI_Req);
                    mIO.writeInt(config.GPS_AGENT_Enable);
                    mIO.writeInt(config.MOLR_Type);
                    mIO.writeInt(status);
                    mIO.writeInt(config.ni_iot);
                    mIO.writeInt(config.log_file_max_num);
                    mIO.writeInt(config.simID_pref);
                    mIO.writeInt(config.Network_local_or_roaming);
                    mIO.writeInt(config.CA_enable);
                    mIO.writeBytes(config.external_address);
                    mIO.writeBytes(config.MLC_number);

                    mIO.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }

        return 0;
    }

    /**
     * These overloads pad unused parameters with -1, so every header frame is always five ints.
     */
    private void writeData2Agpsd(int cmd) {
        writeData2Agpsd(cmd, -1, -1, -1, -1);
    }

    private void writeData2Agpsd(int cmd, int para1) {
        writeData2Agpsd(cmd, para1, -1, -1, -1);
    }

    private void writeData2Agpsd(int cmd, int para1, int para2) {
        writeData2Agpsd(cmd, para1, para2, -1, -1);
    }

    private void writeData2Agpsd(int cmd, int para1, int para2, int para3) {
        writeData2Agpsd(cmd, para1, para2, para3, -1);
    }

    /**
     * Emits the fixed 20-byte header frame. For example, writeData2Agpsd(AGPS_CMD_RESPONSE, 1)
     * sends 04 00 00 00, 01 00 00 00, then twelve FF bytes.
     */
    private void writeData2Agpsd(int cmd, int para1, int para2, int para3, int para4) {
        synchronized (mIO) {
            try {
                if (mIO.IsOutputReady()) {
                    mIO.writeInt(cmd);
                    mIO.writeInt(para1);
                    mIO.writeInt(para2);
                    mIO.writeInt(para3);
                    mIO.writeInt(para4);
                    mIO.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Payload variant: the raw bytes follow the header with no terminator, so callers must put the
     * length in a parameter.
     */
    private void writeData2Agpsd(int cmd, int para1, int para2, int para3, int para4, byte[] str) {
        synchronized (mIO) {
            if (mIO.IsOutputReady()) {
                try {
                    mIO.writeInt(cmd);
                    mIO.writeInt(para1);
                    mIO.writeInt(para2);
                    mIO.writeInt(para3);
                    mIO.writeInt(para4);
                    mIO.writeBytes(str);
                    mIO.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The string's default-charset bytes follow the header with no terminator; callers pass its
     * length in para1.
     */
    private void writeData2Agpsd(int cmd, int para1, int para2, int para3, int para4, String str1) {
        synchronized (mIO) {
            if (mIO.IsOutputReady()) {
                try {
                    mIO.writeInt(cmd);
                    mIO.writeInt(para1);
                    mIO.writeInt(para2);
                    mIO.writeInt(para3);
                    mIO.writeInt(para4);
                    mIO.writeBytes(str1);
                    mIO.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The two strings are appended back to back. Callers pass their byte lengths in para3 and
     * para4, and that is the only record of where the first string ends.
     */
    private void writeData2Agpsd(int cmd, int para1, int para2, int para3, int para4, String str1, String str2) {
        synchronized (mIO) {
            if (mIO.IsOutputReady()) {
                try {
                    mIO.writeInt(cmd);
                    mIO.writeInt(para1);
                    mIO.writeInt(para2);
                    mIO.writeInt(para3);
                    mIO.writeInt(para4);
                    mIO.writeBytes(str1);
                    mIO.writeBytes(str2);
                    mIO.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All service logging goes through these two helpers with a fixed tag and prefix.
     */
    private void log(String message) {
        Xlog.d(TAG, "[MtkAgpsManagerService] " + message + " ");
    }

    private void loge(String message) {
        Xlog.e(TAG, "[MtkAgpsManagerService] " + message + " ");
    }
}
