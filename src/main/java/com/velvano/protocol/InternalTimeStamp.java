package com.velvano.protocol;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;

/**
 * Date and time fields of a wire value. A date or timestamp travels as the microseconds from
 * 1970-01-01 00:00:00 to its wall-clock date and time, a time as the microseconds since midnight;
 * no time zone is sent. Milliseconds are split into fields in the default time zone, or in a given
 * calendar's.
 */
public class InternalTimeStamp {
    private static final long MICROS_PER_SECOND = 1000000L;
    private static final long MICROS_PER_DAY = 86400L * MICROS_PER_SECOND;

    private int year = 1970;
    private int month = 1;
    private int day = 1;
    private int hour;
    private int minute;
    private int second;
    private int fraction; // microseconds

    /**
     * Takes all fields, the fraction included, from the instant in the default time zone.
     */
    public void setDateAndTime(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        year = cal.get(Calendar.YEAR);
        if (cal.get(Calendar.ERA) == java.util.GregorianCalendar.BC) {
            year = 1 - year;
        }
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        setTime(millis);
    }

    /**
     * Takes the time of day and its fraction from the instant in the default time zone; the date
     * fields stay as they are.
     */
    public void setTime(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);
        fraction = cal.get(Calendar.MILLISECOND) * 1000;
    }

    public void setFraction(int micros) {
        fraction = micros;
    }

    public int getFraction() {
        return fraction;
    }

    /**
     * The instant of these fields in the calendar's time zone, or in the default one when cal is
     * null, to the millisecond.
     */
    public long getMillis(Calendar cal) {
        Calendar c = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
        c.clear();
        if (year <= 0) {
            c.set(Calendar.ERA, java.util.GregorianCalendar.BC);
            c.set(Calendar.YEAR, 1 - year);
        } else {
            c.set(Calendar.YEAR, year);
        }
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, fraction / 1000);
        return c.getTimeInMillis();
    }

    public static long transTimeStampToValue(InternalTimeStamp its) {
        LocalDateTime ldt = LocalDateTime.of(its.year, its.month, its.day, its.hour, its.minute, its.second);
        return ldt.toEpochSecond(ZoneOffset.UTC) * MICROS_PER_SECOND + its.fraction;
    }

    public static long transTimeToValue(InternalTimeStamp its) {
        return (its.hour * 3600L + its.minute * 60L + its.second) * MICROS_PER_SECOND + its.fraction;
    }

    /**
     * The fields of a date or timestamp wire value.
     */
    public static InternalTimeStamp transValueToTimeStamp(long value) {
        long seconds = Math.floorDiv(value, MICROS_PER_SECOND);
        LocalDateTime ldt = LocalDateTime.ofEpochSecond(seconds, 0, ZoneOffset.UTC);
        InternalTimeStamp its = new InternalTimeStamp();
        its.year = ldt.getYear();
        its.month = ldt.getMonthValue();
        its.day = ldt.getDayOfMonth();
        its.hour = ldt.getHour();
        its.minute = ldt.getMinute();
        its.second = ldt.getSecond();
        its.fraction = (int) Math.floorMod(value, MICROS_PER_SECOND);
        return its;
    }

    /**
     * The fields of a time wire value, on 1970-01-01.
     */
    public static InternalTimeStamp transValueToTime(long value) {
        return transValueToTimeStamp(Math.floorMod(value, MICROS_PER_DAY));
    }
}
