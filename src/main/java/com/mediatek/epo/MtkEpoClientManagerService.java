/*
 * Keeps a GPS assistance data file current: it downloads the file and an MD5 file over FTP,
 * verifies the hash, asks the location service to load it, and schedules the next run. A boot
 * broadcast reloads test parameters, clears leftover files and calls handleEPOStateChanged, which
 * either downloads, initialises the timer or cancels it. start() moves mStatus off -1 and spawns
 * EPOClientThread, whose run ends in handleUpdateFinished; that deletes cached files, schedules
 * the next run through handleTimer and sets mStatus back to -1. The next run waits on a
 * java.util.Timer or on a Handler countdown kept in the secure setting epo_fail_elapsed_time as
 * ten-minute ticks.
 */
package com.mediatek.epo;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.net.IConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;

import com.mediatek.xlog.Xlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;

public class MtkEpoClientManagerService extends IMtkEpoClientManager.Stub {

    private static final String TAG            = "MtkEpoClientManagerService";
    private static final boolean DEBUG         = true;

    /**
     * Used both as the file name requested from the FTP server and as the local name under
     * LOCAL_DIR that getEPOFile checks; setEPOFileName may replace it from settings.
     */
    private String EPO_FILE_NAME               = "EPO.DAT";
    private static final String LOCAL_DIR      = "/data/misc";
    /**
     * Download target for the data file; calculateHashValue hashes this copy, and
     * deleteCachedFiles removes it at the end of every run.
     */
    private static final String EPO_FILE_TEMP_NAME  = "EPOTMP.DAT";
    /**
     * Downloaded under the same name into LOCAL_DIR, read by getHashValue, then deleted with the
     * temp file.
     */
    private String EPO_MD5_FILE_NAME           = "EPO.MD5";

    private static final int MIN_UPDATE_PERIOD = 6;      // every 6 hours
    /**
     * Number of updateFile attempts; its do-while loop calls the location service at least once
     * even if this is 0. setRetryTimes reloads it from settings with default 3.
     */
    private int MAX_RETRY_TIMES                = 1;      // Max retry times of updating EPO file in location service
    /**
     * Number of download-and-verify rounds in EPOClientThread.run before it reports a failure.
     */
    private int MAX_RETRY_TIMES2               = 5;      // Max download retry times
    /**
     * Milliseconds passed to Thread.sleep after each failed updateFile attempt; setWaitSecond
     * reloads it with default 1000.
     */
    private int WAIT_SECOND                    = 2000;  // Wait time in ms before next try
    /**
     * Applied as both the connect timeout and the read timeout of each FTP transfer, in
     * milliseconds.
     */
    private int TIME_OUT                       = 10000;  // connection time out unit:msec
    private int CLIENT_MODE                    = 1;

    private Context mContext                   = null;
    private Timer mTimer                       = null;
    private EPOClientThread mThread            = null;
    private GpsObserver mGpsObserver           = null;
    /**
     * -1 means idle; any other value is the last status broadcast by handleUpdateStatus. start()
     * refuses to run and notifySettingsChanged(6) refuses to reload parameters unless it is -1.
     */
    private int mStatus                        = -1;
    /**
     * Set by startUpdateEPOFile; setTimer reads it so that a failed manual run schedules no retry.
     * handleUpdateFinished clears it only after scheduling.
     */
    private boolean mManualDownload            = false;
    /**
     * Polled by the worker thread between steps and used to suppress error broadcasts; reset by
     * start() and by handleUpdateFinished.
     */
    private boolean mManualCanceled            = false;

    /**
     * Drives the six-hour retry countdown: each message advances a persisted tick counter by one
     * and re-posts itself ten minutes later. The counter survives a restart because initTimer
     * reads it again.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (DEBUG) log("--> handleMessage()");

            int elapsed = Settings.Secure.getInt(mContext.getContentResolver(),
                                                 "epo_fail_elapsed_time",
                                                 -1);
            // 36 ticks of ten minutes are 360 minutes, six hours. The counter is reset to -1
            // before start(), so it stays -1 if start() returns early because a run is already
            // going.
            if (elapsed == 36) {
                if (DEBUG) log("Time is up since last download failed, now start auto download...");

                Settings.Secure.putInt(mContext.getContentResolver(),
                                       "epo_fail_elapsed_time",
                                       -1);
                start();
            } else if (elapsed >= 0 && elapsed < 36) {
                // Example: counter 12 becomes 13 and the next message comes in ten minutes, so 23
                // more ticks (230 minutes) remain.
                elapsed++;
                Settings.Secure.putInt(mContext.getContentResolver(),
                                       "epo_fail_elapsed_time", elapsed);
                sendEmptyMessageDelayed(0, 60000 * 10);
            } else {
                // Covers -1 and any out-of-range value: no message is re-posted, so the countdown
                // stops here.
                loge("Invalid elapsed time...");
            }

            if (DEBUG) log("<-- handleMessage(): " + elapsed);
        }
    };

    /**
     * Nothing is scheduled until boot completes; this receiver is the entry point for the whole
     * client.
     */
    private BroadcastReceiver mBootReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (DEBUG) log("--> onReceive()");

            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (DEBUG) log("System boot completed...");

                // for the testing tool change the mode only in ready to update state
                notifySettingsChanged(6);

