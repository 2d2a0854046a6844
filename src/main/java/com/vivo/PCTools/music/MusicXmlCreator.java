/*
 * Builds XML snapshots of the device's audio media-store data in a cache file, one document per
 * call. Each public method queries one or more MediaStore tables through the Context's
 * ContentResolver, walks each cursor row by row, and streams elements into an XmlSerializer
 * writing to a file named from the caller's index. The chosen path goes back to the caller through
 * the first slot of the supplied array. The methods change no shared state, so they may be called
 * in any order, but calls with the same index use the same file name and a later call replaces the
 * earlier file.
 */
package com.vivo.PCTools.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MusicXmlCreator {
    /**
     * Root element name for the full-audio document only; the other documents use literal root
     * names or the ringtone fields below.
     */
    private static final String AUDIO_XML_TAG = "AudioGlobal";
    /**
     * Column order fixes the positional indexes read in creatAllMusicInfoXml: 0 id, 1 data, 2
     * display name, 3 size, 4 duration, 5 artist id, 6 album id, 7 to 10 the four flags, 11 date
     * added, 12 date modified. Reordering or inserting a column shifts every index there.
     */
    private static final String[] audioProjection = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED
    };
    private static final String[] albumProjection = {
            MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM
    };
    private static final String[] artistProjection = {
            MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST
    };
    private static final String[] genreProjection = {
            MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME
    };
    /**
     * Read by position in creatPlaylistXml as id, name, date added, date modified (indexes 0 to
     * 3).
     */
    private static final String[] playlistProjection = {
            MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATE_ADDED, MediaStore.Audio.Playlists.DATE_MODIFIED
    };
    /**
     * Read by position as member id, audio id, playlist id, play order (indexes 0 to 3), each
     * written as a number.
     */
    private static final String[] playlistMemberProjection = {
            MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Playlists.Members.PLAYLIST_ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER
    };
    /**
     * Plain column names rather than MediaStore constants, read by position 0 to 2 in the
     * play_record section.
     */
    private static final String[] recordProjection = {
            "_id", "audio_id", "date_played"
    };
    /**
     * Read by position in creatRingtoneXml as id, path and title.
     */
    private static final String[] ringtoneProjection = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE
    };
    private Context context;
    /**
     * Element and attribute names used only by creatRingtoneXml; no shown method changes them
     * after construction.
     */
    private String rootTag = "ringtones";
    private String itemTag = "ringtone";
    private String idAttr = "id";
    private String pathAttr = "path";
    private String titleAttr = "title";

    /**
     * Keeps the Context only to reach its ContentResolver; no query runs until a create method is
     * called.
     */
    public MusicXmlCreator(Context mContext) {
      context = mContext;
    }

    /**
     * Writes one Audio element per external audio row, ordered by ascending id. Returns -1 without
     * creating a file or setting xmlfilePath when the query gives null or no rows, otherwise 0.
     * xmlfilePath needs at least one slot. Serializer or file errors propagate after the cursor
     * and file are closed, and the file may then hold a partial document.
     */
    public byte creatAllMusicInfoXml(String[] xmlfilePath, int index) throws IOException,
            XmlPullParserException {
        byte errorType = 0;
        LogUtil.logI("MusicXmlCreator", "creatAllMusicInfoXml--------------------------------------------In");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioProjection, MediaStore.Audio.Media._ID + " != ''", null,
                MediaStore.Audio.Media._ID + " ASC");
        // This is the only method that reports an empty result; the check comes before the file is
        // opened, so nothing is written for an empty store.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        /*******************write data in Xml************/
        cursor.moveToFirst();

        // The cache path is joined with no separator, so it must already end in one. For example,
        // index 3 gives the cache path followed by ".music_send_3_MusicXml.xml", the same pattern
        // all four methods use.
        String filePath = BaseApplication.cachePath + ".music_send_" + String.valueOf(index)
                + "_MusicXml.xml";

        // Set before writing starts, so the caller has the path even if a later step throws.
        xmlfilePath[0] = filePath;

        // Opening with FileOutputStream truncates any file left by an earlier call with the same
        // index.
        OutputStream mFileOutputStream = new FileOutputStream(new File(filePath));
        OutputStreamWriter outFile = new OutputStreamWriter(mFileOutputStream);
        try {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlSerializer serializer = factory.newSerializer();
        // The serializer writes characters to the writer, which encodes them into the file stream.
        serializer.setOutput(outFile);
        // The declaration names UTF-8 and marks the document standalone.
        serializer.startDocument("UTF-8", true);
        // write global list
        serializer.startTag("", AUDIO_XML_TAG);
        try {
            while (!cursor.isAfterLast()) {
                serializer.startTag("", "Audio");
                serializer.startTag("", "Id");
                serializer.text(String.valueOf(cursor.getLong(0)));
                serializer.endTag("", "Id");

                serializer.startTag("", "Data");
                serializer.text(cursor.getString(1));
                serializer.endTag("", "Data");

                serializer.startTag("", "DisplayName");
                serializer.text(cursor.getString(2));
                serializer.endTag("", "DisplayName");

                serializer.startTag("", "Size");
                serializer.text(String.valueOf(cursor.getLong(3)));
                serializer.endTag("", "Size");

                serializer.startTag("", "Duration");
                serializer.text(String.valueOf(cursor.getLong(4)));
                serializer.endTag("", "Duration");

                serializer.startTag("", "ArtistID");
                serializer.text(String.valueOf(cursor.getLong(5)));
                serializer.endTag("", "ArtistID");

                serializer.startTag("", "AlbumID");
                serializer.text(String.valueOf(cursor.getLong(6)));
                serializer.endTag("", "AlbumID");

                // Output order differs from projection order: the two dates (indexes 11 and 12)
                // come before the four flags (7 to 10). A reader that matches child elements by
                // position must expect this order.
                serializer.startTag("", "date_added");
                serializer.text(String.valueOf(cursor.getLong(11)));
                serializer.endTag("", "date_added");

                serializer.startTag("", "date_modified");
                serializer.text(String.valueOf(cursor.getLong(12)));
                serializer.endTag("", "date_modified");

                // The flags come from getLong, so they appear as numbers such as 0 or 1, not as
                // true or false.
                serializer.startTag("", "IsRingTone");
                serializer.text(String.valueOf(cursor.getLong(7)));
                serializer.endTag("", "IsRingTone");

                serializer.startTag("", "IsMusic");
                serializer.text(String.valueOf(cursor.getLong(8)));
                serializer.endTag("", "IsMusic");

                serializer.startTag("", "IsAlarm");
                serializer.text(String.valueOf(cursor.getLong(9)));
                serializer.endTag("", "IsAlarm");

                serializer.startTag("", "IsNotification");
                serializer.text(String.valueOf(cursor.getLong(10)));
                serializer.endTag("", "IsNotification");

                serializer.endTag("", "Audio");

                // Advancing here is the only way the loop reaches isAfterLast and ends.
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // The exception is rethrown after its stack trace is printed. The finally block closes
            // the cursor on both the normal and the failing path.
            e.printStackTrace();
            throw e;
        } finally {
            cursor.close();
        }
        // Reached only after every row has been serialized, so the closing tags are missing from a
        // file left by a failure.
        serializer.endTag("", AUDIO_XML_TAG);
        serializer.endDocument();
        } finally {
            // The writer is closed first so its buffered characters are flushed into the stream.
            // Closing the stream first would lose them, and the second close does no harm.
            outFile.close();
            mFileOutputStream.close();
        }
        LogUtil.logI("MusicXmlCreator", "creatAllMusicInfoXml--------------------------------------------Out");
        return errorType;
    }

    /**
     * Writes three sections, albums, artists and genres, under a Global root. A null or empty
     * cursor leaves its section as an empty element rather than ending the method, so this returns
     * 0 whenever the file was opened and written.
     */
    public byte creatMusicAppendInfoXml(String[] xmlfilePath, int index)
            throws IOException, XmlPullParserException {
        byte errorType = 0;
        LogUtil.logI("MusicXmlCreator", "creatMusicAppendInfoXml--------------------------------------------In");
        ContentResolver resolver = context.getContentResolver();

        /*********************创建文件路径******************************************/
        String filePath = BaseApplication.cachePath + ".music_send_" + String.valueOf(index)
                + "_MusicXml.xml";

        xmlfilePath[0] = filePath;

        OutputStream mFileOutputStream = new FileOutputStream(new File(filePath));
        OutputStreamWriter outFile = new OutputStreamWriter(mFileOutputStream);
        try {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlSerializer serializer = factory.newSerializer();
        serializer.setOutput(outFile);
        serializer.startDocument("UTF-8", true);

        /*******************************write data in Xml**********************************************/
        // write global list
        serializer.startTag("", "Global");

        // write list album
        serializer.startTag("", "albums");
        // The same cursor variable is reused for all three table queries. Each cursor is closed
        // before the variable is reassigned.
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                albumProjection, MediaStore.Audio.Albums._ID + " != ''", null,
                MediaStore.Audio.Albums._ID + " ASC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    serializer.startTag("", "album");
                    long albumId = cursor.getLong(0);
                    // Attributes must be added right after startTag and before any child content,
                    // which is why the album-art lookup finishes before endTag.
                    serializer.attribute("", "id",
                            String.valueOf(albumId));
                    Cursor query = null;
                    String path = "";
                    try {
                        // A second query per album reads its album-art row, with the URI built
                        // from the album id.
                        Uri uri = Uri.parse("content://media/external/audio/albumart/" + albumId);
                        query = resolver.query(uri, new String[]{
                                "_data"
                        }, null, null, null);
                        // Only the first row is used. With no row or no _data column, path stays
                        // "" and the _data attribute is written empty.
                        if (query != null && query.getCount() > 0) {
                            query.moveToFirst();
                            final int index2 = query.getColumnIndex("_data");
                            if (index2 >= 0) {
                                path = query.getString(index2);
                            }

                        }
                    } finally {
                        // Closes the per-album cursor even when reading it throws, so one cursor
                        // per album cannot pile up over the loop.
                        if (query != null) {
                            query.close();
                            query = null;
                        }
                    }
                    serializer.attribute("", "_data", path);
                    serializer.attribute("", "name", cursor.getString(1));
                    serializer.endTag("", "album");

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        serializer.endTag("", "albums");

        // write list artist
        serializer.startTag("", "artists");
        cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                artistProjection, MediaStore.Audio.Artists._ID + " != ''", null,
                MediaStore.Audio.Artists._ID + " ASC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    serializer.startTag("", "artist");
                    serializer.attribute("", "id",
                            String.valueOf(cursor.getLong(0)));
                    serializer.attribute("", "name", cursor.getString(1));
                    serializer.endTag("", "artist");

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        serializer.endTag("", "artists");

        // write list genre
        serializer.startTag("", "geners");
        cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                genreProjection, MediaStore.Audio.Genres._ID + " != ''", null,
                MediaStore.Audio.Genres._ID + " ASC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    serializer.startTag("", "genre");

                    long genreId = cursor.getLong(0);
                    serializer.attribute("", "id",
                            String.valueOf(genreId));

                    serializer.attribute("", "name", cursor.getString(1));

                    Cursor query = null;
                    String ids = "";
                    try {
                        // The query passes a null projection, so all member columns come back and
                        // _id is found by name instead of by position.
                        Uri uri = MediaStore.Audio.Genres.Members
                                .getContentUri("external", genreId);
                        query = resolver.query(uri, null, null, null, null);
                        if (query != null && query.getCount() > 0) {
                            query.moveToFirst();
                            // The first id gets no leading space and each later id is prefixed by
                            // one. For example, members 5, 9 and 12 give "5 9 12", and a genre
                            // with no members gives "". Without an _id column, ids stays "".
                            int index2 = query.getColumnIndex("_id");
                            if (index2 >= 0) {
                                ids += query.getLong(index2);
                            }
                            query.moveToNext();
                            while (!query.isAfterLast()) {
                                index2 = query.getColumnIndex("_id");
                                if (index2 >= 0) {
                                    ids += " " + query.getLong(index2);
                                }
                                query.moveToNext();
                            }
                        }
                    } finally {
                        if (query != null) {
                            query.close();
                            query = null;
                        }
                    }
                    // The attribute is written after name but still before endTag, as the
                    // serializer requires.
                    serializer.attribute("", "audioid", ids);
                    serializer.endTag("", "genre");

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        serializer.endTag("", "geners");
        serializer.endTag("", "Global");
        serializer.endDocument();
        } finally {
            outFile.close();
            mFileOutputStream.close();
        }
        LogUtil.logI("MusicXmlCreator", "creatMusicAppendInfoXml--------------------------------------------Out");
        return errorType;
    }

    /**
     * Writes three sections under PlaylistGlobal: playlists, their members, and play records.
     * Empty or null cursors leave empty sections, and the method returns 0 whenever the file was
     * opened and written.
     */
    public byte creatPlaylistXml(String[] xmlfilePath, int index) throws IOException,
            XmlPullParserException {
        byte errorType = 0;
        LogUtil.logI("MusicXmlCreator", "creatPlaylistXml--------------------------------------------In");
        ContentResolver resolver = context.getContentResolver();
        String filePath = BaseApplication.cachePath + ".music_send_" + String.valueOf(index)
                + "_MusicXml.xml";

        xmlfilePath[0] = filePath;

        OutputStream mFileOutputStream = new FileOutputStream(new File(filePath));
        OutputStreamWriter outFile = new OutputStreamWriter(mFileOutputStream);
        try {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlSerializer serializer = factory.newSerializer();
        serializer.setOutput(outFile);
        serializer.startDocument("UTF-8", true);

        /*****************************write data in Xml************************************************/
        // write global list
        serializer.startTag("", "PlaylistGlobal");

        // write list playlist
        serializer.startTag("", "playlists");
        // Playlist ids are collected during the first pass so the member queries can run after the
        // playlist cursor is closed, in ascending id order.
        List<Long> playlistId = new ArrayList<Long>();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                playlistProjection, MediaStore.Audio.Playlists._ID + " != ''", null,
                MediaStore.Audio.Playlists._ID + " ASC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    serializer.startTag("", "list");
                    long id = cursor.getLong(0);
                    playlistId.add(id);
                    serializer.attribute("", "_id",
                            String.valueOf(id));
                    serializer.attribute("", "name", cursor.getString(1));
                    serializer.attribute("", "date_added",
                            String.valueOf(cursor.getLong(2)));
                    serializer.attribute("", "date_modified",
                            String.valueOf(cursor.getLong(3)));
                    serializer.endTag("", "list");

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        serializer.endTag("", "playlists");

        // write list playlist_map
        serializer.startTag("", "playlists_map");
        // One member query runs per collected playlist. No sort order is given, so members appear
        // in the provider's order, and a playlist with no members adds no map elements.
        for (int i = 0; i < playlistId.size(); i++) {
            cursor = resolver.query(MediaStore.Audio.Playlists.Members
                            .getContentUri("external", playlistId.get(i)), playlistMemberProjection,
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                try {
                    while (!cursor.isAfterLast()) {
                        serializer.startTag("", "map");
                        serializer.attribute("", "_id",
                                String.valueOf(cursor.getLong(0)));
                        serializer.attribute("", "audio_id",
                                String.valueOf(cursor.getLong(1)));
                        serializer.attribute("", "playlist_id",
                                String.valueOf(cursor.getLong(2)));
                        serializer.attribute("", "play_order",
                                String.valueOf(cursor.getLong(3)));
                        serializer.endTag("", "map");

                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        serializer.endTag("", "playlists_map");

        // write list play_record
        serializer.startTag("", "play_record");
        // A store without these play-record columns refuses the query; the section then stays empty.
        try {
            // Only a RuntimeException from the query itself is caught. Errors while reading the
            // rows still propagate through the catch below.
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    recordProjection, MediaStore.Video.Media._ID + " != ''", null,
                    MediaStore.Video.Media._ID + " ASC");
        } catch (RuntimeException e) {
            cursor = null;
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    serializer.startTag("", "record");
                    serializer.attribute("", "_id",
                            String.valueOf(cursor.getLong(0)));
                    serializer.attribute("", "audio_id",
                            String.valueOf(cursor.getLong(1)));
                    serializer.attribute("", "date_played",
                            String.valueOf(cursor.getLong(2)));
                    serializer.endTag("", "record");

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        serializer.endTag("", "play_record");
        serializer.endTag("", "PlaylistGlobal");
        serializer.endDocument();
        } finally {
            outFile.close();
            mFileOutputStream.close();
        }
        LogUtil.logI("MusicXmlCreator", "creatPlaylistXml--------------------------------------------Out");
        return errorType;
    }

    /**
     * Lists internal-volume audio whose data path contains "ringtones", one item element per row
     * with id, path and title attributes, ordered by id. It returns 0 whenever the file was opened
     * and written, including when nothing matched.
     */
    public byte creatRingtoneXml(String[] xmlfilePath,int index) throws IOException,
            XmlPullParserException{
        byte errorType = 0;
        LogUtil.logI("MusicXmlCreator", "creatRingtoneXml--------------------------------------------In");
        ContentResolver resolver = context.getContentResolver();

        String filePath = BaseApplication.cachePath + ".music_send_" + String.valueOf(index)
                + "_MusicXml.xml";

        xmlfilePath[0] = filePath;

        OutputStream mFileOutputStream = new FileOutputStream(new File(filePath));
        OutputStreamWriter outFile = new OutputStreamWriter(mFileOutputStream);
        try {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlSerializer serializer = factory.newSerializer();
        serializer.setOutput(outFile);
        serializer.startDocument("UTF-8", true);

        serializer.startTag("", rootTag);
        // The pattern has % on both sides, so it matches the substring anywhere in the path,
        // whether in a folder name or a file name.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ringtoneProjection,
                MediaStore.Audio.Media.DATA + " like \"%ringtones%\"", null,
                MediaStore.Audio.Media._ID + " ASC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    serializer.startTag("", itemTag);
                    long id = cursor.getLong(0);
                    serializer.attribute("", idAttr,
                            String.valueOf(id));
                    String path = cursor.getString(1);
                    serializer.attribute("", pathAttr, path);
                    String title = cursor.getString(2);
                    serializer.attribute("", titleAttr, title);
                    serializer.endTag("", itemTag);

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                cursor.close();
            }

        } else if (cursor != null) {
            cursor.close();
        }

        // The root is closed even when no rows matched, which gives an empty root element.
        serializer.endTag("", rootTag);
        serializer.endDocument();
        } finally {
            outFile.close();
            mFileOutputStream.close();
        }
        LogUtil.logI("MusicXmlCreator", "creatRingtoneXml--------------------------------------------Out");
        return errorType;
    }
}
