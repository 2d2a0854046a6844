/*
 * Copies app data directories into and out of the zip archives used for backup and restore. The
 * privileged file work goes through ShellExecutor commands, and only the zip reading and writing
 * run in this process. pack stages a copy of a data directory in the cache, hands it to
 * ZipCompressor and then deletes the copy. unpack replays each archive entry under /data/data/,
 * moving each file through a cache temp file and a shell cp. Both take the owner uid and gid from
 * ls -nd output and apply them to what they create, and testRestoreData probes whether the shell
 * may chown at all.
 */
package com.vivo.PCTools.backup;

import android.os.Build;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.daemon.ShellExecutor;
import com.vivo.PCTools.util.ZipCompressor;
import com.vivo.PCTools.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An eager singleton whose fields are static, so setPccommandPath changes the command path for
 * every caller of getInstance.
 */
public class BackupRestoreManager {
    private static int initialFlag = 1;

    private static BackupRestoreManager instance = new BackupRestoreManager();

    /**
     * This is computed once, when the class is initialized, from BaseApplication.filesPath, so
     * filesPath must already be set when this class is first touched.
     */
    private static String pccommandPath = BaseApplication.filesPath + "pccommand";

    private BackupRestoreManager() {
    }

    public static BackupRestoreManager getInstance() {
        return BackupRestoreManager.instance;
    }

    public int framebuffer() {
        // Runs the binary at pccommandPath with the FrameBuffer argument and returns whatever
        // status execShell reports.
        return ShellExecutor.execShell(BackupRestoreManager.pccommandPath + " FrameBuffer");
    }
    public boolean isSupported() {
        // True only below API level 23; PhoneInfoCollector.deviceinfo reports this as
        // version.pcservice.
        return Build.VERSION.SDK_INT < 23;
    }

    public boolean isSystemAvaliable() {
        final String pccommandVersionCmd = "pccommand Version";
        final String shellKey = "version_shell";
        // Runs the command by its bare name rather than through pccommandPath. The system counts
        // as available only when the reported integer is positive, so zero or a negative value
        // gives false.
        int version = ShellExecutor.execShellForInt(pccommandVersionCmd, shellKey);
        Log.d("BackupRestoreSrv", "system pccommand version " + version);
        return version > 0;
    }

    /**
     * 创建ZIP文件
     */
    public int pack(String srcZip, String destPath) {
        // Returns ZipCompressor.compressExe's result unchanged. Shell command output is only
        // logged, so a failed cp, chown or chmod does not by itself change the return value.
        Log.i("BackupRestoreSrv", "Call pack");
        Log.i("BackupRestoreSrv", String.format("srczip: %s; destpath: %s", srcZip, destPath));

        String parentDir = "/data/data/com.vivo.PCTools";
        // Owner and group are the second and third whitespace-separated fields of ls -nd on this
        // app's own data directory; the staged copy is handed to that user below.
        String uidgidString = ShellExecutor.execShellForString(String.format("ls -nd \"%s\"", parentDir), "shell_tmp_backup");
        String[] uidgid = uidgidString.trim().split("\\s+");

        String uid = uidgid[1].trim();
        String gid = uidgid[2].trim();
        Log.i("BackupRestoreSrv", String.format("UID:%s , GID:%s", uid, gid));
        // Keeps the last path segment. For example, /data/data/com.foo gives com.foo. A backslash
        // is looked for only when there is no slash. With neither, index stays -1 and the whole
        // string is kept.
        int index = srcZip.lastIndexOf("/");
        if (index == -1) {
            index = srcZip.lastIndexOf("\\");
        }
        String zipname = srcZip.substring(index + 1);
        String backupDirRoot = BaseApplication.cachePath + "backup";

        File backupDir = new File(backupDirRoot);
        if (!(backupDir.exists() && backupDir.isDirectory())) {
            // A failed mkdir is only logged, and the steps below still run.
            if (!backupDir.mkdir()) {
                Log.d("BackupRestoreSrv", "mkdir backup root dir error");
            }
        }
        String backupDirSrc = backupDirRoot + File.separator + zipname;

        File backup = new File(backupDirSrc);
        // Deletes a staged copy left by an earlier run, so the cp below creates a fresh
        // backup/<zipname> rather than merging into old files that would end up in this archive.
        if (backup.exists() && backup.isDirectory()) {
            String rmOld = String.format("rm -rf \"%s\"", escapeForDoubleQuotes(backupDirSrc));
            ShellExecutor.execShellForString(rmOld, "shell_tmp_backup");
        }
        // Copying into the backup root yields backupDirSrc, because cp names the copy after the
        // source's last segment.
        String copyData = String.format("cp -rf \"%s\" \"%s\"", escapeForDoubleQuotes(srcZip),  escapeForDoubleQuotes(backupDirRoot));
        String copyDataResult = ShellExecutor.execShellForString(copyData, "shell_tmp_backup");
        Log.i("BackupRestoreSrv", copyData + " ----" + copyDataResult.trim());

        // Recursively gives the copy the data directory's uid:gid and mode 0777, so ZipCompressor,
        // reading through this process, can open each file whatever owner the shell copy produced.
        String chown = String.format("chown -R %s:%s \"%s\"", uid, gid, escapeForDoubleQuotes(backupDirSrc));
        String chownR = ShellExecutor.execShellForString(chown, "shell_tmp_backup");
        Log.i("BackupRestoreSrv", chown + " ----" + chownR.trim());
        String chmod = String.format("chmod -R %s \"%s\"", "0777", escapeForDoubleQuotes(backupDirSrc));
        String chmodR = ShellExecutor.execShellForString(chmod, "shell_tmp_backup");
        Log.i("BackupRestoreSrv", chmod + " ----" + chmodR.trim());

        File sourcelist = new File(backupDirSrc);
        File[] sourceFiles = sourcelist.listFiles();
        // Only direct children named lib that are directories are removed before zipping. A null
        // listing, for example when the copy is missing, is treated as empty.
        for (File finfile : sourceFiles != null ? sourceFiles : new File[0]) {
            if (finfile.getName().equals("lib") && finfile.isDirectory()) {
                String cmd = String.format("rm -rf \"%s\"", escapeForDoubleQuotes(finfile.getAbsolutePath()));
                String cmdR = ShellExecutor.execShellForString(cmd, "shell_tmp_backup");
                Log.i("BackupRestoreSrv", cmdR.trim());
            }
        }
        ZipCompressor ziper = new ZipCompressor(destPath);

        int result = ziper.compressExe(backupDirSrc);
        // The staged copy is deleted whatever compressExe returned.
        String rm = String.format("rm -rf \"%s\"", escapeForDoubleQuotes(backupDirSrc));
        String rmR = ShellExecutor.execShellForString(rm, "shell_tmp_backup");
        Log.i("BackupRestoreSrv", rmR.trim());
        return result;
    }

