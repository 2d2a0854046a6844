/*
 * Copies, moves, renames, deletes and creates files and directories on external storage, mostly
 * reporting results as integer status codes, and then brings the Android media store back in line
 * with the disk. A file counts as image, audio or video by its lowercased extension, resolved
 * through MediaTypes, and that type picks the MediaStore table a rename or removal touches. Move
 * and delete paths record in mediaUpdateMode that a rescan is due, and UpdateMedia acts on that
 * flag and pendingFiles, then resets both. Scans broadcast MEDIA_SCANNER_SCAN_FILE through the
 * Context the constructor stores statically; until an instance exists, appContext is null and
 * those scans quietly do nothing.
 */
package com.vivo.PCTools.filemanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.vivo.PCTools.media.MediaTypes;
import com.vivo.PCTools.util.FileUtils;
import com.vivo.PCTools.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileManager
{
  /**
   * Shared by every instance and replaced by each new construction; the static helpers that rescan
   * and renameTarget's content resolver all use whichever Context was stored last.
   */
  static Context appContext = null;
  /**
   * Projection for the MediaStore lookup in RemoveAllForPaths; only "_id" is read back from it.
   */
  private static final String[] queryColumns = { "_id", "_data", "title" };
  private long timestamp = 0L;

  /**
   * 0 means no scan is pending, 1 asks UpdateMedia for a full external-storage rescan, and 2 asks
   * it to scan only pendingFiles.get(0), so the list must then hold at least one entry.
   */
  public int mediaUpdateMode = 0;
  /**
   * Consulted only in mode 2 and emptied by every UpdateMedia call.
   */
  public ArrayList<File> pendingFiles = new ArrayList();

  public FileManager(Context paramContext)
  {
    appContext = paramContext;
  }

  /**
   * Removes the MediaStore rows whose "_data" equals any of the given paths, taking the table from
   * paramFile's extension rather than from the paths themselves, and then always asks for a full
   * rescan through the static appContext, not paramContext. Example: two paths give the selection
   * "_data=? OR _data=?", with each path bound to one placeholder. A paramFile that is not a media
   * type skips the query, but the rescan still runs.
   */
  public static void RemoveAllForPaths(String[] paramArrayOfString, Context paramContext, File paramFile)
  {
    if ((paramArrayOfString == null) || (paramArrayOfString.length == 0))
      return;
    // one "_data=?" clause per path, joined with OR
    String str1 = "";
    // The number of placeholders must equal the number of paths, since the array is passed as the
    // selection arguments.
    for (int j = 0; j < paramArrayOfString.length; j++)
    {
      if (!str1.equals(""))
        str1 = str1 + " OR ";
      str1 = str1 + "_data=?";
    }
    LogUtil.logI("FileManager_Operation", "RemoveAllForPaths slect = " + str1);

    Uri url;
    int k;
    // k records which table was queried so that each row id is later appended to the matching
    // content URI.
    if (isImageFile(paramFile))
    {
      url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      k = 1;
    }
    else if (isAudioFile(paramFile))
    {
      url = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      Log.d("FileManager_Operation", "url=" + url);
      k = 2;
    }
    else if (isVideoFile(paramFile))
    {
      url = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      Log.d("FileManager_Operation", "url=" + url);
      k = 3;
    }
    else
    {
      k = 0;
      url = null;
    }

    if (url != null)
    {
      Cursor localCursor = paramContext.getContentResolver().query(url, queryColumns, str1, paramArrayOfString, null);
      // On an empty result isAfterLast is already true, so the loop body never runs.
      localCursor.moveToFirst();
      while (!localCursor.isAfterLast())
      {
        int m = localCursor.getInt(localCursor.getColumnIndex("_id"));
        Uri itemUrl;
        switch (k)
        {
        case 1:
          itemUrl = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, m);
          break;
        case 2:
          itemUrl = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, m);
          break;
        case 3:
          itemUrl = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, m);
          break;
        default:
          itemUrl = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, m);
          break;
        }
        // Rows are deleted one at a time by id URI instead of through a single bulk delete with
        // the same selection.
        paramContext.getContentResolver().delete(itemUrl, null, null);
        localCursor.moveToNext();
      }
      localCursor.close();
    }
    scanAllMediaFile(appContext);
  }

  /**
   * Raises the flag to 1 for a directory or a media-typed file and leaves it unchanged otherwise;
   * isDirectory is true only while the path exists, so this has to be called before the path is
   * deleted.
   */
  private void markPendingScan(File paramFile)
  {
    if ((this.mediaUpdateMode == 1) || ((!paramFile.isDirectory()) && (!isMediaFile(paramFile))))
      return;
    this.mediaUpdateMode = 1;
  }

  /**
   * Reaches the same result as markPendingScan; callers pass the new location after a successful
   * rename, because the source path no longer exists by then.
   */
  private void markPendingScanChecked(File paramFile)
  {
    if (this.mediaUpdateMode != 1)
    {
      if (paramFile.isDirectory())
        this.mediaUpdateMode = 1;
      else if (isMediaFile(paramFile))
        this.mediaUpdateMode = 1;
    }
  }

  /**
   * Returns the lowercased extension without its leading dot and keeps a preceding ".tar" as part
   * of it. Examples: "photo.JPG" gives "jpg", "Backup.TAR.GZ" gives "tar.gz", "README" gives null,
   * and ".bashrc" gives "bashrc". A name ending in a dot returns "." unchanged, because the dot is
   * removed only when more than one character remains.
   */
  public static String getExtensionWithoutDot(String paramString)
  {
    String str1 = null;
    if ((paramString != null) && (paramString.length() > 0))
    {
      String str2 = paramString.toLowerCase();
      int i = str2.lastIndexOf(".");
      if (i >= 0)
      {
        str1 = str2.substring(i);
        String str3 = str2.substring(0, i);
        if ((str3 != null) && (str3.length() > 0))
        {
          // Looks for a second dot in the part before the last one, so that only a ".tar" segment
          // right before the final extension is joined to it.
          int k = str3.lastIndexOf(".");
          if (k >= 0)
          {
            String str4 = str3.substring(k);
            if ((str4 != null) && (str4.length() > 0) && (str4.equalsIgnoreCase(".tar")))
              str1 = str2.substring(k);
          }
        }
      }
      if ((str1 != null) && (str1.length() > 1))
      {
        int j = str1.length();
        str1 = str1.substring(1, j);
      }
    }
    return str1;
  }

  public static Uri getFileUriWithFileScheme(File paramFile)
  {
    if (paramFile == null)
      return null;
    return Uri.fromFile(paramFile);
  }

  public static boolean isAudioFile(File paramFile)
  {
    if (paramFile == null)
      return false;
    String str = getExtensionWithoutDot(paramFile.getName());
    return isAudioFile(str);
  }

  public static boolean isAudioFile(String paramString)
  {
    // The extension is prefixed with a placeholder base name so MediaTypes receives a file name.
    // The result is a MIME type, then a file type, then the audio test; a null or empty extension
    // is never audio.
    return (paramString != null) && (paramString.length() > 0) && (MediaTypes.isAudioFileType(MediaTypes.getFileTypeForMimeType(MediaTypes.getMimeType("a." + paramString))));
  }

  public static boolean isImageFile(File paramFile)
  {
    if (paramFile == null)
      return false;
    String str = getExtensionWithoutDot(paramFile.getName());
    return isImageFile(str);
  }

  public static boolean isImageFile(String paramString)
  {
    return (paramString != null) && (paramString.length() > 0) && (MediaTypes.isImageFileType(MediaTypes.getFileTypeForMimeType(MediaTypes.getMimeType("a." + paramString))));
  }

  /**
   * Works out the extension once and tests it against all three media kinds.
   */
  public static boolean isMediaFile(File paramFile)
  {
    boolean bool = false;
    if (paramFile != null)
    {
      String str = getExtensionWithoutDot(paramFile.getName());
      if ((isImageFile(str)) || (isAudioFile(str)) || (isVideoFile(str)))
        bool = true;
    }
    return bool;
  }

  public static boolean isVideoFile(File paramFile)
  {
    if (paramFile == null)
      return false;
    String str = getExtensionWithoutDot(paramFile.getName());
    return isVideoFile(str);
  }

  public static boolean isVideoFile(String paramString)
  {
    return (paramString != null) && (paramString.length() > 0) && (MediaTypes.isVideoFileType(MediaTypes.getFileTypeForMimeType(MediaTypes.getMimeType("a." + paramString))));
  }

  public static void scanAllMediaFile(Context paramContext)
  {
    File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase());
    scanMediaFile(paramContext, localFile);
  }

  /**
   * A null context or file returns without doing anything. Any Throwable from the broadcast is
   * printed and swallowed, so a failed scan request never reaches the caller.
   */
  public static void scanMediaFile(Context paramContext, File paramFile)
  {
    if ((paramContext == null) || (paramFile == null))
      return;
    Uri localUri = getFileUriWithFileScheme(paramFile);
    Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
    localIntent.setData(localUri);
    try
    {
      paramContext.sendBroadcast(localIntent);
      return;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }

  /**
   * Moves paramFile1 into directory paramFile2 under its own name. Example: "/sdcard/a/pic.jpg"
   * into "/sdcard/b" targets "/sdcard/b/pic.jpg". It tries a rename first and falls back to
   * copying and then deleting the source. Returns 0 on success, -6 when the target exists and
   * overwrite is off, -5 when the source is still present after the delete, and otherwise the
   * nonzero code from the copy.
   */
  public int MoveFileOrDirector(File paramFile1, File paramFile2, boolean paramBoolean)
  {
    int i = -5;
    String str1 = paramFile1.getAbsolutePath();
    String str = paramFile2.getAbsolutePath() + str1.substring(str1.lastIndexOf("/"), str1.length());
    Log.d("TAG", "MoveFileOrDirector  dest file =" + str);
    File localFile = new File(str);

    boolean bool;
    int j;

    if (paramBoolean)
    {
      bool = paramFile1.renameTo(localFile);
      if (bool)
      {
        markPendingScanChecked(localFile);
        UpdateMedia();
        return 0;
      }
      paramFile2.getPath();
      j = copyToDirectoryWithOverWrite(paramFile1.getPath(), paramFile2.getPath());
      if (j != 0)
        return j;
      // deleteTarget marks the source for rescanning before deleting it, so the UpdateMedia call
      // that follows covers the removed paths.
      bool = deleteTarget(paramFile1.getPath());
      UpdateMedia();
      Log.d("FileManager_Operation", "MoveFileOrDirectordeleteSrc = " + bool);
      // A move counts as done only once the source is gone; a partial delete returns -5 even
      // though the copy finished.
      if (paramFile1.exists())
        return i;
    }
    else
    {
      // Checking for an existing target before the rename means a move without overwrite returns
      // -6 instead of replacing or merging.
      if (localFile.exists())
        return -6;

      bool = paramFile1.renameTo(localFile);
      if (bool)
      {
        markPendingScanChecked(localFile);
        UpdateMedia();
        return 0;
      }
      j = copyToDirectory(paramFile1.getPath(), paramFile2.getPath());
      if (j != 0)
        return j;
      bool = deleteTarget(paramFile1.getPath());
      UpdateMedia();
      Log.d("FileManager_Operation", "MoveFileOrDirectordeleteSrc = " + bool);
      if (paramFile1.exists())
        return i;
    }
    return j;
  }

  /**
   * Checks the arguments and returns -1 for a null source, -2 for a null destination, -3 for a
   * missing source, -4 for a missing destination and -7 for a destination that is not writable.
   * Only after all of these checks does it call MoveFileOrDirector.
   */
  public int MoveToDirector(String paramString1, String paramString2, boolean paramBoolean)
  {
    Log.d("FileManager_Operation", "operation MoveToDirectorsrc:" + paramString1 + "dest:" + paramString2);
    if (paramString1 == null)
    {
      Log.d("FileManager_Operation", "src dir is null");
      return -1;
    }
    if (paramString2 == null)
    {
      Log.d("FileManager_Operation", "dest dir  is null");
      return -2;
    }
    File localFile1 = new File(paramString1);
    File localFile2 = new File(paramString2);
    if (localFile1.exists() != true)
    {
      Log.d("FileManager_Operation", "src dir does not exist  ");
      return -3;
    }
    if (localFile2.exists() != true)
    {
      Log.d("FileManager_Operation", "dest dir does not exist  ");
      return -4;
    }
    if (localFile2.canWrite() != true)
    {
      Log.d("FileManager_Operation", "dest dir can not write  ");
      return -7;
    }
    return MoveFileOrDirector(localFile1, localFile2, paramBoolean);
  }

  /**
   * Runs at most one scan for everything recorded since the last call, then resets the flag and
   * the list so the same request is not repeated. In mode 2 an empty pendingFiles makes get(0)
   * throw IndexOutOfBoundsException.
   */
  public void UpdateMedia()
  {
    if (this.mediaUpdateMode == 2)
      scanMediaFile(appContext, this.pendingFiles.get(0));
    else if (this.mediaUpdateMode == 1)
      scanAllMediaFile(appContext);
    this.mediaUpdateMode = 0;
    this.pendingFiles.clear();
  }

  /**
   * Runs the same null and existence checks as MoveToDirector (-1 to -4) but leaves the
   * writability check to the copy methods, which report it as -7. Without overwrite, it returns -9
   * if an entry with the source's name already exists in the destination.
   */
  public int WrapCopyOperation(String paramString1, String paramString2, boolean paramBoolean)
  {
    Log.d("FileManager_Operation", "operation WrapCopyOperationsrc:" + paramString1 + "dest:" + paramString2);
    if (paramString1 == null)
    {
      Log.d("FileManager_Operation", "src dir is null");
      return -1;
    }
    if (paramString2 == null)
    {
      Log.d("FileManager_Operation", "dest dir  is null");
      return -2;
    }
    File localFile1 = new File(paramString1);
    File localFile2 = new File(paramString2);
    if (!localFile1.exists())
    {
      Log.d("FileManager_Operation", "src dir does not exist  ");
      return -3;
    }
    if (!localFile2.exists())
    {
      Log.d("FileManager_Operation", "dest dir does not exist  ");
      return -4;
    }
    if (paramBoolean)
    {
      Log.d("FileManager_Operation", "is overwirite");
      return copyToDirectoryWithOverWrite(paramString1, paramString2);
    }
    Log.d("FileManager_Operation", "is  not overwirite");
    File file = new File(paramString2 + paramString1.substring(paramString1.lastIndexOf("/"), paramString1.length()));
    if (file.exists())
    {
      Log.d("FileManager_Operation", "file or folder have exist");
      return -9;
    }
    return copyToDirectory(paramString1, paramString2);
  }

  /**
   * Recursively copies a file or directory into the directory paramString2 under its own name.
   * Returns 0 on success, -5 when a stream cannot be opened, -6 on a read or write error, -7 when
   * the destination is not writable, and -8 when the target subdirectory cannot be created.
   */
  public int copyToDirectory(String paramString1, String paramString2)
  {
    int j = 0;
    File srcFile = new File(paramString1);
    File destFile = new File(paramString2);
    byte[] buffer = new byte[2048];
    if ((srcFile.isFile() == true) && (destFile.isDirectory() == true) && (destFile.canWrite() == true))
    {
      File localFile4 = new File(paramString2 + paramString1.substring(paramString1.lastIndexOf("/"), paramString1.length()));
      BufferedOutputStream localBufferedOutputStream = null;
      BufferedInputStream localBufferedInputStream = null;
      try
      {
        localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(localFile4));
        localBufferedInputStream = new BufferedInputStream(new FileInputStream(srcFile));
        while (true)
        {
          // read returns up to 2048 bytes and -1 at end of file; only the k bytes actually read
          // are written, so the last partial chunk is copied exactly.
          int k = localBufferedInputStream.read(buffer, 0, 2048);
          if (k == -1)
            break;
          localBufferedOutputStream.write(buffer, 0, k);
        }
        localBufferedOutputStream.flush();
        localBufferedInputStream.close();
        localBufferedOutputStream.close();
        // The finally block still runs after this return and closes both streams again quietly;
        // when an exception occurs, it is the only close.
        return j;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        Log.e("FileNotFoundException", localFileNotFoundException.getMessage());
        j = -5;
      }
      catch (IOException localIOException)
      {
        Log.e("IOException", localIOException.getMessage());
        j = -6;
      }
      finally
      {
        FileUtils.closeQuietly(localBufferedInputStream);
        FileUtils.closeQuietly(localBufferedOutputStream);
      }
    }
    else if ((srcFile.isDirectory() == true) && (destFile.isDirectory() == true) && (destFile.canWrite() == true))
    {
      String arrayOfString[] = srcFile.list();
      String str = paramString2 + paramString1.substring(paramString1.lastIndexOf("/"), paramString1.length());
      int m = arrayOfString.length;

      // mkdir returns false when the target directory already exists or its parent is missing, so
      // copying a folder without overwrite into a place that already has that name gives -8.
      if (!new File(str).mkdir())
      {
        j = -8;
      }
      else
      {
        // The loop stops at the first nonzero code and passes it up. Example: if the third child
        // fails with -6, -6 is returned and the first two copies stay in place.
        for (int n = 0; (n < m) && (j == 0); n++)
          j = copyToDirectory(paramString1 + "/" + arrayOfString[n], str);
      }
    }
    else if (!destFile.canWrite())
    {
      j = -7;
    }

    return j;
  }

  /**
   * Works like copyToDirectory except that FileOutputStream truncates any existing target file and
   * an existing target directory is merged into. Destination entries that are not in the source
   * are left as they are.
   */
  public int copyToDirectoryWithOverWrite(String paramString1, String paramString2)
  {
    int j = 0;
    File localFile1 = new File(paramString1);
    File localFile2 = new File(paramString2);
    byte[] buffer = new byte[2048];
    if ((localFile1.isFile() == true) && (localFile2.isDirectory() == true) && (localFile2.canWrite() == true))
    {
      File localFile4 = new File(paramString2 + paramString1.substring(paramString1.lastIndexOf("/"), paramString1.length()));
      BufferedOutputStream localBufferedOutputStream = null;
      BufferedInputStream localBufferedInputStream = null;
      try
      {
        localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(localFile4));
        localBufferedInputStream = new BufferedInputStream(new FileInputStream(localFile1));
        while (true)
        {
          int k = localBufferedInputStream.read(buffer, 0, 2048);
          if (k == -1)
            break;
          localBufferedOutputStream.write(buffer, 0, k);
        }
        localBufferedOutputStream.flush();
        localBufferedInputStream.close();
        localBufferedOutputStream.close();
        return j;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        Log.e("FileNotFoundException", localFileNotFoundException.getMessage());
        j = -5;
      }
      catch (IOException localIOException)
      {
        Log.e("IOException", localIOException.getMessage());
        j = -6;
      }
      finally
      {
        FileUtils.closeQuietly(localBufferedInputStream);
        FileUtils.closeQuietly(localBufferedOutputStream);
      }
    }
    else if ((localFile1.isDirectory() == true) && (localFile2.isDirectory() == true) && (localFile2.canWrite() == true))
    {
      String arrayOfString[] = localFile1.list();
      String str = paramString2 + paramString1.substring(paramString1.lastIndexOf("/"), paramString1.length());
      int m = arrayOfString.length;

      File localFile5 = new File(str);

      // an existing target directory is reused
      if ((!localFile5.exists()) && (!localFile5.mkdir()))
      {
        j = -8;
      }
      else
      {
        for (int n = 0; (n < m) && (j == 0); n++)
          j = copyToDirectoryWithOverWrite(paramString1 + "/" + arrayOfString[n], str);
      }
    }
    else if (localFile2.canWrite() == false)
    {
      j = -7;
    }
    return j;
  }

  /**
   * Creates the single directory paramString2 inside paramString1 and adds a separator when one is
   * missing; "/sdcard" and "new" give "/sdcard/new". Returns 0 only when mkdir actually created
   * it, and -1 for an empty parent path, an existing directory or a missing intermediate
   * directory.
   */
  public int createDir(String paramString1, String paramString2)
  {
    int i = -1;
    int k = paramString1.length();
    if ((k >= 1) && (k >= 1))
    {
      k--;
      String str = paramString1.charAt(k) != '/' ? paramString1 + "/" : paramString1;
      if (new File(str + paramString2).mkdir() == true)
        i = 0;
    }
    return i;
  }

  /**
   * Recursively deletes a file or directory and returns whether it is gone. A file needs write
   * permission and a directory needs read permission to be listed. A path that was never there
   * returns true, while an existing file that is not writable returns false.
   */
  public boolean deleteTarget(String paramString)
  {
    boolean bool = false;
    File localFile = new File(paramString);
    // Called before any deletion, because markPendingScan tests isDirectory, which only works
    // while the path still exists.
    markPendingScan(localFile);
    if ((localFile.exists() == true) && (localFile.isFile() == true) && (localFile.canWrite() == true))
    {
      bool = localFile.delete();
    }
    else
    {
      if ((localFile.exists() == true) && (localFile.isDirectory() == true) && (localFile.canRead() == true))
      {
        String arrayOfString[] = localFile.list();
        if ((arrayOfString != null) && (arrayOfString.length == 0))
          return localFile.delete();

        if ((arrayOfString != null) && (arrayOfString.length > 0))
        {
          for (int j = 0; j < arrayOfString.length; j++)
          {
            File localFile2 = new File(localFile.getAbsolutePath() + "/" + arrayOfString[j]);
            if (localFile2.isDirectory())
            {
              // The result of the recursive call is ignored here; if a subtree stays behind, the
              // directory is not empty and the final delete at the end reports false.
              deleteTarget(localFile2.getAbsolutePath());
            }
            else if ((localFile2.isFile() == true) && (!localFile2.delete()))
            {
              // Stops at the first file that will not delete, so later entries are left untouched.
              return bool;
            }
          }
        }

        if (localFile.exists() == true)
        {
          if (localFile.delete())
            bool = true;
          return bool;
        }
      }
      // Reached for directories that cannot be read and for files that are not writable, so the
      // result simply reflects whether the path still exists.
      bool = !localFile.exists();
    }

    return bool;
  }

  /**
   * Moves a directory to the path paramFile2 by renaming. If the rename fails, it copies with
   * overwrite using paramFile2's path as the destination argument and then deletes the source.
   * Invalid arguments throw instead of returning codes, and a nonzero copy code is returned before
   * anything is deleted.
   */
  public int moveDirectory(File paramFile1, File paramFile2)
    throws IOException
  {
    int i = 0;
    if (paramFile1 == null)
      throw new NullPointerException("Source must not be null");
    if (paramFile2 == null)
      throw new NullPointerException("Destination must not be null");
    if (!paramFile1.exists())
      throw new FileNotFoundException("Source '" + paramFile1 + "' does not exist");
    if (!paramFile1.isDirectory())
      throw new IOException("Source '" + paramFile1 + "' is not a directory");
    if (paramFile1.renameTo(paramFile2) != true)
    {
      String str1 = paramFile2.getPath();
      str1.substring(0, str1.lastIndexOf("/"));
      i = copyToDirectoryWithOverWrite(paramFile1.getPath(), paramFile2.getPath());
      if (i != 0)
        return i;
      deleteTarget(paramFile1.getPath());
      // The result of deleteTarget is not used; whether the source still exists is what decides
      // between success and the exception.
      if (paramFile1.exists() == true)
        throw new IOException("Failed to delete original directory '" + paramFile1 + "' after copy to '" + paramFile2 + "'");
    }
    return i;
  }

  /**
   * The directory is created only when paramBoolean is true. The result of mkdirs is ignored, and
   * the existence check afterwards decides instead. The source then moves to a child of paramFile2
   * with the same name.
   */
  public int moveDirectoryToDirectory(File paramFile1, File paramFile2, boolean paramBoolean)
    throws IOException
  {
    if (paramFile1 == null)
      throw new NullPointerException("Source must not be null");
    if (paramFile2 == null)
      throw new NullPointerException("Destination directory must not be null");
    if ((!paramFile2.exists()) && (paramBoolean == true))
      paramFile2.mkdirs();
    if (!paramFile2.exists())
      throw new FileNotFoundException("Destination directory '" + paramFile2 + "' does not exist [createDestDir=" + paramBoolean + "]");
    if (!paramFile2.isDirectory())
      throw new IOException("Destination '" + paramFile2 + "' is not a directory");
    File localFile = new File(paramFile2, paramFile1.getName());
    return moveDirectory(paramFile1, localFile);
  }

  /**
   * Moves a single file to the exact path paramFile2 and refuses any destination that already
   * exists. After a failed rename it copies and then deletes the source.
   */
  public int moveFile(File paramFile1, File paramFile2)
    throws IOException
  {
    if (paramFile1 == null)
      throw new NullPointerException("Source must not be null");
    if (paramFile2 == null)
      throw new NullPointerException("Destination must not be null");
    if (!paramFile1.exists())
      throw new FileNotFoundException("Source '" + paramFile1 + "' does not exist");
    if (paramFile1.isDirectory())
      throw new IOException("Source '" + paramFile1 + "' is a directory");
    if (paramFile2.exists())
      throw new IOException("Destination '" + paramFile2 + "' already exists");
    if (paramFile2.isDirectory())
      throw new IOException("Destination '" + paramFile2 + "' is a directory");

    int i = 0;
    if (paramFile1.renameTo(paramFile2) != true)
    {
      i = copyToDirectory(paramFile1.getPath(), paramFile2.getPath());
      if (i != 0)
        return i;
      // If the source cannot be deleted, the new copy is removed before throwing, so the file does
      // not end up in two places.
      if (!paramFile1.delete())
      {
        deleteTarget(paramFile2.getPath());
        throw new IOException("Failed to delete original file '" + paramFile1 + "' after copy to '" + paramFile2 + "'");
      }
    }
    return i;
  }

  /**
   * Creates the destination directory when asked to, then moves the file into it under the same
   * name through moveFile, whose exceptions pass through unchanged.
   */
  public int moveFileToDirectory(File paramFile1, File paramFile2, boolean paramBoolean)
    throws IOException
  {
    if (paramFile1 == null)
      throw new NullPointerException("Source must not be null");
    if (paramFile2 == null)
      throw new NullPointerException("Destination directory must not be null");
    if ((!paramFile2.exists()) && (paramBoolean))
      paramFile2.mkdirs();
    if (!paramFile2.exists())
      throw new FileNotFoundException("Destination directory '" + paramFile2 + "' does not exist [createDestDir=" + paramBoolean + "]");
    if (!paramFile2.isDirectory())
      throw new IOException("Destination '" + paramFile2 + "' is not a directory");
    int i = 0;
    File localFile = new File(paramFile2, paramFile1.getName());
    i = moveFile(paramFile1, localFile);
    return i;
  }

  /**
   * Renames paramString1 to the name paramString2 within the same parent directory;
   * "/sdcard/DCIM/a.jpg" with "b.jpg" becomes "/sdcard/DCIM/b.jpg". Returns 0 on success, -3 for a
   * missing source, -5 when it is not writable, -2 for an empty new name, -4 when the name is
   * taken, and -1 when the rename fails.
   */
  public int renameTarget(String paramString1, String paramString2)
  {
    int i = 0;
    File localFile1 = new File(paramString1);
    if (localFile1.exists() != true)
    {
      i = -3;
      return i;
    }

    if (localFile1.isFile() == true)
    {
    }
    if (localFile1.canWrite() != true)
    {
      Log.d("FileManager", "renameTarget have no permission");
      i = -5;
      return i;
    }
    if (paramString2.length() < 1)
    {
      i = -2;
      return i;
    }
    String str = paramString1.substring(0, paramString1.lastIndexOf("/"));
    File localFile2 = new File(str + "/" + paramString2);
    if (localFile2.exists() == true)
    {
      i = -4;
      return i;
    }

    if (localFile1.renameTo(localFile2) == true)
    {
      Uri localUri = null;

      // The table is chosen from the new name's extension, so the type follows the renamed file.
      if (FileManager.isImageFile(localFile2))
      {
        localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      }
      else if (FileManager.isAudioFile(localFile2))
      {
        localUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      }
      else if (FileManager.isVideoFile(localFile2))
      {
        localUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      }

      if (localUri != null)
      {
        ContentResolver localContentResolver = appContext.getContentResolver();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("date_modified", new String("0"));
        localContentValues.put("_display_name", localFile2.getName());
        localContentValues.put("_data", localFile2.getAbsolutePath());
        // The row is matched by paramString1 exactly as it was passed, so it is found only if that
        // string equals the stored "_data" path. A single-file scan of the new path follows.
        localContentResolver.update(localUri, localContentValues, "_data=?", new String[] { paramString1 });
        scanMediaFile(appContext, localFile2);
      }
      else
      {
        // For a name that is not a media type, the whole of external storage is rescanned instead.
        scanAllMediaFile(appContext);
      }

      return i;
    }

    i = -1;
    return i;
  }
}
