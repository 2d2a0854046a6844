/*
 * Stand-in for the phone's media store and its media scanner, which the Robolectric host lacks.
 * Not their code: SQLite tables for what the program reads, content://media/VOLUME/a/b[/ID[/c]] is
 * table VOLUME_a_b[_c]; an ID before a last part filters on the parent's id column (playlist_id,
 * genre_id), a last ID on _id. Files open from the row's _data. The scanner (scan) files a file
 * under its type from com.vivo.PCTools.media.MediaTypes. The tests and the start register it.
 */
package device.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.vivo.PCTools.media.MediaTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final String N = " INTEGER, ";
    private static final String AUDIO = "(_id INTEGER PRIMARY KEY, _data, _display_name, _size" + N + "duration"
            + N + "artist_id" + N + "album_id" + N + "is_ringtone" + N + "is_music" + N + "is_alarm" + N
            + "is_notification" + N + "date_added" + N + "date_modified" + N + "title)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE external_images_media (_id INTEGER PRIMARY KEY, _data, _size" + N + "title,"
                + " mime_type, _display_name, bucket_display_name, date_modified INTEGER)");
        db.execSQL("CREATE TABLE external_images_thumbnails (_id INTEGER PRIMARY KEY, image_id" + N + "_data,"
                + " kind" + N + "width" + N + "height INTEGER)");
        db.execSQL("CREATE TABLE external_audio_media " + AUDIO);
        db.execSQL("CREATE TABLE internal_audio_media " + AUDIO);
        db.execSQL("CREATE TABLE external_audio_albums (_id INTEGER PRIMARY KEY, album)");
        db.execSQL("CREATE TABLE external_audio_albumart (_id INTEGER PRIMARY KEY, _data)");
        db.execSQL("CREATE TABLE external_audio_artists (_id INTEGER PRIMARY KEY, artist)");
        db.execSQL("CREATE TABLE external_audio_genres (_id INTEGER PRIMARY KEY, name)");
        db.execSQL("CREATE TABLE external_audio_genres_members (_id" + N + "genre_id INTEGER)");
        db.execSQL("CREATE TABLE external_audio_playlists (_id INTEGER PRIMARY KEY, name, date_added" + N
                + "date_modified INTEGER)");
        db.execSQL("CREATE TABLE external_audio_playlists_members (_id INTEGER PRIMARY KEY, audio_id" + N
                + "playlist_id" + N + "play_order INTEGER)");
        db.execSQL("CREATE TABLE external_video_media (_id INTEGER PRIMARY KEY, _data, _display_name, _size" + N
                + "duration" + N + "date_added" + N + "date_modified" + N + "mime_type, artist, album)");
        db.execSQL("CREATE TABLE external_video_thumbnails (_id INTEGER PRIMARY KEY, video_id" + N + "_data, width"
                + N + "height INTEGER)");
        db.execSQL("CREATE TABLE external_file (_id INTEGER PRIMARY KEY, _data, mime_type, _size INTEGER)");
        db.execSQL("CREATE TABLE none_media_scanner (volume)"); // no scan running
        return true;
    }

    /**
     * The media scanner: a file gets its row in the files table and in its media table, made or
     * brought up to date; a folder is scanned whole, its filed files that are gone first; a path that
     * is gone loses its rows.
     */
    public synchronized void scan(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            List<String> gone = new ArrayList<String>();
            try (Cursor c = db.query("external_file", new String[] {"_data"}, "substr(_data, 1, length(?1) + 1) = ?1 || '/'",
                    new String[] {file.getAbsolutePath()}, null, null, null)) {
                while (c.moveToNext()) {
                    if (!new File(c.getString(0)).exists()) {
                        gone.add(c.getString(0));
                    }
                }
            }
            for (String path : gone) {
                scan(new File(path));
            }
            for (File child : children) {
                scan(child);
            }
            return;
        }
        String path = file.getAbsolutePath();
        if (!file.exists()) {
            for (String table : new String[] {"external_file", "external_images_media", "external_audio_media",
                    "external_video_media"}) {
                db.delete(table, "_data = ?1 OR substr(_data, 1, length(?1) + 1) = ?1 || '/'", new String[] {path});
            }
            return;
        }
        String mime = MediaTypes.getMimeType(path);
        int type = MediaTypes.getFileTypeForMimeType(mime);
        String media = MediaTypes.isImageFileType(type) ? "external_images_media"
                : MediaTypes.isAudioFileType(type) ? "external_audio_media"
                : MediaTypes.isVideoFileType(type) ? "external_video_media" : null;
        String name = file.getName();
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_size", file.length());
        v.put("_display_name", name);
        v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("mime_type", mime);
        v.put("bucket_display_name", file.getParentFile().getName());
        // Every audio file is marked as music, with no ringtone, alarm or notification flag,
        // whereas the phone's scanner sets these flags from the folder the file is in.
        v.put("is_music", 1);
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        for (String table : media == null ? new String[] {"external_file"} : new String[] {"external_file", media}) {
            ContentValues row = new ContentValues();
            try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
                for (String column : c.getColumnNames()) {
                    if (v.containsKey(column)) {
                        row.put(column, v.getAsString(column));
                    }
                }
            }
            if (db.update(table, row, "_data = ?", new String[] {path}) == 0) {
                db.insert(table, null, row);
            }
        }
    }

    /** [table, where column or null, id]. */
    private static String[] target(Uri uri) {
        List<String> s = uri.getPathSegments();
        String last = s.get(s.size() - 1);
        if (s.size() == 5) {
            return new String[] {s.get(0) + "_" + s.get(1) + "_" + s.get(2) + "_" + last,
                    s.get(2).replaceAll("s$", "") + "_id", s.get(3)};
        }
        if (last.matches("\\d+")) {
            return new String[] {String.join("_", s.subList(0, s.size() - 1)), "_id", last};
        }
        return new String[] {String.join("_", s), null, null};
    }

    private static String where(String[] t, String selection) {
        String own = t[1] == null ? null : t[1] + "=" + Long.parseLong(t[2]);
        if (own == null || selection == null) {
            return own == null ? selection : own;
        }
        return own + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] t = target(uri);
        return db.query(t[0], projection, where(t, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        if (t[1] != null) {
            values.put(t[1], Long.parseLong(t[2]));
        }
        return ContentUris.withAppendedId(uri, db.insert(t[0], null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] t = target(uri);
        return db.update(t[0], values, where(t, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] t = target(uri);
        if (t[0].endsWith("_media")) { // a media row goes with its file, as on the phone
            try (Cursor c = db.query(t[0], new String[] {"_data"}, where(t, selection), args, null, null, null)) {
                while (c.moveToNext()) {
                    new File(c.getString(0)).delete();
                }
            }
        }
        return db.delete(t[0], where(t, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Gives audio/mpeg for any audio URI, whether a list or a single row, and null for all
        // others, whereas the real media store gives a directory type for lists and the row's own
        // MIME type for a single item.
        return "audio".equals(uri.getPathSegments().get(1)) ? "audio/mpeg" : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The mode is ignored and the file always opens read-only, so a caller asking for
            // write access gets a descriptor it cannot write through, unlike the real media store.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts)
            throws FileNotFoundException {
        // The MIME filter and the options are ignored, whereas the base ContentProvider refuses a
        // filter that does not match getType, and the real media store can hand back thumbnails.
        return new AssetFileDescriptor(openFile(uri, "r"), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }
}
