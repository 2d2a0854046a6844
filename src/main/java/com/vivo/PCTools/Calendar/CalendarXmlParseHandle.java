/*
 * Parses a calendar XML document, as a SAX handler, into Android ContentValues for events and
 * their reminders. startElement reads each event's attributes into a ContentValues and turns date
 * strings into milliseconds through two shared Time objects, which later attributes of the same
 * event reuse. Reminder elements collect into a per-event list. endElement appends the finished
 * event and its reminder list to two parallel lists, so entry i of getReminders() belongs to entry
 * i of getEvents(). Attribute order matters: allDay must come before dtstart and dtend, and both
 * dates must come before rrule, since the recurrence rule and duration are computed from the times
 * already parsed.
 */
package com.vivo.PCTools.Calendar;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.vivo.PCTools.util.LogUtil;
import com.vivo.vcalendar.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CalendarXmlParseHandle extends DefaultHandler {
    /**
     * Filled by endElement with one entry per closed event element; it is created in
     * startDocument, so it is null before parsing starts.
     */
    private List<ContentValues> events = null;
    /**
     * Reminders of the event being parsed; replaced at each event start tag and handed to
     * allReminders when the event closes.
     */
    private List<ContentValues> eventReminders = null;
    /**
     * Parallel to events: entry i holds the reminder list, possibly empty, of event i.
     */
    private List<List<ContentValues>> allReminders = null;
    private ContentValues currentEvent = null;
    private ContentValues currentReminder = null;
    /**
     * Local name of the most recently started element, set at the end of startElement.
     */
    private String currentElement = null;
    /**
     * Set from an event's _id attribute and stamped as event_id on each following reminder, so a
     * reminder takes the id of the most recent event that had one.
     */
    private long lastEventId;
    /*
     * add for recurrence
     */
    private EventRecurrence recurrence = null;
    /**
     * Shared by the attributes of one event: dtstart and dtend write these, buildRrule reads
     * startTime's weekday and month day, and putRecurrenceValues and endElement read both as
     * milliseconds.
     */
    private Time startTime = null;
    private Time endTime = null;
    /**
     * Set only by the allDay attribute and kept for later events that omit it; it picks the parse
     * zone for dtstart and whether both dates are rounded to midnight.
     */
    private boolean allDay;
    /**
     * Result of the last buildRrule call, null when the type means no recurrence.
     */
    private String rrule = null;
    /* end */
    private String timeZoneId = null;
    /**
     * Parses "yyyy-MM-dd HH:mm" strings; the dtstart branch switches its time zone, and that zone
     * stays in force for dtend and originalInstanceTime.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * First weekday of the default locale as a java.util.Calendar constant, converted to the
     * rule's weekStart in buildRrule.
     */
    private int firstDayOfWeek;

    public CalendarXmlParseHandle() {
        // Starts as the device zone; the dtstart branch may switch it to UTC, and endElement
        // writes whatever it holds as eventTimezone.
        timeZoneId = TimeZone.getDefault().getID();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        startTime = new Time(timeZoneId);
        endTime = new Time(timeZoneId);
        recurrence = new EventRecurrence();
        firstDayOfWeek = java.util.Calendar.getInstance().getFirstDayOfWeek();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentElement != null) {
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String name) {

        // An event is recorded only if its start tag created one, and its reminder list is added
        // at the same moment to keep both lists aligned.
        if ("event".equals(localName)) {
            if (currentEvent != null) {
                currentEvent.put("eventTimezone", timeZoneId);
                // modify_select of 1 turns the event into a single occurrence: the recurrence
                // fields are cleared and dtend and lastDate come from endTime; a missing value
                // gives null, which never equals 1.
                if (Integer.valueOf(1).equals(currentEvent.getAsInteger("modify_select"))) {
                    currentEvent.putNull("rrule");
                    currentEvent.putNull("duration");
                    currentEvent.put("dtend", endTime.toMillis(true));
                    currentEvent.put("lastDate", endTime.toMillis(true));

                }
                Log.i("CalendarXmlParseHandle",
                        "save parse meventValues ="
                                + currentEvent.toString());
                events.add(currentEvent);
                allReminders.add(eventReminders);
            }
        } else if ("reminder".equals(localName)) {
            // Reminders only go into the current event's list here; they reach allReminders when
            // the event element closes.
            if (currentReminder != null) {
                eventReminders.add(currentReminder);
            }
        }
    }

    public List<ContentValues> getEvents() {
        return events;
    }

    public List<List<ContentValues>> getReminders() {
        return allReminders;
    }

    @Override
    public void startDocument() {
        events = new ArrayList<ContentValues>();
        allReminders = new ArrayList<List<ContentValues>>();
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) {
        if ("event".equals(localName)) {
            // A fresh reminder list for each event keeps one event's reminders out of the next.
            currentEvent = new ContentValues();
            eventReminders = new ArrayList<ContentValues>();

            for (int i = 0; i < attributes.getLength(); i++) {
                String key = attributes.getLocalName(i);
                String value = attributes.getValue(i);

                if ("_id".equals(key)) {
                    LogUtil.logD("CalendarXmlParseHandle", "save Events._ID");
                    // Long.valueOf throws NumberFormatException on a non-numeric id, and it
                    // propagates out of the handler.
                    lastEventId = Long.valueOf(value);
                    currentEvent.put("_id", lastEventId);
                    LogUtil.logD("CalendarXmlParseHandle", " Events._ID = "
                            + lastEventId);
                }
                if ("calendar_id".equals(key)) {
                    currentEvent.put("calendar_id", Long.valueOf(value));
                }
                if ("title".equals(key)) {
                    currentEvent.put("title", value);
                }
                if ("eventLocation".equals(key)) {
                    currentEvent.put("eventLocation", value);
                }
                if ("description".equals(key)) {
                    currentEvent.put("description", value);
                }
                if ("allDay".equals(key)) {
                    // Only the value 1 counts as all-day; any other number is stored as given.
                    allDay = (Integer.valueOf(value) == 1);
                    currentEvent.put("allDay", Integer.valueOf(value));
                }
                if ("hasAlarm".equals(key)) {
                    currentEvent.put("hasAlarm", Integer.valueOf(value));
                }

                if ("dtstart".equals(key)) {
                    Calendar calendar = Calendar.getInstance(TimeZone
                            .getTimeZone(timeZoneId));
                    try {
                        // All-day start times are read as UTC wall time and others in the device
                        // zone; dateFormat keeps this zone for the later date attributes.
                        if (allDay) {
                            dateFormat.setTimeZone(TimeZone
                                    .getTimeZone("UTC"));
                        } else {
                            dateFormat.setTimeZone(TimeZone.getDefault());
                        }
                        // On ParseException the Calendar keeps the current time from getInstance,
                        // so dtstart is stored as the moment of parsing.
                        Date dt = dateFormat.parse(value);
                        int offset = 352000;
                        // times before the cutoff are shifted back by the offset
                        if ((dt.getTime() / 1000 + 1325491552) < 0) {
                            calendar.setTimeInMillis(dt.getTime() - offset);
                        } else {
                            calendar.setTimeInMillis(dt.getTime());
                        }
                    } catch (ParseException e) {
                        Log.e("CalendarXmlParseHandle", "解析时间出错了" + value);
                        e.printStackTrace();
                    }
                    long timeInMillis = calendar.getTimeInMillis();
                    // An all-day start is cut to midnight UTC, so 10:30 becomes 00:00 of that day,
                    // and timeZoneId becomes UTC so endElement stores UTC as eventTimezone; a
                    // timed start resets it to the device zone.
                    if (allDay) {
                        timeZoneId = "UTC";
                        startTime.timezone = "UTC";
                        startTime.set(timeInMillis);
                        startTime.hour = 0;
                        startTime.minute = 0;
                        startTime.second = 0;
                        startTime.normalize(true);
                    } else {
                        timeZoneId = TimeZone.getDefault().getID();
                        startTime.timezone = timeZoneId;
                        startTime.set(timeInMillis);
                    }
                    currentEvent.put("dtstart", startTime.toMillis(true));
                }

                if ("dtend".equals(key)) {
                    if (value.isEmpty()) {
                        // 为空表示是不存在的，put null
                        currentEvent.putNull("dtend");
                    } else {
                        // This Calendar uses the default zone, while dateFormat parses with the
                        // zone the dtstart branch left, UTC for all-day events.
                        Calendar calendar = Calendar.getInstance();
                        try {
                            Date dt = dateFormat.parse(value);
                            int offset = 352000;
                            // times before the cutoff are shifted back by the offset
                            if ((dt.getTime() / 1000 + 1325491552) < 0) {

                                calendar.setTimeInMillis(dt.getTime() - offset);
                            } else {
                                calendar.setTimeInMillis(dt.getTime());

                            }
                        } catch (ParseException e) {
                            Log.e("CalendarXmlParseHandle", "解析时间出错了" + value);
                            e.printStackTrace();
                        }
                        long timeInMillis = calendar.getTimeInMillis();
                        // An all-day end moves to midnight of the following day, and normalize
                        // carries an overflow, so day 31 of a 31-day month becomes day 1 of the
                        // next month.
                        if (allDay) {
                            endTime.timezone = "UTC";
                            endTime.set(timeInMillis);
                            endTime.hour = 0;
                            endTime.minute = 0;
                            endTime.second = 0;
                            // 全天模式在结束时间加1天
                            endTime.monthDay += 1;
                            endTime.normalize(true);
                        } else {
                            // A timed end keeps endTime's current zone, which is the device zone
                            // unless an earlier all-day event set it to UTC.
                            endTime.set(timeInMillis);
                        }
                        currentEvent.put("dtend", endTime.toMillis(true));
                    }
                }

                if ("originalEvent".equals(key)) {
                    if (!TextUtils.isEmpty(value)) {
                        // Empty values leave the column absent, while a non-numeric value makes
                        // Integer.parseInt throw.
                        int originalId = Integer.parseInt(value);
                        currentEvent.put(CalendarContract.EventColumns.ORIGINAL_ID,
                                originalId);
                    }
                }

                if ("eventStatus".equals(key)) {
                    if (!TextUtils.isEmpty(value)) {
                        int eventStatus = Integer.parseInt(value);
                        currentEvent.put("eventStatus",
                                eventStatus);
                    }
                }
                /*
                 * begin add for recurrence
                 */

                if ("rrule".equals(key)) {
                    // The attribute is a numeric rule type, not a rule string; the rule and
                    // duration use startTime and endTime as parsed so far, so dtstart and dtend
                    // must appear earlier in the element.
                    buildRrule(Integer.parseInt(value));
                    this.putRecurrenceValues(currentEvent);
                }
                /* end */
                if ("modify_select".equals(key)) {
                    currentEvent.put("modify_select",
                            Integer.valueOf(value));
                }
                if ("originalInstanceTime".equals(key)) {
                    // Empty and "0" leave originalInstanceTime absent; other values are parsed in
                    // the zone dateFormat currently holds, and a parse failure stores the current
                    // time.
                    if (TextUtils.isEmpty(value) || value.equals("0")) {
                        // 不做处理
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        try {
                            calendar.setTime(dateFormat.parse(value));
                        } catch (ParseException e) {
                            Log.e("CalendarXmlParseHandle",
                                    "解析originalInstanceTime时间出错了" + value);
                            e.printStackTrace();
                        }
                        long timeInMillis = calendar.getTimeInMillis();
                        currentEvent.put(
                                "originalInstanceTime",
                                timeInMillis);
                    }
                }
                Log.i("Attr", key + "=" + value);
            }
        } else if ("reminder".equals(localName)) {
            // The fields come from the reminder's own attributes; method and event_id are added
            // afterwards for each reminder.
            currentReminder = new ContentValues();

            for (int i = 0; i < attributes.getLength(); i++) {
                String key = attributes.getLocalName(i);
                String value = attributes.getValue(i);
                if ("id".equals(key)) {
                    currentReminder.put("_id", Long.valueOf(value));
                }
                if ("minutes".equals(key)) {
                    currentReminder.put("minutes", Integer.valueOf(value));
                    if (CalendarContract.supportsOriginateMinutes) {
                        currentReminder.put("originateMinutes", Integer.valueOf(value));
                    }
                }
                Log.i("Attr", key + "=" + value);
            }

            // alert method
            currentReminder.put("method", 1);
            currentReminder.put("event_id", lastEventId);
        }
        // Set for every element, including ones this handler ignores.
        currentElement = localName;
    }

    /**
     * Maps a numeric rule type to a recurrence. Types 0 and 7 mean no recurrence, with rrule set
     * to null, and types 1 to 6 build a rule, some of them from startTime's weekday or month day.
     * clear() runs first so that fields from the previous event's rule do not carry over.
     */
    private void buildRrule(int ruleType) {
        recurrence.clear();
        if (ruleType == 0) {
            rrule = null;
            return;
        }
        if (ruleType == 7) {
            rrule = null;
            return;
        }
        if (ruleType == 1) {
            // weekly on all seven days
            recurrence.freq = 5;
            // Each listed day is paired with a bydayNum of 0, unlike type 4, which stores a week
            // ordinal.
            int[] bydays = new int[7];
            int[] bydaynums = new int[7];
            bydays[0] = 65536;
            bydays[1] = 131072;
            bydays[2] = 262144;
            bydays[3] = 524288;
            bydays[4] = 1048576;
            bydays[5] = 2097152;
            bydays[6] = 4194304;

            for (int i = 0; i < 7; i++) {
                bydaynums[i] = 0;
            }
            recurrence.byday = bydays;
            recurrence.bydayNum = bydaynums;
            recurrence.bydayCount = 7;// byday.length
        } else if (ruleType == 2) {
            // weekly on five weekdays
            recurrence.freq = 5;
            int[] bydays = new int[5];
            int[] bydaynums = new int[5];

            bydays[0] = 131072;
            bydays[1] = 262144;
            bydays[2] = 524288;
            bydays[3] = 1048576;
            bydays[4] = 2097152;

            for (int i = 0; i < 5; i++) {
                bydaynums[i] = 0;
            }
            recurrence.byday = bydays;
            recurrence.bydayNum = bydaynums;
            recurrence.bydayCount = 5;// byday.length
        } else if (ruleType == 3) {
            // weekly on the start day
            recurrence.freq = 5;
            int[] bydays = new int[1];
            int[] bydaynums = new int[1];
            // Reads startTime's weekday in Time numbering and converts it to the rule's day
            // constant; before dtstart is parsed it still holds the previous event's value.
            bydays[0] = EventRecurrence.timeDay2Day(startTime.weekDay);

            bydaynums[0] = 0;

            recurrence.byday = bydays;
            recurrence.bydayNum = bydaynums;
            recurrence.bydayCount = 1;// byday.length
        }
        // A separate if chain: types 1 to 3 match none of these tests, and types outside 0 to 7
        // pass through both chains with only weekStart set on the cleared recurrence.
        if (ruleType == 4) {
            // monthly on the n-th weekday of the start day
            recurrence.freq = 6;
            recurrence.bydayCount = 1;
            recurrence.bymonthdayCount = 0;
            int[] bydays = new int[1];
            int[] bydaynums = new int[1];

            bydays[0] = EventRecurrence.timeDay2Day(startTime.weekDay);
            // Week of the month from the day number: day 15 gives 14 / 7 + 1 = 3, and day 29 gives
            // 5, which is stored as -1.
            int weekNum = (startTime.monthDay - 1) / 7 + 1;
            bydaynums[0] = weekNum == 5 ? -1 : weekNum;
            recurrence.byday = bydays;
            recurrence.bydayNum = bydaynums;

        } else if (ruleType == 5) {
            // monthly on the start day of month
            recurrence.freq = 6;

            recurrence.bydayCount = 0;
            recurrence.bymonthdayCount = 1;

            int[] bymonthdays = new int[1];
            // Day of the month taken from startTime, 1 to 31.
            bymonthdays[0] = startTime.monthDay;

            recurrence.bymonthday = bymonthdays;

        } else if (ruleType == 6) {
            // yearly
            recurrence.freq = 7;
        }

        // Every rule that gets this far carries the locale's week start.
        recurrence.weekStart = EventRecurrence.calendarDay2Day(firstDayOfWeek);
        rrule = recurrence.toString();
    }

    // Add for recurrence
    private void putRecurrenceValues(ContentValues meventValues) {
        // With no rule, the event keeps any dtend it has and gets lastDate from endTime.
        if (rrule == null) {
            meventValues.putNull("rrule");
            meventValues.putNull("duration");
            meventValues.put("lastDate", endTime.toMillis(true));
        } else {
            // A recurring event carries a duration instead of dtend, and lastDate is left null.
            meventValues.remove("dtend");
            meventValues.putNull("lastDate");

            meventValues.put("rrule", rrule);
            long endMillis = endTime.toMillis(true);
            long startMillis = startTime.toMillis(true);

            String duration = null;
            // All-day durations round up to whole days: 86,400,000 ms gives (86,400,000 +
            // 86,399,999) / 86,400,000 = 1, so P1D, and 25 hours gives P2D; timed events use exact
            // seconds, so one hour gives P3600S.
            if (allDay) {
                duration = "P"
                        + (endMillis - startMillis + DateUtils.DAY_IN_MILLIS - 1)
                        / DateUtils.DAY_IN_MILLIS + "D";
            } else {
                duration = "P" + (endMillis - startMillis) / DateUtils.SECOND_IN_MILLIS
                        + "S";
            }

            meventValues.put("duration", duration);
        }
    }
}
