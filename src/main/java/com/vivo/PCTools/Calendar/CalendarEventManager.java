/*
 * Serves calendar requests that arrive as Packet objects: export all events, import or save
 * events, delete chosen events, and delete all events. For import, save and delete, the request
 * body holds the UTF-8 path of an XML file to read. Import and save parse that file into per-event
 * values and reminder lists, write each event and its reminders in one ContentProviderOperation
 * batch, collect the affected event ids in eventIds, then query those rows and write them to an
 * XML file in the cache directory. The reply Packet carries a status code, a four-byte header and
 * that file's path as its body. saveEvent fills the instance fields that isFirstInstance and
 * addRruleUpdate read afterwards, so those helpers only work inside a saveEvent call.
 */
package com.vivo.PCTools.Calendar;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.vcalendar.CalendarContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CalendarEventManager {
    private final Context context;
    private final ContentResolver resolver;
    /**
     * Turns an event cursor and a reminder cursor into the XML reply file; each export path goes
     * through it.
     */
    private final CalendarXmlFileCreator xmlWriter;
    /**
     * Path of the most recent reply file; GetAllEvents, DelEvents, ImportEvents and SaveEvents
     * assign it and then copy its bytes into the reply body.
     */
    private String xmlFilePath                      = "";
    /**
     * Starts as the _id sent in the request and is replaced by the provider's id when a new event
     * row is inserted; its int value becomes the four-byte reply header for import and save.
     */
    private Long lastEventId                        = null;
    /**
     * Rule of the stored event being edited, read from the provider in saveEvent; null there means
     * the stored event does not repeat, and addRruleUpdate parses it to cut the series short.
     */
    private String originalRrule                    = null;
    /**
     * recurrenceStart is the stored event's dtstart and instanceTime is the originalInstanceTime
     * of the occurrence being edited; isFirstInstance compares the two.
     */
    private long recurrenceStart, dtStart, instanceTime;
    /**
     * Rule taken from the incoming values; null means the incoming event does not repeat.
     */
    private String rrule                            = null;
    /**
     * Ids written during the current request. ImportEvents and SaveEvents clear it once at the
     * start, so each later event's export also includes every event saved earlier in the same
     * request.
     */
    private List<Long> eventIds                     = null;

    /**
     * The resolver is fetched once here and used by every query and batch below.
     */
    public CalendarEventManager(Context context) {
        this.context = context;
        this.resolver = this.context.getContentResolver();
        this.xmlWriter = new CalendarXmlFileCreator();
        eventIds = new ArrayList<Long>();
    }

    /**
     * Inserts one imported event with its reminders in a single batch and returns 0 on success, 1
     * when the same exception row already exists, or 3 when the batch throws. The passed values
     * are changed in place.
     */
    private long insertEvent(ContentValues newCV, List<ContentValues> newList) {
        long ret = 0;

        // modify_select only steers the edit mode in saveEvent, so it is removed before the values
        // go to the provider as columns.
        newCV.remove("modify_select");

        rrule = newCV.getAsString("rrule");

        // A repeating event is stored without a fixed end time, so dtend is dropped whenever a
        // rule is present.
        if(rrule != null) {
            newCV.remove("dtend");
        }

        // eventStatus 2 marks an exception row tied to a series through ORIGINAL_ID and
        // originalInstanceTime, which is what applyModifyMode writes for a cancelled occurrence.
        // If a row with both values already exists, nothing is inserted and 1 is returned, so the
        // same exception cannot be imported twice.
        if (newCV.containsKey("eventStatus")
                && newCV.getAsInteger("eventStatus") == 2) {

            String where = CalendarContract.Events.ORIGINAL_ID + "=" + newCV.getAsInteger(CalendarContract.Events.ORIGINAL_ID)
                    + " AND " + "originalInstanceTime" + "=" + newCV.getAsLong("originalInstanceTime");
            Log.d("CalendarApi", where);
            Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, null, where, null, null);
            boolean isEmpty = (cursor == null || cursor.getCount() == 0);
            if(cursor != null) {
                cursor.close();
            }

            if(!isEmpty) {
                return 1L;
            }
        }

        // hasAlarm is 1 when at least one reminder comes with the event, else 0.
        int hasAlarm = newList.size() > 0 ? 1 : 0;
        newCV.put("hasAlarm", hasAlarm);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Index of the event insert inside the batch, always 0 here; the reminder operations refer
        // back to it to pick up the new event id.
        int dbopsId = ops.size();

        ops.add(ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI)
                .withValues(newCV)
                .build());

        addRemindersWithBackRef(ops, newList, dbopsId);

        try {
            // Each result lines up with the operation at the same index: event insert, reminder
            // delete, then one reminder insert per reminder.
            ContentProviderResult[] results = resolver.applyBatch(CalendarContract.AUTHORITY, ops);
            // Only insert results carry a uri, and only the event insert's path contains "events",
            // so reminder results are skipped.
            for(int i = 0; i < results.length; i++) {
                if (results[i].uri == null || !results[i].uri.getPath().contains("events")) {
                    continue;
                }

                // The new row id is the last path segment; for a result uri ending in /events/57,
                // 57 goes into eventIds and lastEventId.
                Long currentId = Long.valueOf(results[i].uri.getLastPathSegment());
                Log.v("CalendarApi", "results ============================= " + results[i].uri.getLastPathSegment());

                eventIds.add(currentId);
                lastEventId = currentId;
            }

        } catch (RemoteException e) {
            // Both batch failures are logged and reported as code 3 instead of being thrown.
            Log.w("CalendarApi", "Ignoring unexpected remote exception", e);
            ret = 3L;
        } catch (OperationApplicationException e) {
            Log.w("CalendarApi", "Ignoring unexpected exception", e);
            ret = 3L;
        }

        return ret;
    }

    /**
     * Writes one event from a save request. An id of -1 inserts a new event; any other id loads
     * the stored row and applies modify_select: 1 adds an exception row for one occurrence, 3
     * splits the series at the occurrence, 2 rewrites the whole series. Returns 0, 1 for a
     * duplicate exception, 3 for a failed batch, or 5 when the stored id is not found.
     */
    private long saveEvent(Long curEventId, ContentValues newCV, List<ContentValues> newList) {
        int dbopsId = -1;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Uri updateUri = null;
        long ret = 0;
        Cursor cursor = null;
        boolean hasNewEvent = false;
        boolean deletePastEvents = false;

        // Kept in a field so every branch below can test whether the incoming event repeats.
        rrule = newCV.getAsString("rrule");

        // dtstart must be present; a missing key throws while unboxing, and SaveEvents turns that
        // into code 3.
        dtStart = newCV.getAsLong("dtstart");

        // Read before the key is removed on the next line; like dtstart it must be present.
        int modSelect = newCV.getAsInteger("modify_select");

        newCV.remove("modify_select");

        // hasAlarm follows the same rule as in insertEvent: 1 when any reminder is sent.
        int hasAlarm = newList.size() > 0 ? 1 : 0;
        newCV.put("hasAlarm", hasAlarm);

        // The stored row is loaded first so the branches below can tell a repeating series from a
        // single event and read its start, id, allDay and duration.
        if (curEventId != -1) {

            updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, curEventId);
            cursor = resolver.query(updateUri, null, null, null, null);
            // Returning here skips the finally below, so the cursor has to be closed on this path.
            if(cursor == null || cursor.getCount() == 0) {
                if(cursor != null) {
                    cursor.close();
                }
                ret = 5L;
                return ret;
            }
            // The query is by id, so the single row is the one to read.
            cursor.moveToNext();

            originalRrule = cursor.getString(cursor.getColumnIndex("rrule"));
            recurrenceStart = cursor.getLong(cursor.getColumnIndex("dtstart"));
        }

        // New events follow the same steps as insertEvent, except that _id is removed so the
        // provider assigns the id.
        if (curEventId == -1) {

            newCV.remove("_id");

            // Same duplicate-exception check as insertEvent; an existing row with this ORIGINAL_ID
            // and originalInstanceTime ends the call with 1.
            if (newCV.containsKey("eventStatus") && newCV.getAsInteger("eventStatus") == 2) {
                String where = CalendarContract.Events.ORIGINAL_ID + "=" + newCV.getAsInteger(CalendarContract.Events.ORIGINAL_ID) +
                        " AND " + "originalInstanceTime" + "=" + newCV.getAsLong("originalInstanceTime");

                LogUtil.logD("CalendarApi", where);
                Cursor cur = resolver.query(CalendarContract.Events.CONTENT_URI, null, where, null, null);
                boolean isEmpt = (cur == null || cur.getCount() == 0);
                if(cur != null) {
                    cur.close();
                }

                if(!isEmpt) {
                    ret =  1L;
                    return ret;
                }
            }

            if(rrule != null) {
                newCV.remove("dtend");
            }

            // Index of the event insert, 0 here, used later as the reminders' back reference.
            dbopsId = ops.size();

            ops.add(ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).
                    withValues(newCV)
                    .build());
            hasNewEvent = true;

        } else {
            // The stored event does not repeat, so it is updated in place under the same id.
            if (originalRrule == null) {
                LogUtil.logD("EditEvent", "原始事件为非重复事件");

                // When the edit adds a rule, dtend is overwritten with an empty string so the old
                // fixed end time is not kept next to the rule.
                if (rrule != null) {
                    newCV.put("dtend", "");
                }

                ops.add(ContentProviderOperation.newUpdate(updateUri)
                        .withValues(newCV)
                        .build());

            } else {
                // Mode 1 queues two inserts: insertCV, a copy of the request values without
                // originalInstanceTime, and newCV, made into an exception of the stored series.
                if (modSelect == 1) {
                    LogUtil.logD("CalendarApi", "仅编辑此活动");

                    // The copy is taken before the exception fields below are put into newCV, so
                    // insertCV does not get the ORIGINAL_ID, eventStatus or originalAllDay set
                    // here.
                    ContentValues insertCV = new ContentValues(newCV);

                    insertCV.remove("originalInstanceTime");

                    // Links the exception to the stored series by its _id and marks it with
                    // eventStatus 2, the same pair the duplicate check in both insert paths looks
                    // for.
                    newCV.put(CalendarContract.Events.ORIGINAL_ID, Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
                    LogUtil.logD("CalendarApi", "ORIGINAL_ID._ID" + newCV.getAsLong("_id"));
                    newCV.put("eventStatus", 2);

                    // originalAllDay copies the stored series' allDay flag, as 1 or 0.
                    boolean isAllDay = (cursor.getInt(cursor.getColumnIndex("allDay"))==0)?false:true;

                    newCV.put("originalAllDay", isAllDay ? 1 : 0);

                    // Replaced at the second assignment below, so the reminders attach to the
                    // exception row, which is the later of the two inserts.
                    dbopsId = ops.size();

                    newCV.remove("_id");

                    insertCV.remove("_id");

                    LogUtil.logD("CalendarApi", insertCV.toString());
                    LogUtil.logD("CalendarApi", newCV.toString());

                    ops.add(ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).
                            withValues(insertCV)
                            .build());

                    // The second insert lands at index 1; this is the index the reminders use.
                    dbopsId = ops.size();

                    ops.add(ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).
                            withValues(newCV)
                            .build());
                    hasNewEvent = true;

                } else if (modSelect == 3) {
                    // Mode 3 splits the series at the edited occurrence, taken from
                    // originalInstanceTime, which must be present in the request.
                    LogUtil.logD("CalendarApi", "仅编辑将来活动");
                    instanceTime = newCV.getAsLong("originalInstanceTime");

                    newCV.remove("originalInstanceTime");

                    // The incoming event does not repeat. If the edited occurrence is the series'
                    // first, the whole stored series is deleted; otherwise the stored rule is cut
                    // off before the occurrence and the stored id is kept for export. Either way a
                    // new single event is inserted.
                    if (rrule == null) {
                        if(isFirstInstance()) {
                            ops.add(ContentProviderOperation.newDelete(updateUri).build());
                            deletePastEvents = false;
                        } else {
                            addRruleUpdate(ops, updateUri, cursor, instanceTime);
                            deletePastEvents = true;
                        }
                        // The delete or update takes index 0, so the insert lands at index 1 and
                        // the reminders refer to index 1.
                        dbopsId = ops.size();

                        newCV.remove("_id");

                        LogUtil.logD("CalendarApi", " newValues =" + newCV.toString());
                        ops.add( ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).
                                withValues(newCV)
                                .build());
                        hasNewEvent = true;

                    } else {
                        // The incoming event repeats. Editing from the first occurrence rewrites
                        // the stored series in place; otherwise a new series is inserted and the
                        // old one is cut off before the occurrence.
                        if((isFirstInstance())) {
                            ops.add(ContentProviderOperation.newUpdate(updateUri)
                                    .withValues(newCV)
                                    .build());
                        } else {
                            // The truncated old series changed too, so deletePastEvents adds its
                            // id to the export after the batch.
                            deletePastEvents = true;
                            newCV.remove("_id");

                            dbopsId = ops.size();
                            LogUtil.logD("CalendarApi", " newValues =" + newCV.toString());
                            ops.add( ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).
                                    withValues(newCV)
                                    .build());
                            hasNewEvent = true;

                            // Queued after the insert, so the insert stays at index 0 and keeps
                            // the reminders' back reference.
                            addRruleUpdate(ops, updateUri, cursor, instanceTime);
                        }
                    }
                } else if (modSelect == 2) {
                    LogUtil.logD("CalendarApi", "仅编辑所有活动");

                    // Mode 2 rewrites every occurrence.
                    if(rrule == null) {
                        // A series that becomes a single event is replaced by deleting the stored
                        // row and inserting the new values.
                        ops.add(ContentProviderOperation.newDelete(updateUri).build());

                        dbopsId = ops.size();

                        ops.add( ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI).
                                withValues(newCV)
                                .build());
                        hasNewEvent = true;

                    } else {
                        // A series that stays repeating is updated in place, with dtend dropped as
                        // for any repeating event.
                        newCV.remove("dtend");

                        ops.add(ContentProviderOperation.newUpdate(updateUri)
                                .withValues(newCV)
                                .build());
                    }
                }
            }
        }

        // When an event insert was queued, reminders refer back to its index in the batch.
        // Otherwise the stored id is used directly, which includes any modify_select value not
        // handled above, where only the reminders change. For example, mode 3 from a non-first
        // occurrence of a non-repeating edit queues an update, then the insert at index 1, then
        // reminders referring to index 1.
        if (dbopsId != -1) {
            LogUtil.logD("CalendarApi", "save reminders newEvent is " + hasNewEvent);
            addRemindersWithBackRef(ops, newList, dbopsId);
        } else if (updateUri != null) {
            // The stored id is the last segment of updateUri.
            long currentId = ContentUris.parseId(updateUri);
            LogUtil.logD("CalendarApi", "save reminders newEvent is " + hasNewEvent + " uri is " + updateUri);
            addReminders(ops, newList, currentId);
        }

        Log.i("CalendarApi", "ops size = " + ops.size());
        try {
            ContentProviderResult[] results = resolver.applyBatch(CalendarContract.AUTHORITY, ops);
            // Update and delete results carry counts, not uris, so only inserted events reach
            // eventIds; an edit that only updates leaves it empty and saveEventsToXml falls back
            // to lastEventId.
            for(int i = 0; i < results.length; i++) {
                if (results[i].uri == null || !results[i].uri.getPath().contains("events")) {
                    continue;
                }

                Long currentId = Long.valueOf(results[i].uri.getLastPathSegment());
                Log.v("CalendarApi", "results ============================= " + results[i].uri.getLastPathSegment());

                eventIds.add(currentId);

                // For edits of a stored event, lastEventId keeps the request's id, so the reply
                // header still names the edited event even when new rows were inserted.
                if(curEventId == -1) {
                    lastEventId = currentId;
                }
            }

            // The stored series was only truncated, so its id is added to eventIds to be exported
            // next to the new event.
            if(deletePastEvents) {
                eventIds.add(curEventId);
            }

        } catch (RemoteException e) {
            Log.w("CalendarApi", "Ignoring unexpected remote exception", e);
            ret = 3L;
        } catch (OperationApplicationException e) {
            Log.w("CalendarApi", "Ignoring unexpected exception", e);
            ret = 3L;
        } finally {
            // Closes the stored-row cursor on every path that reaches the batch, including a
            // failed one.
            if(cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Used by DelEvents to delete part of a repeating event. Mode 1 cancels one occurrence by
     * inserting an exception row and returns its uri. Mode 3 deletes the occurrence and the ones
     * after it by ending the rule just before it and returns the series uri, or deletes the whole
     * series and returns null when the occurrence is the first. Any exception, including a missing
     * row, is printed and yields null.
     */
    private Uri applyModifyMode(int modifySelect, Uri uri, long instanceStart, long instanceEnd) {
        Uri ret = null;
        // Query the event
        Cursor cursor = null;
        try {
            // A null or empty cursor makes the reads below throw, and the catch turns that into a
            // null result.
            cursor = resolver.query(uri, null, null, null, null);
            cursor.moveToNext();

            int start_idx = cursor.getColumnIndex("dtstart");
            int allDay_idx = cursor.getColumnIndex("allDay");
            int title_idx = cursor.getColumnIndex("title");
            int timezone_idx = cursor.getColumnIndex("eventTimezone");
            int calendarId_idx = cursor.getColumnIndex("calendar_id");
            int rrule_idx = cursor.getColumnIndex("rrule");
            int id_idx = cursor.getColumnIndex("_id");

            String rruleString = cursor.getString(rrule_idx);
            boolean isAllDay = (cursor.getInt(allDay_idx)==0)?false:true;
            long eventStartTime = cursor.getLong(start_idx);

            // Values other than 1 and 3 change nothing and return null.
            switch (modifySelect) {
                case 1: {
                    // new canceled exception in the recurring event
                    ContentValues cv = new ContentValues();
                    // The exception row copies title, timezone, allDay and calendar from the
                    // series and spans just the cancelled occurrence, from instanceStart to
                    // instanceEnd.
                    cv.put("title", cursor.getString(title_idx));
                    String timezone  = cursor.getString(timezone_idx);
                    int calendarId   = cursor.getInt(calendarId_idx);
                    cv.put("eventTimezone", timezone);
                    cv.put("allDay", isAllDay?1:0);
                    cv.put("calendar_id", calendarId);
                    cv.put("dtstart", instanceStart);
                    cv.put("dtend", instanceEnd);
                    LogUtil.logD("CalendarApi", "original event is = " + cursor.getLong(id_idx));
                    // ORIGINAL_ID, originalInstanceTime and eventStatus 2 tie this row to the
                    // occurrence of the series it cancels.
                    cv.put(CalendarContract.Events.ORIGINAL_ID, cursor.getLong(id_idx));

                    cv.put("originalInstanceTime", instanceStart);
                    cv.put("eventStatus", 2);

                    ret = resolver.insert(CalendarContract.Events.CONTENT_URI, cv);

                    break;
                }
                case 3: {
                    // end the recurrence just before this instance
                    if (eventStartTime == instanceStart) {
                        // Deleting from the first occurrence deletes everything, so no row is left
                        // to export and the result stays null.
                        resolver.delete(uri, null, null);
                    } else {
                        // Only the UNTIL part of the stored rule is replaced; the rest is kept as
                        // parsed.
                        EventRecurrence recurrence = new EventRecurrence();
                        recurrence.parse(rruleString);

                        // For all-day events the instance time is read as UTC, so the computed end
                        // lines up with the day boundaries.
                        Time until = new Time();
                        if(isAllDay) {
                            until.timezone = Time.TIMEZONE_UTC;
                        }
                        until.set(instanceStart);
                        // Steps back one second, and normalize carries the result into the
                        // previous minute: an occurrence at 10:00:00 gives an UNTIL of 09:59:59,
                        // which excludes the deleted occurrence.
                        until.second--;
                        until.normalize(false);
                        // UNTIL is written in UTC, as format2445 expects here.
                        until.switchTimezone(Time.TIMEZONE_UTC);
                        recurrence.until = until.format2445();

                        ContentValues calendar = new ContentValues();
                        // The series start is written back with its stored value along with the
                        // new rule.
                        calendar.put("dtstart", eventStartTime);

                        calendar.put("rrule", recurrence.toString());
                        resolver.update(uri, calendar, null, null);

                        ret = uri;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Errors are only printed; the caller sees null and sends no file.
            e.printStackTrace();
        } finally {
            try {
                if(cursor!=null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Writes the events collected in eventIds and their reminders to the XML file at savefilePath
     * and returns the writer's result. When nothing was collected, it falls back to the single id
     * passed in.
     */
    private Boolean saveEventsToXml(String savefilePath, Long eventID) {
        StringBuilder whereBuilderEvent = new StringBuilder();
        StringBuilder whereBuilderReminder = new StringBuilder();
        int count = eventIds.size();
        LogUtil.logD("CalendarApi", "saveEventsList" + eventIds.toString());
        LogUtil.logD("CalendarApi", "saveEventsList" + count);
        // Builds matching OR selections for events and reminders; ids [57, 58] give "_id=57 OR
        // _id=58" and "event_id=57 OR event_id=58".
        for(int i = 0; i < count; i++) {
            whereBuilderEvent.append("_id=").append(eventIds.get(i).toString());
            whereBuilderReminder.append("event_id=").append(eventIds.get(i).toString());
            if(i < count - 1) {
                whereBuilderEvent.append(" OR ");
                whereBuilderReminder.append(" OR ");
            }
        }

        // An edit that only updated rows adds no ids, so the request's own id is exported instead;
        // with no ids and -1, both selections stay empty.
        if(count == 0 && eventID != -1) {
            whereBuilderEvent.append("_id=").append(eventID);
            whereBuilderReminder.append("event_id=").append(eventID);
        }

        Cursor eventCursor = null;
        Cursor reminderCursor = null;
        Boolean ret = false;

        Log.i("CalendarApi", "whereBuilderEvent" + whereBuilderEvent.toString());
        Log.i("CalendarApi", "whereBuilderReminder" + whereBuilderReminder.toString());
        // Both cursors are passed to the writer and closed here afterwards, whatever it returns.
        eventCursor = resolver.query(CalendarContract.Events.CONTENT_URI, null, whereBuilderEvent.toString(), null, null);
        reminderCursor = resolver.query(CalendarContract.Reminders.CONTENT_URI, null, whereBuilderReminder.toString(), null, null);
        ret = xmlWriter.CreateEventsXmlFile(eventCursor, reminderCursor, savefilePath);

        if(eventCursor != null) {
            eventCursor.close();
        }
        if(reminderCursor != null) {
            reminderCursor.close();
        }

        return ret;
    }

    /**
     * Queues an update that ends the stored series just before originalInstance while keeping the
     * stored start and duration. It uses originalRrule and recurrenceStart, which saveEvent set,
     * and reads duration and allDay from the stored-row cursor, which must be positioned on that
     * row.
     */
    private void addRruleUpdate(ArrayList<ContentProviderOperation> ops, Uri originalEventUri, Cursor originalEvent, long originalInstance) {
        String duration = originalEvent.getString(originalEvent.getColumnIndex("duration"));

        boolean isAllDay = (originalEvent.getInt(originalEvent.getColumnIndex("allDay"))==0)?false:true;

        EventRecurrence recurrence = new EventRecurrence();
        // Parses the stored rule, not the incoming one, because this update truncates the old
        // series.
        recurrence.parse(originalRrule);

        Time until = new Time();

        ContentValues oldValues = new ContentValues();

        // The end is built in UTC one second (1000 ms) before the occurrence so that occurrence is
        // not part of the old series.
        until.timezone = Time.TIMEZONE_UTC;
        until.set(originalInstance - 1000L);

        // For all-day events the time is cleared to midnight of that day and the duration is
        // converted to days; the duration column must then hold a value.
        if(isAllDay) {
            until.hour = 0;
            until.minute = 0;
            until.second = 0;
            until.allDay = true;
            until.normalize(false);
            // Only durations shaped like P<n>S are converted; others, such as P1D, are kept.
            int length = duration.length();
            // convert a duration in seconds ("P<n>S") to whole days
            if (duration.charAt(0) == 'P'
                    && duration.charAt(length - 1) == 'S') {
                int seconds = Integer.parseInt(duration.substring(1, length - 1));
                // Seconds are rounded up to whole days: P3600S gives 1 day, P86400S gives 1 day,
                // P90000S gives 2 days.
                int days = (seconds + 86400 - 1) / 86400;
                duration = "P" + days + "D";
            }
        }

        recurrence.until = until.format2445();

        // dtstart and duration are written again with their stored values together with the
        // shortened rule.
        oldValues.put("dtstart", recurrenceStart);
        oldValues.put("duration", duration);
        oldValues.put("rrule", recurrence.toString());

        Log.i("CalendarApi", " oldValues =" + oldValues.toString());

        ops.add(ContentProviderOperation.newUpdate(originalEventUri).withValues(oldValues).build());
    }

    /**
     * Tells whether the edited occurrence is the first of the stored series; instanceTime and
     * recurrenceStart must have been set by saveEvent for the same event.
     */
    private boolean isFirstInstance() {
        boolean isfirstInstance = false;
        isfirstInstance = (instanceTime == recurrenceStart) ?true:false;
        return isfirstInstance;
    }

    /**
     * Queues a reminder delete and one insert per reminder, all taking the event id from the
     * result of the operation at eventIndex, so reminders reach an event inserted in the same
     * batch. eventIndex must point to an operation already in the list.
     */
    private boolean addRemindersWithBackRef(ArrayList<ContentProviderOperation> ops, List<ContentValues> reminders, int eventIndex) {
        boolean ret = true;
        try {
            // The selection argument array is a one-slot placeholder; the back reference fills
            // slot 0 with the id from result eventIndex when the batch runs.
            ops.add(ContentProviderOperation
                    .newDelete(CalendarContract.Reminders.CONTENT_URI)
                    .withSelection("event_id" + "=?", new String[1])
                    .withSelectionBackReference(0, eventIndex)
                    .build());

            for (int i = 0, count = reminders.size(); i < count; i++) {
                ContentValues value = reminders.get(i);

                // event_id is removed from the caller's reminder values and supplied by the back
                // reference instead.
                value.remove("event_id");
                Log.i("CalendarApi", "new Reminders =" + value.toString());

                ops.add(ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI)
                        .withValues(value)
                        .withValueBackReference("event_id", eventIndex)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }


    /**
     * Replaces the reminders of a stored event by id: all reminders with that event_id are
     * deleted, then each value is inserted.
     */
    private boolean addReminders(ArrayList<ContentProviderOperation> ops, List<ContentValues> reminders, long eventId) {
        boolean ret = true;
        try {
            String curEventId = Long.toString(eventId);
            String[] delArg = new String[]{curEventId};
            ops.add(ContentProviderOperation
                    .newDelete(CalendarContract.Reminders.CONTENT_URI)
                    .withSelection("event_id" + "=?", delArg)
                    .build());

            for (int i = 0, count = reminders.size(); i < count; i++) {
                ContentValues value = reminders.get(i);

                // _id is removed so each reminder gets a new row. event_id is not set here, so
                // each reminder value must already hold the event's id to be linked.
                value.remove("_id");
                Log.i("CalendarApi", "new Reminders =" + value.toString());

                ops.add(ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI)
                        .withValues(value)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Probes a specific calendar provider authority: true when the query returns a cursor, false
     * when it returns null or throws, with the exception logged.
     */
    public static boolean isBBkCalendarSurported(Context ctx) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(Uri.parse("content://com.android.bbk.calendar/calendars"), new String[]{"_id"}, null, null, null);
            ret = null != cursor;
        } catch(Exception e) {
            Log.e("CalendarApi", e.toString());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Deletes every event whose calendar_id is not "2", one row at a time, and replies with code 0
     * and no header or body.
     */
    public Packet DelAllEvents(Packet requestPt) {
        Packet send = new Packet();
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"_id"
                ,"calendar_id"}, null, null, null);
        // The cursor must not be null; calendar_id is compared as a string.
        while(cursor.moveToNext()) {
            String arg = cursor.getString(0);
            String calendarID = cursor.getString(1);
            if (!calendarID.equals("2")) {
                Uri uri = Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, arg);
                resolver.delete(uri, null, null);
            }
        }
        cursor.close();

        send.setRelyCode((byte) 0);

        send.setVersion(requestPt.getVersionShort());

        send.setMegId(requestPt.getMegIdInt());

        send.setModule(requestPt.getModuleShort());

        send.setCmd(requestPt.getCmd());

        send.setHeadLength((short) 0);
        send.setBodyLength(0);

        return send;
    }

    /**
     * Deletes the events listed in an XML file whose path is the UTF-8 request body. Modes 0 and 2
     * delete the row; other modes go through applyModifyMode, and when a row is left to export it
     * is written to a cache file. The reply is rebuilt for every listed event, so the packet
     * returned describes the last one. Code 4 covers any exception.
     */
    public Packet DelEvents(Packet requestPt) {
        Packet send = new Packet();
        List<ContentValues> eventList = null;

        send.setVersion(requestPt.getVersionShort());
        send.setMegId(requestPt.getMegIdInt());
        send.setModule(requestPt.getModuleShort());
        send.setCmd(requestPt.getCmd());

        Cursor cursor = null;
        Cursor reminderCursor = null;
        Uri instanceEventUri = null;
        Uri savedUri = null;
        InputStream instream = null;
        // Only bodyLength bytes are copied, so trailing bytes in the body buffer are ignored.
        byte body[] = new byte[requestPt.getBodyLength()];

        System.arraycopy(requestPt.getBody(), 0, body, 0, requestPt.getBodyLength());

        boolean saveXml = true;

        try {
            String filePath = null;
            filePath = new String(body, 0, requestPt.getBodyLength(), "utf-8");


            LogUtil.logD("CalendarApi", "解析开始 file=" + filePath);
            instream = new FileInputStream(new File(filePath));
            // Each parsed value must hold _id and modify_select, plus dtstart and dtend for the
            // partial modes.
            eventList = DelXmlReader.readDelXML(instream, "UTF-8");
            long id = 0;
            LogUtil.logD("CalendarApi", "解析完成");
            LogUtil.logD("CalendarApi", eventList.toString());

            for (ContentValues value : eventList) {
                savedUri = null;

                id = value.getAsLong("_id");
                int select = value.getAsInteger("modify_select");

                instanceEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                // modes 0 and 2 delete the whole event
                if (select == 0 || select == 2) {
                    // Deleting the series row removes all occurrences; no file is produced for
                    // this event.
                    this.resolver.delete(instanceEventUri, null, null);

                } else {
                    long dtstart = value.getAsLong("dtstart");
                    long dtend = value.getAsLong("dtend");
                    // dtstart and dtend give the occurrence to cancel (mode 1) or where the series
                    // ends (mode 3).
                    savedUri = applyModifyMode(select, instanceEventUri, dtstart, dtend);

                    if (savedUri != null) {
                        // The message id in the file name gives each request its own reply file.
                        xmlFilePath = BaseApplication.cachePath + ".calendar_send_"
                                + String.valueOf(requestPt.getMegIdInt()) + "_delRet.xml";
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = resolver.query(savedUri, null, null, null, null);
                        // In mode 3 the truncated series keeps its id, so its reminders are
                        // exported with it; in mode 1 the exception row is exported with whatever
                        // reminder cursor is already held, null until a mode 3 event set one.
                        if (select == 3) {
                            StringBuilder whereBuilderReminder = new StringBuilder();
                            whereBuilderReminder.append("event_id").append("=").append(id);
                            LogUtil.logD("CalendarApi", "whereBuilderReminder" + whereBuilderReminder.toString());
                            if (reminderCursor != null) {
                                reminderCursor.close();
                            }
                            reminderCursor = resolver.query(CalendarContract.Reminders.CONTENT_URI, null, whereBuilderReminder.toString(), null, null);
                        }

                        saveXml = xmlWriter.CreateEventsXmlFile(cursor, reminderCursor, xmlFilePath);
                    }
                }

                // saveXml is set only when a file is written, so a full delete reports the result
                // of the last export, or true if none was made.
                if (saveXml) {
                    send.setRelyCode((byte) 0);
                    send.setHeadLength((short) 4);
                    // The four-byte header carries the event id, truncated to int.
                    send.setAppend(ByteUtils.int2bytearray((int) id), 4);

                    // The body is the reply file's path, not its content; fileLength above is only
                    // logged.
                    if (savedUri != null) {
                        File file = new File(xmlFilePath);
                        int fileLength = (int) file.length();
                        LogUtil.logE("CalendarApi", "_SaveEventsXml fileLength = " + fileLength);
                        send.setBodyLength(xmlFilePath.getBytes().length);
                        send.setBody(xmlFilePath.getBytes(), xmlFilePath.getBytes().length);

                    } else {
                        send.setBodyLength(0);
                    }
                } else {
                    send.setHeadLength((short) 0);
                    send.setBodyLength(0);
                    send.setRelyCode((byte) 3);
                }
            }

        } catch (Exception e) {
            // Any failure, including a bad path or XML, rebuilds the reply as code 4 with no
            // header or body.
            e.printStackTrace();
            send.setVersion(requestPt.getVersionShort());
            send.setMegId(requestPt.getMegIdInt());
            send.setModule(requestPt.getModuleShort());
            send.setCmd(requestPt.getCmd());
            send.setHeadLength((short) 0);
            send.setRelyCode((byte) 4);
            send.setBodyLength(0);
        } finally {
            try {
                if(cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(reminderCursor != null) {
                    reminderCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Close errors on the input file are ignored.
                if (instream != null)
                    instream.close();
            } catch (Exception e) {

            }
        }

        return send;
    }

    /**
     * Returns the _id of the first calendar row as text, or an empty string when no calendar
     * exists.
     */
    public String GetAllCalendar() {
        Log.i("CalendarApi", "CalendarApi===>GetAllCalendar");
        String calID = "";
        Cursor curCal = context.getContentResolver().query(CalendarContract.CALENDARS_URI,
                new String[]{"_id", "account_name", "account_type", "ownerAccount", "calendar_displayName",
                        "sync_events", "calendar_color", "calendar_timezone", "calendar_access_level"},
                null,
                null,
                null);

        // The cursor must not be null here.
        int count = curCal.getCount();
        if (count > 0) {
            curCal.moveToFirst();
            calID = curCal.getString(curCal.getColumnIndex("_id"));
        }
        curCal.close();

        return calID;
    }

    /**
     * Exports all events and all reminders to a cache XML file. The reply carries the file length
     * in its four-byte header and the path as its body, or code 3 when a query returns null or the
     * file cannot be written.
     */
    public Packet GetAllEvents(Packet requestPt){
        Log.i("CalendarApi", "CalendarApi===>GetAllEvents");
        Packet send = new Packet();
        Cursor curEvent = null,curRemind = null;
        try {

            try
            {
                // A query exception is logged and leaves curEvent null, which becomes the code 3
                // reply below.
                curEvent = resolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
            }catch(Exception e)
            {
                Log.e("CalendarApi",e.toString());
            }

            if(curEvent == null)
            {
                Log.e("CalendarApi", "CalendarApi===>GetAllEvents==>查询表Events出错");
                send.setVersion(requestPt.getVersionShort());
                send.setMegId(requestPt.getMegIdInt());
                send.setModule(requestPt.getModuleShort());
                send.setCmd(requestPt.getCmd());
                send.setHeadLength((short) 0);
                send.setRelyCode((byte) 3);
                send.setBodyLength(0);

            }
            else
            {
                // Only the reminder columns the XML writer needs are fetched.
                curRemind = resolver.query(CalendarContract.Reminders.CONTENT_URI,
                        new String[]{"_id", "event_id", "minutes", "method"}, null, null, null);
                if (curRemind == null) {
                    Log.e("CalendarApi", "CalendarApi===>GetAllEvents==>查询表Reminders出错");
                    send.setVersion(requestPt.getVersionShort());
                    send.setMegId(requestPt.getMegIdInt());
                    send.setModule(requestPt.getModuleShort());
                    send.setCmd(requestPt.getCmd());
                    send.setHeadLength((short) 0);
                    send.setRelyCode((byte) 3);
                    send.setBodyLength(0);
                } else {
                    // The message id in the name keeps replies to different requests in different
                    // files.
                    xmlFilePath = BaseApplication.cachePath + ".calendar_send_"
                            + String.valueOf(requestPt.getMegIdInt()) + "_EventsXml.xml";

                    boolean result = xmlWriter.CreateEventsXmlFile(curEvent, curRemind, xmlFilePath);

                    if (result) {
                        send.setVersion(requestPt.getVersionShort());
                        send.setMegId(requestPt.getMegIdInt());
                        send.setModule(requestPt.getModuleShort());
                        send.setCmd(requestPt.getCmd());
                        send.setRelyCode((byte) 0);
                        // Unlike import and save, whose header holds an event id, this header
                        // holds the file size in bytes.
                        byte[] file_length_info = new byte[4];

                        File file = new File(xmlFilePath);
                        int fileLength = (int) file.length();
                        Log.e("CalendarApi", "_EventsXml fileLength = " + fileLength);

                        send.setHeadLength((short) 4);
                        ByteUtils.intToByte(fileLength, file_length_info, 0);
                        send.setAppend(file_length_info, 4);

                        send.setBodyLength(xmlFilePath.getBytes().length);
                        send.setBody(xmlFilePath.getBytes(), xmlFilePath.getBytes().length);
                    } else {
                        send.setVersion(requestPt.getVersionShort());
                        send.setMegId(requestPt.getMegIdInt());
                        send.setModule(requestPt.getModuleShort());
                        send.setCmd(requestPt.getCmd());
                        send.setHeadLength((short) 0);
                        send.setRelyCode((byte) 3);
                        send.setBodyLength(0);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions here are only printed, and the packet is returned as far as it was built.
            e.printStackTrace();
        } finally {
            try {
                if(curEvent != null) {
                    curEvent.close();
                }
            } catch (Exception e) {
            }
            if(curRemind != null) {
                try {
                    curRemind.close();
                } catch (Exception e) {
                }
            }
        }
        return send;
    }

    /**
     * Imports events from an XML file whose path is the request body and inserts each through
     * insertEvent. After each success it exports all ids collected so far; the reply is rebuilt
     * per event, so the packet returned reports the last event. Codes: 0 success, 1 duplicate
     * exception row, 2 export failed, 3 insert error, 4 reading or parsing failed.
     */
    public Packet ImportEvents(Packet requestPt) {
        Packet send = new Packet();
        long resCode = 0;

        send.setVersion(requestPt.getVersionShort());
        send.setMegId(requestPt.getMegIdInt());
        send.setModule(requestPt.getModuleShort());
        send.setCmd(requestPt.getCmd());
        // The reply starts with the request's code; it is overwritten for each imported event.
        send.setRelyCode(requestPt.getRelyCode());

        // Cleared once per request, not per event, so exports grow as the import goes on.
        eventIds.clear();
        SAXParserFactory factory = null;
        factory = SAXParserFactory.newInstance();
        // the handler matches local names
        factory.setNamespaceAware(true);
        List<ContentValues> eventList = null;
        List<List<ContentValues>> reminderList = null;

        boolean saveXml = true;

        // Only bodyLength bytes are used as the path.
        byte body[] = new byte[requestPt.getBodyLength()];
        System.arraycopy(requestPt.getBody(), 0, body, 0, requestPt.getBodyLength());
        String filePath = null;


        try {
            // An unsupported charset leaves an empty path, which makes the file open below fail
            // and yields code 4.
            filePath = new String(body, 0, requestPt.getBodyLength(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            filePath = "";
        }

        try {
            SAXParser parse = factory.newSAXParser();
            XMLReader xmlReader = parse.getXMLReader();
            CalendarXmlParseHandle handle = new CalendarXmlParseHandle();
            xmlReader.setContentHandler(handle);
            // external entities resolve to nothing
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            Log.i("CalendarApi", "file = " + filePath);
            Log.i("CalendarApi", "filesize = " + filePath.length());
            FileInputStream instream = new FileInputStream(new File(filePath));
            try {
                xmlReader.parse(new InputSource(instream));
            } finally {
                instream.close();
            }
            // The handler returns parallel lists: reminder list i belongs to event i.
            eventList = handle.getEvents();
            reminderList = handle.getReminders();

            int i = 0;
            for (ContentValues value : eventList) {
                // The index advances with each event so each event gets its own reminder list.
                List<ContentValues> list = reminderList.get(i++);

                try {
                    // The request _id is kept until insertEvent replaces it with the new row's id;
                    // it must be present.
                    lastEventId = value.getAsLong("_id");
                    Log.i("CalendarApi", "导入活动 ID = " + lastEventId);

                    // insertEvent also modifies the value and the reminder list in place.
                    resCode = insertEvent(value, list);

                    if (resCode == 0) {
                        xmlFilePath = BaseApplication.cachePath + ".calendar_send_" + String.valueOf(requestPt.getMegIdInt()) + "_SaveEvents.xml";
                        Log.d("CalendarApi", "saveEventsList" + eventIds.size());
                        // When no row was inserted, saveEventsToXml falls back to lastEventId.
                        saveXml = saveEventsToXml(xmlFilePath, lastEventId);

                        if(!saveXml) {
                            resCode = 2L;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resCode = 3L;
                } finally {
                    // Runs even after an exception, so a failed event still rewrites the reply
                    // with its code.
                    if (resCode == 0) {
                        send.setVersion(requestPt.getVersionShort());
                        send.setMegId(requestPt.getMegIdInt());
                        send.setModule(requestPt.getModuleShort());
                        send.setCmd(requestPt.getCmd());
                        send.setRelyCode((byte) 0);

                        byte[] file_length_info = new byte[4];
                        // The reply header holds the event id as four bytes, truncated to int.
                        ByteUtils.intToByte(lastEventId.intValue(), file_length_info, 0);
                        send.setHeadLength((short) 4);
                        send.setAppend(file_length_info, 4);

                        send.setBodyLength(xmlFilePath.getBytes().length);
                        send.setBody(xmlFilePath.getBytes(), xmlFilePath.getBytes().length);
                    } else {
                        send.setVersion(requestPt.getVersionShort());
                        send.setMegId(requestPt.getMegIdInt());
                        send.setModule(requestPt.getModuleShort());
                        send.setCmd(requestPt.getCmd());
                        send.setHeadLength((short) 0);
                        send.setRelyCode((byte) resCode);
                        send.setBodyLength(0);
                    }
                }
            }

        } catch (Exception e) {
            // Reading or parsing failures, such as a missing file or malformed XML, give code 4.
            e.printStackTrace();
            send.setVersion(requestPt.getVersionShort());
            send.setMegId(requestPt.getMegIdInt());
            send.setModule(requestPt.getModuleShort());
            send.setCmd(requestPt.getCmd());
            send.setHeadLength((short) 0);
            send.setRelyCode((byte) 4);
            send.setBodyLength(0);
        }
        return send;
    }


    /**
     * Same flow as ImportEvents, but each event goes through saveEvent, so an _id of -1 inserts
     * and any other id edits that stored event by its modify_select. Unlike import, no reply
     * fields are set before the loop, so an empty event list returns a packet with only its
     * defaults.
     */
    public Packet SaveEvents(Packet requestPt) {
        Packet send = new Packet();
        long resCode = 0;


        // Cleared once per request, so each event's export also includes the events saved before
        // it.
        eventIds.clear();

        byte body[] = new byte[requestPt.getBodyLength()];
        System.arraycopy(requestPt.getBody(), 0, body, 0, requestPt.getBodyLength());
        String filePath = null;

        try {
            filePath = new String(body, 0, requestPt.getBodyLength(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            filePath = "";
        }

        SAXParserFactory factory = null;
        factory = SAXParserFactory.newInstance();
        // the handler matches local names
        factory.setNamespaceAware(true);
        List<ContentValues> eventList = null;
        List<List<ContentValues>> reminderList = null;

        boolean saveXml = true;

        try {
            SAXParser parse = factory.newSAXParser();
            XMLReader xmlReader = parse.getXMLReader();
            CalendarXmlParseHandle handle = new CalendarXmlParseHandle();
            xmlReader.setContentHandler(handle);
            // external entities resolve to nothing
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            LogUtil.logD("CalendarApi", "file = " + filePath);
            LogUtil.logD("CalendarApi", "filesize = " + filePath.length());
            FileInputStream instream = new FileInputStream(new File(filePath));
            try {
                xmlReader.parse(new InputSource(instream));
            } finally {
                instream.close();
            }
            // Parallel lists: reminder list i belongs to event i.
            eventList = handle.getEvents();
            reminderList = handle.getReminders();

            int i = 0;
            for (ContentValues value : eventList) {
                List<ContentValues> list = reminderList.get(i++);

                try {
                    // _id must be present; -1 asks saveEvent to insert a new event.
                    lastEventId = value.getAsLong("_id");
                    LogUtil.logD("CalendarApi", "保存活动 ID = " + lastEventId);

                    // Code 5 from here means the stored event to edit no longer exists.
                    resCode = saveEvent(lastEventId, value, list);

                    if (resCode == 0) {
                        xmlFilePath = BaseApplication.cachePath + ".calendar_send_"
                                + String.valueOf(requestPt.getMegIdInt()) + "_SaveEvents.xml";
                        LogUtil.logD("CalendarApi", "saveEventsList" + eventIds.size());
                        saveXml = saveEventsToXml(xmlFilePath, lastEventId);

                        if(!saveXml) {
                            resCode = 2L;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resCode = 3L;
                } finally {
                    // The header carries lastEventId, which is the new id for inserted events and
                    // the request's id for edits.
                    if (resCode == 0) {
                        send.setVersion(requestPt.getVersionShort());
                        send.setMegId(requestPt.getMegIdInt());
                        send.setModule(requestPt.getModuleShort());
                        send.setCmd(requestPt.getCmd());
                        send.setRelyCode((byte) 0);

                        byte[] file_length_info = new byte[4];
                        ByteUtils.intToByte(lastEventId.intValue(), file_length_info, 0);
                        send.setHeadLength((short) 4);
                        send.setAppend(file_length_info, 4);

                        send.setBodyLength(xmlFilePath.getBytes().length);
                        send.setBody(xmlFilePath.getBytes(), xmlFilePath.getBytes().length);
                    } else {
                        send.setVersion(requestPt.getVersionShort());
                        send.setMegId(requestPt.getMegIdInt());
                        send.setModule(requestPt.getModuleShort());
                        send.setCmd(requestPt.getCmd());
                        send.setHeadLength((short) 0);
                        send.setRelyCode((byte) resCode);
                        send.setBodyLength(0);
                    }
                }
            }

        } catch (Exception e) {
            // Reading or parsing failures give code 4 with no header or body.
            e.printStackTrace();
            send.setVersion(requestPt.getVersionShort());
            send.setMegId(requestPt.getMegIdInt());
            send.setModule(requestPt.getModuleShort());
            send.setCmd(requestPt.getCmd());
            send.setHeadLength((short) 0);
            send.setRelyCode((byte) 4);
            send.setBodyLength(0);
        }
        return send;
    }
}
