/*
 * Plain mutable record for one file entry's directory flag, name, size and modification time.
 */
package com.vivo.PCTools.PhoneInfo;

public class FileInfo {
	public boolean IsDir;
	public String fileName;
	public long fileSize;
	public long ModifiedDate;
}
