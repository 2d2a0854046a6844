/*
 * Tests the calendar module (module 12) end to end. Each test fills the calendar tables through a
 * TableProvider registered under the calendar authority, sends a command through request, and
 * checks the reply code, the int in the append and the provider's rows. The commands used are 1
 * export, 2 save or edit, 3 delete, 4 clear all but calendar 2, and 5 import. The replies to 1, 3
 * and 5 name an XML file by path in the body, read back with parse and byTitle. Times sent as text
 * use the pattern that time parses in the default zone.
 */
package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.vivo.PCTools.protocol.message.Packet;
import com.vivo.PCTools.util.ByteUtils;

import device.providers.TableProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Module 12: the calendar, against the calendar provider's stand-in. */
public class CalendarTest extends ServerTestBase {
    /**
     * Weekly on Mondays with Sunday as the start of the week. This is the series that the edit,
     * delete and import tests cut into.
     */
    private static final String WEEKLY_MONDAY = "FREQ=WEEKLY;WKST=SU;BYDAY=MO";
    private ContentResolver resolver;

    @Before
    public void setUpCalendar() {
        // com.android.calendar is CalendarContract's authority, so Events.CONTENT_URI and
        // Reminders.CONTENT_URI resolve to this provider; this runs before every test.
        Robolectric.setupContentProvider(TableProvider.class, "com.android.calendar");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void exportsEventsWithRecurrenceCodesAndReminders() throws Exception {
        // The export codes asserted below are: a weekdays rule gives 2, monthly by nth weekday
        // gives 4, monthly by day of month gives 5, and no rule gives 0.
        long weekdays = insert("Standup", 1, time("2024-03-04 09:00"), "FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR");
        insert("Review", 1, time("2024-03-12 15:00"), "FREQ=MONTHLY;BYDAY=2TU");
        insert("Rent", 1, time("2024-03-01 08:00"), "FREQ=MONTHLY;BYMONTHDAY=1");
        insert("Lunch", 1, time("2024-03-06 12:00"), null);
        // This is the only reminder, so the first exported reminder element must be this one.
        ContentValues reminder = new ContentValues();
        reminder.put("event_id", weekdays);
        reminder.put("minutes", 10);
        reminder.put("method", 1);
        resolver.insert(Reminders.CONTENT_URI, reminder);

        Packet reply = request(1, null);
        assertEquals(0, reply.getRelyCode());
        // The body is the UTF-8 path of the exported XML file, and the int at the start of the
        // append holds that file's length.
        File xml = new File(new String(reply.getBody(), 0, reply.getBodyLength(), "UTF-8"));
        assertEquals(xml.length(), ByteUtils.byteToInt(reply.getAppend(), 0));
        Map<String, Element> events = byTitle(xml, "event");
        assertEquals("2", events.get("Standup").getAttribute("rrule"));
        assertEquals("4", events.get("Review").getAttribute("rrule"));
        assertEquals("5", events.get("Rent").getAttribute("rrule"));
        assertEquals("0", events.get("Lunch").getAttribute("rrule"));
        // Standup was stored with duration P3600S and no dtend, so the exported dtend is derived
        // as start plus 3600000.
        assertEquals(String.valueOf(time("2024-03-04 09:00") + 3600000), events.get("Standup").getAttribute("dtend"));
        Element exported = (Element) parse(xml).getElementsByTagName("reminder").item(0);
        assertEquals(String.valueOf(weekdays), exported.getAttribute("event_id"));
        assertEquals("10", exported.getAttribute("minutes"));
    }

    @Test
    public void savesNewEventAndEditsAllThisAndFollowingOfWeeklyEvent() throws Exception {
        // An _id of -1 makes a new event whose id comes back in the append; dtstart and dtend are
        // sent as text in time's pattern.
        Packet reply = request(2, "<data><event _id=\"-1\" calendar_id=\"1\" title=\"Dentist\" allDay=\"0\""
                + " dtstart=\"2024-03-05 10:00\" dtend=\"2024-03-05 11:00\" rrule=\"0\" modify_select=\"0\">"
                + "<reminder minutes=\"15\"/></event></data>");
        assertEquals(0, reply.getRelyCode());
        long dentist = ByteUtils.byteToInt(reply.getAppend(), 0);
        assertEquals("Dentist", column(dentist, "title"));
        // The end is stored as milliseconds, converted from the text in the default zone.
        assertEquals(String.valueOf(time("2024-03-05 11:00")), column(dentist, "dtend"));
        try (Cursor c = resolver.query(Reminders.CONTENT_URI, null, "event_id = " + dentist, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(15, c.getInt(c.getColumnIndex("minutes")));
        }

        long weekly = insert("Sync", 1, time("2024-03-04 09:00"), WEEKLY_MONDAY);
        // all: the series itself changes
        assertEquals(0, request(2, edit(weekly, 2, "Team sync", "2024-03-04 09:00", "3", null)).getRelyCode());
        assertEquals("Team sync", column(weekly, "title"));
        // rrule 3 was sent, yet the series still carries a FREQ=WEEKLY rule.
        assertTrue(column(weekly, "rrule").startsWith("FREQ=WEEKLY"));

        // this: the instance is cancelled in the series and stands alone with the new values
        assertEquals(0, request(2, edit(weekly, 1, "Moved sync", "2024-03-11 14:00", "0", "2024-03-11 09:00")).getRelyCode());
        // The cancelled instance is a row that points at the series by original_id, with
        // eventStatus 2 and originalInstanceTime equal to the instance's former start.
        try (Cursor c = resolver.query(Events.CONTENT_URI, null, "original_id = " + weekly, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndex("eventStatus")));
            assertEquals(time("2024-03-11 09:00"), c.getLong(c.getColumnIndex("originalInstanceTime")));
        }
        // Two rows carry the new title: the cancelling row and the standalone event.
        assertEquals(2, count("title = 'Moved sync'"));

        // following: the series ends before the instance and a new series starts there
        assertEquals(0, request(2, edit(weekly, 3, "Late sync", "2024-03-18 09:30", "3", "2024-03-18 09:00")).getRelyCode());
        // UNTIL is in UTC basic form and one second before the chosen instance. For example, an
        // instance at 09:00:00 local ends the series at 08:59:59 local, written as that UTC time
        // with a trailing Z.
        SimpleDateFormat until = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        until.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(column(weekly, "rrule").contains("UNTIL=" + until.format(time("2024-03-18 09:00") - 1000)));
        try (Cursor c = resolver.query(Events.CONTENT_URI, null, "title = 'Late sync'", null, null)) {
            assertTrue(c.moveToFirst());
            // The new series starts at the edited 09:30 and keeps the one-hour length as duration
            // P3600S. Code 3 comes out as a weekly rule with BYDAY=MO for this start.
            assertEquals(time("2024-03-18 09:30"), c.getLong(c.getColumnIndex("dtstart")));
            assertEquals("P3600S", c.getString(c.getColumnIndex("duration")));
            assertTrue(c.getString(c.getColumnIndex("rrule")).contains("BYDAY=MO"));
        }
    }

    @Test
    public void deletesEventAndOneInstance() throws Exception {
        long single = insert("Lunch", 1, time("2024-03-06 12:00"), null);
        long weekly = insert("Sync", 1, time("2024-03-04 09:00"), WEEKLY_MONDAY);
        long instance = time("2024-03-11 09:00");
        // Delete takes a list. modify_select 0 removes the whole event, while 1 cancels the one
        // instance given by dtstart and dtend, sent here as milliseconds rather than text.
        Packet reply = request(3, "<events><event _id=\"" + single + "\" modify_select=\"0\"/>"
                + "<event _id=\"" + weekly + "\" modify_select=\"1\" dtstart=\"" + instance
                + "\" dtend=\"" + (instance + 3600000) + "\"/></events>");
        assertEquals(0, reply.getRelyCode());
        // The append carries the id of the series whose instance was cancelled.
        assertEquals(weekly, ByteUtils.byteToInt(reply.getAppend(), 0));
        // column returns null once the row is gone.
        assertNull(column(single, "title"));
        assertEquals("Sync", column(weekly, "title"));
        try (Cursor c = resolver.query(Events.CONTENT_URI, null, "original_id = " + weekly, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndex("eventStatus")));
            assertEquals(instance, c.getLong(c.getColumnIndex("originalInstanceTime")));
        }
        // The reply also names an XML file whose Sync event points back to the series through
        // originalEvent.
        File xml = new File(new String(reply.getBody(), 0, reply.getBodyLength(), "UTF-8"));
        assertEquals(String.valueOf(weekly), byTitle(xml, "event").get("Sync").getAttribute("originalEvent"));
    }

