/*
 * A plain holder: each private field has a get_/set_ pair named after a call-log column, with no
 * checks or conversion.
 */
package com.vivo.PCTools.contacts;

/** One call-log row, as read back after an insert and written to the PC's XML. */
public class CallRecord {
    private long id;
    private String number;
    private long date;
    private long duration;
    private int type;
    private String name;
    /**
     * Unlike id, which is a long, this and dataId are ints, so a value above the int range would
     * not fit.
     */
    private int rawContactId;
    private int dataId;

    public long get_id() { return id; }
    public void set_id(long id) { this.id = id; }

    public String get_number() { return number; }
    public void set_number(String number) { this.number = number; }

    public long get_date() { return date; }
    public void set_date(long date) { this.date = date; }

    public long get_duration() { return duration; }
    public void set_duration(long duration) { this.duration = duration; }

    public int get_type() { return type; }
    public void set_type(int type) { this.type = type; }

    public String get_name() { return name; }
    public void set_name(String name) { this.name = name; }

    public int get_raw_contact_id() { return rawContactId; }
    public void set_raw_contact_id(int rawContactId) { this.rawContactId = rawContactId; }

    public int get_data_id() { return dataId; }
    public void set_data_id(int dataId) { this.dataId = dataId; }
}
