/*
 * Checks `YasTime`: parsing text and `LocalTime`, printing with six fraction digits, keeping
 * nanoseconds in 0 to 999,999,999 with negative milliseconds, and equality that looks only at the
 * printed time of day.
 */
package com.velvano.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Time;
import java.time.LocalTime;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class YasTimeTest {
    @Test
    void parsesTextAndLocalTime() {
        YasTime plain = (YasTime) YasTime.valueOf("12:34:56");
        // The fraction is always printed with six digits.
        assertEquals("12:34:56.000000", plain.toString());
        assertEquals(Time.valueOf("12:34:56").getTime(), plain.getTime());
        // Only the time of day is kept from a date-time string, and ".5" adds 500 ms.
        YasTime dated = (YasTime) YasTime.valueOf("2024-01-02 12:34:56.5");
        assertEquals("12:34:56.500000", dated.toString());
        assertEquals(plain.getTime() + 500, dated.getTime());
        // Fraction digits beyond nine are dropped, giving 123456789 ns. `toString` then cuts that
        // to six digits, 123456, without rounding up.
        YasTime fine = (YasTime) YasTime.valueOf("12:34:56.1234567891");
        assertEquals(123456789, fine.getNanos());
        assertEquals("12:34:56.123456", fine.toString());
        assertEquals(LocalTime.of(12, 34, 56, 123456789), fine.toLocalTime());
        LocalTime local = LocalTime.of(1, 2, 3, 4000);
        assertEquals(local, YasTime.valueOf(local).toLocalTime());
        // 4000 ns is 4 µs, printed as .000004.
        assertEquals("01:02:03.000004", YasTime.valueOf(local).toString());
    }

    @Test
    void keepsNanosInRangeAndComparesByText() {
        // -1500 ms is -2 s plus 500 ms, so the nanos are 500,000,000 while `getTime` still returns
        // -1500.
        YasTime time = new YasTime(-1500);
        assertEquals(500000000, time.getNanos());
        assertEquals(-1500, time.getTime());
        // -2001 ms is -3 s plus 999 ms, giving 999,000,000 nanos.
        time.setTime(-2001);
        assertEquals(999000000, time.getNanos());
        assertEquals(-2001, time.getTime());
        // Setting the nanos to zero keeps the whole second -3, so `getTime` becomes -3000.
        time.setNanos(0);
        assertEquals(-3000, time.getTime());
        assertThrows(IllegalArgumentException.class, () -> time.setNanos(-1));
        assertThrows(IllegalArgumentException.class, () -> time.setNanos(1000000000));
        YasTime a = (YasTime) YasTime.valueOf("10:00:00.1234561");
        // .1234561 and .1234569 both print as .123456, so they are equal. .123457 prints
        // differently, and a plain `Time` of the same instant is not equal either.
        assertEquals(a, YasTime.valueOf("10:00:00.1234569"));
        assertNotEquals(a, YasTime.valueOf("10:00:00.123457"));
        assertNotEquals(a, Time.valueOf("10:00:00"));
        YasTime noon = (YasTime) YasTime.valueOf("12:00:00");
        // The same noon one day later is equal and has the same hash, so the date part is ignored.
        YasTime nextDay = new YasTime(noon.getTime() + 86_400_000L, Calendar.getInstance());
        assertEquals(noon, nextDay);
        assertEquals(noon.hashCode(), nextDay.hashCode());
    }
}
