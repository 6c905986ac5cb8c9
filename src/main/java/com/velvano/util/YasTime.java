/*
 * Represents an SQL time of day with nanosecond precision. Whole seconds are kept in the inherited
 * Time value and the sub-second part in a separate nanosecond field. The constructor and setTime
 * split an epoch millisecond count between the two, getTime joins them back, and setNanos replaces
 * only the field. Text rendering truncates to six fraction digits and drives equality and hashing.
 */
package com.velvano.util;

import java.math.BigDecimal;
import java.sql.Time;
import java.time.LocalTime;
import java.util.Calendar;

public class YasTime extends Time {
    private static final int NANOS_IN_SECOND = 1000 * 1000 * 1000;
    private static final int MILLIS_IN_SECOND = 1000;
    private static final int NANOS_IN_MILLISECOND = 1000 * 1000;
    private Calendar calendar;
    /**
     * Sub-second part in nanoseconds, kept within 0 to 999,999,999; the inherited value holds only
     * whole seconds.
     */
    private int nanosecond;

    public YasTime(long milliCount) {
        this(milliCount, null);
    }

    public YasTime(long milliCount, Calendar cal) {
        // Integer division truncates toward zero, so 1234 stores 1000 here and the 234 ms become
        // 234,000,000 nanos below.
        super(milliCount / MILLIS_IN_SECOND * MILLIS_IN_SECOND);
        setCalendar(cal);
        nanosecond = (int) (milliCount % MILLIS_IN_SECOND * NANOS_IN_MILLISECOND);
        // A negative count borrows one second so the field stays non-negative: -1500 stores -2000
        // and 500,000,000, and getTime gives -2000 + 500 = -1500.
        if (nanosecond < 0) {
            nanosecond = NANOS_IN_SECOND + nanosecond;
            super.setTime(((milliCount / MILLIS_IN_SECOND) - 1) * MILLIS_IN_SECOND);
        }
    }

    @Override
    public long getTime() {
        // Digits below one millisecond are dropped, so 1,999,999 nanos add only 1 ms.
        return super.getTime() + this.nanosecond / NANOS_IN_MILLISECOND;
    }

    @Override
    public void setTime(long milliCount) {
        // Uses the constructor's split and negative borrow; nanos set earlier are overwritten.
        super.setTime(milliCount / MILLIS_IN_SECOND * MILLIS_IN_SECOND);
        nanosecond = (int) (milliCount % MILLIS_IN_SECOND * NANOS_IN_MILLISECOND);
        if (nanosecond < 0) {
            nanosecond = NANOS_IN_SECOND + nanosecond;
            super.setTime(((milliCount / MILLIS_IN_SECOND) - 1) * MILLIS_IN_SECOND);
        }
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public int hashCode() {
        // Hashes the rendered text that equals compares, so equal times share a hash whatever
        // their date or calendar.
        return toString().hashCode();
    }

    /**
     * Compares rendered text, so the date part and digits below a microsecond are ignored.
     */
    public boolean equals(YasTime yasTime) {
        return this.toString().equals(yasTime.toString());
    }

    @Override
    public boolean equals(Object otherTime) {
        if (this == otherTime) {
            return true;
        } else if (otherTime instanceof YasTime) {
            return equals((YasTime) otherTime);
        }
        return false;
    }

    @Override
    public String toString() {
        // Hour, minute and second come from a default-zone calendar, not from the calendar field.
        Calendar cal = Calendar.getInstance();
        cal.setTime(this);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        String nanosAsZeros = "000000000";
        String hourString;
        String minuteString;
        String secondString;
        String nanosString;

        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = Integer.toString(hour);
        }

        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = Integer.toString(minute);
        }

        if (second < 10) {
            secondString = "0" + second;
        } else {
            secondString = Integer.toString(second);
        }

        // Pads to nine digits and keeps six, truncating to microseconds: 1,500,000 becomes
        // 001500000, then 001500.
        if (nanosecond == 0) {
            nanosString = "000000";
        } else {
            nanosString = Integer.toString(nanosecond);
            nanosString = nanosAsZeros.substring(0, (9 - nanosString.length())) + nanosString;
            nanosString = nanosString.substring(0, 6);
        }
        int capacity = hourString.length() + 1 + minuteString.length() + 1 + secondString.length() + 1 + nanosString.length();
        StringBuilder timeString = new StringBuilder(capacity);
        timeString.append(hourString);
        timeString.append(":");
        timeString.append(minuteString);
        timeString.append(":");
        timeString.append(secondString);
        timeString.append(".");
        timeString.append(nanosString);
        return timeString.toString();
    }

    public void setNanos(int n) {
        if (n > 999999999 || n < 0) {
            throw new IllegalArgumentException("nanos > 999999999 or < 0");
        }
        nanosecond = n;
    }

    public int getNanos() {
        return nanosecond;
    }

    public static YasTime valueOf(LocalTime localTime) {
        Calendar cal = Calendar.getInstance();
        // Date fields and the millisecond keep the current clock's values. The constructor moves
        // that millisecond into nanosecond, and setNanos then overwrites it: 10:15:30.25 gives
        // 250,000,000.
        cal.set(Calendar.HOUR_OF_DAY, localTime.getHour());
        cal.set(Calendar.MINUTE, localTime.getMinute());
        cal.set(Calendar.SECOND, localTime.getSecond());
        long nanoOfDay = localTime.toNanoOfDay();

        YasTime time = new YasTime(cal.getTimeInMillis());
        time.setNanos((int) (nanoOfDay % NANOS_IN_SECOND));
        return time;
    }

    public static Time valueOf(String s) {
        // Drops a leading part before a space and keeps the second token as the time.
        if (s.trim().contains(" ")) {
            s = s.split(" ")[1];
        }
        String[] timeAndFraction = s.split("\\.");
        YasTime time = new YasTime(Time.valueOf(timeAndFraction[0]).getTime());
        if (timeAndFraction.length > 1) {
            // "5" gives 0.5 × 10^9 = 500,000,000; intValue drops anything past the ninth digit.
            time.setNanos(new BigDecimal("0." + timeAndFraction[1]).multiply(new BigDecimal(NANOS_IN_SECOND)).intValue());
        }
        return time;
    }

    @Override
    public LocalTime toLocalTime() {
        // The inherited conversion gives hour, minute and second only, so the nanos are added.
        return super.toLocalTime().withNano(getNanos());
    }
}
