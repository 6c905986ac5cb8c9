/*
 * Tests low-level encodings and parsing without a server. It checks the byte form of numbers with
 * rounding to 38 significant digits, timestamp and time values as microsecond counts, integer
 * accessors picked by numeric data type code, and how host lists and URLs are parsed. Each test
 * calls static converters or constructs objects directly.
 */
package com.velvano.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvano.conf.HostSpec;
import com.velvano.conf.HostSpecsInfo;
import com.velvano.jdbc.YasDriver;
import com.velvano.protocol.accessor.Accessor;
import com.velvano.protocol.accessor.AccessorFactory;
import com.velvano.util.ByteConverter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class WireFormTest {
    /**
     * An 18-byte buffer is assumed large enough for any encoded number. The converter returns the
     * length it used, and copyOf trims the buffer to that length.
     */
    private static byte[] number(String value) throws SQLException {
        byte[] buf = new byte[18];
        return Arrays.copyOf(buf, ByteConverter.bigDecimalToBytes(buf, 0, new BigDecimal(value)));
    }

    @Test
    void numberBytesRoundTripAndRoundTo38Digits() throws SQLException {
        for (String v : new String[] {"0", "-12.345", "99999999999999999999999999999999999999", "1E+100"}) {
            byte[] b = number(v);
            assertTrue(b.length <= 18);
            // compareTo is used instead of equals, so values such as "1E+100" match even if the
            // decoded scale differs.
            assertEquals(0, new BigDecimal(v).compareTo(ByteConverter.bytesToBigDecimal(b, 0, b.length)), v);
        }
        // This input has 39 significant digits. Rounding to 38 turns the trailing "89" into "9",
        // giving ...345679.
        byte[] b = number("1.23456789012345678901234567890123456789");
        assertEquals(new BigDecimal("1.2345678901234567890123456789012345679"), ByteConverter.bytesToBigDecimal(b, 0, b.length));
    }

    @Test
    void timestampValueIsWallClockMicros() {
        InternalTimeStamp its = new InternalTimeStamp();
        its.setDateAndTime(Timestamp.valueOf("2000-01-01 00:00:00").getTime());
        its.setFraction(1);
        // The value counts microseconds from the local wall-clock fields as if they were UTC:
        // 946684800 seconds times one million, plus the fraction of 1. This keeps the result
        // independent of the default time zone.
        assertEquals(946684800000001L, InternalTimeStamp.transTimeStampToValue(its));
        its.setDateAndTime(Timestamp.valueOf("1969-12-31 23:59:59.5").getTime());
        // Half a second before the epoch gives -500000, so values before the epoch count down
        // rather than wrapping.
        assertEquals(-500000L, InternalTimeStamp.transTimeStampToValue(its));
        its.setTime(Time.valueOf("01:00:02").getTime());
        // 01:00:02 is 3602 seconds, which gives 3602000000 microseconds.
        assertEquals(3602000000L, InternalTimeStamp.transTimeToValue(its));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        assertEquals(1000L, InternalTimeStamp.transValueToTimeStamp(1000000L).getMillis(utc));
        // -1 microsecond falls in the previous second, so the fraction stays non-negative, at
        // 999999.
        assertEquals(999999, InternalTimeStamp.transValueToTimeStamp(-1L).getFraction());
    }

    @Test
    void integerAccessorsDecodeAndCheckOverflow() throws SQLException {
        // The accessor for data type code 5 is made with a null second argument, and an eight-byte
        // big integer is written into it.
        Accessor bigint = AccessorFactory.generateAccessorByDataType(5, null);
        byte[] v = new byte[8];
        ByteConverter.int8(v, 0, 300);
        assertEquals(300, bigint.getInt(v));
        assertEquals("300", bigint.getString(v));
        // 300 does not fit in a byte, so getByte throws.
        assertThrows(SQLException.class, () -> bigint.getByte(v));
        assertEquals(-2, AccessorFactory.generateAccessorByDataType(2, null).getShort(new byte[] {-2}));
        // An unknown type code makes the factory throw SQLException.
        assertThrows(SQLException.class, () -> AccessorFactory.generateAccessorByDataType(99, null));
    }

    @Test
    void urlHostsParseIntoOneGroup() throws SQLException {
        HostSpecsInfo info = HostSpecsInfo.parse("h1:1,h2:2");
        // A comma-separated list yields a single host group.
        assertEquals(1, info.getHostGroups().size());
        // The expected list uses "H2:2", so host comparison ignores case.
        assertEquals(Arrays.asList(new HostSpec("h1:1"), new HostSpec("H2:2")), info.getAllHosts());
        // Leading whitespace is ignored when parsing the port.
        assertEquals(2, new HostSpec(" h2:2").getPort());
        YasDriver driver = new YasDriver();
        assertTrue(driver.acceptsURL("jdbc:yasdb://a:1/"));
        assertFalse(driver.acceptsURL("jdbc:other://a:1/"));
        // A URL whose host has no port, and one with no host at all, both make connect fail.
        assertThrows(SQLException.class, () -> driver.connect("jdbc:yasdb://nohostport/", null));
        assertThrows(SQLException.class, () -> driver.connect("jdbc:yasdb:///", null));
    }
}
