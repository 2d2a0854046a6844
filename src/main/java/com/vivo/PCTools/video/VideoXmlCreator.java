/*
 * Builds the files the video service returns to the PC, in the app's private storage.
 * creatAllVideoInfoXml queries the media store for every external video and every video thumbnail
 * record. It writes them as one UTF-8 XML document, a VideoGlobal root holding a VideoList and a
 * VideoThumbnailList. addVideoThumbnail renders one micro thumbnail bitmap to a PNG. Both methods
 * name the file after the message id and return its path, which the worker sends in its place,
 * through the first element of the fileName array.
 */
package com.vivo.PCTools.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.vivo.PCTools.util.FileUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Creating the video XML file which contain all video information in the
 * media store
 * 
 */
public class VideoXmlCreator {
    private static final String TAG = "VideoXmlCreator";

    /**
     * Positions of columns in VIDEO_INFO_PROJECTION, counted from 0 in declaration order: ID is 0,
     * DATA 1, and so on up to ALBUM 9, the tenth projection entry. Inserting or removing a
     * projection column shifts every later index, so the two lists must change together.
     */
    private static final int VIDEO_INDEX_ID = 0;
    private static final int VIDEO_INDEX_DATA = VIDEO_INDEX_ID + 1;
    private static final int VIDEO_INDEX_DISPLAY_NAME = VIDEO_INDEX_DATA + 1;
    private static final int VIDEO_INDEX_SIZE = VIDEO_INDEX_DISPLAY_NAME + 1;
    private static final int VIDEO_INDEX_DURATION = VIDEO_INDEX_SIZE + 1;
    private static final int VIDEO_INDEX_DATA_ADDED = VIDEO_INDEX_DURATION + 1;
    private static final int VIDEO_INDEX_DATA_MODIFIED = VIDEO_INDEX_DATA_ADDED + 1;
    private static final int VIDEO_INDEX_MIME_TYPE = VIDEO_INDEX_DATA_MODIFIED + 1;
    private static final int VIDEO_INDEX_ARTIST = VIDEO_INDEX_MIME_TYPE + 1;
    private static final int VIDEO_INDEX_ALBUM = VIDEO_INDEX_ARTIST + 1;

    /**
     * Positions in VIDEO_THUMBNAIL_PROJECTION, from ID at 0 to HEIGHT at 4, with the same ordering
     * rule as the video indexes.
     */
    private static final int THUMBNAIL_INDEX_ID = 0;
    private static final int THUMBNAIL_INDEX_VIDEO_ID = THUMBNAIL_INDEX_ID + 1;
    private static final int THUMBNAIL_INDEX_DATA = THUMBNAIL_INDEX_VIDEO_ID + 1;
    private static final int THUMBNAIL_INDEX_WIDTH = THUMBNAIL_INDEX_DATA + 1;
    private static final int THUMBNAIL_INDEX_HEIGHT = THUMBNAIL_INDEX_WIDTH + 1;

    // TAG of the VideoXml which sending to the PC, include the information
    // about all videos
    private static final String XML_TAG_VIDEO_GLOBAL = "VideoGlobal";
    private static final String XML_TAG_VIDEO_LIST = "VideoList";
    private static final String XML_TAG_VIDEO = "Video";
    private static final String XML_TAG_ID = "Id";
    private static final String XML_TAG_PATH = "Path";
    private static final String XML_TAG_DISPLAY_NAME = "DisplayName";
    private static final String XML_TAG_SIZE = "Size";
    private static final String XML_TAG_DURATION = "Duration";
    /**
     * These element names and the thumbnail names below form the document the PC receives, so
     * changing any value changes that format.
     */
    private static final String XML_TAG_DATA_ADDED = "DataAdded";
    private static final String XML_TAG_DATA_MODIFIED = "DataModified";
    private static final String XML_TAG_MIME_TYPE = "MimeType";
    private static final String XML_TAG_ARTIST = "Artist";
    private static final String XML_TAG_ALBUM = "Album";

    // TAG of the VideoXml which sending to the PC, include the information
    // about all videos' thumbnail
    private static final String XML_TAG_VIDEO_THUMBNAIL_LIST = "VideoThumbnailList";
    private static final String XML_TAG_VIDEO_THUMBNAILS = "VideoThumbnails";
    private static final String XML_TAG_VIDEO_ID = "VideoId";
    private static final String XML_TAG_THUMB_PATH = "ThumbPath";
    private static final String XML_TAG_THUMB_WIDTH = "Width";
    private static final String XML_TAG_THUMB_HEIGHT = "Height";

