/*
 * Replacement for the vendor vCalendar library (no registry serves it): writes the calendar
 * provider's events as iCalendar text. VCalParser reads it back.
 */
package com.vivo.vcalendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VCalComposer {
    private final Context context;

    public VCalComposer(Context context) {
        this.context = context;
    }

    public String getVCalHead() {
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:com.vivo.PCTools\r\n";
    }

    public String getVCalEnd() {
        return "END:VCALENDAR\r\n";
    }

    /** The VEVENT of the event with this _id, or null when there is none. */
    public String buildVEventString(long eventId) {
        try (Cursor c = context.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.TITLE,
                Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND, Events.DURATION,
                Events.ALL_DAY, Events.RRULE, Events.EVENT_TIMEZONE }, Events._ID + "=?",
                new String[] { String.valueOf(eventId) }, null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            boolean allDay = c.getInt(6) != 0;
            StringBuilder sb = new StringBuilder("BEGIN:VEVENT\r\n");
            line(sb, "SUMMARY", c.getString(0));
            line(sb, "DESCRIPTION", c.getString(1));
            line(sb, "LOCATION", c.getString(2));
            sb.append(allDay ? "DTSTART;VALUE=DATE:" : "DTSTART:").append(time(c.getLong(3), allDay)).append("\r\n");
            if (!c.isNull(4)) {
                sb.append(allDay ? "DTEND;VALUE=DATE:" : "DTEND:").append(time(c.getLong(4), allDay)).append("\r\n");
            }
            if (c.getString(5) != null) {
                sb.append("DURATION:").append(c.getString(5)).append("\r\n");
            }
            if (c.getString(7) != null) {
                sb.append("RRULE:").append(c.getString(7)).append("\r\n");
            }
            if (c.getString(8) != null && !allDay) {
                sb.append("X-TIMEZONE:").append(c.getString(8)).append("\r\n");
            }
            return sb.append("END:VEVENT\r\n").toString();
        }
    }

    private static void line(StringBuilder sb, String name, String text) {
        if (text != null) {
            sb.append(name).append(':').append(text.replace("\\", "\\\\").replace(";", "\\;")
                    .replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n")).append("\r\n");
        }
    }

    /** UTC: "yyyyMMdd'T'HHmmss'Z'", or "yyyyMMdd" for an all-day event (stored at UTC midnight). */
    static String time(long millis, boolean allDay) {
        SimpleDateFormat f = new SimpleDateFormat(allDay ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
