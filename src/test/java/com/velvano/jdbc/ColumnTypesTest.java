/*
 * Round-trips values of less common column types through a JDBC connection. Each test creates a
 * table with roundTrip, binds one row per value with setObject, and reads the rows back in id
 * order through several ResultSet getters. roundTrip fixes the layout every assertion relies on:
 * column 1 holds the row index and the values start at column 2. The tests compare text forms
 * against typed forms, and check the range limits, LOB lifetime and per-row caching the getters
 * enforce.
 */
package com.velvano.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvano.StandInTestBase;
import com.velvano.json.YasonFactory;
import com.velvano.json.YasonParser;
import com.velvano.json.YasonValue;
import com.velvano.util.Utils;
import com.velvano.util.YasTime;
import com.velvano.vector.Vector;

import java.io.BufferedReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalTime;
import java.time.Period;

import org.junit.jupiter.api.Test;

class ColumnTypesTest extends StandInTestBase {
    /**
     * Creates the table, inserts each row of values with a PreparedStatement and queries it by id.
     */
    private static ResultSet roundTrip(Connection conn, String table, String columns, Object[]... rows)
            throws SQLException {
        // The id column is always added first, so every table has one more column than each value
        // row.
        conn.createStatement().execute("create table " + table + "(id int, " + columns + ")");
        // The placeholder count comes from rows[0] alone, so every row must have the same length.
        // For example, two values per row give "(?, ?, ?)". With no rows at all, rows[0] throws
        // before any insert runs.
        try (PreparedStatement ps = conn.prepareStatement("insert into " + table + " values (?"
                + ", ?".repeat(rows[0].length) + ")")) {
            for (int r = 0; r < rows.length; r++) {
                // The id is the row's index, so "order by id" returns rows in the order they were
                // passed in.
                ps.setInt(1, r);
                for (int i = 0; i < rows[r].length; i++) {
                    // The offset is 2 because parameter 1 is the id.
                    ps.setObject(i + 2, rows[r][i]);
                }
                ps.executeUpdate();
            }
        }
        // The statement behind this result set is not closed here; it is left open for the
        // caller's connection to close.
        return conn.createStatement().executeQuery("select * from " + table + " order by id");
    }

    @Test
    void vectorsRoundTrip() throws Exception {
        try (Connection conn = connect()) {
            // The same vector is used again below to build the expected hex text and raw bytes.
            Vector v32 = Vector.ofFloat32Values(new int[] {1, 2, 3});
            // The column is declared as three float32 elements, yet rows of other lengths and
            // element types are also inserted. Each is expected back with its own element values.
            ResultSet rs = roundTrip(conn, "vec_t", "v vector(3, float32)",
                    new Object[] {v32}, new Object[] {Vector.ofFloat64Values(new Integer[] {4, 5})},
                    new Object[] {Vector.ofFloat32Values(new double[] {0.5})},
                    new Object[] {Vector.ofFloat64Values(new float[] {1.5f})});
            rs.next();
            assertArrayEquals(new float[] {1, 2, 3}, ((Vector) rs.getObject(2)).toFloatArray());
            // getString returns the vector's byte encoding as hex, not its element values.
            assertEquals(Utils.toHexString(v32.getBytes()), rs.getString(2));
            assertArrayEquals(v32.getBytes(), rs.getBinaryStream(2).readAllBytes());
            // The character stream must give the same text as getString, all on one line.
            assertEquals(rs.getString(2), new BufferedReader(rs.getCharacterStream(2)).readLine());
            rs.next();
            assertArrayEquals(new double[] {4, 5}, ((Vector) rs.getObject(2)).toDoubleArray());
            rs.next();
            assertArrayEquals(new double[] {0.5}, ((Vector) rs.getObject(2)).toDoubleArray());
            rs.next();
            assertArrayEquals(new float[] {1.5f}, ((Vector) rs.getObject(2)).toFloatArray());
        }
    }

    @Test
    void unsignedIntegersKeepTheirRange() throws Exception {
        try (Connection conn = connect()) {
            // The first row holds each type's maximum unsigned value. The second row holds values
            // that also fit the matching signed Java type.
            ResultSet rs = roundTrip(conn, "u_t", "a utinyint, b usmallint, c uint",
                    new Object[] {255, 65535, 4294967295L}, new Object[] {127, 32767, 2147483647L});
            rs.next();
            assertEquals("UTINYINT", rs.getMetaData().getColumnTypeName(2));
            assertEquals(255L, rs.getLong(2));
            assertEquals("65535", rs.getString(3));
            assertEquals(new BigDecimal("4294967295"), rs.getBigDecimal(4));
            // 255, 65535 and 4294967295 exceed Byte, Short and Integer, so these narrowing getters
            // must throw instead of wrapping around.
            assertThrows(SQLException.class, () -> rs.getByte(2));
            assertThrows(SQLException.class, () -> rs.getShort(3));
            assertThrows(SQLException.class, () -> rs.getInt(4));
            rs.next();
            assertEquals(127, rs.getByte(2));
            assertEquals(32767, rs.getShort(3));
            assertEquals(Integer.MAX_VALUE, rs.getInt(4));
        }
    }