    private static final String[] VIDEO_INFO_PROJECTION = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.ALBUM
    };

    private static final String[] VIDEO_THUMBNAIL_PROJECTION = {
            MediaStore.Video.Thumbnails._ID,
            MediaStore.Video.Thumbnails.VIDEO_ID,
            MediaStore.Video.Thumbnails.DATA,
            MediaStore.Video.Thumbnails.WIDTH,
            MediaStore.Video.Thumbnails.HEIGHT
    };

    /**
     * Filter that excludes rows whose id equals an empty string. It is applied to both the video
     * and the thumbnail query, and with SORT_ORDER both lists come out in ascending id order.
     */
    private static final String WHERE_CLAUSE = MediaStore.Video.Media._ID + " != \'\'";
    private static final String SORT_ORDER = MediaStore.Video.Media._ID + " ASC";

    /**
     * Source of the content resolver and of the private file storage used by both methods.
     */
    private Context mContext;

    public VideoXmlCreator(Context context) {
        mContext = context;
    }

    /**
     * Creating the XML file of video information
     */
    public boolean creatAllVideoInfoXml(String[] fileName, int msgId) throws Exception {
        // Returns false, without creating a file or filling fileName, when the video query yields
        // no cursor or no rows; otherwise it writes the whole document and returns true.
        // Exceptions raised while writing rows are printed and rethrown to the caller.
        Log.i(TAG, "creatAllVideoInfoXml--------------------------------------------In");

        ContentResolver provider = mContext.getContentResolver();

        // Query the video information from media store
        Cursor cursor = provider.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_INFO_PROJECTION, WHERE_CLAUSE, null, SORT_ORDER);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        // Rows are read from the first position until isAfterLast, so each pass of the loop below
        // must end with moveToNext or it never terminates.
        cursor.moveToFirst();

        // One file per message id; for example, msgId 7 gives ".video_send_7_VideoXml.xml", and
        // MODE_PRIVATE replaces an earlier file of the same name.
        String file = ".video_send_" + String.valueOf(msgId) + "_VideoXml.xml";
        fileName[0] = mContext.getFileStreamPath(file).getPath();

        FileOutputStream fos = mContext.openFileOutput(file, Context.MODE_PRIVATE);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        // The serializer writes characters through this writer, which is closed only after
        // endDocument at the end of the method.
        XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();

        serializer.setOutput(osw);
        // Declares UTF-8 encoding and standalone="yes" in the XML declaration.
        serializer.startDocument("UTF-8", true);

        serializer.startTag("", XML_TAG_VIDEO_GLOBAL);

        // Writing the video information XML
        serializer.startTag("", XML_TAG_VIDEO_LIST);
        try {
            while (!cursor.isAfterLast()) {
                serializer.startTag("", XML_TAG_VIDEO);

                serializer.startTag("", XML_TAG_ID);
                // Numeric columns are read as long and written as decimal text, while string
                // columns are written as stored.
                String id = String.valueOf(cursor.getLong(VIDEO_INDEX_ID));
                serializer.text(id);
                serializer.endTag("", XML_TAG_ID);

                serializer.startTag("", XML_TAG_PATH);
                String path = cursor.getString(VIDEO_INDEX_DATA);
                serializer.text(path);
                serializer.endTag("", XML_TAG_PATH);

                serializer.startTag("", XML_TAG_DISPLAY_NAME);
                String displayName = cursor.getString(VIDEO_INDEX_DISPLAY_NAME);
                serializer.text(displayName);
                serializer.endTag("", XML_TAG_DISPLAY_NAME);

                serializer.startTag("", XML_TAG_SIZE);
                String size = String.valueOf(cursor.getLong(VIDEO_INDEX_SIZE));
                serializer.text(size);
                serializer.endTag("", XML_TAG_SIZE);

                serializer.startTag("", XML_TAG_DURATION);
                String duration = String.valueOf(cursor.getLong(VIDEO_INDEX_DURATION));
                serializer.text(duration);
                serializer.endTag("", XML_TAG_DURATION);

                serializer.startTag("", XML_TAG_DATA_ADDED);
                String dataAdded = String.valueOf(cursor.getLong(VIDEO_INDEX_DATA_ADDED));
                serializer.text(dataAdded);
                serializer.endTag("", XML_TAG_DATA_ADDED);

                serializer.startTag("", XML_TAG_DATA_MODIFIED);
                String dataModified = String.valueOf(cursor.getLong(VIDEO_INDEX_DATA_MODIFIED));
                serializer.text(dataModified);
                serializer.endTag("", XML_TAG_DATA_MODIFIED);

                serializer.startTag("", XML_TAG_MIME_TYPE);
                String mimeType = cursor.getString(VIDEO_INDEX_MIME_TYPE);
                serializer.text(mimeType == null ? "" : mimeType);
                serializer.endTag("", XML_TAG_MIME_TYPE);

                serializer.startTag("", XML_TAG_ARTIST);
                String artist = cursor.getString(VIDEO_INDEX_ARTIST);
                serializer.text(artist == null ? "" : artist);
                serializer.endTag("", XML_TAG_ARTIST);

                serializer.startTag("", XML_TAG_ALBUM);
                String album = cursor.getString(VIDEO_INDEX_ALBUM);
                serializer.text(album == null ? "" : album);
                serializer.endTag("", XML_TAG_ALBUM);

                serializer.endTag("", XML_TAG_VIDEO);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.closeQuietly(fos);
            throw e;
        } finally {
            // The video cursor is closed here whether or not writing succeeded, before the
            // variable is reused for the thumbnail query.
            cursor.close();
        }
        serializer.endTag("", XML_TAG_VIDEO_LIST);

        // Query the video thumbnail information from media store
        serializer.startTag("", XML_TAG_VIDEO_THUMBNAIL_LIST);
        cursor = provider.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                VIDEO_THUMBNAIL_PROJECTION, WHERE_CLAUSE, null, SORT_ORDER);
        // A missing or empty thumbnail result is not a failure: the VideoThumbnailList element is
        // still written, with no children, and the method still returns true.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            cursor.moveToFirst();

            // Writing the video thumbnail information XML
            try {
                while (!cursor.isAfterLast()) {
                    // Each record names its video through VideoId, which matches an Id written in
                    // VideoList, so the PC can pair thumbnails with videos.
                    serializer.startTag("", XML_TAG_VIDEO_THUMBNAILS);

                    serializer.startTag("", XML_TAG_ID);
                    String id = String.valueOf(cursor.getLong(THUMBNAIL_INDEX_ID));
                    serializer.text(id);
                    serializer.endTag("", XML_TAG_ID);

                    serializer.startTag("", XML_TAG_VIDEO_ID);
                    String videoId = String.valueOf(cursor.getLong(THUMBNAIL_INDEX_VIDEO_ID));
                    serializer.text(videoId);
                    serializer.endTag("", XML_TAG_VIDEO_ID);

                    serializer.startTag("", XML_TAG_THUMB_PATH);
                    String path = cursor.getString(THUMBNAIL_INDEX_DATA);
                    serializer.text(path);
                    serializer.endTag("", XML_TAG_THUMB_PATH);

                    serializer.startTag("", XML_TAG_THUMB_WIDTH);
                    String width = String.valueOf(cursor.getLong(THUMBNAIL_INDEX_WIDTH));
                    serializer.text(width);
                    serializer.endTag("", XML_TAG_THUMB_WIDTH);

                    serializer.startTag("", XML_TAG_THUMB_HEIGHT);
                    String height = String.valueOf(cursor.getLong(THUMBNAIL_INDEX_HEIGHT));
                    serializer.text(height);
                    serializer.endTag("", XML_TAG_THUMB_HEIGHT);

                    serializer.endTag("", XML_TAG_VIDEO_THUMBNAILS);

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.closeQuietly(fos);
                throw e;
            } finally {
                // Closed on both normal and exceptional exit from the thumbnail loop.
                cursor.close();
            }
        }
        serializer.endTag("", XML_TAG_VIDEO_THUMBNAIL_LIST);

        serializer.endTag("", XML_TAG_VIDEO_GLOBAL);
        serializer.endDocument();

        // Closes the writer before the underlying stream so pending characters are flushed into
        // the file before its name is reported.
        osw.close();
        fos.close();

        Log.i(TAG, "creatAllVideoInfoXml--------------------------------------------Out");

        return true;
    }

    /**
     * Writing the thumbnail of a video to a PNG file
     */
    public boolean addVideoThumbnail(String[] fileName, int msgId, int videoId) throws Exception {
        // Fetches the MICRO_KIND thumbnail of the media-store video with the given id. When none
        // is returned, the method returns false and leaves fileName untouched; otherwise it writes
        // the PNG, stores its name and returns true.
        Log.i(TAG, "addVideoThumbnail--------------------------------------------In");

        ContentResolver provider = mContext.getContentResolver();
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(provider, videoId,
                MediaStore.Video.Thumbnails.MICRO_KIND, null);

        if (bitmap != null) {
            // For example, msgId 7 gives ".video_send_7_VideoThumbnail.png"; a later request with
            // the same message id overwrites it.
            String file = ".video_send_" + String.valueOf(msgId) + "_VideoThumbnail.png";
            fileName[0] = mContext.getFileStreamPath(file).getPath();

            OutputStream os = mContext.openFileOutput(file, Context.MODE_PRIVATE);
            // Encodes the bitmap as PNG straight into the private file; flush and close follow so
            // the file is complete before the caller sends its name.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            // Frees the bitmap's pixel memory; this must come after compress, which still reads
            // the pixels.
            bitmap.recycle();

            Log.i(TAG, "addVideoThumbnail--------------------------------------------Out");

            return true;
        } else {
            return false;
        }
    }
}
