package com.vivo.transfer.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";

    /** A time label is shown again only after this gap between two messages. */
    private static final long SHOW_TIME_GAP = 5 * 60 * 1000L;

    public static long getNowTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The label for a message sent at now, following one sent at prev (0 for the first): the
     * formatted time when more than five minutes lie between them, else null (no label).
     */
    public static String getShowTime(long prev, long now) {
        if (prev != 0 && now - prev <= SHOW_TIME_GAP) {
            return null;
        }
        return new SimpleDateFormat(DATE_PATTERN).format(new Date(now));
    }
}