    public void setPccommandPath(String pccommandPath) {
        // Static, so it also changes the path used by framebuffer through the shared instance.
        BackupRestoreManager.pccommandPath = pccommandPath;
    }

    /**
     * Rejects an entry name when any component, after backslashes become slashes, is exactly "..".
     * So a/../b and ..\x fail, while a/..b and ./x pass.
     */
    private static boolean staysInsideBase(String entryName) {
        for (String part : entryName.replace('\\', '/').split("/")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts a backslash before the four characters that stay special inside a double-quoted shell
     * word: backslash, double quote, dollar and backtick. For example, a$b"c becomes a\$b\"c,
     * which the shell reads back as the original text.
     */
    private static String escapeForDoubleQuotes(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '$' || c == '`') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Creates an empty temp file in the cache, runs chown root:root on it and returns true only
     * when the exit status is 0. The file is deleted after either outcome, and an IOException
     * while creating it logs and returns false.
     */
    public boolean testRestoreData() {
        boolean result = false;
        File dataPath = new File(BaseApplication.cachePath);
        try {
            File fChown = File.createTempFile("test_chown", ".tmp", dataPath);
            if(null != fChown) {
                String chown = "chown root:root "+fChown.getAbsolutePath();
                int resultChown = ShellExecutor.execShell( chown );
                Log.i("BackupRestoreSrv", "TestChown:" + resultChown);
                if(0 == resultChown) {
                    result = true;
                }
                fChown.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("BackupRestoreSrv", "Failed to create file : test_chown");
        }
        return result;
    }

    public int unpack(String srcZip, String destPath) {
        // Returns 0 after a full pass and -1 when an IOException stops it; shell command failures
        // are only logged.
        int result = 0;
        Log.i("BackupRestoreSrv", "Call unpack");
        Log.i("BackupRestoreSrv", String.format("srczip: %s; destpath: %s", srcZip, destPath));

        // destPath supplies only the owner and group here. The entries themselves are written
        // under /data/data/ plus each entry name.
        String uidgidString = ShellExecutor.execShellForString(String.format("ls -nd \"%s\"", escapeForDoubleQuotes(destPath)), "shell_tmp_backup");
        String[] uidgid = uidgidString.trim().split("\\s+");
        String uid = uidgid[1].trim();
        String gid = uidgid[2].trim();
        Log.i("BackupRestoreSrv", String.format("UID:%s , GID:%s", uid, gid));

        String backupDirSrc = BaseApplication.cachePath + "restore/";
        File backup = new File(backupDirSrc);
        // mkdir's result is ignored, so an existing restore directory is simply reused.
        backup.mkdir();
        Log.i("BackupRestoreSrv", "Begin to unZip");
        ZipInputStream Zin = null;
        try {
            Zin = new ZipInputStream(new FileInputStream(srcZip));
            String unpackPath = "/data/data/";
            ZipEntry entry;
            while ((entry = Zin.getNextEntry()) != null) {
                // An entry with a ".." component is skipped, and the rest of the archive is still
                // processed.
                if (!staysInsideBase(entry.getName())) {
                    Log.w("BackupRestoreSrv", "skip entry outside data dir:" + entry.getName());
                    continue;
                }
                // Entry com.foo/shared_prefs/a.xml maps to /data/data/com.foo/shared_prefs/a.xml.
                String pathTmp = unpackPath + entry.getName();
                String quotedPathTmp = escapeForDoubleQuotes(pathTmp);
                if (entry.isDirectory()) { // judge entry is file or dir
                    Log.i("BackupRestoreSrv", "get Directory:" + pathTmp);
                    // mkdir without -p creates one level only, so a parent directory must appear
                    // earlier in the archive or already exist.
                    String mkdir = String.format("mkdir \"%s\"", quotedPathTmp);
                    String mkdirR = ShellExecutor.execShellForString(mkdir, "shell_tmp_backup");
                    Log.i("BackupRestoreSrv", mkdirR.trim());
                    String chown = String.format("chown %s:%s \"%s\"", uid, gid, quotedPathTmp);
                    String chownR = ShellExecutor.execShellForString(chown, "shell_tmp_backup");
                    Log.i("BackupRestoreSrv", chownR.trim());
                    String chmod = String.format("chmod %s \"%s\"", "0700", quotedPathTmp);
                    String chmodR = ShellExecutor.execShellForString(chmod, "shell_tmp_backup");
                    Log.i("BackupRestoreSrv", chmodR.trim());
                }
                else {
                    Log.i("BackupRestoreSrv","get file:"+pathTmp);
                    // The existing target is removed first, so the cp -f below writes a new file
                    // there.
                    String rm = String.format("rm -f \"%s\"", quotedPathTmp);
                    String rmR = ShellExecutor.execShellForString(rm, "shell_tmp_backup");
                    Log.i("BackupRestoreSrv", rmR.trim());
                    // The staging file is named by the last path segment only, for example
                    // <cachePath>restore/a.xml. It is removed after each entry, so one name serves
                    // each file in turn.
                    String pathTmpBackup = backupDirSrc + (pathTmp.substring(pathTmp.lastIndexOf("/") + 1));
                    Log.i("BackupRestoreSrv", "temp file:" + pathTmpBackup);


                    File BackupFile = new File(pathTmpBackup);
                    BackupFile.createNewFile();
                    FileOutputStream Fout1 = new FileOutputStream(BackupFile);
                    //////////// copy file
                    int tempByte1;
                    byte[] buffer = new byte[1024];

                    try {
                        // read returns -1 at the end of the current entry, so this copies only
                        // this entry's bytes.
                        while ((tempByte1 = Zin.read(buffer)) != -1) {
                            Fout1.write(buffer, 0, tempByte1);
                            Fout1.flush();
                        }
                    } finally {
                        Fout1.close();
                    }
                    // The bytes were written into the app's own cache with java.io. The shell then
                    // copies them to the target, deletes the staging file and applies the owner
                    // and mode 0700.
                    String cp = String.format("cp -f \"%s\" \"%s\"", escapeForDoubleQuotes(pathTmpBackup), quotedPathTmp);
                    String cpR = ShellExecutor.execShellForString(cp, "shell_tmp_backup");
                    Log.i("BackupRestoreSrv", cp + " ----" + cpR.trim());
                    rm = String.format("rm -f \"%s\"", escapeForDoubleQuotes(pathTmpBackup));
                    rmR = ShellExecutor.execShellForString(rm, "shell_tmp_backup");
                    Log.i("BackupRestoreSrv", rmR.trim());
                    String chown = String.format("chown %s:%s \"%s\"", uid, gid, quotedPathTmp);
                    String chownR = ShellExecutor.execShellForString(chown, "shell_tmp_backup");
                    Log.i("BackupRestoreSrv", chownR.trim());
                    String chmod = String.format("chmod %s \"%s\"", "0700", quotedPathTmp);
                    String chmodR = ShellExecutor.execShellForString(chmod, "shell_tmp_backup");
                    Log.i("BackupRestoreSrv", chmodR.trim());
                }
            }
            Zin.close();

            // The source archive is deleted only after a pass with no IOException. On failure it
            // stays, and the result is -1.
            String rm = String.format("rm -f \"%s\"", escapeForDoubleQuotes(srcZip));
            String rmR = ShellExecutor.execShellForString(rm, "shell_tmp_backup");
            Log.i("BackupRestoreSrv", rmR.trim());
        } catch (IOException e) {
            Log.e("BackupRestoreSrv", "unpack Exception!");
            e.printStackTrace();
            result = -1;
        } finally {
            // Also closes the stream when an exception skipped the close above.
            FileUtils.closeQuietly(Zin);
        }
        return result;
    }
}
