/*
 * Replacement for the vendor vCalendar library's CalendarContract, which no registry serves.
 * Only the members the program reads: where the calendar provider is and what its original-event
 * column is called. The platform's provider (android.provider.CalendarContract) is the default;
 * selectProvider switches to the vendor calendar (authority com.android.bbk.calendar) on a
 * device that has it.
 */
package com.vivo.vcalendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class CalendarContract {
    public static String AUTHORITY = android.provider.CalendarContract.AUTHORITY;
    public static Uri CALENDARS_URI = android.provider.CalendarContract.Calendars.CONTENT_URI;
    /** True when the reminders table has the vendor column originateMinutes. */
    public static boolean supportsOriginateMinutes = false;

    /** The column of an exception event that holds the _id of its recurring event. */
    public static class EventColumns {
        public static String ORIGINAL_ID = android.provider.CalendarContract.Events.ORIGINAL_ID;
    }

    public static class Events extends EventColumns {
        public static Uri CONTENT_URI = android.provider.CalendarContract.Events.CONTENT_URI;
    }

    public static class CalendarUri extends EventColumns {
    }

    public static class Reminders {
        public static Uri CONTENT_URI = android.provider.CalendarContract.Reminders.CONTENT_URI;
    }

    /** Uses the vendor calendar provider when the device has one. */
    public static void selectProvider(Context context) {
        String vendor = "com.android.bbk.calendar";
        if (context.getPackageManager().resolveContentProvider(vendor, 0) == null) {
            return;
        }
        AUTHORITY = vendor;
        CALENDARS_URI = Uri.parse("content://" + vendor + "/calendars");
        Events.CONTENT_URI = Uri.parse("content://" + vendor + "/events");
        Reminders.CONTENT_URI = Uri.parse("content://" + vendor + "/reminders");
        EventColumns.ORIGINAL_ID = "originalEvent";
        try (Cursor c = context.getContentResolver().query(Reminders.CONTENT_URI,
                new String[] { "originateMinutes" }, "0", null, null)) {
            supportsOriginateMinutes = c != null;
        } catch (Exception e) {
            supportsOriginateMinutes = false;
        }
    }
}
