/*
 * Both refreshCategoryInfo and getCategoryFiles walk the whole shared storage tree again through
 * collect on each call; categories come from a static extension table, except OTHER, which is
 * chosen by size alone. Counts are built in a fresh map and copied into the shared one at the end.
 */
package com.vivo.transfer.file.explore;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sorts the files on the phone's shared storage into categories by their extension (OTHER: the
 * large files, whatever their kind), counting them or listing one category. Hidden folders are
 * skipped.
 */
public class FileCategoryHelper {

    public enum FileCategory {
        MUSIC, VIDEO, DOC, OFFICE, APK, BOOK, ZIP, OTHER
    }

    /** The categories that are counted; documents are counted once, as OFFICE. */
    public static FileCategory[] sCategories = new FileCategory[]{FileCategory.MUSIC,
            FileCategory.VIDEO, FileCategory.OFFICE, FileCategory.APK, FileCategory.BOOK,
            FileCategory.ZIP, FileCategory.OTHER};

    /** A file of this size or more is a large file. */
    static final long LARGE_FILE_SIZE = 10L * 1024 * 1024;

    /**
     * Keys are lowercase extensions without the dot; categoryOf lowercases names before looking
     * them up.
     */
    private static final Map<String, FileCategory> EXTENSIONS = new HashMap<String, FileCategory>();

    static {
        put(FileCategory.MUSIC, "mp3", "wav", "ogg", "aac", "amr", "flac", "m4a", "mid", "wma");
        put(FileCategory.VIDEO, "mp4", "3gp", "avi", "mkv", "mov", "rmvb", "wmv", "flv", "mpg", "mpeg");
        put(FileCategory.OFFICE, "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "et", "dps", "rtf");
        put(FileCategory.APK, "apk");
        put(FileCategory.BOOK, "txt", "epub", "umd", "ebk", "chm");
        put(FileCategory.ZIP, "zip", "rar", "7z", "tar", "gz", "jar");
    }

    private static void put(FileCategory category, String... extensions) {
        for (String extension : extensions) {
            EXTENSIONS.put(extension, category);
        }
    }

    private final Context context;
    /**
     * Holds the last counts; refreshCategoryInfo writes into it under its own lock.
     */
    private final Map<FileCategory, CategoryInfo> categoryInfos = new HashMap<FileCategory, CategoryInfo>();

    public FileCategoryHelper(Context context) {
        this.context = context;
        // Every counted category has an entry from the start, all zero, so readers find each key
        // before the first refresh.
        for (FileCategory category : sCategories) {
            categoryInfos.put(category, new CategoryInfo());
        }
    }

    public Map getCategoryInfos() {
        return categoryInfos;
    }

    /** Counts every category again from the files on storage. */
    public void refreshCategoryInfo() {
        // Counts go into a separate map so the shared one changes only once, in the putAll below,
        // instead of step by step during the walk.
        Map<FileCategory, CategoryInfo> fresh = new HashMap<FileCategory, CategoryInfo>();
        for (FileCategory category : sCategories) {
            fresh.put(category, new CategoryInfo());
        }
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            // An unknown extension gives a null category and a null info, which count skips, so
            // such files are counted only if they are large.
            count(fresh.get(categoryOf(file.getName())), file);
            // A large file is counted twice: a 12 MB "movie.mp4" adds to both VIDEO and OTHER,
            // while a 12 MB "data.bin" adds to OTHER only.
            if (file.length() >= LARGE_FILE_SIZE) {
                count(fresh.get(FileCategory.OTHER), file);
            }
        }
        synchronized (categoryInfos) {
            categoryInfos.putAll(fresh);
        }
    }

    private static void count(CategoryInfo info, File file) {
        // Guards the unknown-category case from refreshCategoryInfo.
        if (info != null) {
            info.count++;
            info.size += file.length();
        }
    }

    /** The files of one category, by name. */
    public List<ExploreFileItem> getCategoryFiles(FileCategory category) {
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), files);
        List<ExploreFileItem> items = new ArrayList<ExploreFileItem>();
        for (File file : files) {
            // OTHER takes every large file whatever its extension, so its list overlaps the other
            // categories.
            boolean member = category == FileCategory.OTHER ? file.length() >= LARGE_FILE_SIZE
                    : categoryOf(file.getName()) == category;
            if (member) {
                ExploreFileItem item = new ExploreFileItem();
                item.fileName = file.getName();
                item.path = file.getAbsolutePath();
                item.size = file.length();
                items.add(item);
            }
        }
        // Sorted without regard to case, so "b.mp3" comes between "A.mp3" and "C.mp3".
        java.util.Collections.sort(items, (a, b) -> a.fileName.compareToIgnoreCase(b.fileName));
        return items;
    }

    /** MUSIC, VIDEO, OFFICE, APK, BOOK, ZIP by the extension; null for any other file. */
    static FileCategory categoryOf(String name) {
        // Only the part after the last dot counts: "a.tar.gz" gives "gz", so ZIP, and "Song.MP3"
        // gives MUSIC; "README" has no dot and "a." an empty extension, both null.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : EXTENSIONS.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static void collect(File dir, List<File> files) {
        // listFiles returns null for a non-directory or unreadable folder, which simply ends this
        // branch.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Skips any name starting with a dot, files and folders alike, so nothing under a
            // hidden folder is reached.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                // Recurses once per folder level.
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }
}
