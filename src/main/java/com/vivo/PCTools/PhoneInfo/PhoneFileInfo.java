/*
 * Plain holder for one file's name, size, modification time and directory flag.
 */
package com.vivo.PCTools.PhoneInfo;

public class PhoneFileInfo {
    public boolean directory;
    public long modifiedTime;
    public long size;
    public String name;
}