    @Test
    public void deletesAllEventsButThoseOfCalendarTwo() throws Exception {
        // The counts below show that the clear command leaves calendar 2 alone.
        insert("Lunch", 1, time("2024-03-06 12:00"), null);
        insert("Holiday", 2, time("2024-05-01 00:00"), null);
        assertEquals(0, request(4, null).getRelyCode());
        assertEquals(0, count("title = 'Lunch'"));
        assertEquals(1, count("title = 'Holiday'"));
    }

    @Test
    public void importsEventsAndRefusesAnExistingException() throws Exception {
        // Import answers like save: the new id is in the append, and the body names an XML file
        // that echoes the event with that _id.
        Packet reply = request(5, "<data><event calendar_id=\"1\" title=\"Trip\" allDay=\"0\""
                + " dtstart=\"2024-05-01 08:00\" dtend=\"2024-05-01 18:00\" rrule=\"0\" modify_select=\"0\"/></data>");
        assertEquals(0, reply.getRelyCode());
        long trip = ByteUtils.byteToInt(reply.getAppend(), 0);
        assertEquals("Trip", column(trip, "title"));
        File xml = new File(new String(reply.getBody(), 0, reply.getBodyLength(), "UTF-8"));
        assertEquals(String.valueOf(trip), byTitle(xml, "event").get("Trip").getAttribute("_id"));

        // A cancelled exception already exists for this instance, so importing another with the
        // same originalEvent and originalInstanceTime is refused with reply code 1.
        long weekly = insert("Sync", 1, time("2024-03-04 09:00"), WEEKLY_MONDAY);
        ContentValues cancelled = new ContentValues();
        cancelled.put("original_id", weekly);
        cancelled.put("originalInstanceTime", time("2024-03-11 09:00"));
        cancelled.put("eventStatus", 2);
        resolver.insert(Events.CONTENT_URI, cancelled);
        assertEquals(1, request(5, "<data><event calendar_id=\"1\" title=\"Sync\" allDay=\"0\" dtstart=\"2024-03-11 09:00\""
                + " dtend=\"2024-03-11 10:00\" originalEvent=\"" + weekly + "\" eventStatus=\"2\""
                + " originalInstanceTime=\"2024-03-11 09:00\" rrule=\"0\" modify_select=\"0\"/></data>").getRelyCode());
    }

