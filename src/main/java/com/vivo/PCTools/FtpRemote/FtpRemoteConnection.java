/*
 * Runs one FTP control session on its own thread. run() reads command lines from the control
 * socket and hands each to parseCommand, which answers with numbered reply lines and keeps
 * per-session state: login, working directory, transfer type, pending rename source and the
 * data-connection target. A data transfer (RETR, STOR, LIST) first needs a target. That is either
 * a passive listener on a fixed port opened by PASV, or the host and port given by PORT. The
 * transfer consumes it and closes the passive listener afterwards. Every client path is resolved
 * against the working directory and checked against the chroot directory from Defaults. Stored or
 * renamed media files are pushed to the Android media store.
 */
package com.vivo.PCTools.FtpRemote;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.vivo.PCTools.filemanager.FileManager;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.swiftp.Defaults;

/**
 * Each instance owns one accepted control socket and is started as a thread, so all its mutable
 * fields belong to that single client session.
 */
public class FtpRemoteConnection extends Thread {

  private final String TAG = "FtpConnection";
  private final boolean LOGGABLE = false;
  Context mContext;
  FileManager myFileMager;

  /**
   * The PASS handler compares the USER and PASS arguments against these two constants with
   * case-sensitive equals; both must match for loggedIn to become true.
   */
  private final String USERNAME = "APST";
  private final String PASSWORD = "APST";
  /**
   * GBK is used to decode incoming command lines, to encode every reply, and to encode the LIST
   * payload, so file names look the same on both channels.
   */
  private final String CHARSET = "GBK";

  /**
   * Read timeout in milliseconds, applied to each data socket; a stalled transfer gives up after 6
   * s.
   */
  private final int TIME_OUT = 6000;
  /**
   * Passive-mode listening port. PASV advertises it as the two bytes 8888 / 256 = 34 and 8888 %
   * 256 = 184, since 34 * 256 + 184 = 8888.
   */
  private final int DATA_PORT = 8888;
  /**
   * Chunk size for RETR reads and STOR receives: 102400 bytes per read.
   */
  private final int BUFFER_SIZE = 100 * 1024; // 100k

  private final String FTP_CMD_USER = "USER";
  private final String FTP_CMD_PASS = "PASS";
  private final String FTP_CMD_QUIT = "QUIT";
  private final String FTP_CMD_TYPE = "TYPE";
  private final String FTP_CMD_OPTS = "OPTS";
  private final String FTP_CMD_SYST = "SYST";
  private final String FTP_CMD_NOOP = "NOOP";
  private final String FTP_CMD_CWD = "CWD";
  private final String FTP_CMD_CDUP = "CDUP";
  private final String FTP_CMD_SIZE = "SIZE";
  private final String FTP_CMD_PWD = "PWD";
  private final String FTP_CMD_PORT = "PORT";
  private final String FTP_CMD_PASV = "PASV";
  private final String FTP_CMD_RETR = "RETR";
  private final String FTP_CMD_STOR = "STOR";
  private final String FTP_CMD_LIST = "LIST";
  private final String FTP_CMD_DELE = "DELE";
  private final String FTP_CMD_MKD = "MKD";
  private final String FTP_CMD_RNFR = "RNFR";
  private final String FTP_CMD_RNTO = "RNTO";
  private final String FTP_CMD_RMD = "RMD";
  private final String FTP_CMD_FEAT = "FEAT";
  private final String FTP_CMD_SITE = "SITE";

  /**
   * Starts at the chroot root. CWD and CDUP replace it only with a canonical path that has passed
   * violatesChroot.
   */
  private String currentDir = Defaults.chrootDir;
  private Socket socket = null;
  private BufferedReader reader = null;
  private BufferedOutputStream writer = null;
  private ServerSocket pasvSocket = null;
  /**
   * Active-mode data target used when no passive listener is pending. PORT overwrites both fields;
   * the defaults point at loopback port 8888.
   */
  private String host = "127.0.0.1";
  private int port = 8888;
  /**
   * False means ASCII type, under which RETR adds CR before bare LF and STOR strips CR bytes. Only
   * TYPE changes it.
   */
  private boolean binaryMode = false;
  private String userName = null;
  private String password = null;
  /**
   * Set true only by a matching PASS; a new USER clears it, so the client must authenticate again.
   */
  private boolean loggedIn = false;
  /**
   * Source file noted by a successful RNFR and consumed by the next RNTO; RNTO and a failed RNFR
   * both reset it to null.
   */
  private File renameFrom = null;

  public int mMediaScanAction;
  public ArrayList<File> mToBeScanMediaFiles = new ArrayList<File>();
  /**
   * Six 30-day months in milliseconds: 6 * 30 * 24 * 60 * 60 * 1000 = 15,552,000,000. The leading
   * 6L keeps the product in long arithmetic, because the value is larger than an int can hold.
   */
  private final long MS_IN_SIX_MONTHS = 6L * 30 * 24 * 60 * 60 * 1000;

  /**
   * Only stores the socket and context. The streams are created in run(), so parseCommand and
   * response must not be used before the thread starts.
   */
  public FtpRemoteConnection(Socket socket,final String localhost,  Context paramContext) {
    this.socket = socket;
    this.host = localhost;
    mContext = paramContext;
    myFileMager = new FileManager(mContext);
  }

