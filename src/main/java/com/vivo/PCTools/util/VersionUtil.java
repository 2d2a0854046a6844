package com.vivo.PCTools.util;

/**
 * Version names and file names as the backup sends them to the PC.
 */
public class VersionUtil {

    /**
     * Compares two dotted version names part by part, as numbers ("2.10" is after "2.9"); a part
     * that is not a number counts as 0, and a missing part as 0. A null or empty version (an app
     * that is not installed) comes before every other.
     *
     * @return a negative number, 0 or a positive number as version is before, equal to or after target
     */
    public static int compareWithVersion(String version, String target) {
        if (version == null || version.isEmpty()) {
            return (target == null || target.isEmpty()) ? 0 : -1;
        }
        if (target == null || target.isEmpty()) {
            return 1;
        }
        String[] a = version.split("\\.");
        String[] b = target.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /** The name with each character that a PC file name may not hold (\ / : * ? " < > |) made '_'. */
    public static String replaceFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
