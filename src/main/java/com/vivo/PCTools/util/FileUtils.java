/*
 * Contains small file and string helpers: quiet stream closing, renaming a file whose path
 * contains no-break spaces, filtering symbol characters out of text, and joining an array with a
 * delimiter.
 */
package com.vivo.PCTools.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {
    /** Closes the stream if there is one; a failure to close is only printed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every U+00A0 in the absolute path is replaced with a normal space before renaming. If the
     * rename fails, the original file is returned unchanged. A path with no such character renames
     * to itself.
     */
    public static File RepalceNoBreakingSpace(File fileFrom) {
        String fromfileName = fileFrom.getAbsolutePath();
        File fileOrig = new File(fromfileName);
        byte[] filebyte = fromfileName.getBytes();
        String tofileName = fromfileName.replaceAll("\u00a0", " ");
        byte[] tmp = tofileName.getBytes();
        File fileTo = new File(tofileName);
        if (!fileOrig.renameTo(fileTo)) {
            return fileOrig;
        }
        return fileTo;
    }

    public static String characterFilter(CharSequence source) {
        StringBuilder convertedString = new StringBuilder();
        for (int c = 0; c < source.length(); c++) {
            char someChar = source.charAt(c);
            int type = Character.getType(someChar);
            // Characters that are OTHER_SYMBOL or half of a surrogate pair are dropped. This
            // removes characters outside the Basic Multilingual Plane, such as most emoji,
            // together with symbols like ©.
            if ((type != Character.OTHER_SYMBOL) && (type != Character.SURROGATE)) {
                convertedString.append(someChar);
            }
        }
        return convertedString.toString();
    }

    public static String join(Object[] objArray, String delimiter) {
        StringBuffer buffer = new StringBuffer();
        int length = objArray.length;
        for (int i = 0; i < length; i++) {
            // Appending + "" turns null elements into "null". For example, {"a",1,null} with ","
            // gives "a,1,null", and an empty array gives "".
            buffer.append(objArray[i] + "");
            if (i < length - 1) {
                buffer.append(delimiter);
            }
        }
        return buffer.toString();
    }
}