  @Override
public void run() {
    try {
      // The reader decodes GBK with an 8192-char buffer; readLine strips the CRLF terminator
      // before parseCommand sees the command.
      this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), CHARSET), 8192);
      this.writer = new BufferedOutputStream(this.socket.getOutputStream(), 8192);
      // A "220-" line is a multi-line continuation and the "220 " line ends the greeting, so
      // clients wait for both before sending USER.
      response("220-Welcome message......\r\n");
      response("220 Notice:last msg\r\n");
      while (true) {
        String cmd = this.reader.readLine();
        if (cmd == null) {
          break;
        }
        // The command is handled before the QUIT test so that the 221 Goodbye reply goes out
        // before the streams close. The test is case-sensitive, while parseCommand accepts QUIT in
        // any case.
        parseCommand(cmd);
        if (cmd.equals("QUIT")) {
          break;
        }
      }
    } catch (SocketException se) {
      LogUtil.logD(this.TAG, "SocketException: " + se.getMessage());
    } catch (IOException e) {
      LogUtil.logD(this.TAG, "IOException: Start Ftp connection error!" + e.getMessage());
    } finally {
      // Each close sits in its own try so that a failure on one stream still lets the passive
      // listener and the control socket be closed.
      try {
        if (this.reader != null) {
          this.reader.close();
          this.reader = null;
        }
      } catch (IOException e) {
        LogUtil.logD(this.TAG, "reader exception: " + e.getMessage());
      }
      try {
        if (this.writer != null) {
          this.writer.close();
          this.writer = null;
        }
      } catch (IOException e) {
        LogUtil.logD(this.TAG, "writer exception: " + e.getMessage());
      }

      try {
        if (this.pasvSocket != null) {
          this.pasvSocket.close();
          this.pasvSocket = null;
        }
      } catch (IOException e) {
        LogUtil.logD(this.TAG, "pasvSocket exception: " + e.getMessage());
      }

      try {
        if (this.socket != null) {
          this.socket.close();
          this.socket = null;
        }
      } catch (IOException e) {
        LogUtil.logD(this.TAG, "socket exception: " + e.getMessage());
      }
    }
  }

  /**
   * Encodes the reply in GBK and falls back to the platform default charset only if GBK is
   * unsupported. Every reply is flushed at once, because the client waits for it before its next
   * command.
   */
  private void response(String msg) throws IOException {
    try {

      byte[] b = msg.getBytes(this.CHARSET);
      this.writer.write(b);
    } catch (UnsupportedEncodingException uee) {
      LogUtil.logD(this.TAG, "Unsupported encoding: " + "GBK");
      byte[] b = msg.getBytes();
      this.writer.write(b);
    }
    this.writer.flush();

  }

  /**
   * Dispatch runs as one if/else chain, mostly on prefix matches against the upper-cased line.
   * Handlers take their argument through getParameter, which means the text after the first space.
   * Each branch writes its own reply; IOExceptions from replies or data sockets propagate to run()
   * and end the session.
   */
  private void parseCommand(String cmd) throws IOException {
    String param = "";
    if ((cmd == null) || (cmd.equals(""))) {
      return;
    }

    // Only the matching uses the upper-cased copy. Parameters come from the original line, so path
    // names keep their case.
    String cmdUpperCase = cmd.toUpperCase();

    // Before login, only USER, PASS, QUIT, FEAT, SYST, NOOP and OPTS get through, so a client can
    // negotiate and authenticate. Every other command gets 530 and changes nothing.
    if (!this.loggedIn
        && !cmdUpperCase.startsWith(this.FTP_CMD_USER)
        && !cmdUpperCase.startsWith(this.FTP_CMD_PASS)
        && !cmd.equalsIgnoreCase(this.FTP_CMD_QUIT)
        && !cmd.equalsIgnoreCase(this.FTP_CMD_FEAT)
        && !cmd.equalsIgnoreCase(this.FTP_CMD_SYST)
        && !cmd.equalsIgnoreCase(this.FTP_CMD_NOOP)
        && !cmdUpperCase.startsWith(this.FTP_CMD_OPTS)) {
      response("530 Please login with USER and PASS\r\n");
      return;
    }

    if (cmdUpperCase.startsWith(this.FTP_CMD_USER)) {
      // Starting a new USER drops any earlier login, so the credentials are checked again on the
      // following PASS.
      this.loggedIn = false;
      this.userName = getParameter(cmd, false);
      response("331 Send password\r\n");
    } else if (cmdUpperCase.startsWith(this.FTP_CMD_PASS)) {
      // the password is not written to the log
      this.password = getParameter(cmd, true);
      // userName comes from the last USER command. If no USER was sent it is null, equals returns
      // false, and the client gets 530.
      if (this.USERNAME.equals(this.userName) && this.PASSWORD.equals(this.password)) {
        this.loggedIn = true;
        response("230 Access granted\r\n");
      } else {
        this.loggedIn = false;
        response("530 Login incorrect\r\n");
      }
    } else if (cmd.equalsIgnoreCase(this.FTP_CMD_QUIT)) {
      LogUtil.logD(this.TAG, "QUIT");
      response("221 Goodbye\r\n");
    } else if (cmdUpperCase.startsWith(this.FTP_CMD_TYPE)) {
      LogUtil.logD(this.TAG, "TYPE executing");
      param = getParameter(cmd, false);
      String errString = null;
      // The argument must match exactly and case-sensitively: "I" or "L 8" selects binary, "A" or
      // "A N" selects ASCII. Anything else, such as "i" or "E", gets 503 and leaves the mode
      // unchanged.
      if ((param.equals("I")) || (param.equals("L 8"))) {
        this.binaryMode = true;
        errString = "200 Binary type set\r\n";
      } else if ((param.equals("A")) || (param.equals("A N"))) {
        this.binaryMode = false;
        errString = "200 ASCII type set\r\n";
      } else {
        errString = "503 Malformed TYPE command\r\n";
      }
      response(errString);
      LogUtil.logD(this.TAG, "TYPE complete");
    } else if (cmdUpperCase.startsWith(this.FTP_CMD_OPTS)) {
      String err = null;
      String argString = getParameter(cmd, false);

      if (argString == null) {
        err = "550 Need argument to OPTS\r\n";
        LogUtil.logD(this.TAG, "Couldn't understand empty OPTS command");
      } else {
        // The argument needs exactly two space-separated words. For "OPTS UTF8 ON" the list is
        // ["UTF8", "ON"]. Only UTF8 is recognised, and its value is only logged; the connection
        // keeps using GBK.
        String[] argList = argString.split(" ");
        if (argList.length != 2) {
          err = "550 Malformed OPTS command\r\n";
          LogUtil.logD(this.TAG, "Couldn't parse OPTS command");
        } else {
          String optName = argList[0].toUpperCase();
          String optArg = argList[1].toUpperCase();
          if (optName.equals("UTF8")) {
            if (optArg.equals("ON")) {
              LogUtil.logD(this.TAG, "Got OPTS UTF8 ON");
            } else {
              LogUtil.logD(this.TAG, "Ignoring OPTS UTF8 for something besides ON");
            }
          } else {
            LogUtil.logD(this.TAG, "Unrecognized OPTS option: " + optName);
            err = "502 Unrecognized option\r\n";
          }

        }

      }

      if (err != null) {
        response(err);
        LogUtil.logD(this.TAG, "Template log message");
      } else {
        response("504 OPTS accepted\r\n");
        LogUtil.logD(this.TAG, "Handled OPTS ok");
      }

    }

    else if (cmd.equalsIgnoreCase(this.FTP_CMD_SYST)) {
      LogUtil.logD(this.TAG, "SYST executing");
      // The reply is fixed and no system information is read; clients use it to expect Unix-style
      // LIST lines.
      response("215 UNIX Type: L8\r\n");
      LogUtil.logD(this.TAG, "SYST finished");
    }

    else if (cmd.equalsIgnoreCase(this.FTP_CMD_NOOP)) {
      response("200 NOOP OK\r\n");
    }

    else if (cmdUpperCase.startsWith(this.FTP_CMD_CWD)) {
      LogUtil.logD(this.TAG, "CWD executing");
      File tempFile = null;
      param = getParameter(cmd, false);
      LogUtil.logD(this.TAG, "WorkingDir ---------------->" + this.currentDir);
      LogUtil.logD(this.TAG, "Param ---------------->" + param);
      // The argument is resolved against the current directory, or against "/" when it is
      // absolute. The chroot check runs before anything is touched on disk.
      tempFile = inputPathToChrootedFile(new File(this.currentDir), param);

      if (violatesChroot(tempFile)) {
        response("550 Invalid name or chroot violation\r\n");
      } else {
        try {
          tempFile = tempFile.getCanonicalFile();
          // canExecute on a directory means search permission. Without it the directory cannot be
          // entered, so it is refused before currentDir changes.
          if (!tempFile.canExecute()) {
            response("550 That path is inaccessible\r\n");
          } else {
            // Storing the canonical path collapses "." and ".." segments. For example "CWD a/.."
            // from /sdcard leaves currentDir as /sdcard and not /sdcard/a/.. .
            this.currentDir = tempFile.getCanonicalPath();
            response("250 CWD successful\r\n");
          }
        } catch (IOException e) {
          response("550 Invalid path\r\n");
        }
      }
      LogUtil.logD(this.TAG, "CWD complete");
    }

    else if (cmd.equalsIgnoreCase(this.FTP_CMD_CDUP)) {
      LogUtil.logD(this.TAG, "CDUP executing");
      File tempFile = null;
      String errString = null;
      tempFile = new File(this.currentDir);
      // The parent of the chroot root lies outside it, so CDUP at the root is refused by
      // violatesChroot. getParentFile returns null only at the filesystem root.
      tempFile = tempFile.getParentFile();
      if (tempFile == null) {
        errString = "550 Current dir cannot find parent\r\n";
      } else {
        if (violatesChroot(tempFile)) {
          errString = "550 Invalid name or chroot violation\r\n";
        } else {
          try {
            tempFile = tempFile.getCanonicalFile();
            // CDUP requires read permission on the parent, while CWD requires execute permission.
            if (!tempFile.canRead()) {
              errString = "550 That path is inaccessible\r\n";
            } else {
              this.currentDir = tempFile.getCanonicalPath();
            }
          } catch (IOException e) {
            errString = "550 Invalid path\r\n";
          }
        }

      }

      if (errString != null) {
        response(errString);
        LogUtil.logD(this.TAG, "CDUP error: " + errString);
      } else {
        response("200 CDUP successful\r\n");
        LogUtil.logD(this.TAG, "CDUP success");
      }
    }

    else if (cmdUpperCase.startsWith(this.FTP_CMD_SIZE)) {
      LogUtil.logD(this.TAG, "SIZE executing");
      param = getParameter(cmd, false);
      File sizeFile = null;
      File dir = new File(this.currentDir);
      String errString = null;
      long size = 0L;
      // Both branches resolve the path the same way. The separator case gets its own message when
      // it names a directory, before the common checks run.
      if (param.contains(File.separator)) {
        sizeFile = inputPathToChrootedFile(dir, param);
        if (sizeFile.isDirectory()) {
          errString = "550 No directory traversal allowed in SIZE param\r\n";
        }
      } else {
        sizeFile = inputPathToChrootedFile(dir, param);
      }
      // The checks run in order: chroot, existence, regular file. A 1024-byte file yields the
      // reply "213 1024".
      if (errString == null) {
        if (violatesChroot(sizeFile)) {
          errString = "550 SIZE target violates chroot\r\n";
        } else if (!sizeFile.exists()) {
          errString = "550 Cannot get the SIZE of nonexistent object\r\n";
        } else if (!sizeFile.isFile()) {
          errString = "550 Cannot get the size of a non-file\r\n";
        } else {
          size = sizeFile.length();
        }
      }

      if (errString != null) {
        response(errString);
      } else {
        response("213 " + size + "\r\n");
      }

      LogUtil.logD(this.TAG, "SIZE complete");
    }

    else if (cmd.equalsIgnoreCase("PWD")) {
      Log.d(this.TAG, "PWD executing");
      try {
        File tempFile = new File(this.currentDir);
        // The canonical path is quoted in the 257 reply. If canonicalization throws, only a log
        // line is written and the client gets no reply.
        String dir = tempFile.getCanonicalPath();

        LogUtil.logD(this.TAG, "currentDir: " + dir);
        if (dir.length() == 0) {
          dir = "/";
        }
        response("257 \"" + dir + "\"\r\n");
      } catch (IOException ioe) {
        LogUtil.logD(this.TAG, "PWD canonicalize");
      }
      Log.d(this.TAG, "PWD complete");
    }

    else if (cmdUpperCase.startsWith(this.FTP_CMD_PORT)) {
      // PORT selects active mode, so a pending passive listener is closed; otherwise the next
      // transfer would accept on it instead of connecting out.
      if (this.pasvSocket != null) {
        this.pasvSocket.close();
        this.pasvSocket = null;
      }
      param = getParameter(cmd, false);

      String errString = null;
      // Extended-style arguments containing "|" and "::" are rejected before the comma split is
      // tried.
      if ((param.contains("|")) && (param.contains("::"))) {
        errString = "550 No IPv6 support, reconfigure your client\r\n";
      } else {
        // The argument must be six comma-separated numbers h1,h2,h3,h4,p1,p2, each all digits and
        // at most 3 characters long; the first failing field is named in the 550 reply.
        String[] portArgs = param.split(",");
        if (portArgs.length == 6) {
          for (int i = 0; i < portArgs.length; i++) {
            if ((!portArgs[i].matches("[0-9]+")) || (portArgs[i].length() > 3)) {
              errString = "550 Invalid PORT argument: " + portArgs[i] + "\r\n";
              break;
            }
          }

          if (errString == null) {

            byte[] addressBytes = new byte[4];
            int i = 0;
            try {
              for (; i < 4; i++) {
                int curInt = Integer.parseInt(portArgs[i]);
                // Values 128 to 255 are moved into the signed byte range with the same bit
                // pattern. For example 192 becomes -64, which is 0xC0, and the address bytes
                // rebuild 192.x.x.x.
                if (curInt >= 128) {
                  curInt -= 256;
                }
                addressBytes[i] = (byte) curInt;
              }
            } catch (Exception e) {
              errString = "550 Invalid PORT format: " + portArgs[i] + "\r\n";
            }

            if (errString == null) {
              this.host = InetAddress.getByAddress(addressBytes).getHostAddress();
              // The data port is p1 * 256 + p2; for example "…,34,184" gives 8888.
              this.port = (Integer.parseInt(portArgs[4]) * 256 + Integer.parseInt(portArgs[5]));
            }

          }

        } else {
          errString = "550 Malformed PORT argument\r\n";
        }
      }

      if (errString == null) {
        response("200 PORT OK\r\n");
        LogUtil.logD(this.TAG, "PORT completed");
      } else {
        Log.d(this.TAG, "PORT error: " + errString);
        response(errString);
      }
    }

    else if (cmd.equalsIgnoreCase(this.FTP_CMD_PASV)) {
      // Any earlier passive listener is closed first so that the fixed DATA_PORT can be bound
      // again.
      if (this.pasvSocket != null) {
        LogUtil.logD(this.TAG, "PasvSocket is not null: pasvSocket.close()");
        this.pasvSocket.close();
        this.pasvSocket = null;
      }
      LogUtil.logD(this.TAG, "PASV mode begin");
      int tries = 0;
      try {
        boolean success = false;
        while (!success) {
          Thread.sleep(100L);
          // Each pass sleeps 100 ms before its check. The loop stops once tries passes 50, so
          // there are at most 51 bind attempts, about 5 s in total.
          if (tries++ > 50) {
            break;
          }
          try {
            // A backlog of 50 is requested. Bind and socket errors only mark the attempt as failed
            // so that the loop can retry while the port is still held.
            this.pasvSocket = new ServerSocket(DATA_PORT, 50);
            success = true;
            LogUtil.logD(this.TAG, "PasvSocket: New Pasv ServerSocket!"+ " Data Port: " +DATA_PORT );
          } catch (BindException be) {
            success = false;
          } catch (SocketException se) {
            success = false;
          }

        }

        InetAddress localAddress = this.socket.getLocalAddress();
        if (!success || localAddress == null) {
          response("502 Couldn't open a port\r\n");
        } else {
          LogUtil.logD(this.TAG, "PASV sending IP: " + localAddress.getHostAddress());
          String tempString = localAddress.getHostAddress().replace('.', ',');
          response("227 Entering Passive Mode (" + tempString + "," + (DATA_PORT / 256)
              + "," + (DATA_PORT % 256) + ").\r\n");
        }
      } catch (Exception e) {
        // interrupted, unable to listen or unable to reply: drop the passive socket
        if (this.pasvSocket != null) {
          this.pasvSocket.close();
          this.pasvSocket = null;
        }
      }
    } else if (cmdUpperCase.startsWith(this.FTP_CMD_RETR)) {
      Socket dataSocket = null;
      LogUtil.logD(this.TAG, "RETR executing");
      param = getParameter(cmd, false);
      File transFile = null;
      String errString = null;

      // The data connection is set up before the file is checked, so the client's pending
      // connection is used even when the reply is an error. accept blocks until the client
      // connects to the passive port.
      if (this.pasvSocket != null) {
        dataSocket = this.pasvSocket.accept();
      } else {
        dataSocket = new Socket(host, port);
      }

      dataSocket.setSoTimeout(this.TIME_OUT);
      transFile = inputPathToChrootedFile(new File(this.currentDir), param);
      LogUtil.logD(this.TAG, "Download file dir = " + transFile.getCanonicalPath());
      // This do/while(true) acts as a block that break statements leave, carrying errString out to
      // the single reply step after it.
      do {
        if (violatesChroot(transFile)) {
          errString = "550 Invalid name or chroot violation\r\n";
          break;
        }
        if (transFile.isDirectory()) {
          LogUtil.logD(this.TAG, "Ignoring RETR for directory");
          errString = "550 Can't RETR a directory\r\n";
        } else if (!transFile.exists()) {
          LogUtil.logD(this.TAG, "Can't RETR nonexistent file: " + transFile.getAbsolutePath());
          errString = "550 File does not exist\r\n"; break;
        } else if (!transFile.canRead()) {
          LogUtil.logD(this.TAG, "Failed RETR permission (canRead() is false)");
          errString = "550 No read permissions\r\n";
          break;
        }
        FileInputStream inputStream = null;
        try
        {
          inputStream = new FileInputStream(transFile);
          byte[] data = new byte[this.BUFFER_SIZE];
          response("150 Sending file\r\n");
          int len;
          // Binary mode sends each chunk unchanged. The first failed write stops the transfer with
          // 426.
          if (this.binaryMode) {
            LogUtil.logD(this.TAG, "Transferring in binary mode");
            while ((len = inputStream.read(data)) != -1)
              if (!sendViaDataSocket(data, 0, len, dataSocket.getOutputStream())) {
                errString = "426 Data socket error\r\n";
                break;
              }
          }
          else {
            // ASCII mode writes a CR before every LF that does not already follow one. For example
            // "a\nb" goes out as "a\r\nb", while "a\r\nb" is sent unchanged.
            LogUtil.logD(this.TAG, "Transferring in ASCII mode");
            char lastCRLF = '\000';

            while ((len = inputStream.read(data)) != -1) {
              int start = 0;
              // Only the first byte, CR, of this pair is ever sent; the LF itself goes out as part
              // of the next data segment.
              byte[] endLine = new byte[] { 13, 10 };
              int curLen = len;

              int i;
              for (i = 0; i < curLen; i++) {
                if (data[i] == 10) {
                  sendViaDataSocket(data, start, i - start, dataSocket.getOutputStream());

                  // put a CR in front of a bare LF
                  if (i == 0) {
                    // At the start of a chunk, the previous chunk's final byte decides. If that
                    // byte was CR, the CRLF pair was split across reads and no extra CR is added.
                    if (lastCRLF == 0) {
                      sendViaDataSocket(endLine, 0, 1, dataSocket.getOutputStream());
                    }
                  }
                  else if (data[(i - 1)] != 13) {
                    sendViaDataSocket(endLine, 0, 1, dataSocket.getOutputStream());
                  }
                  // The segment restarts at the LF itself, so the LF is sent after the inserted
                  // CR.
                  start = i;
                }

              }

              sendViaDataSocket(data, start, i - start, dataSocket.getOutputStream());

              // Remembers whether this chunk ended in CR, for the LF check at the start of the
              // next chunk.
              lastCRLF = data[(curLen - 1)] == 13 ? '\001' : '\000';
            }
          }
          // A completed transfer leaves the block with errString still null, which selects the 226
          // reply.
          break;
        }
        catch (FileNotFoundException e) {
          errString = "550 File not found\r\n";
          break;
        } catch (IOException e) {
          errString = "425 Network error\r\n";
          break;
        } finally {
          if (inputStream != null) inputStream.close();
        }
      } while (true);

      // The final reply is 226 or the recorded error. The data socket and any passive listener are
      // closed in every case, so each new transfer needs a fresh PASV or PORT.
      try {
        if (errString != null) {
          response(errString);
        } else {
          response("226 Transmission finished\r\n");
        }
      } catch (Exception e) {
        // a failed reply still releases the data sockets below
      } finally {
        dataSocket.close();
        if (this.pasvSocket != null) {
          this.pasvSocket.close();
          this.pasvSocket = null;
        }
      }
      LogUtil.logD(this.TAG, "RETR done");
    }

    else if (cmdUpperCase.startsWith(this.FTP_CMD_STOR)) {
      // The data connection is set up the same way as in RETR: accept on the pending passive
      // listener, or connect to the PORT target.
      Socket dataSocket = null;
      if (this.pasvSocket != null)
        dataSocket = this.pasvSocket.accept();
      else {
        dataSocket = new Socket(this.host, this.port);
      }
      dataSocket.setSoTimeout(this.TIME_OUT);
      LogUtil.logD(this.TAG, "STOR/APPE executing");
      param = getParameter(cmd, false);
      String errString = null;
      File storeFile = null;
      storeFile = inputPathToChrootedFile(new File(this.currentDir), param);
      FileOutputStream out = null;
      try {
        boolean error = false;
        if (violatesChroot(storeFile)) {
          errString = "550 Invalid name or chroot violation\r\n";
          error = true;
        } else if (storeFile.isDirectory()) {
          errString = "451 Can't overwrite a directory\r\n";
          error = true;
        } else {
          try {
            // An existing file is deleted before it is opened again. If the delete fails, the 451
            // reply is sent and the file is left untouched.
            if ((storeFile.exists()) && 
              (!storeFile.delete())) {
              errString = "451 Couldn't truncate file\r\n";
              error = true;
            } else {
              out = new FileOutputStream(storeFile, false);
            }
          } catch (FileNotFoundException fnfe) {
            try {
              errString = "451 Couldn't open file \"" + param + "\" aka \"" + 
                storeFile.getCanonicalPath() + "\" for writing\r\n";
              error = true;
            } catch (IOException ioe) {
              errString = "451 Couldn't open file, nested exception\r\n";
              error = true;
            }
          }

          if ((errString == null) && (!error)) {
            LogUtil.logD(this.TAG, "Data socket ready");
            response("150 Data socket ready\r\n");
            byte[] data = new byte[this.BUFFER_SIZE];
            if (this.binaryMode) {
              LogUtil.logD(this.TAG, "Mode is binary");
            }
            else {
              LogUtil.logD(this.TAG, "Mode is ascii");
            }
            // The label lets the switch cases below leave the receive loop itself, not only the
            // switch.
            receiveLoop:
            while (true)
              try
              {
                // receiveFromDataSocket returns a positive byte count, -1 at end of stream (a
                // normal finish), 0 after a timeout or read error, and -2 when the socket is not
                // connected.
                int numRead = receiveFromDataSocket(data, dataSocket);
                switch (numRead)
                {
                case -2:
                  errString = "425 Could not connect data socket\r\n"; break receiveLoop;
                case -1:
                  LogUtil.logD(this.TAG, "Returned from final read");
                  break receiveLoop;
                case 0:
                  errString = "426 Couldn't receive data\r\n"; break receiveLoop;
                }
                if (this.binaryMode) {
                  out.write(data, 0, numRead);
                } else {
                  // ASCII mode drops every CR byte, writing the runs between them. For "a\r\nb" it
                  // writes "a", skips the CR, and later writes "\nb", so the file holds "a\nb".
                  byte[] filedata = data;
                  int fileLen = numRead;

                  // drop CR bytes
                  int readStartOffset = 0;
                  int i = 0; for (int writeBytes = 0; i < fileLen; i++)
                  {
                    if (filedata[i] == 13) {
                      out.write(filedata, readStartOffset, writeBytes);
                      readStartOffset = i + 1;
                      writeBytes = 0;
                    } else {
                      writeBytes++;
                    }
                  }
                  // Writes the bytes after the last CR, or the whole chunk when it contains no CR.
                  if (readStartOffset < fileLen)
                  {
                    out.write(filedata, readStartOffset, fileLen - readStartOffset);
                  }
                }
                // Each chunk is flushed as it is written; a write failure is reported as 451.
                out.flush();
              } catch (IOException ioe) {
                LogUtil.logW(this.TAG, "Exception while storing: " + ioe.getMessage());
                errString = "451 File IO problem. Device might be full.\r\n";
                break;
              }
          }
        }
        if (errString != null) {
          Log.d(this.TAG, "STOR error: " + errString.trim());
          response(errString);
        } else {
          response("226 Transmission complete\r\n");
          // The media store is updated only after a clean store, so partial uploads are never
          // registered.
          ScanMediaFile(storeFile);
        }
      } catch (IOException re) {
        LogUtil.logW(this.TAG, "IOException: " + re.getMessage());
      } finally {
        // The data socket, file stream and passive listener are released whether the transfer
        // succeeded, failed or threw.
        if (dataSocket != null) dataSocket.close();
        if (out != null) out.close();
        if (this.pasvSocket != null) {
          this.pasvSocket.close();
          this.pasvSocket = null;
        }
      }

      Log.d(this.TAG, "STOR finished");
    } else if (cmdUpperCase.startsWith(this.FTP_CMD_LIST)) {
      Socket dataSocket = null;
      if (this.pasvSocket != null)
        dataSocket = this.pasvSocket.accept();
      else {
        dataSocket = new Socket(this.host, this.port);
        Log.d(this.TAG, "dataSocket: New Data Socket!");
      }

      dataSocket.setSoTimeout(this.TIME_OUT);
      // The 150 reply goes out before the listing. responseList sends the listing and its own 226
      // or error reply, and the catches below only log.
      response("150 Opening ASCII mode data connection\r\n");
      try {
        responseList(cmd, dataSocket);
      } catch (SocketTimeoutException e) {
        LogUtil.logW(this.TAG, "LIST SocketTimeoutException: " + 
          e.getMessage());
      } catch (IOException e) {
        LogUtil.logW(this.TAG, "LIST IOException: " + e.getMessage());
      } finally {
        if (dataSocket != null) dataSocket.close();
        if (this.pasvSocket != null) {
          try {
            this.pasvSocket.close();
          }
          catch (IOException e) {
            LogUtil.logW(this.TAG, e.getMessage());
          }
          this.pasvSocket = null;
        }
      }
    } else if (cmdUpperCase.startsWith(this.FTP_CMD_DELE)) {
      LogUtil.logD(this.TAG, "DELE executing");
      param = getParameter(cmd, false);
      String errString = null;
      // Directories are refused here; RMD removes them. The delete runs only after the chroot and
      // directory checks, so a missing file is reported as 450 by the failed delete.
      File dFile = inputPathToChrootedFile(new File(this.currentDir), param);

      if (violatesChroot(dFile))
        errString = "550 Invalid name or chroot violation\r\n";
      else if (dFile.isDirectory())
        errString = "550 Can't DELE a directory\r\n";
      else if (!dFile.delete())
        errString = "450 Error deleting file\r\n";
      if (errString != null) {
        response(errString);
        LogUtil.logD(this.TAG, "DELE failed: " + errString.trim());
      } else {
        response("250 File successfully deleted\r\n");
        String[] tempStr = { dFile.getAbsolutePath() };
        // After a successful delete, the absolute path is handed to FileManager.RemoveAllForPaths
        // along with the context and the file.
        FileManager.RemoveAllForPaths(tempStr, mContext, dFile);
      }
      LogUtil.logD(this.TAG, "DELE finished");
    } 
    else if (cmdUpperCase.startsWith(this.FTP_CMD_MKD)) {
      Log.d(this.TAG, "MKD executing");
      param = getParameter(cmd, false);
      String errString = null;
      // An empty argument is refused. File.mkdir creates only the last path component, so the
      // parent directory must already exist.
      if (param.length() < 1) {
        errString = "550 Invalid name\r\n";
      } else {
        File dir = inputPathToChrootedFile(new File(this.currentDir), param);
        if (violatesChroot(dir))
          errString = "550 Invalid name or chroot violation\r\n";
        else if (dir.exists())
          errString = "550 Already exists\r\n";
        else if (!dir.mkdir()) {
          errString = "550 Error making directory (permissions?)\r\n";
        }
      }
      if (errString != null) {
        response(errString);
        Log.d(this.TAG, "MKD error: " + errString.trim());
      } else {
        response("250 Directory created\r\n");

      }

      LogUtil.logD(this.TAG, "MKD complete");
    }

    else if (cmdUpperCase.startsWith(this.FTP_CMD_RNFR)) {
      // A failed RNFR clears any earlier pending source, so a later RNTO cannot rename a file
      // noted before the failure.
      param = getParameter(cmd, false);
      String errString = null;
      File renameFile = inputPathToChrootedFile(new File(
        this.currentDir), param);
      if (violatesChroot(renameFile))
        errString = "550 Invalid name or chroot violation\r\n";
      else if (!renameFile.exists())
        errString = "450 Cannot rename nonexistent file\r\n";
      if (errString != null) {
        response(errString);
        LogUtil.logD(this.TAG, "RNFR failed: " + errString.trim());
        setRenameFrom(null);
      } else {
        response("350 Filename noted, now send RNTO\r\n");
        setRenameFrom(renameFile);
      }
    } else if (cmdUpperCase.startsWith(this.FTP_CMD_RNTO)) {
      param = getParameter(cmd, false);
      String errString = null;
      LogUtil.logD(this.TAG, "RNTO executing\r\n");
      LogUtil.logD(this.TAG, "param: " + param);
      // The target is checked against the chroot before the pending source is read. File.renameTo
      // does the move, and on success the old path is passed to FileManager.RemoveAllForPaths.
      File renameTo = inputPathToChrootedFile(new File(this.currentDir), param);
      LogUtil.logD(this.TAG, "RNTO parsed: " + renameTo.getPath());
      if (violatesChroot(renameTo))
        errString = "550 Invalid name or chroot violation\r\n";
      else {
        File fromFile = getRenameFrom();
        if (fromFile == null)
          errString = "550 Rename error, maybe RNFR not sent\r\n";
        else if (!fromFile.renameTo(renameTo)) {
          errString = "550 Error during rename operation\r\n";
        } else {
          String[] tempStr = { fromFile.getAbsolutePath() };
          FileManager.RemoveAllForPaths(tempStr, mContext, fromFile);
        }
      }
      if (errString != null) {
        response(errString);
        LogUtil.logD(this.TAG, "RNFR failed: " + errString.trim());
      } else {
        response("250 rename successful\r\n");
      }
      // The target is scanned and the pending source cleared whatever the outcome, so every RNTO
      // needs its own RNFR.
      ScanMediaFile(renameTo);
      setRenameFrom(null);
      LogUtil.logD(this.TAG, "RNTO finished");
    } else if (cmdUpperCase.startsWith(this.FTP_CMD_RMD)) {
      LogUtil.logD(this.TAG, "RMD executing");
      param = getParameter(cmd, false);
      String errString = null;
      // Checks run in order: empty argument, chroot, directory, filesystem root. Only then are the
      // directory's contents deleted recursively.
      if (param.length() < 1) {
        errString = "550 Invalid argument\r\n";
      } else {
        File toRemove = inputPathToChrootedFile(new File(this.currentDir), param);

        if (violatesChroot(toRemove))
          errString = "550 Invalid name or chroot violation\r\n";
        else if (!toRemove.isDirectory())
          errString = "550 Can't RMD a non-directory\r\n";
        else if (toRemove.equals(new File("/")))
          errString = "550 Won't RMD the root directory\r\n";
        else if (!recursiveDelete(toRemove)) {
          errString = "550 Deletion error, possibly incomplete\r\n";
        }
      }
      if (errString != null) {
        response(errString);
        LogUtil.logD(this.TAG, "RMD failed: " + errString.trim());
      } else {
        response("250 Removed directory\r\n");
      }
      LogUtil.logD(this.TAG, "RMD finished");
    } else if (cmd.equalsIgnoreCase(this.FTP_CMD_FEAT)) {
      response("211-Features supported\r\n");
      response(" UTF8\r\n");
      response("211 End\r\n");
    }  else if (cmdUpperCase.startsWith(this.FTP_CMD_SITE)) {
        LogUtil.logD(this.TAG, "Command: site");
        // SITE and any unrecognised command get a 200 reply echoing the line, so the session
        // continues.
        response("200 invalid command:" + cmd + "\r\n");
    } else {
      LogUtil.logD(this.TAG, "---------------->Invalid Command: "+ cmd);
      response("200 invalid command:" + cmd + "\r\n");
    }
  }

  /**
   * Called only from the LIST branch after the 150 reply; it writes the 226 or error reply itself.
   */
  private void responseList(String msg, Socket dataSocket)
    throws IOException
  {
    File inputFile = null;
    String param = msg;
    String lsString = null;
    param = getParameter(param, false);
    LogUtil.logD(this.TAG, "List parameter: " + param);
    // Leading option words are dropped one at a time. For "LIST -la dir" the parameter goes "-la
    // dir", then "dir". For "LIST -la" it becomes "", which lists the current directory.
    while (param.startsWith("-", 0)) {
      LogUtil.logD(this.TAG, "LIST is skipping dashed arg " + param);
      param = getParameter(param, false);
    }
    if (param.equals(""))
      inputFile = new File(this.currentDir);
    else {
      if (param.contains("*")) {
        response("550 LIST does not support wildcards\r\n");
        return;
      }
      inputFile = inputPathToChrootedFile(new File(this.currentDir), param);
      if (violatesChroot(inputFile)) {
        response("450 Listing target violates chroot\r\n");
        return;
      }
    }
    // A directory gives one line per entry; a single file gives one line, or a 450 reply when
    // makeLsString refuses it.
    if (inputFile.isDirectory()) {
      StringBuilder dirLsString = new StringBuilder();
      // listDirectory appends into the builder and its returned status string is not checked. If
      // listing fails, the builder stays empty and an empty listing is sent.
      listDirectory(dirLsString, inputFile);
      lsString = dirLsString.toString();
    } else {
      lsString = makeLsString(inputFile);
      if (lsString == null) {
        response("450 Couldn't list that file\r\n");
        return;
      }
    }

    // The listing is encoded with the same GBK charset as the control channel, then written in one
    // call before the 226 reply.
    byte[] bs = lsString.getBytes(this.CHARSET);
    sendViaDataSocket(bs, 0, bs.length, dataSocket.getOutputStream());
    response("226 transfer complete\r\n");
  }

  /**
   * Deletes depth-first. Siblings are still attempted after one fails, because results are
   * combined with &=, but a directory is deleted only if all its children were. It returns false
   * for a missing path or an unreadable listing.
   */
  protected boolean recursiveDelete(File dirToDelete)
  {
    boolean allSuccess = true;
    if (!dirToDelete.exists()) {
      return false;
    }
    if (dirToDelete.isDirectory()) {
      File[] children = dirToDelete.listFiles();
      if (children != null) {  
    	  for (File child : children) {
	    		allSuccess &= recursiveDelete(child);
    	  }
      }else {
    		return false;
      }
      LogUtil.logD(this.TAG, "Recursively deleted: " + dirToDelete);
      if (!allSuccess)
        return false;
      else
        return dirToDelete.delete();
    }

    LogUtil.logD(this.TAG, "RMD deleting file: " + dirToDelete);
    return dirToDelete.delete();
  }

  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved first. The path
   * must equal the root or start with root plus a separator; with root /sdcard, /sdcard/a passes
   * but /sdcard2 fails. Any exception counts as a violation.
   */
  public boolean violatesChroot(File file)
  {
    File chroot = new File(Defaults.chrootDir);
    try {
      String canonicalPath;
      String root = chroot.getCanonicalPath();
      boolean badPath = !((canonicalPath = file.getCanonicalPath()).equals(root)
          || canonicalPath.startsWith(root.endsWith(File.separator) ? root : root + File.separator));

      if (badPath) {
        LogUtil.logD(this.TAG, "Path violated folder restriction, denying");
        LogUtil.logD(this.TAG, "path: " + canonicalPath);
        LogUtil.logD(this.TAG, "chroot: " + chroot.toString());
        return true;
      }
      return false;
    } catch (Exception e) {
      LogUtil.logD(this.TAG, "Path canonicalization problem: " + e.toString());
      LogUtil.logD(this.TAG, "When checking file: " + file.getAbsolutePath());
    }
    return true;
  }

  /**
   * Returns the text after the first space with trailing whitespace removed, or "" when there is
   * no space. Leading spaces stay: "CWD  x " gives " x". Passing true only suppresses the log
   * line, which PASS uses.
   */
  public String getParameter(String input, boolean ignoreEmpty)
  {
    if (input == null)
      return "";
    int spaceIndex = input.indexOf(' ');
    if (spaceIndex == -1) {
      return "";
    }
    String parameter = input.substring(spaceIndex + 1);
    parameter = parameter.replaceAll("\\s+$", "");
    if (!ignoreEmpty) {
      LogUtil.logD(this.TAG, "Parsed argument: " + parameter);
    }
    return parameter;
  }

  /**
   * Appends one ls line per listable entry to the builder. It returns null on success, or the text
   * of a 500 reply when dir is not a directory or cannot be listed.
   */
  public String listDirectory(StringBuilder bytes, File dir)
  {
    if (!dir.isDirectory()) {
      return "500 Internal error, listDirectory on non-directory\r\n";
    }

    LogUtil.logD(this.TAG, "Listing directory: " + dir.toString());
    File[] entries = dir.listFiles();
    if (entries == null) {
      return "500 Couldn't list directory. Check config and mount status.\r\n";
    }
    LogUtil.logD(this.TAG, "Dir len " + entries.length);
    for (File entry : entries) {
      String curLine;
      // Entries that makeLsString rejects (missing, or a name containing '*' or '/') are skipped
      // without a placeholder.
      if ((curLine = makeLsString(entry)) != null) {
        bytes.append(curLine);
      }
    }

    return null;
  }

  /**
   * Builds one Unix "ls -l"-style line with fixed permissions, owner and group: type flag, size
   * right-aligned in 13 columns, date, name, then CRLF. It returns null for a missing file or a
   * disallowed name.
   */
  protected String makeLsString(File file)
  {
    boolean omitted = false;

    StringBuilder response = new StringBuilder();

    if (!file.exists()) {
      LogUtil.logD(this.TAG, "makeLsString had nonexistent file");
      return null;
    }

    String name = file.getName();

    if (name.contains("*")) omitted = true;
    if (name.contains("/")) omitted = true;
    if (omitted) {
      LogUtil.logD(this.TAG, "Filename omitted due to disallowed character");
      return null;
    }
    if (file.isDirectory()) {
      response.append("drwxr-xr-x 1 owner group");
    } else {
      response.append("-rw-r--r-- 1 owner group");
    }
    long len = file.length();

    String lengthString = new Long(len).toString();
    // Pads the size to 13 characters; for example a 1024-byte file gets 13 - 4 = 9 spaces before
    // "1024".
    for (int i = 0; i < 13 - lengthString.length(); i++) {
      response.append(' ');
    }
    response.append(lengthString);
    SimpleDateFormat sdf;
    // Files modified within the last six months show the month, day and time; older ones show the
    // year instead, formatted in US English month names.
    if (System.currentTimeMillis() - file.lastModified() < this.MS_IN_SIX_MONTHS) {
      sdf = new SimpleDateFormat(" MMM dd HH:mm ", Locale.US);
    }
    else {
      sdf = new SimpleDateFormat(" MMM dd  yyyy ", Locale.US);
    }
    response.append(sdf.format(new Date(file.lastModified())));
    response.append(name);
    response.append("\r\n");
    return response.toString();
  }

  /**
   * The third argument is a byte count, not an offset. A zero count returns true without writing,
   * a null stream returns false, and a write timeout is still reported as success.
   */
  private boolean sendViaDataSocket(byte[] buf, int start, int offset, OutputStream oStream)
  {
    boolean success = false;
    if (oStream == null) {
      LogUtil.logD(this.TAG, "Can't send via null dataOutputStream");
      return success;
    }
    if (offset == 0) {
      return true;
    }
    try {
      oStream.write(buf, start, offset);
      oStream.flush();
      success = true;
    } catch (SocketTimeoutException e) {
      LogUtil.logD(this.TAG, "SocketTimeoutException when sendViaDataSocket: " + e.getMessage());
      success = true;
    } catch (IOException e) {
      LogUtil.logD(this.TAG, "Couldn't write output stream for data socket");
      LogUtil.logD(this.TAG, e.toString());
    }
    return success;
  }

  /**
   * A path starting with '/' is resolved from the filesystem root, not from the chroot, so each
   * caller must still run violatesChroot on the result.
   */
  private File inputPathToChrootedFile(File existingFile, String param)
  {
    try {
      if (param.charAt(0) == '/') {
        File ret = new File(new File("/"), param);
        return ret;
      }
    } catch (Exception e) {
      // empty parameter: resolve against the existing directory
    }
    return new File(existingFile, param);
  }

  /**
   * Blocks until data arrives, the stream ends, or the 6 s timeout hits, and returns the codes
   * listed at STOR's receive loop. A timeout and an IO error both give 0, which STOR reports as
   * 426.
   */
  private int receiveFromDataSocket(byte[] buf, Socket dataSock)
  {
    int ret = -2;
    if (dataSock == null) {
      LogUtil.logD(this.TAG, "Can't receive from null dataSocket");
      return -2;
    }
    if (!dataSock.isConnected()) {
      LogUtil.logD(this.TAG, "Can't receive from unconnected socket");
      return -2;
    }
    try {
      InputStream iStream = dataSock.getInputStream();
      do
        ret = iStream.read(buf, 0, buf.length);
      while (ret == 0);

      if (ret == -1)
        ret = -1;
    }
    catch (SocketTimeoutException e) {
      LogUtil.logD(this.TAG, "SocketTimeoutException: " + e.getMessage());
      ret = 0;
    } catch (IOException e) {
      LogUtil.logD(this.TAG, "Error reading data socket");
      ret = 0;
    }
    return ret;
  }

  /**
   * Lets another thread end this session. Closing the control socket makes the blocked readLine in
   * run() throw, and run()'s finally block then releases everything else.
   */
  public void closeSocket() {
    if (this.socket != null)
      try {
        this.socket.close();
      } catch (IOException e) {
        LogUtil.logW(this.TAG, "IOException: socket " + e.getMessage());
      }
  }

  public File getRenameFrom()
  {
    return this.renameFrom;
  }

  public void setRenameFrom(File renameFrom) {
    this.renameFrom = renameFrom;
  }

  /**
   * Only files that FileManager classifies as image, audio or video are handled, in that order of
   * checks. The matching media store row, keyed on the "_data" column equal to the absolute path,
   * gets date_modified "0" and the file's name. FileManager.scanMediaFile then rescans the file.
   */
  private void ScanMediaFile(File file)
  {
    Uri contentUri = null;
    Log.d(this.TAG, " come to SacnMediaFile");
    if (FileManager.isImageFile(file))
      contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    else if (FileManager.isAudioFile(file)) {
      contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      Log.d(this.TAG, "url=" + contentUri);
    }
    else if (FileManager.isVideoFile(file)) {
      contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      Log.d(this.TAG, "url=" + contentUri);
    }

    if (contentUri != null) {
      ContentResolver resolver = mContext.getContentResolver();
      ContentValues cvs = new ContentValues();
      cvs.put("date_modified", new String("0"));
      cvs.put("_display_name", file.getName());
      cvs.put("_data", file.getAbsolutePath());
      resolver.update(contentUri, cvs, "_data=?", new String[] { file.getAbsolutePath() });

      FileManager.scanMediaFile(mContext, file);
    }
  }
}