    @Test
    public void importsTimedEventsAfterAnAllDayEventInTheDeviceZone() throws Exception {
        // The expected eventTimezone is the default zone's id, and time parses in that zone. So
        // the zone is switched here and restored in finally, keeping other tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // events without modify_select, as an import may send them
            assertEquals(0, request(5, "<data><event calendar_id=\"1\" title=\"Holiday\" allDay=\"1\""
                    + " dtstart=\"2024-05-01 00:00\" dtend=\"2024-05-01 00:00\" rrule=\"0\"/>"
                    + "<event calendar_id=\"1\" title=\"Swim\" allDay=\"0\" dtstart=\"2024-05-06 07:00\""
                    + " dtend=\"2024-05-06 08:00\" rrule=\"3\"/></data>").getRelyCode());
            try (Cursor c = resolver.query(Events.CONTENT_URI, null, "title = 'Swim'", null, null)) {
                assertTrue(c.moveToFirst());
                // This matches time's result only if the import read the text in the same zone.
                assertEquals(time("2024-05-06 07:00"), c.getLong(c.getColumnIndex("dtstart")));
                assertEquals("Asia/Shanghai", c.getString(c.getColumnIndex("eventTimezone")));
                assertTrue(c.getString(c.getColumnIndex("rrule")).contains("BYDAY=MO"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void malformedRequestsGiveParseFailure() throws Exception {
        // Cut-off XML and a delete entry without _id both give reply code 4.
        assertEquals(4, request(2, "<data><event _id=").getRelyCode());
        assertEquals(4, request(3, "<events><event modify_select=\"0\"/></events>").getRelyCode());
    }

    /**
     * Builds a module 12 packet for the given command, with a body of the XML's UTF-8 bytes when
     * xml is given. The reply must arrive within the 5000 read limit and carry the request's
     * message id, so it is matched to this request.
     */
    private Packet request(int cmd, String xml) throws Exception {
        Packet request = PcClient.packet(12, cmd, 0);
        if (xml == null) {
            pc.send(request);
        } else {
            pc.send(request, xml.getBytes("UTF-8"));
        }
        Packet reply = pc.read(12, 5000);
        assertNotNull(reply);
        assertEquals(request.getMegIdInt(), reply.getMegIdInt());
        return reply;
    }

    private static String edit(long id, int select, String title, String start, String rrule, String instance) {
        // The end is one hour after the start, made by raising the two-digit hour: "... 14:00"
        // gives 15 and "... 15:00". An hour below 09 loses its leading zero and 23 gives 24, so
        // callers use hours 09 to 22.
        String end = start.substring(0, 11) + (Integer.parseInt(start.substring(11, 13)) + 1) + start.substring(13);
        return "<data><event _id=\"" + id + "\" calendar_id=\"1\" title=\"" + title + "\" allDay=\"0\" dtstart=\""
                + start + "\" dtend=\"" + end + "\" rrule=\"" + rrule + "\" modify_select=\"" + select + "\""
                + (instance == null ? "" : " originalInstanceTime=\"" + instance + "\"") + "/></data>";
    }

    /**
     * A one-off event gets a dtend one hour after its start. A recurring one gets the one-hour
     * duration P3600S and the rule instead, the form the calendar provider uses for recurring
     * rows. Returns the id parsed from the inserted row's uri.
     */
    private long insert(String title, int calendar, long start, String rrule) {
        ContentValues event = new ContentValues();
        event.put("calendar_id", calendar);
        event.put("title", title);
        event.put("dtstart", start);
        event.put("allDay", 0);
        if (rrule == null) {
            event.put("dtend", start + 3600000);
        } else {
            event.put("duration", "P3600S");
            event.put("rrule", rrule);
        }
        return ContentUris.parseId(resolver.insert(Events.CONTENT_URI, event));
    }

    /**
     * Reads one column of the event as text. It returns null when no row has that id, which is how
     * the tests check deletion.
     */
    private String column(long id, String name) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(Events.CONTENT_URI, id), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(name)) : null;
        }
    }

    private int count(String where) {
        try (Cursor c = resolver.query(Events.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Parsed in the default time zone, so the result depends on TimeZone.setDefault at the moment
     * of the call.
     */
    private static long time(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
    }

    private static org.w3c.dom.Document parse(File xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
    }

    /**
     * Keyed by title; when titles repeat, the last element wins.
     */
    private static Map<String, Element> byTitle(File xml, String tag) throws Exception {
        Map<String, Element> elements = new HashMap<String, Element>();
        NodeList nodes = parse(xml).getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            elements.put(element.getAttribute("title"), element);
        }
        return elements;
    }
}
