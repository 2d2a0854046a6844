package com.vivo.PCTools.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a directory into a zip file. Entry names start with the directory's own name
 * ("com.example.app/files/a.txt"), so unpacking under the parent directory puts it back.
 */
public class ZipCompressor {
    private final String destZip;

    public ZipCompressor(String destZip) {
        this.destZip = destZip;
    }

    /**
     * @return the number of entries written (the directory itself counts), or -1 when the
     *         directory is missing or a file could not be read or written
     */
    public int compressExe(String srcDir) {
        File src = new File(srcDir);
        if (!src.exists()) {
            LogUtil.logE("ZipCompressor", "no such directory: " + srcDir);
            return -1;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZip))) {
            return add(out, src, src.getName());
        } catch (IOException e) {
            LogUtil.logE("ZipCompressor", e);
            new File(destZip).delete();
            return -1;
        }
    }

    private int add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            int count = 1;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    count += add(out, child, name + "/" + child.getName());
                }
            }
            return count;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
        return 1;
    }
}
