/*
 * Builds, once at class load, five static lookup tables from a fixed list of extension, file type
 * id, MIME type and optional format code entries, then answers queries against them. Each
 * addFileType call fills the extension and MIME-to-type tables, and addFileTypeWithFormat also
 * fills the extension, MIME and reverse format tables. A later registration overwrites an earlier
 * one for the same key, so the order of the static block decides which entry wins. Path lookups
 * take the text after the last dot, upper-cased, and the is...FileType predicates classify a type
 * id by numeric range.
 */
package com.vivo.PCTools.media;

import java.util.HashMap;

/**
 * Maps file extensions and MIME types to file type ids and MTP format codes.
 */
public class MediaTypes {

    /**
     * Immutable pair of a file type id and the MIME type registered with it for one extension.
     */
    public static class FileTypeInfo {
        public final int type;
        public final String mimeType;
        FileTypeInfo(int myType, String myMediaType) {
            this.type = myType;
            this.mimeType = myMediaType;
        }
    }
    
    /**
     * Extension to type and MIME; keys are compared against the upper-cased suffix taken from a
     * path.
     */
    private static HashMap<String, FileTypeInfo> extensionToType = new HashMap<String, FileTypeInfo>();
    /**
     * MIME type to type id; with duplicates the last registration wins, e.g. audio/mpeg maps to
     * 197 because MP2 is added after MP3.
     */
    private static HashMap<String, Integer> mimeToType = new HashMap<String, Integer>();
    /**
     * Filled only by addFileTypeWithFormat, so extensions added without a format code are absent
     * here.
     */
    private static HashMap<String, Integer> suffixToFormat = new HashMap<String, Integer>();
    /**
     * MIME type to format code, filled only for entries registered with a format.
     */
    private static HashMap<String, Integer> mimeToFormat = new HashMap<String, Integer>();
    /**
     * Several MIME types share a code, so the last one registered keeps it, e.g. 12299 ends as
     * video/mp4 because M4V is added after M4A, MPEG, MPG and MP4.
     */
    private static HashMap<Integer, String> formatToMime = new HashMap<Integer, String>();

