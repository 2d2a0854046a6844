/*
 * Sends one file over TCP to the recipient at ip on the SocketWorker port. A header of IMEI,
 * content type name, file name and length goes before the bytes, then the task waits for a
 * one-byte answer, where 1 means received. Progress in whole percent is published only when it
 * changes, and on the main thread it is written into the operation table row whose path matches.
 * The provider is opened in the constructor and closed on both the finish and the cancel path.
 */
package com.vivo.transfer.send;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.dao.OperationContenProvider;
import com.vivo.transfer.entity.Message;
import com.vivo.transfer.socket.tcp.SocketWorker;
import com.vivo.transfer.util.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one file to a phone that accepted it, over TCP to its SocketWorker: this phone's IMEI, the
 * content type, the file's name and length, then its bytes; the receiver answers once it has it
 * all. The progress, in percent, goes into the operation table's row of the path.
 */
public class FileSendAsyncTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Connect timeout, in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private final String ip;
    private final String path;
    private final Message.CONTENT_TYPE type;
    private final OperationContenProvider provider;

    public FileSendAsyncTask(String ip, String path, MainActivity activity, Message.CONTENT_TYPE type) {
        this.ip = ip;
        this.path = path;
        this.type = type;
        this.provider = new OperationContenProvider(activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(path);
        Socket socket = new Socket();
        // The file is opened before the socket connects, so a missing file throws an IOException
        // and returns false without making any connection.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            socket.connect(new InetSocketAddress(ip, SocketWorker.PORT), CONNECT_TIMEOUT);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            String imei = DeviceUtil.getIMEI();
            // writeUTF throws on null, so a missing IMEI is sent as an empty string.
            out.writeUTF(imei == null ? "" : imei);
            out.writeUTF(type.name());
            out.writeUTF(file.getName());
            long length = file.length();
            out.writeLong(length);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int percent = 0;
            // The loop ends at end of file, where read returns -1, or as soon as the task is
            // cancelled.
            for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
                out.write(buffer, 0, n);
                sent += n;
                // Percent is computed from bytes sent, e.g. 4096 of 10000 gives 40. A zero-length
                // file never enters the loop, so this never divides by zero.
                int now = (int) (sent * 100 / length);
                if (now != percent) {
                    percent = now;
                    publishProgress(percent);
                }
            }
            if (isCancelled()) {
                return false;
            }
            out.flush();
            // Blocks until the receiver writes its answer byte; end of stream (-1) or any byte
            // other than 1 counts as not received.
            boolean received = new DataInputStream(socket.getInputStream()).read() == 1;
            // An empty file published no progress in the loop, so 100 is published here when it is
            // received.
            if (received && length == 0) {
                publishProgress(100);
            }
            return received;
        } catch (IOException e) {
            Log.e("FileSendAsyncTask", "sending " + path + " to " + ip + ": " + e);
            return false;
        } finally {
            // Closing the socket also closes the streams taken from it; a failure while closing is
            // ignored.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        ContentValues progress = new ContentValues();
        progress.put("progress", values[0]);
        provider.updateData(null, Uri.parse("content://com.vivo.transfer.operation/operation"), progress,
                "path=?", new String[]{path});
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        Log.i("FileSendAsyncTask", path + (sent ? " sent to " : " not sent to ") + ip);
        provider.closeDB();
    }

    @Override
    protected void onCancelled(Boolean sent) {
        provider.closeDB();
    }
}
