package com.vivo.transfer.socket.tcp;

import android.content.Context;
import android.util.Log;

import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.db.DBOperate;
import com.vivo.transfer.entity.Message;
import com.vivo.transfer.slidingmenu.BaseActivity;
import com.vivo.transfer.util.DeviceUtil;
import com.vivo.transfer.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Receives the files other phones send (see FileSendAsyncTask) on TCP port PORT, each into the
 * transfer folder of its kind (files, images, voice). A file received whole is written to the
 * history, the sender is answered, and the screens are told (101); a broken one is deleted.
 */
public class SocketWorker implements Runnable {
    public static final int PORT = 9527;
    private static SocketWorker instance;
    private Context context;
    private ServerSocket serverSocket;
    private volatile boolean running;

    public static synchronized SocketWorker getInstance() {
        if (instance == null) {
            instance = new SocketWorker();
        }
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(PORT));
            serverSocket = socket;
            running = true;
            new Thread(this, "SocketWorker").start();
        } catch (IOException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            Log.e("SocketWorker", "cannot listen on " + PORT + ": " + e);
        }
    }

    public synchronized void shutdown() {
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }

    @Override
    public void run() {
        ServerSocket server = serverSocket;
        while (running && server != null) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> receive(socket), "SocketWorker-receive").start();
            } catch (IOException e) {
                if (running) {
                    Log.e("SocketWorker", "accept: " + e);
                }
                return;
            }
        }
    }

    private void receive(Socket socket) {
        File target = null;
        boolean whole = false;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String senderImei = in.readUTF();
            Message.CONTENT_TYPE type = Message.CONTENT_TYPE.valueOf(in.readUTF());
            String name = new File(in.readUTF()).getName();
            long length = in.readLong();
            target = createUnique(folderOf(type), name);
            long received = 0;
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                byte[] buffer = new byte[8192];
                for (int n; received < length
                        && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length - received))) > 0; ) {
                    out.write(buffer, 0, n);
                    received += n;
                }
            }
            whole = received == length;
            if (whole) {
                synchronized (this) {
                    DBOperate history = new DBOperate(context);
                    history.addHistoryInfo(senderImei, DeviceUtil.getIMEI(), TimeUtil.getNowTimeMillis(),
                            target.getPath(), type, 0);
                    history.close();
                }
                socket.getOutputStream().write(1);
                socket.getOutputStream().flush();
                BaseActivity.sendEmptyMessage(101);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("SocketWorker", "receiving: " + e);
        } finally {
            if (!whole && target != null) {
                target.delete();
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static File createUnique(String folder, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(folder, base + "(" + i + ")" + ext);
        }
        return file;
    }

    private static String folderOf(Message.CONTENT_TYPE type) {
        switch (type) {
            case IMAGE:
                return BaseApplication.imagePath;
            case VOICE:
                return BaseApplication.voicePath;
            default:
                return BaseApplication.filePath;
        }
    }
}