    @Test
    void yearMonthIntervalsAsTextAndPeriod() throws Exception {
        try (Connection conn = connect()) {
            // Intervals are bound as plain text in "years-months" form.
            ResultSet rs = roundTrip(conn, "ym_t", "iv interval year to month",
                    new Object[] {"1-2"}, new Object[] {"-13-5"});
            rs.next();
            // The text form always carries a sign and pads both fields to two digits, so "1-2"
            // reads back as "+01-02".
            assertEquals("+01-02", rs.getString(2));
            assertEquals(Period.of(1, 2, 0), rs.getObject(2));
            rs.next();
            assertEquals("-13-05", rs.getString(2));
            // A negative interval makes both Period fields negative, so "-13-5" becomes -13 years
            // and -5 months.
            assertEquals(Period.of(-13, -5, 0), rs.getObject(2));
        }
    }

    @Test
    void xmlReadsAsStringClobAndSqlxml() throws Exception {
        // The long run of "y" makes the text over 10000 characters, so each reader must return the
        // whole value rather than a prefix.
        String xml = "<a><b>x</b>" + "y".repeat(10000) + "</a>";
        try (Connection conn = connect()) {
            ResultSet rs = roundTrip(conn, "xml_t", "x xmltype", new Object[] {xml});
            rs.next();
            assertEquals(xml, rs.getString(2));
            Clob clob = rs.getClob(2);
            // Clob positions start at 1, and the long length is cast to int to request every
            // character.
            assertEquals(xml, clob.getSubString(1, (int) clob.length()));
            assertEquals(xml, rs.getSQLXML(2).getString());
        }
    }

    @Test
    void jsonWrittenAsTextOrYasonReadsBack() throws Exception {
        String object = "{\"a\":[1,-2.5e3,\"q\\\"\\n\"],\"b\":{},\"c\":[]}";
        // The parser must be advanced with next() before getValue, and whitespace in the input is
        // not kept.
        YasonParser parser = new YasonFactory().createJsonTextParser(new StringReader(" [ true , false , null ] "));
        parser.next();
        YasonValue array = parser.getValue();
        try (Connection conn = connect()) {
            ResultSet rs = roundTrip(conn, "json_t", "j json",
                    new Object[] {object}, new Object[] {array}, new Object[] {"\"s\""}, new Object[] {"42"});
            rs.next();
            assertEquals(object, rs.getString(2));
            YasonValue value = rs.getObject(2, YasonValue.class);
            assertEquals(object, value.toString());
            Blob blob = rs.getBlob(2);
            // The blob holds the same binary encoding as the YasonValue for that row.
            assertArrayEquals(value.getBinaryData(), blob.getBytes(1, (int) blob.length()));
            assertSame(blob, rs.getBlob(2));
            // Reading JSON as a String through the typed getObject is refused, even though
            // getString works.
            assertThrows(SQLException.class, () -> rs.getObject(2, String.class));
            rs.next();
            // Text written with spaces comes back in compact form.
            assertEquals("[true,false,null]", rs.getString(2));
            assertArrayEquals(array.getBinaryData(), ((YasonValue) rs.getObject(2)).getBinaryData());
            assertNotSame(blob, rs.getBlob(2));
            rs.next();
            assertEquals("\"s\"", rs.getString(2));
            rs.next();
            assertEquals("42", rs.getObject(2).toString());
        }
    }

    @Test
    void lobsCreatedWrittenAndReadByPosition() throws Exception {
        try (Connection conn = connect()) {
            Blob blob = conn.createBlob();
            // Blob and Clob positions start at 1.
            blob.setBytes(1, new byte[] {1, 2, 3, 4, 5});
            Clob clob = conn.createClob();
            clob.setString(1, "hello, wörld");
            ResultSet rs = roundTrip(conn, "lob_t", "b blob, c clob", new Object[] {blob, clob});
            // The rows were already written by executeUpdate inside roundTrip, so freeing the
            // local LOBs here does not affect the stored values. It only makes further use of them
            // throw.
            blob.free();
            clob.free();
            assertThrows(SQLException.class, blob::length);
            rs.next();
            Blob b = rs.getBlob(2);
            assertEquals(5, b.length());
            // Reading 3 bytes from position 2 gives the second through fourth bytes, {2, 3, 4}.
            assertArrayEquals(new byte[] {2, 3, 4}, b.getBytes(2, 3));
            Clob c = rs.getClob(3);
            // "hello, wörld" counts 12 characters, with ö as one character.
            assertEquals(12, c.length());
            // Position 8 is the "w". Asking for 10 characters where only 5 remain returns the
            // 5-character tail rather than failing.
            assertEquals("wörld", c.getSubString(8, 10));
            b.free();
            c.free();
            // A freed Clob from a result set also refuses reads.
            assertThrows(SQLException.class, () -> c.getSubString(1, 1));
        }
    }

    @Test
    void timesKeepMicroseconds() throws Exception {
        try (Connection conn = connect()) {
            ResultSet rs = roundTrip(conn, "tm_t", "t time", new Object[] {YasTime.valueOf("12:34:56.123456")},
                    new Object[] {LocalTime.of(23, 59, 58, 999999000)});
            rs.next();
            YasTime time = assertInstanceOf(YasTime.class, rs.getTime(2));
            // The fraction's 123456 microseconds come back as nanoseconds, 123456000, with no
            // loss.
            assertEquals(123456000, time.getNanos());
            assertEquals("12:34:56.123456", rs.getString(2));
            rs.next();
            assertEquals(LocalTime.of(23, 59, 58, 999999000), rs.getObject(2, LocalTime.class));
            // Without a target class, getObject returns the driver's own YasTime type, not
            // LocalTime.
            assertTrue(rs.getObject(2) instanceof YasTime);
        }
    }
}