                // Delete cached file at first time
                if (mStatus == -1) {
                    // Removes a temp or MD5 file left by an interrupted run, then evaluates GPS,
                    // EPO and auto-download settings to download or schedule.
                    deleteCachedFiles();
                    handleEPOStateChanged();
                }
                // Bound to the looper of the thread running onReceive, so onChange callbacks
                // arrive on that thread; notifyForDescendants is false, so only this exact
                // settings URI is observed.
                mGpsObserver = new GpsObserver(new Handler(Looper.myLooper()));
                if (mGpsObserver != null) {
                    mContext.getContentResolver().registerContentObserver(
                        Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                        false, mGpsObserver);
                } else {
                    loge("mGpsObserver == null...");
                }
            }

            if (DEBUG) log("<-- onReceive()");
        }
    };

    /**
     * Only registers the boot receiver; all other set-up waits for ACTION_BOOT_COMPLETED.
     */
    public MtkEpoClientManagerService(Context context) {
        if (DEBUG) log("--> MtkEpoClientManagerService()");

        mContext = context;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        mContext.registerReceiver(mBootReceiver, intentFilter);

        if (DEBUG) log("<-- MtkEpoClientManagerService()");
    }

    @Override
    public int getClientStatus() {
        if (DEBUG) log("--> getClientStatus()");

        if (DEBUG) log("<-- getClientStatus(): " + mStatus);
        // Returns the value most recently passed to handleUpdateStatus, so callers see progress
        // values from the worker thread and -1 when idle.
        return mStatus;
    }

    @Override
    public void startUpdateEPOFile() {
        if (DEBUG) log("--> startUpdateEPOFile()");

        // If a run is already in progress, start() returns at once and this flag then applies to
        // the running download's outcome when setTimer reads it.
        mManualDownload = true;
        start();

        if (DEBUG) log("<-- startUpdateEPOFile()");
    }

    @Override
    public void stopUpdateEPOFile() {
        if (DEBUG) log("--> stopUpdateEPOFile()");

        if (mManualCanceled) {
            if (DEBUG) log("Download procedure has already been canceld...");
        } else {
            // Only sets a flag: the worker sees it at its next check, so an FTP transfer already
            // in progress runs to completion or timeout first.
            mManualCanceled = true;

            if (DEBUG) log("<-- stopUpdateEPOFile()");
        }
    }

    @Override
    public void notifySettingsChanged(int paraIndex) {
        if (DEBUG) log("--> notifySettingsChanged(): " + paraIndex);

        // 0 and 1 re-evaluate the enable settings, 3 reschedules as after a success, 4 does
        // nothing, and 6 reloads the test parameters.
        switch (paraIndex) {
        case 0:
        case 1:
            handleEPOStateChanged();
            break;
        case 3:
            handleTimer(true);
            break;
        case 4:
            break;
        case 6:
            // Reloading only while idle keeps a running worker from seeing retry counts, timeouts
            // or file names change mid-run.
            if (mStatus == -1) {
                setClientMode();
                setRetryTimes();
                setWaitSecond();
                setTimeOut();
                setEPOFileName();
                setMD5FileName();
            } else {
                log("Client is downloading, please modify test parameters later...");
            }
            break;
        default:
            if (DEBUG) log("Invalid parameter index");
            break;
        }

        if (DEBUG) log("<-- notifySettingsChanged()");
    }


    /**
     * Copies one remote file to a local path over an FTP URL in passive mode and returns true only
     * if the whole stream was read to its end without an exception.
     */
    private boolean ftpDownload(String addr, int port, String account, String password,
        String fileName, String destination, int timeout) {
        InputStream in = null;
        FileOutputStream fos = null;
        byte[] buffer = new byte[1024];
        boolean bRet = false;

        try {
            URL url = new URL("ftp://" + account + ":" + password + "@" + addr + ":" + port + "//" + fileName);
            if (DEBUG) log("addr=" + addr + " port=" + port + " account=" + account);
            if (DEBUG) log("fileName=" + fileName + " destination=" + destination + " timeout=" + timeout);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setPassiveMode(true);
            log("before connect with passive mode");
            conn.connect();
            log("after connect with passive mode");
            in = conn.getInputStream();
            // Opening a FileOutputStream truncates any existing file at destination, so each
            // attempt starts from an empty file.
            fos = new FileOutputStream(new File(destination));
            int total = 0;
            int count = 0;
            // read returns -1 at end of stream, which ends the loop, so the logged count is -1
            // after a full copy.
            while ((count = in.read(buffer)) >= 0) {
                total += count;
                fos.write(buffer, 0, count);
            }
            log("total=" + total + " count=" + count);
            // Reached only after the full copy; any exception leaves false, and a partly written
            // file stays at destination until deleteCachedFiles removes it.
            bRet = true;
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not the copy succeeded; a close failure is only
            // printed and does not change the result.
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * synchronized so that Timer threads, the Handler, the boot receiver and binder calls cannot
     * both pass the idle check and start two workers.
     */
    private synchronized void start() {
        if (DEBUG) log("--> start(): " + mManualDownload);
        log("mStatus: " + mStatus);
        log("mManualDownload: " + mManualDownload);
        log("mManualCanceled: " + mManualCanceled);

        if (mStatus != -1) {
            if (DEBUG) log("EPO client is under an update procedure...");
            return;
        }

        NetworkInfo networkInfo = null;
        IBinder binder = ServiceManager.getService(Context.CONNECTIVITY_SERVICE);
        if (binder != null) {
            IConnectivityManager cm = IConnectivityManager.Stub.asInterface(binder);
            if (cm != null) {
                try {
                    networkInfo = cm.getActiveNetworkInfo();
                    // With no active network the run fails with code 400 and finishes as a
                    // failure, which schedules a retry unless the run was manual. Remote or binder
                    // lookup failures below are only logged and the download is attempted anyway.
                    if (networkInfo == null) {
                        log("No active network...Stop update...");
                        handleUpdateFailed(400);
                        handleUpdateFinished(false);
                        return;
                    }
                } catch (RemoteException ex) {
                    log("RemoteException while getting roaming status:" + ex);
                } catch (Exception ex) {
                    log("Excepion while getting roaming status:" + ex);
                }
            } else {
                loge("Get connectivity manager fail...");
            }
        } else {
            loge("Get cnnectivity service fail...");
        }

        // cancelTimer resets the tick counter to -1, and status 200 then sets it to 0 and
        // broadcasts the start of a run.
        mManualCanceled = false;
        cancelTimer();
        handleUpdateStatus(200);

        MtkEpoProfile mProFile = query();
        if (mProFile == null) {
            loge("Query EPO profile failed, profile == null, using default values");
            // Built-in defaults replace the profile when the settings provider returns zero rows,
            // several rows or no cursor.
            mProFile = new MtkEpoProfile();
            mProFile.serverAddr = "epo-server.example";
            mProFile.serverPort = "21";
            mProFile.userName = "PLACEHOLDER_USER";
            mProFile.password = "PLACEHOLDER_PASSWORD";
        }

        String host       = mProFile.serverAddr;
        String sPort      = mProFile.serverPort;
        String username   = mProFile.userName;
        String password   = mProFile.password;
        int port          = -1;

        // Each check that fails broadcasts its own code from 440 to 443 and finishes as a failure.
        // Example: port "abc" throws NumberFormatException and becomes -1, and port "70000" is out
        // of range; both report 441.
        if (host != null && (host == null || host.length() > 0)) {
            try {
                port = Integer.parseInt(sPort);
            } catch (NumberFormatException e) {
                port = -1;
            }

            if (port >= 0 && port <= 65535) {
                if (username != null && (username == null || username.length() > 0)) {
                    if (password != null && (password == null || password.length() > 0)) {
                        // The worker owns the rest of the run; start() returns at once with
                        // mStatus still 200.
                        mThread = new EPOClientThread(host, port, username, password);
                        if (mThread != null) {
                            mThread.start();
                        } else {
                            loge("mThread == null...");
                            handleUpdateFailed(499);
                            handleUpdateFinished(false);
                        }
                        if (DEBUG) log("<-- start()");
                    } else {
                        loge("Password is invalid: " + password);
                        handleUpdateFailed(443);
                        handleUpdateFinished(false);
                    }
                } else {
                    loge("Username is invalid: " + username);
                    handleUpdateFailed(442);
                    handleUpdateFinished(false);
                }
            } else {
                loge("Server port is invalid: " + port);
                handleUpdateFailed(441);
                handleUpdateFinished(false);
            }
        } else {
            loge("Server host is invalid: " + host);
            handleUpdateFailed(440);
            handleUpdateFinished(false);
        }
    }

    // Compare MD5 hash value
    private boolean isEPOFileValid() {
        // The file is valid when the hex digest of the temp file equals the first 32 characters
        // read from the MD5 file; both sides are lowercase, and a null on either side counts as
        // invalid.
        if (DEBUG) log("--> isEPOFileValid()");

        boolean isValid = false;
        String EPOHashValue = calculateHashValue();
        String initialHashValue = getHashValue();

        if (EPOHashValue != null && initialHashValue != null) {
            if (EPOHashValue.equals(initialHashValue)) {
                isValid = true;
            }
        } else {
            loge("Hash value is null...");
        }

        if (DEBUG) log("<-- isEPOFileValid(): " + isValid);
        return isValid;
    }

    // Calculate MD5 hash value
    private String calculateHashValue() {
        // Returns null when the temp file is missing or any exception occurs; otherwise it returns
        // the 32-character lowercase hex MD5 of the whole file.
        if (DEBUG) log("--> calculateHashValue()");

        String hashValue = null;
        File EPOFile = getCachedEPOFile();
        if (EPOFile != null) {
            if (DEBUG) log("EPOFile != null...");

            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                if (md5 == null) {
                    loge("Retrive MD5 instance failed...");
                    return hashValue;
                }

                FileInputStream fis = new FileInputStream(EPOFile);
                if (fis == null) {
                    loge("Retrive file input stream failed...");
                    return hashValue;
                }

                byte[] buffer = new byte[1024];
                int count = 0;
                try {
                    while ((count = fis.read(buffer)) != -1) {
                        md5.update(buffer, 0, count);
                    }
                } finally {
                    fis.close();
                }

                byte[] digest = md5.digest();
                if (digest == null) {
                    loge("Get digest failed...");
                    return hashValue;
                }

                String hex = "";
                StringBuilder sb = new StringBuilder(digest.length * 2);
                if (sb == null) {
                    loge("Prepare string builder failed...");
                    return hashValue;
                }

                for (int i = 0; i < digest.length; i++) {
                    // Masking with 0xff avoids sign extension: byte -1 becomes "ff", and byte 10
                    // becomes "a", padded to "0a"; 16 digest bytes give 32 characters.
                    hex = Integer.toHexString(0xff & digest[i]);
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }
                    sb.append(hex);
                }

                hashValue = sb.toString();
            } catch (Exception ex) {
                loge(ex.toString());
            }
        }

        if (DEBUG) log("<-- calculateHashValue(): " + hashValue);
        return hashValue;
    }

    // Obtain initial hash value from MD5 file
    private String getHashValue() {
        // Returns null when the MD5 file is absent or any exception occurs while reading it.
        if (DEBUG) log("--> getHashValue()");

        String hashValue = null;
        try {
            File MD5File = new File(LOCAL_DIR + "/" + EPO_MD5_FILE_NAME);
            if (MD5File != null && MD5File.exists()) {
                FileInputStream fis = new FileInputStream(MD5File);
                if (fis == null) {
                    loge("Retrieve file input stream failed...");
                    return hashValue;
                }

                InputStreamReader reader = new InputStreamReader(fis);
                if (reader == null) {
                    loge("Retrieve input stream reader failed...");
                    return hashValue;
                }

                char[] buffer = new char[70];
                if (buffer == null) {
                    loge("Get buffer failed...");
                    return hashValue;
                }

                StringBuilder sb = new StringBuilder();
                if (sb == null) {
                    loge("Prepare string builder failed...");
                    return hashValue;
                }

                int count = 0;
                try {
                    while ((count = reader.read(buffer)) != -1) {
                        if (DEBUG) log("Byte number readed from MD5 file is: " + count);
                        sb.append(buffer);
                    }
                } finally {
                    reader.close();
                }

                // 32 is the length of an MD5 hex string; anything after it is ignored, and
                // lowercasing matches calculateHashValue's output.
                hashValue = sb.substring(0, 32).toLowerCase();
            }
        } catch (Exception e) {
            loge(e.toString());
        }

        if (DEBUG) log("<-- getHashValue(): " + hashValue);
        return hashValue;
    }

    // Download success, notify EPO service to update file
    private boolean updateFile() {
        // Asks the location service to load the downloaded file, retrying up to MAX_RETRY_TIMES
        // times; only a return of 0 is success, and any other code is broadcast as the error.
        if (DEBUG) log("--> updateFile()");

        // 437 stays the result when GPS is off or the service is missing; if the remote call
        // throws, ret keeps its previous value.
        int ret                = 437;
        int retryTime          = 0;
        boolean bRet           = true;

        if (!isGpsEnabled()) {
            loge("GPS is not ready, failed to update file...");
        } else {

            IBinder binder = ServiceManager.getService(Context.LOCATION_SERVICE);
            if (binder != null) {
                ILocationManager ilm = ILocationManager.Stub.asInterface(binder);
                if (ilm != null) {
                    do {
                        try {
                            ret = ilm.updateEPOFile();
                        } catch (RemoteException ex) {
                            loge("RemoteException while update EPO file:" + ex);
                        } catch (Exception ex) {
                            loge("Exception while update EPO file:" + ex);
                        }
                        if (ret == 0) {
                            break;
                        }
                        try {
                            // The sleep follows every failed attempt, the last one included: with
                            // 3 retries and three failures there are three calls and three sleeps.
                            Thread.sleep(WAIT_SECOND);
                        } catch (InterruptedException ex) {
                            // 499 is recorded, but the loop goes on, so a later call can overwrite
                            // it.
                            ret = 499;
                            loge("Error happened while thread was sleeping:" + ex);
                        }
                        retryTime++;
                    } while (retryTime < MAX_RETRY_TIMES);
                } else {
                    ret = 437;
                    loge("Failed to update EPO file since Location manager is null...");
                }
            } else {
                ret = 437;
                loge("Failed to update EPO file since IBinder is null...");
            }
        }

        if (ret == 0) {
            bRet = true;
        } else {
            bRet = false;
        }

        if (bRet == false) {
            handleUpdateFailed(ret);
        }

        if (DEBUG) log("<-- updateFile(): " + bRet);
        return bRet;
    }

    private boolean isEPOEnabled() {
        if (DEBUG) log("--> isEPOEnabled()");

        // The default of 0 means EPO is off unless the setting is exactly 1.
        boolean isEnabled = true;
        if (Settings.Secure.getInt(mContext.getContentResolver(),
                                   "epo_enabled",
                                   0) != 1) {
            isEnabled = false;
        }

        if (DEBUG) log("<-- isEPOEnabled(): " + isEnabled);
        return isEnabled;
    }

    private boolean isAutoDownloadEnabled() {
        if (DEBUG) log("--> isAutoDownloadEnabled()");

        // The default of 1 means auto-download is on unless the setting holds another value.
        boolean isAutoDownloadEnabled = true;
        if (Settings.Secure.getInt(mContext.getContentResolver(),
                                   "epo_auto_download_on",
                                   1) != 1) {
            isAutoDownloadEnabled = false;
        }

        if (DEBUG) log("<-- isAutoDownloadEnabled(): " + isAutoDownloadEnabled);
        return isAutoDownloadEnabled;
    }

    private boolean isGpsEnabled() {
        if (DEBUG) log("--> isGpsEnabled()");

        boolean isGpsEnabled = Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(), LocationManager.GPS_PROVIDER);

        if (DEBUG) log("<-- isGpsEnabled(): " + isGpsEnabled);
        return isGpsEnabled;
    }

    private long getUpdatePeriod() {
        if (DEBUG) log("--> getUpdatePeriod()");

        // In minutes; the default 72 * 60 is 4320 minutes, three days.
        long updatePeriod = Settings.Secure.getInt(mContext.getContentResolver(),
                                                   "epo_update_period", 72 * 60);

        if (DEBUG) log("<-- getUpdatePeriod(): " + updatePeriod + " min");
        return updatePeriod; // return as minutes
    }

    private void setClientMode() {
        if (DEBUG) log("--> setClientMode()");

        CLIENT_MODE = Settings.Secure.getInt(mContext.getContentResolver(),
                                          "epo_client_mode", 1);

        if (DEBUG) log("<-- setClientMode(): " + CLIENT_MODE);
    }

    private void setRetryTimes() {
        if (DEBUG) log("--> setRetryTimes()");

        // The default 3 replaces the field's initial value 1 whenever parameters are reloaded and
        // the setting is absent.
        MAX_RETRY_TIMES = Settings.Secure.getInt(mContext.getContentResolver(),
                                              "epo_max_retry_times", 3);

        if (DEBUG) log("<-- getRetryTimes(): " + MAX_RETRY_TIMES);
    }

    private void setWaitSecond() {
        if (DEBUG) log("--> setWaitSecond()");

        // The default 1000 replaces the field's initial 2000 on reload.
        WAIT_SECOND = Settings.Secure.getInt(mContext.getContentResolver(),
                                                  "epo_wait_second", 1000);

        if (DEBUG) log("<-- setWaitSecond(): " + WAIT_SECOND);
    }

    private void setTimeOut() {
        if (DEBUG) log("--> setTimeOut()");

        // The current value is the default, so 10000 survives a reload when the setting is absent.
        TIME_OUT = Settings.Secure.getInt(mContext.getContentResolver(),
                                          "epo_time_out", TIME_OUT);

        if (DEBUG) log("<-- setTimeOut(): " + TIME_OUT);
    }

    private void setEPOFileName() {
        if (DEBUG) log("--> setEPOFileName()");

        // A missing setting restores the built-in name, so the remote and local names fall back
        // together.
        EPO_FILE_NAME = Settings.Secure.getString(mContext.getContentResolver(),
                                                  "epo_file_name");
        if (EPO_FILE_NAME == null) {
            EPO_FILE_NAME = "EPO.DAT";
        }

        if (DEBUG) log("<-- setEPOFileName(): " + EPO_FILE_NAME);
    }

    private void setMD5FileName() {
        if (DEBUG) log("--> setMD5FileName()");

        EPO_MD5_FILE_NAME = Settings.Secure.getString(mContext.getContentResolver(),
                                                      "epo_md5_file_name");
        if (EPO_MD5_FILE_NAME == null) {
            EPO_MD5_FILE_NAME = "EPO.MD5";
        }

        if (DEBUG) log("<-- setMD5FileName(): " + EPO_MD5_FILE_NAME);
    }

    private long getDownloadTime() {
        if (DEBUG) log("--> getDownloadTime()");
        // 451L is the marker for "no valid time"; setTimer compares against it to choose the
        // fallback schedule.
        long downLoadTime = 451L;
        if (!isGpsEnabled()) {
            loge("GPS is not ready, failed to get download time...");
        } else {

            IBinder binder = ServiceManager.getService(Context.LOCATION_SERVICE);
            if (binder != null) {
                ILocationManager ilm = ILocationManager.Stub.asInterface(binder);
                if (ilm != null) {
                    try {
                        long[] times = new long[3];
                        if (times == null) {
                            loge("times == null...");
                            return downLoadTime;
                        }

                        // Only a return of 0 is trusted; times[1] is multiplied by 1000 to give
                        // milliseconds, which startTimer compares with System.currentTimeMillis.
                        int ret = ilm.getFileTime(times);
                        if (ret == 0) {
                            downLoadTime = times[1] * 1000;
                            if (DEBUG) log("times[0] = " + times[0] + "    " + "times[1] = " + times[1] + "    " + "times[2] = " + times[2]);
                        }
                    } catch (RemoteException ex) {
                        loge("RemoteException while get file time:" + ex);
                    } catch (Exception ex) {
                        loge("Exception while get file time:" + ex);
                    }
                } else {
                    loge("Failed when getting download time since manager is null...");
                }
            } else {
                loge("Failed when getting download time since IBinder is null...");
            }
        }

        if (DEBUG) log("<-- getDownloadTime(): " + downLoadTime);
        return downLoadTime;
    }

    /**
     * Returns the installed data file under LOCAL_DIR, or null if it is missing; enableEpoClient
     * uses this to choose between downloading now and scheduling.
     */
    private File getEPOFile() {
        if (DEBUG) log("--> getEPOFile()");

        File file = null;
	try {
	    file = new File(LOCAL_DIR + "/" + EPO_FILE_NAME);
	    if (!file.exists()) {
		file = null;
	    }
	} catch (SecurityException e) {
	    file = null;
	    loge("Getting EPO file failed:" + e);
	} catch (Exception e) {
	    loge("Getting EPO file failed:" + e);
	}
	if (DEBUG) log("<-- getEPOFile()");
	return file;
    }

    //Query EPO profile
    private MtkEpoProfile query() {
        MtkEpoProfile mProFile = null;
        if (DEBUG) log("--> query()");

        ContentResolver cr = mContext.getContentResolver();
        if (cr == null) {
            loge("Content resolver is null...");
        } else {

            String serverCode = Settings.Secure.getString(cr, "epo_server_code");
            if (serverCode == null) {
            	serverCode = "epo_server_01";
            }

            Uri queryUri = Uri.withAppendedPath(MtkEpoClientManager.EPO_PROFILE_URI, serverCode);
            if (DEBUG) log("Query EPO server profile, Uri = " + queryUri.toString());

            Cursor cursor = cr.query(queryUri, MtkEpoClientManager.EPO_PROFILE_PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    loge("No EPO server profile exists with code: " + serverCode);
                } else if (cursor.getCount() > 1) {
                    // Duplicate rows are rejected like a missing profile, so start() falls back to
                    // the built-in defaults.
                    cursor.close();
                    loge("More than one profile with code: " + serverCode);
                } else {
                    cursor.moveToFirst();
                    if (cursor == null) {
                        loge("Cursor is null after move to first...");
                    } else {
                        mProFile = new MtkEpoProfile();
                        if (mProFile != null) {
                            mProFile.serverName = cursor.getString(1);
                            mProFile.serverAddr = cursor.getString(2);
                            mProFile.serverPort = cursor.getString(3);
                            mProFile.userName   = cursor.getString(4);
                            mProFile.password   = cursor.getString(5);
                        }

                        cursor.close();
                        if (DEBUG) log("<-- query()");
                    }
                }
            } else {
                loge("Cursor is null...");
            }
        }

        return mProFile;
    }

    /**
     * The broadcast carries the numeric code under "extra_epo_client_error_code"; after a user
     * cancel no error is reported.
     */
    private void handleUpdateFailed(int errCode) {
        if (DEBUG) log("--> handleUpdateFailed(): " + errCode);

        if (!mManualCanceled) {
            Intent intent = new Intent("action_epo_client_error");
            intent.putExtra("extra_epo_client_error_code", errCode);
            mContext.sendBroadcast(intent);
        } else {
            if (DEBUG) log("Canceled by user, do not report this message...");
        }

        if (DEBUG) log("<-- handleUpdateFailed()");
    }

    private void handleUpdateStatus(int status) {
        if (DEBUG) log("--> broadcastStatus(): " + status);
        // Every status change is stored and broadcast; 200 also sets the tick counter to 0, the
        // starting point of the Handler countdown.
        mStatus = status;

        if (mStatus == 200) {
            Settings.Secure.putInt(mContext.getContentResolver(),
                                   "epo_fail_elapsed_time", 0);
        }

        Intent intent = new Intent("action_epo_client_update_status");
        intent.putExtra("extra_epo_client_status", status);
        mContext.sendBroadcast(intent);

        if (DEBUG) log("<-- broadcastStatus()");
    }

    /**
     * The order matters: cancel statuses 219 then 220 come first, cached files are deleted, the
     * next run is scheduled while mManualDownload is still set, and only then does the status
     * return to -1 so start() can run again.
     */
    private void handleUpdateFinished(boolean success) {
        if (DEBUG) log("--> handleUpdateFinished(): " + success);

        if (mManualCanceled) {
            handleUpdateStatus(219);
            handleUpdateStatus(220);
        }
        deleteCachedFiles();

        // Must precede clearing mManualDownload, or a failed manual run would schedule an
        // automatic retry.
        handleTimer(success);

        handleUpdateStatus(-1);
        mManualDownload  = false;
        mManualCanceled  = false;

        if (DEBUG) log("<-- handleUpdateFinished()");
    }

    /**
     * Returns the temp download file or null when it does not exist; used for hashing and
     * deletion.
     */
    private File getCachedEPOFile() {
        if (DEBUG) log("--> getCachedEPOFile()");

        File file = null;
        try {
            file = new File(LOCAL_DIR + "/" + EPO_FILE_TEMP_NAME);
            if (!file.exists()) {
                file = null;
                if (DEBUG) log("Cached EPO file does not exist...");
            }
        } catch (SecurityException e) {
            file = null;
            loge("Getting cached EPO file failed:" + e);
        } catch (Exception e) {
            loge("Getting cached EPO file failed:" + e);
        }

        if (DEBUG) log("<-- getCachedEPOFile()");
        return file;
    }

    /**
     * Removes both downloaded files; the installed data file is left untouched.
     */
    private void deleteCachedFiles() {
        if (DEBUG) log("--> deleteCachedFiles()");

        deleteCachedEPOFile();
        deleteMD5File();

        if (DEBUG) log("<-- deleteCachedFiles()");
    }

    private void deleteCachedEPOFile() {
        if (DEBUG) log("--> deleteCachedEPOFile()");

        File file = getCachedEPOFile();
        if (file != null) {
            try {
                if (file.exists()) {
                    file.delete();
                    if (DEBUG) log("Cached EPO file has been deleted...");
                }
            } catch (SecurityException ex) {
                loge("Deleting cached EPO file failed:" + ex);
            } catch (Exception ex) {
                loge("Deleting cached EPO file failed:" + ex);
            }
        }

        if (DEBUG) log("<-- deleteCachedEPOFile()");
    }

    private void deleteMD5File() {
        if (DEBUG) log("--> deleteMD5File()");

        try {
            File file = new File(LOCAL_DIR + "/" + EPO_MD5_FILE_NAME);
            if (file != null && file.exists()) {
                file.delete();
                if (DEBUG) log("MD5 file has been deleted...");
            } else {
                if (DEBUG) log("MD5 file does not exist...");
            }
        } catch (SecurityException e) {
            loge("Deleting MD5 file failed:" + e);
        } catch (Exception e) {
            loge("Deleting MD5 file failed:" + e);
        }

        if (DEBUG) log("<-- deleteMD5File()");
    }

    /**
     * Called when a data file exists. A counter from 0 to 35 means the last run failed: with a
     * period under 360 minutes a Timer fires after one full period, otherwise the Handler
     * countdown resumes from the stored counter. Example: counter 20 leaves 16 ticks, 160 minutes.
     */
    public void initTimer() {
        if (DEBUG) log("--> initTimer()");

        long elapsedTime = 0;
        int elapsed = Settings.Secure.getInt(mContext.getContentResolver(),
                                             "epo_fail_elapsed_time",
                                             -1);
        if (elapsed >= 0 && elapsed < 36) {
            if (DEBUG) log("Last update failed...");

            if (getUpdatePeriod() < 360) { // 6 hours
                if (DEBUG) log("Update period is less than 6 hours...");
                // cancelTimer resets the counter to -1, so this short-period path drops the
                // failure countdown in favour of a Timer.
                cancelTimer();
                elapsedTime = (getUpdatePeriod() * 60 * 1000);

                mTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        start();
                    }
                };

                if (DEBUG) log("elapsedTime = " + elapsedTime + " ms");

                // start in five seconds if elapsedTime <= 0
                if (elapsedTime <= 0) {
                    if (DEBUG) log("Time has been up, auto update will start in 5 secondes...");
                    elapsedTime = 5 * 1000;
                }

                if (mTimer != null && task != null) {
                    mTimer.schedule(task, elapsedTime);
                } else {
                    loge("mTimer / task == null...");
                }
            } else {
                if (DEBUG) log("Update period is longer than 6 hours, now counting down...");
                // The counter is not reset, so ticks counted before a restart still count.
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(0, 60 * 1000 * 10);
                }
            }
        } else if (elapsed == 36) {
            if (DEBUG) log("Last update failed and time is up, now start auto update...");
            if (mHandler != null) {
                // The counter already reached 36, so the Handler starts a download at once and
                // resets it to -1.
                mHandler.sendEmptyMessage(0);
            }
        } else {
            if (DEBUG) log("Last update successed, now set timer as settings...");
            // A counter of -1 or out of range is taken as a successful last run, and scheduling is
            // based on the file's download time.
            cancelTimer();
            setTimer(true);
        }

        if (DEBUG) log("<-- initTimer()");
    }

    // Use different strategy according to result of last download
    public void handleTimer(boolean succeed) {
        if (DEBUG) log("--> handleTimer(): " + succeed);
        cancelTimer();

        if (!isGpsEnabled() || !isEPOEnabled() || !isAutoDownloadEnabled())
        {
            if (DEBUG) log("Timer will not be set since EPO is disabled or auto-download is disabled or GPS is disabled...");
            return;
        }

        setTimer(succeed);

        if (DEBUG) log("<-- handleTimer()");
    }

    // Schedule next update according to result of last download
    public void setTimer(boolean succeed) {
        if (DEBUG) log("--> setTimer(): " + succeed);

        // On success the next run is based on when the file was downloaded; if that time is
        // unavailable it falls back to the failure schedule.
        if (succeed) {
            long downloadTime = getDownloadTime();
            if (downloadTime != 451L) {
                startTimer(downloadTime);
            } else {
                loge("Error download time of EPO file: " + downloadTime);
                startTimer(-1);
            }
        } else {
            // A failed manual run schedules nothing; a failed automatic run schedules a retry.
            if (mManualDownload == false) {
                startTimer(-1);
            } else {
                if (DEBUG) log("Manual update failed, do not care...");
            }
        }

        if (DEBUG) log("<-- setTimer()");
    }

    /**
     * With a valid time the delay is the period minus the time since download. Example: a period
     * of 4320 minutes is 259,200,000 ms; one day after download (86,400,000 ms) the delay is
     * 172,800,000 ms. With -1, a period under 360 minutes waits one full period, and longer
     * periods start the six-hour Handler countdown.
     */
    private void startTimer(long time) {
        if (DEBUG) log("--> startTime(): " + time);

        // download time of EPO file from ILM is valid, use it plus update period
        if (time != -1) {
            long endTime = time;
            long elapsedTime = (getUpdatePeriod() * 60 * 1000 - (System.currentTimeMillis() - endTime));

            // A cancelled Timer cannot be reused, so each schedule makes a new one; callers cancel
            // the old one first. The task calls start() on the Timer's own thread.
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    start();
                }
            };

            if (DEBUG) log("elapsedTime = " + elapsedTime + " ms");

            // start in five seconds if elapsedTime <= 0
            if (elapsedTime <= 0) {
                if (DEBUG) log("Time has been up, auto update will start in 5 secondes...");
                elapsedTime = 5 * 1000;
            }

            if (mTimer != null && task != null) {
                mTimer.schedule(task, elapsedTime);
            } else {
                loge("mTimer / task == null...");
            }
        } else if (getUpdatePeriod() < 360) { // 6 hours
            long elapsedTime = getUpdatePeriod() * 60 * 1000;
            mTimer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    start();
                }
            };

            if (DEBUG) log("elapsedTime = " + elapsedTime);

            // start in five seconds if elapsedTime <= 0
            if (elapsedTime <= 0) {
                if (DEBUG) log("Time has been up, auto update will start in 5 secondes...");
                elapsedTime = 5 * 1000;
            }

            if (mTimer != null && task != null) {
                mTimer.schedule(task, elapsedTime);
            } else {
                loge("mTimer / task == null...");
            }
        } else {
            // Setting the counter to 0 starts the 36-tick countdown, so with a long period a
            // failure is retried after six hours rather than after the full period.
            Settings.Secure.putInt(mContext.getContentResolver(),
                                   "epo_fail_elapsed_time", 0);
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(0, 60 * 1000 * 10);
            } else {
                loge("mHandler == null...");
            }
        }

        if (DEBUG) log("<-- startTime()");
    }

    /**
     * Stops both schedulers and sets the counter to -1, so a stray Handler message would also stop
     * counting.
     */
    private void cancelTimer() {
        if (DEBUG) log("--> cancelTimer()");

        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeMessages(0);
        } else {
            loge("mHandler == null...");
        }

        Settings.Secure.putInt(mContext.getContentResolver(),
                               "epo_fail_elapsed_time",
                               -1);

        if (DEBUG) log("<-- cancelTimer()");
    }

    private void handleEPOStateChanged() {
        if (DEBUG) log("--> handleEPOStateChanged()");

        // All three enabled means download or schedule; GPS and EPO without auto-download only
        // cancels schedules; anything else disables the client.
        boolean gpsEnabled = isGpsEnabled();
        boolean epoEnabled = isEPOEnabled();
        boolean autoDlEnabled = isAutoDownloadEnabled();

        if (gpsEnabled && epoEnabled && autoDlEnabled) {
            enableEpoClient();
        } else if (gpsEnabled && epoEnabled) {
            cancelTimer();
        } else {
            disableEpoClient();
        }

        if (DEBUG) log("<-- handleEPOStateChanged()");
    }

    private void enableEpoClient() {
        if (DEBUG) log("--> enableEpoClient()");

        File file = getEPOFile();
        // A missing data file triggers an immediate download; otherwise scheduling follows the
        // last result recorded in the counter.
        if (file == null) {
            if (DEBUG) log("There is no EPO file, now download it...");
            start();
        } else {
            if (DEBUG) log("EPO file has been downloaded, now init timer...");
            initTimer();
        }

        if (DEBUG) log("<-- enableEpoClient()");
    }

    private void disableEpoClient() {
        if (DEBUG) log("--> disableEpoClient()");

        // During a run only the cancel flag is set; the worker then finishes, and handleTimer
        // schedules nothing while the settings stay disabled.
        if (mStatus != -1) {
            stopUpdateEPOFile();
        } else {
            if (DEBUG) log("Client is idle...");
            cancelTimer();
        }

        if (DEBUG) log("<-- disableEpoClient()");
    }

    // Localized log
    private void log(String info) {
        if (DEBUG) {
            // A space is appended to every message, and nothing is logged unless DEBUG is true.
            Xlog.i(TAG, (info + " "));
        }
    }

    // Localized error log
    private void loge(String info) {
        if (DEBUG) {
            Xlog.e(TAG, (info + " "));
        }
    }

    /**
     * Runs one download-and-verify cycle off the caller's thread using credentials copied at
     * construction, then reports the outcome through handleUpdateFinished.
     */
    private class EPOClientThread extends Thread {

        private String host        = null;
        private int port           =  -1;
        private String username    = null;
        private String password    = null;

        public EPOClientThread(String host, int port, String username, String password) {
            if (DEBUG) log("--> EPOClientThread()");

            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;

            if (DEBUG) log("<-- EPOClientThread()");
        }

        @Override
        public void run() {
            if (DEBUG) log("--> run(): EPOClientThread");

            int retry = 0;
            boolean isEPOFileValid = false;
            // Each round broadcasts 0, 50, 75 and, on a hash match, 100. A failed download moves
            // to the next round at once, without waiting; after five failed rounds error 436 is
            // broadcast.
            for (retry=0; retry<MAX_RETRY_TIMES2; retry++)
            {
                if (DEBUG) log(" EPO version=2.0 retry times="+retry);

                if (mManualCanceled) {
                    // A cancel finishes as a success, so no error is broadcast and handleTimer
                    // schedules from the existing file's download time.
                    handleUpdateFinished(true);
                    return;
                }

                // Download EPO file
                handleUpdateStatus(0);
                if (ftpDownload(host, port, username, password, EPO_FILE_NAME,
                    LOCAL_DIR + "/" + EPO_FILE_TEMP_NAME, TIME_OUT) == false) {
                    // The second attempt downloads the data file again, because the temp file is
                    // overwritten from the start.
                    continue;
                }

                if (mManualCanceled) {
                    handleUpdateFinished(true);
                    return;
                }

                // Download MD5 file
                handleUpdateStatus(50);
                if (ftpDownload(host, port, username, password, EPO_MD5_FILE_NAME,
                    LOCAL_DIR + "/" + EPO_MD5_FILE_NAME, TIME_OUT) == false) {
                    continue;
                }

                if (mManualCanceled) {
                    handleUpdateFinished(true);
                    return;
                }

                // Both EPO file and MD5 file have been downloaded successfully, compare MD5 hash value
                handleUpdateStatus(75);
                isEPOFileValid = isEPOFileValid();
                if (isEPOFileValid == true) {
                    handleUpdateStatus(100);
                    break;
                }
            }

            if (isEPOFileValid == true) {
                // updateFile has already broadcast its own error code, so only the finishing step
                // is needed here.
                if (updateFile() == false) {
                    handleUpdateFinished(false);
                    return;
                }
                // 230 is broadcast only when the location service accepts the file, before the
                // status returns to -1.
                handleUpdateStatus(230);
                handleUpdateFinished(true);
            } else {
                handleUpdateFailed(436);
                handleUpdateFinished(false);
            }

            if (DEBUG) log("<-- run()");
        }
    }

    /**
     * Re-evaluates the client whenever the allowed location providers change, so turning GPS on or
     * off starts or stops the client.
     */
    private class GpsObserver extends ContentObserver {

        private Cursor cursor = null;

        public GpsObserver(Handler handler) {
            super(handler);
        }

        @Override public void onChange(boolean selfChange) {
            if (DEBUG) log("--> onChange(): " + selfChange);
            handleEPOStateChanged();
            if (DEBUG) log("<-- onChange()");
        }
    }
}