    static {
        // Order matters: MOV and QT are registered here as audio and later as video, and the later
        // entry replaces the earlier one in extensionToType, so MOV resolves to 397,
        // video/quicktime.
        addFileTypeWithFormat("MP3", 101, "audio/mpeg", 12297);
        addFileTypeWithFormat("M4A", 102, "audio/mp4", 12299);
        addFileTypeWithFormat("WAV", 103, "audio/x-wav", 12296);
        addFileType("AMR", 104, "audio/amr");
        addFileType("AWB", 105, "audio/amr-wb");
        addFileType("3gp", 199, "audio/3gpp");
        addFileTypeWithFormat("3GPP", 199, "audio/3gpp",
                47492);

        addFileType("MP2", 197, "audio/mpeg");
        addFileType("MOV", 194, "audio/quicktime");
        addFileType("QT", 194, "audio/quicktime");

        addFileTypeWithFormat("WMA", 106, "audio/x-ms-wma", 47361);
        addFileTypeWithFormat("OGG", 107, "audio/vorbis", 47362);
        // OGG is registered twice; its extension keeps application/ogg, both MIME types map to 107
        // and 47362, and formatToMime for 47362 ends as video/ogm after OGM.
        addFileTypeWithFormat("OGG", 107, "application/ogg", 47362);
        addFileTypeWithFormat("OGA", 107, "application/ogg", 47362);
        addFileTypeWithFormat("OGV", 107, "video/ogm", 47362);
        addFileTypeWithFormat("OGM", 107, "video/ogm", 47362);
        addFileTypeWithFormat("AAC", 108, "audio/aac", 47363);
        addFileTypeWithFormat("AAC", 108, "audio/aac-adts", 47363);
        // Added without a format, so AAC keeps its extension format 47363 while extensionToType
        // now reports audio/x-aac.
        addFileType("AAC", 108, "audio/x-aac");

        addFileType("MKA", 109, "audio/x-matroska");

        addFileType("MID", 201, "audio/midi");
        addFileType("MIDI", 201, "audio/midi");
        addFileType("XMF", 201, "audio/midi");
        addFileType("RTTTL", 201, "audio/midi");
        addFileType("SMF", 202, "audio/sp-midi");
        addFileType("IMY", 203, "audio/imelody");

        addFileType("RTX", 201, "audio/midi");
        addFileType("OTA", 201, "audio/midi");
        addFileType("MXMF", 201, "audio/midi");

        addFileTypeWithFormat("MPEG", 301, "video/mpeg", 12299);
        addFileTypeWithFormat("MPG", 301, "video/mpeg", 12299);
        addFileTypeWithFormat("MP4", 301, "video/mp4", 12299);
        addFileTypeWithFormat("M4V", 302, "video/mp4", 12299);
        addFileTypeWithFormat("3GP", 303, "video/3gpp", 47492);
        addFileTypeWithFormat("3G2", 304, "video/3gpp2", 47492);
        addFileTypeWithFormat("3GPP2", 304, "video/3gpp2", 47492);
        addFileType("MKV", 307, "video/x-matroska");
        addFileType("WEBM", 310, "video/webm");
        addFileType("TS", 308, "video/mp2ts");
        addFileType("AVI", 309, "video/avi");
        addFileType("MOV", 397, "video/quicktime");
        addFileType("QT", 397, "video/quicktime");
        addFileType("RMVB", 399, "video/rmff");
        addFileType("RM", 399, "video/rmff");
        addFileType("RAM", 399, "video/rmff");
        addFileType("RV", 399, "video/rmff");

        addFileType("RA", 198, "audio/rmff");

        addFileType("FLV", 398, "video/x-flv");
        addFileType("FLA", 196, "audio/x-flv");

        addFileTypeWithFormat("WMV", 305, "video/x-ms-wmv", 47489);
        addFileType("ASF", 306, "video/x-ms-asf");
        addFileTypeWithFormat("JPG", 401, "image/jpeg", 14337);
        addFileTypeWithFormat("JPEG", 401, "image/jpeg", 14337);
        addFileTypeWithFormat("GIF", 402, "image/gif", 14343);
        addFileTypeWithFormat("PNG", 403, "image/png", 14347);
        addFileTypeWithFormat("BMP", 404, "image/x-ms-bmp", 14340);
        addFileType("WBMP", 405, "image/vnd.wap.wbmp");
        addFileType("WEBP", 406, "image/webp");

        addFileType("MPO", 407, "image/mpo");

        addFileTypeWithFormat("M3U", 501, "audio/x-mpegurl", 47633);
        addFileTypeWithFormat("M3U", 501, "application/x-mpegurl",
                47633);
        addFileTypeWithFormat("PLS", 502, "audio/x-scpls", 47636);
        addFileTypeWithFormat("WPL", 503, "application/vnd.ms-wpl",
                47632);
        addFileType("M3U8", 504, "application/vnd.apple.mpegurl");
        addFileType("M3U8", 504, "audio/mpegurl");
        // audio/x-mpegurl was first mapped to 501 by M3U and is remapped here to 504; both still
        // count as playlists.
        addFileType("M3U8", 504, "audio/x-mpegurl");

        addFileType("FL", 601, "application/x-android-drm-fl");

        addFileTypeWithFormat("TXT", 700, "text/plain", 12292);
        addFileTypeWithFormat("HTM", 701, "text/html", 12293);
        addFileTypeWithFormat("HTML", 701, "text/html", 12293);
        addFileType("PDF", 702, "application/pdf");
        addFileTypeWithFormat("DOC", 704, "application/msword", 47747);
        addFileTypeWithFormat("XLS", 705, "application/vnd.ms-excel", 47749);
        addFileTypeWithFormat("PPT", 706, "application/mspowerpoint", 47750);

        addFileTypeWithFormat("FLAC", 110, "audio/flac", 47366);
        addFileType("ZIP", 707, "application/zip");
        // MPG and MPEG are re-registered last, so by extension they report type 800 and
        // video/mp2p, while suffixToFormat still holds 12299 from the earlier entries.
        addFileType("MPG", 800, "video/mp2p");
        addFileType("MPEG", 800, "video/mp2p");
    }

    /**
     * Adds or overwrites the extension entry and the MIME-to-type entry; registers no format code.
     */
    static void addFileType(String extension, int fileType, String mimeType) {
        extensionToType.put(extension, new FileTypeInfo(fileType, mimeType));
        mimeToType.put(mimeType, Integer.valueOf(fileType));
    }

    /**
     * Same as addFileType plus the three format tables; a later call with the same extension, MIME
     * type or code replaces the earlier value.
     */
    static void addFileTypeWithFormat(String extension, int fileType, String mimeType, int format) {
        addFileType(extension, fileType, mimeType);
        suffixToFormat.put(extension, format);
        mimeToFormat.put(mimeType, format);
        formatToMime.put(format, mimeType);
    }

