package com.vivo.transfer.update;

public class StringUtils {

    /**
     * True for null, "" and text made only of blanks, tabs and line breaks.
     */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    /**
     * "true" in any case gives true; anything else, null included, gives false.
     */
    public static boolean toBool(String b) {
        return Boolean.parseBoolean(b);
    }
}
