/*
 * Turns calendar rows from database cursors into XML files. CreateEventsXmlFile walks an event
 * cursor and writes one event element per row, with column values as attributes. Along the way it
 * turns a stored duration into an end time and an RRULE into a short numeric code, then writes a
 * reminders section from a second cursor. CreateDelXmlFile writes a flat list of event ids. Both
 * methods drive an XmlSerializer over a file writer, close the writer in finally, and return false
 * on any exception. The two fields are per-row working state that is changed while rows are
 * processed, so one instance should not serve two calls at once.
 */
package com.vivo.PCTools.Calendar;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.vivo.PCTools.util.FileUtils;
import com.vivo.vcalendar.CalendarContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CalendarXmlFileCreator {

	/**
	 * Reused for every row: parsed into at the rrule step and cleared afterwards, so one row's
	 * rule does not leak into the next.
	 */
	private EventRecurrence recurrence = null;
	/**
	 * Holds the current row's dtstart in milliseconds; the duration step reads it and, for
	 * second-based durations, advances it in place.
	 */
	private long startTime = 0;

	public CalendarXmlFileCreator() {
		recurrence = new EventRecurrence();
	}

	/**
	 * Both cursors are read with moveToNext only, so they should sit before their first row;
	 * neither is closed here. A null reminderCursor still yields an empty reminders element.
	 */
	public boolean CreateEventsXmlFile(Cursor ceursor, Cursor reminderCursor, String xmlfilepath) {
		// write events data from DB to XML file
		OutputStreamWriter osw = null;
		try {
			// Creating the FileOutputStream truncates any existing file at this path.
			osw = new OutputStreamWriter(new FileOutputStream(new File(
					xmlfilepath)));

			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			serializer.setOutput(osw);

			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "data");
			// get data and write in xml file
			serializer.startTag(null, "events");
			while (ceursor.moveToNext()) {
				serializer.startTag(null, "event");
				// The _id and calendar_id reads sit outside any inner try, so a missing column or
				// failed read here aborts the whole file and returns false.
				long id = ceursor.getLong(ceursor.getColumnIndex("_id"));
				serializer.attribute(null, "_id", Long.toString(id));

				long calendar_id = ceursor.getLong(ceursor
						.getColumnIndex("calendar_id"));
				serializer.attribute(null, "calendar_id",
						Long.toString(calendar_id));
				String title = "";
				// Each later field has its own try, so a failure only logs and drops that one
				// attribute, and the event element is still closed. A null text becomes "" and
				// passes through FileUtils.characterFilter before being written.
				try {
					title = ceursor.getString(ceursor
							.getColumnIndex("title"));
					if (title == null) {
						title = "";
					}
					serializer.attribute(null, "title",
							FileUtils.characterFilter(title));
				} catch (Exception e) {
					e.printStackTrace();
				}

				String eventLocation = "";
				try {
					eventLocation = ceursor.getString(ceursor
							.getColumnIndex("eventLocation"));
					if (eventLocation == null) {
						eventLocation = "";
					}
					serializer.attribute(null, "eventLocation",
							FileUtils.characterFilter(eventLocation));
				} catch (Exception e) {
					e.printStackTrace();
				}

				String description = "";
				try {
					description = ceursor.getString(ceursor
							.getColumnIndex("description"));
					if (description == null) {
						description = "";
					}
					serializer.attribute(null, "description",
							FileUtils.characterFilter(description));
				} catch (Exception e) {
					e.printStackTrace();
				}

				String eventstatus = "";
				try {
					eventstatus = Long.toString(ceursor.getLong(ceursor
							.getColumnIndex("eventStatus")));
					if (eventstatus == null) {
						eventstatus = "";
					}
					serializer.attribute(null, "eventStatus", eventstatus);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String dtstart = "";
				try {
					// dtstart must be read before dtend, because the duration branch builds on
					// startTime.
					startTime = ceursor.getLong(ceursor
							.getColumnIndex("dtstart"));
					dtstart = Long.toString(startTime);
					if (dtstart == null) {
						dtstart = "";
					}
					serializer.attribute(null, "dtstart", dtstart);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String dtend = "";
				try {
					dtend = Long.toString(ceursor.getLong(ceursor
							.getColumnIndex("dtend")));
					// A duration in seconds or days takes precedence over the stored dtend.
					if (!TextUtils.isEmpty(ceursor.getString(ceursor
							.getColumnIndex("duration")))) {
						Time t = new Time();
						String duration = ceursor.getString(ceursor
								.getColumnIndex("duration"));
						// Durations of the form "P<n>S" (seconds) or "P<n>D" (days)
						int len = duration.length();
						// Only "P<n>S" and "P<n>D" forms are rewritten; any other non-empty
						// duration leaves the stored dtend. A form like "PT3600S" ends in S, but
						// "T3600" fails Long.parseLong, so the catch drops the dtend attribute for
						// that row.
						if (duration.charAt(0) == 'P'
								&& duration.charAt(len - 1) == 'S') {
							duration = duration.substring(1, len - 1);
							Log.i("CalendarXmlFileCreator",
									"duration" + duration);
							Long seconds = Long.parseLong(duration);
							// Example: dtstart 1,000,000 with "P3600S" gives 1,000,000 + 3,600,000
							// = 4,600,000. startTime keeps this end value, but the dtstart
							// attribute has already been written.
							startTime = 1000 * seconds + startTime;
							t.set(startTime);
							dtend = Long.toString(t.toMillis(true));
						} else if (duration.charAt(0) == 'P'
								&& duration.charAt(len - 1) == 'D') {
							duration = duration.substring(1, len - 1);
							int days = Integer.parseInt(duration);
							t.set(startTime);
							// monthDay may pass the month's length; toMillis(true) normalises it,
							// so Jan 30 plus "P3D" gives monthDay 33, which becomes Feb 2 at the
							// same time of day.
							t.monthDay = (days + t.monthDay);
							dtend = Long.toString(t.toMillis(true));
						}
					}
					serializer.attribute(null, "dtend", dtend);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The raw duration string is written as well, next to the computed dtend.
				String duration = "";
				try {
					duration = ceursor.getString(ceursor
							.getColumnIndex("duration"));
					if (duration == null) {
						duration = "";
					}
					serializer.attribute(null, "duration", duration);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String rrule = "";
				try {
					rrule = ceursor.getString(ceursor
							.getColumnIndex("rrule"));
					// The rule is turned into a code: no rule gives "0"; freq 4 gives "1"; freq 5
					// gives "1" when all 7 BYDAY entries are set, "2" for every weekday, else "3";
					// freq 6 gives "4" or "5"; freq 7 gives "6". Any other freq leaves the raw
					// rule text in the attribute.
					if (rrule != null) {
						recurrence.parse(rrule);
						switch (recurrence.freq) {
						case 4:
							rrule = "1";
							break;
						case 5:
							if (recurrence.bydayCount == 7) {
								rrule = "1";
							} else if (recurrence.repeatsOnEveryWeekDay()) {
								rrule = "2";
							} else {
								rrule = "3";
							}
							break;
						case 6:
							if (recurrence.repeatsMonthlyOnDayCount()) {
								rrule = "4";
							} else {
								rrule = "5";
							}
							break;
						case 7:
							rrule = "6";
							break;
						}
					} else {
						rrule = "0";
					}
					// Reset before the next row reuses the same EventRecurrence.
					recurrence.clear();
					Log.i("CalendarXmlFileCreator", "rrule = " + rrule);
					serializer.attribute(null, "rrule", rrule);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String hasalarm = "";
				try {
					hasalarm = Integer.toString(ceursor.getInt(ceursor
							.getColumnIndex("hasAlarm")));
					if (hasalarm == null) {
						hasalarm = "";
					}
					serializer.attribute(null, "hasAlarm", hasalarm);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String allday = "";
				try {
					allday = Integer.toString(ceursor.getInt(ceursor
							.getColumnIndex("allDay")));
					if (allday == null) {
						allday = "";
					}
					serializer.attribute(null, "allDay", allday);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String originalEvent = "";
				try {
					originalEvent = Long.toString(ceursor
							.getLong(ceursor
									.getColumnIndex(CalendarContract.CalendarUri.ORIGINAL_ID)));

					if (originalEvent == null) {
						originalEvent = "";
					}
					serializer.attribute(null, "originalEvent", originalEvent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String originalInstanceTime = "";
				try {
					originalInstanceTime = Long.toString(ceursor
							.getLong(ceursor
									.getColumnIndex("originalInstanceTime")));
					if (originalInstanceTime == null) {
						originalInstanceTime = "";
					}
					serializer.attribute(null, "originalInstanceTime",
							originalInstanceTime);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String lastDate = "";
				try {
					lastDate = Long.toString(ceursor.getLong(ceursor
							.getColumnIndex("lastDate")));
					if (lastDate == null) {
						lastDate = "";
					}
					serializer.attribute(null, "lastDate", lastDate);
				} catch (Exception e) {
					e.printStackTrace();
				}

				serializer.endTag(null, "event");

			}
			serializer.endTag(null, "events");

			serializer.startTag(null, "reminders");
			if(reminderCursor != null){
			// Reminders are written in cursor order and are not grouped under their events;
			// event_id is what links each one back.
			while (reminderCursor.moveToNext()) {
				serializer.startTag(null, "reminder");
				// As with _id, a failure reading event_id aborts the whole file rather than just
				// this reminder.
				long event_id = reminderCursor.getLong(reminderCursor
						.getColumnIndex("event_id"));
				serializer
						.attribute(null, "event_id", Long.toString(event_id));
				try {
					String minutes = Integer.toString(reminderCursor
							.getInt(reminderCursor
									.getColumnIndex("minutes")));
					if (minutes == null) {
						minutes = "";
					}
					serializer.attribute(null, "minutes", minutes);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String method = "";
				try {
					method = Integer.toString(reminderCursor.getInt(reminderCursor
							.getColumnIndex("method")));
					if (method == null) {
						method = "";
					}
					serializer.attribute(null, "method", method);
				} catch (Exception e) {
					e.printStackTrace();
				}
				serializer.endTag(null, "reminder");
			}
			}
			serializer.endTag(null, "reminders");

			serializer.endTag(null, "data");
			serializer.endDocument();

		} catch (Exception e) {
				Log.i("CalendarXmlFileCreator", "Create XML Error and return");
				e.printStackTrace();
				// Any failure outside the per-field try blocks returns false and leaves the partly
				// written file on disk.
				return false;
			}finally{
				try {
					if (osw != null) {
						// Closing flushes the serializer's buffered output to the file; an error
						// here is only logged, so the method can still return true.
						osw.close();
					}
				} catch (Exception eio) {
					eio.printStackTrace();
				}
		}
		return true;
	}

	/**
	 * Writes an events element with one event element per list entry, in list order, carrying the
	 * id under the attribute "id" rather than "_id". An empty list yields an empty events element;
	 * a null entry fails when unboxed, and the method returns false.
	 */
	public boolean CreateDelXmlFile(List<Long>  mIdArray,String filepath) {

		OutputStreamWriter osw = null;
			try {
				osw = new OutputStreamWriter(new FileOutputStream(new File(filepath)));

				XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
				serializer.setOutput(osw);
				serializer.startDocument("utf-8", true);
				serializer.startTag(null, "events");

				for (int i = 0; i < mIdArray.size(); i++) {
					Long eId = mIdArray.get(i);
					serializer.startTag(null, "event");
					serializer.attribute(null, "id", Long.toString(eId));
					serializer.endTag(null, "event");

				}

				serializer.endTag(null, "events");
				serializer.endDocument();

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (osw != null) {
						osw.close();
					}
				} catch (Exception eio) {
					eio.printStackTrace();
				}
			}

			return true;

	}

}
