package com.vivo.PCTools.Calendar;

import android.content.ContentValues;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the PC's delete request, one element per event to delete:
 * {@code <events><event _id="5" modify_select="1" dtstart="..." dtend="..."/></events>}.
 * modify_select is 0 or 2 (the whole event), 1 (this instance) or 3 (this and the following);
 * dtstart and dtend are the instance's times in milliseconds, as the events export gives them.
 */
public class DelXmlReader {

    public static List<ContentValues> readDelXML(InputStream in, String encoding) throws Exception {
        List<ContentValues> events = new ArrayList<ContentValues>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, encoding);
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG || !"event".equals(parser.getName())) {
                continue;
            }
            ContentValues event = new ContentValues();
            event.put("_id", Long.valueOf(parser.getAttributeValue(null, "_id")));
            event.put("modify_select", Integer.valueOf(parser.getAttributeValue(null, "modify_select")));
            String start = parser.getAttributeValue(null, "dtstart");
            String end = parser.getAttributeValue(null, "dtend");
            if (start != null && start.length() > 0) {
                event.put("dtstart", Long.valueOf(start));
            }
            if (end != null && end.length() > 0) {
                event.put("dtend", Long.valueOf(end));
            }
            events.add(event);
        }
        return events;
    }
}