    /**
     * Strips the directory part after the last '/', then the last extension, e.g.
     * "/sdcard/a.b.mp3" gives "a.b"; a name that only starts with a dot, such as ".nomedia", keeps
     * it, and a trailing slash leaves the path uncut.
     */
    static public String getFileTitle(String fileName) {
        int lastSlash = fileName.lastIndexOf('/');
        if (lastSlash >= 0 && lastSlash + 1 < fileName.length()) {
            fileName = fileName.substring(lastSlash + 1);
        }
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot > 0) {
            fileName = fileName.substring(0, lastDot);
        }
        return fileName;
    }

    /**
     * Takes the text after the last dot of the whole string and upper-cases it, e.g. "song.Mp3"
     * looks up "MP3"; returns null with no dot or no matching entry.
     */
    static public FileTypeInfo getFileType(String path) {
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0)
            return null;
        return extensionToType.get(path.substring(lastDot + 1).toUpperCase());
    }

    /**
     * Returns -1 when nothing matches, else the type id; the argument goes through the same
     * last-dot parsing, so ".jpg" gives 401.
     */
    static public int getFileTypeBySuffix(String suffix) {
        FileTypeInfo info = getFileType(suffix);
        return info == null ? -1 : info.type;
    }

    /**
     * Unknown or null MIME types give 0, which lies outside every range the is...FileType checks
     * accept.
     */
    static public int getFileTypeForMimeType(String mimeType) {
        Integer value = mimeToType.get(mimeType);
        return (value == null ? 0 : value.intValue());
    }

    /**
     * The MIME type takes precedence; the extension decides only if it is null or unregistered,
     * and 12288 is returned when neither matches. E.g. ("a.mp4", "audio/mpeg") gives 12297 from
     * the MIME table, ("a.mp4", null) gives 12299 from the suffix.
     */
    static public int getFormatCode(String path, String mimeType) {
        if (mimeType != null) {
            Integer value = mimeToFormat.get(mimeType);
            if (value != null)
                return value.intValue();
        }

        // if mime type not found, then try the extension
        int lastDot = path.lastIndexOf(".");
        // lastDot > 0 here, unlike getFileType, so a name such as ".mp3" falls through to the
        // default.
        if (lastDot > 0) {
            String extension = path.substring(lastDot + 1).toUpperCase();
            Integer value = suffixToFormat.get(extension);
            if (value != null)
                return value.intValue();
        }
        return 12288;
    }

    /**
     * Null-tolerant lookup: returns null for a null or empty path, a path ending in a dot, or an
     * unknown extension instead of throwing.
     */
    static public String getMimeType(String path) {
        String mimeType = null;
        if (path != null && path.length() > 0) {
            int lastDot = path.lastIndexOf(".");
            if (lastDot >= 0 && (lastDot < (path.length() - 1))) {
                FileTypeInfo info = extensionToType.get(path.substring(lastDot + 1).toUpperCase());
                mimeType = (info != null) ? info.mimeType : null;
            }
        }
        return mimeType;
    }

    /**
     * Same lookup as getMimeTypeForFile; the suffix needs its dot, e.g. ".png" gives image/png.
     */
    static public String getMimeTypeBySuffix(String suffix) {
        FileTypeInfo info = getFileType(suffix);
        return info == null ? null : info.mimeType;
    }

    /**
     * Unlike getMimeType, a null path throws NullPointerException from lastIndexOf.
     */
    static public String getMimeTypeForFile(String path) {
        FileTypeInfo info = getFileType(path);
        return info == null ? null : info.mimeType;
    }

    /**
     * Returns the last MIME type registered for the code, or null for an unregistered one.
     */
    static public String getMimeTypeForFormatCode(int formatCode) {
        return formatToMime.get(formatCode);
    }

    /**
     * Audio ids are 101 to 199 and the 201 to 203 MIDI entries; 194 to 199 cover the audio MOV,
     * QT, MP2, FLA, RA and 3GPP entries.
     */
    static public boolean isAudioFileType(int fileType) {
        return ((fileType >= 101 && fileType <= 199) || (fileType >= 201 && fileType <= 203));
    }

    /**
     * Only 601, the FL entry, passes.
     */
    static public boolean isDrmFileType(int fileType) {
        return (fileType >= 601 && fileType <= 601);
    }

    /**
     * 401 to 407, the JPG through MPO entries.
     */
    public static boolean isImageFileType(int fileType) {
        return (fileType >= 401 && fileType <= 407);
    }

    /**
     * Unregistered MIME types give 0 and so count as non-media; the 600 and 700 ids do not count
     * either.
     */
    static public boolean isMimeTypeMedia(String mimeType) {
        int fileType = getFileTypeForMimeType(mimeType);
        return isAudioFileType(fileType) || isVideoFileType(fileType)
                || isImageFileType(fileType) || isPlayListFileType(fileType);
    }

    /**
     * 501 to 504, the M3U, PLS, WPL and M3U8 entries.
     */
    public static boolean isPlayListFileType(int fileType) {
        return (fileType >= 501 && fileType <= 504);
    }

    /**
     * 301 to 399 plus 800, so video/mp2p counts as video.
     */
    static public boolean isVideoFileType(int fileType) {
        return ((fileType >= 301 && fileType <= 399) || (fileType >= 800 && fileType <= 800));
    }
}
