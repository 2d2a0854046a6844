package com.vivo.PCTools.Calendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A recurrence rule (the RRULE text the calendar provider stores) as the calendar classes read and
 * build it: parse() reads the text and toString() writes it back. Frequencies are the numbers
 * DAILY 4 to YEARLY 7, weekdays the flags SU to SA. Parts no caller reads (COUNT, INTERVAL,
 * BYMONTH, ...) are kept as written, so a rule that is changed and written back keeps them.
 */
public class EventRecurrence {
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;

    public static final int SU = 0x10000;
    public static final int MO = 0x20000;
    public static final int TU = 0x40000;
    public static final int WE = 0x80000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    private static final String[] FREQ_NAMES = { "", "SECONDLY", "MINUTELY", "HOURLY", "DAILY",
            "WEEKLY", "MONTHLY", "YEARLY" };
    private static final String[] DAY_NAMES = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    public int freq;
    /** UNTIL in its stored form, e.g. "20240131T235959Z"; null when the rule has none. */
    public String until;
    public int weekStart;
    /** Weekday flags; bydayNum holds the week of each (1 = first, -1 = last, 0 = every). */
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;
    private final List<String> otherParts = new ArrayList<String>();

    /** Reads a rule such as "FREQ=WEEKLY;UNTIL=20240131T235959Z;BYDAY=MO,-1FR". */
    public void parse(String rule) {
        clear();
        for (String part : rule.split(";")) {
            int eq = part.indexOf('=');
            String name = part.substring(0, Math.max(eq, 0)).toUpperCase(Locale.US);
            String value = part.substring(eq + 1).toUpperCase(Locale.US);
            if (name.equals("FREQ")) {
                freq = indexOf(FREQ_NAMES, value);
                if (freq <= 0) {
                    throw new IllegalArgumentException("bad FREQ: " + rule);
                }
            } else if (name.equals("UNTIL")) {
                until = value;
            } else if (name.equals("WKST")) {
                weekStart = dayFlag(value);
            } else if (name.equals("BYDAY")) {
                String[] days = value.split(",");
                bydayCount = days.length;
                byday = new int[bydayCount];
                bydayNum = new int[bydayCount];
                for (int i = 0; i < bydayCount; i++) {
                    int split = days[i].length() - 2;
                    byday[i] = dayFlag(days[i].substring(Math.max(split, 0)));
                    bydayNum[i] = split > 0 ? Integer.parseInt(days[i].substring(0, split).replace("+", "")) : 0;
                }
            } else if (name.equals("BYMONTHDAY")) {
                String[] days = value.split(",");
                bymonthdayCount = days.length;
                bymonthday = new int[bymonthdayCount];
                for (int i = 0; i < bymonthdayCount; i++) {
                    bymonthday[i] = Integer.parseInt(days[i]);
                }
            } else if (part.length() > 0) {
                otherParts.add(part);
            }
        }
    }

    public void clear() {
        freq = 0;
        until = null;
        weekStart = 0;
        byday = null;
        bydayNum = null;
        bydayCount = 0;
        bymonthday = null;
        bymonthdayCount = 0;
        otherParts.clear();
    }

    /** True for a weekly rule on Monday to Friday and no other day. */
    public boolean repeatsOnEveryWeekDay() {
        if (freq != WEEKLY || bydayCount != 5) {
            return false;
        }
        int days = 0;
        for (int i = 0; i < bydayCount; i++) {
            if (bydayNum != null && bydayNum[i] != 0) {
                return false;
            }
            days |= byday[i];
        }
        return days == (MO | TU | WE | TH | FR);
    }

    /** True for a monthly rule on one weekday of a given week, such as the second Tuesday. */
    public boolean repeatsMonthlyOnDayCount() {
        return freq == MONTHLY && bydayCount == 1 && bymonthdayCount == 0
                && bydayNum != null && bydayNum[0] != 0;
    }

    /** android.text.format.Time's weekDay (0 = Sunday) as a weekday flag. */
    public static int timeDay2Day(int day) {
        if (day < 0 || day > 6) {
            throw new IllegalArgumentException("bad week day: " + day);
        }
        return SU << day;
    }

    /** java.util.Calendar's day of week (1 = Sunday) as a weekday flag. */
    public static int calendarDay2Day(int day) {
        return timeDay2Day(day - 1);
    }

    @Override
    public String toString() {
        StringBuilder rule = new StringBuilder("FREQ=").append(FREQ_NAMES[freq]);
        if (until != null) {
            rule.append(";UNTIL=").append(until);
        }
        for (String part : otherParts) {
            rule.append(';').append(part);
        }
        if (weekStart != 0) {
            rule.append(";WKST=").append(dayName(weekStart));
        }
        if (bydayCount > 0) {
            rule.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    rule.append(',');
                }
                if (bydayNum != null && bydayNum[i] != 0) {
                    rule.append(bydayNum[i]);
                }
                rule.append(dayName(byday[i]));
            }
        }
        if (bymonthdayCount > 0) {
            rule.append(";BYMONTHDAY=");
            for (int i = 0; i < bymonthdayCount; i++) {
                rule.append(i > 0 ? "," : "").append(bymonthday[i]);
            }
        }
        return rule.toString();
    }

    private static int dayFlag(String name) {
        int day = indexOf(DAY_NAMES, name);
        if (day < 0) {
            throw new IllegalArgumentException("bad week day: " + name);
        }
        return SU << day;
    }

    private static String dayName(int flag) {
        return DAY_NAMES[Integer.numberOfTrailingZeros(flag) - 16];
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
