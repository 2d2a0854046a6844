/*
 * Replacement for the vendor vCalendar library (no registry serves it): reads the VEVENTs of an
 * iCalendar file (as VCalComposer writes them) into the calendar provider.
 */
package com.vivo.vcalendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VCalParser {
    private final Uri file;
    private final Context context;
    private final VCalStatusChangeOperator listener;

    public VCalParser(Uri file, Context context, VCalStatusChangeOperator listener) {
        this.file = file;
        this.context = context;
        this.listener = listener;
    }

    /** Imports every event, reporting to the listener; returns when done. */
    public void startParse() {
        List<ContentValues> events;
        try {
            events = readEvents();
        } catch (IOException | ParseException e) {
            listener.vCalOperationExceptionOccured(0, 0, 0);
            return;
        }
        int total = events.size();
        listener.vCalOperationStarted(total);
        if (total == 0) {
            return;
        }
        long calendarId = calendarId();
        int succeeded = 0;
        for (int i = 0; i < total; i++) {
            ContentValues values = events.get(i);
            values.put(Events.CALENDAR_ID, calendarId);
            if (context.getContentResolver().insert(Events.CONTENT_URI, values) != null) {
                succeeded++;
            } else {
                listener.vCalOperationExceptionOccured(i, total, 1);
            }
            listener.vCalProcessStatusUpdate(i + 1, total);
        }
        listener.vCalOperationFinished(succeeded, total, null);
    }

    /** The first calendar of the phone; 1 when the provider lists none. */
    private long calendarId() {
        try (Cursor c = context.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars._ID },
                null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (RuntimeException e) {
            // a provider without a calendars table
        }
        return 1;
    }

    private List<ContentValues> readEvents() throws IOException, ParseException {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file.getPath()),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
                } else {
                    lines.add(line);
                }
            }
        }
        List<ContentValues> events = new ArrayList<ContentValues>();
        ContentValues event = null;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].toUpperCase(Locale.US);
            String value = line.substring(colon + 1);
            if (name.equals("BEGIN") && value.equalsIgnoreCase("VEVENT")) {
                event = new ContentValues();
                event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                event.put(Events.ALL_DAY, 0);
            } else if (name.equals("END") && value.equalsIgnoreCase("VEVENT") && event != null) {
                if (event.containsKey(Events.RRULE)) {
                    event.remove(Events.DTEND);
                } else {
                    event.remove(Events.DURATION);
                }
                events.add(event);
                event = null;
            } else if (event != null) {
                put(event, name, value);
            }
        }
        return events;
    }

    private static void put(ContentValues event, String name, String value) throws ParseException {
        switch (name) {
            case "SUMMARY":
                event.put(Events.TITLE, unescape(value));
                break;
            case "DESCRIPTION":
                event.put(Events.DESCRIPTION, unescape(value));
                break;
            case "LOCATION":
                event.put(Events.EVENT_LOCATION, unescape(value));
                break;
            case "DTSTART":
                if (value.length() == 8) {
                    event.put(Events.ALL_DAY, 1);
                    event.put(Events.EVENT_TIMEZONE, "UTC");
                }
                event.put(Events.DTSTART, time(value));
                break;
            case "DTEND":
                event.put(Events.DTEND, time(value));
                break;
            case "DURATION":
                event.put(Events.DURATION, value);
                break;
            case "RRULE":
                event.put(Events.RRULE, value);
                break;
            case "X-TIMEZONE":
                event.put(Events.EVENT_TIMEZONE, value);
                break;
            default:
                break;
        }
    }

    /** A date ("yyyyMMdd", UTC midnight) or a time, UTC when it ends in Z, else the phone's zone. */
    private static long time(String value) throws ParseException {
        boolean utc = value.endsWith("Z") || value.length() == 8;
        SimpleDateFormat f = new SimpleDateFormat(value.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss", Locale.US);
        f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return f.parse(value).getTime();
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
