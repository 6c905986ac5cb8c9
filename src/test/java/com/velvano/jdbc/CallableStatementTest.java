/*
 * Tests CallableStatement against the server: values bound as IN parameters come back unchanged
 * through an OUT parameter, the OUT parameters of one procedure read the same by index and by name
 * through many getters, misuse of OUT parameters raises SQLException, named and ordinal binding
 * follow their rules, and a block's implicit result sets arrive in order. The table and procedures
 * are created once before all tests, and each test opens its own connection. The helpers norm,
 * echo and same reduce values to comparable forms so that one assertEquals covers byte arrays,
 * LOBs, row ids and dates.
 */
package com.velvano.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvano.StandInTestBase;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CallableStatementTest extends StandInTestBase {
    /**
     * Lets a method reference such as cs::getString serve as a getter by index (Integer key) or by
     * name (String key); the throws clause admits the checked exceptions of JDBC calls.
     */
    interface Get<K> {
        Object get(K key) throws Exception;
    }

    /**
     * One binding step that echo runs before execute, such as c -> c.setInt(2, 70000).
     */
    interface Use {
        void apply(CallableStatement cs) throws Exception;
    }

    /** A calendar whose zone is two hours behind the default one. */
    private static final Calendar CAL = Calendar.getInstance(new SimpleTimeZone(
            TimeZone.getDefault().getOffset(Timestamp.valueOf("2024-01-02 00:00:00").getTime()) - 7200000, "M2"));

    /**
     * Runs once for the class; p_all fills one OUT parameter of each kind tested and also inserts
     * the row (n, 'v-' || n), so its row id and cursor both read that row, and p_dbl sets b to
     * twice a.
     */
    @BeforeAll
    static void procedures() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table cs_t(id int, v varchar(20))");
            // Row 0 gives inValuesArriveInTheirWireForms a row id to bind.
            st.execute("insert into cs_t values (0, 'zero')");
            // With n = 5 and k = 7 the procedure gives s = 'v-5', k = 35, d = 0.625, c = 'ab'
            // repeated five times, rw and b = bytes 10, 11, 12, and nc = 'é' followed by s.
            st.execute("create procedure p_all(n in int, s out varchar, k in out int, d out number(10, 3),"
                    + " ts out timestamp, rw out raw, c out clob, b out blob, nc out nclob, r out rowid, nul out varchar,"
                    + " cur out sys_refcursor) as begin s := 'v-' || n; k := k * n; d := n * 0.125;"
                    + " ts := timestamp '2024-01-02 03:04:05.123456'; insert into cs_t values (n, s);"
                    + " select rowid, repeat('ab', n) into r, c from cs_t where id = n; rw := X'0A0B0C'; b := rw;"
                    + " nc := 'é' || s; nul := null; open cur for select id, v from cs_t where id = n; end;");
            st.execute("create or replace procedure p_dbl(a in int, b out int) is begin b := a * 2; end;");
        }
    }

    /**
     * Maps a value to a form assertEquals compares by content: a byte array to its Arrays.toString
     * text, a Blob or RowId to that text of its bytes, a Clob to its full string, any
     * java.util.Date (so also Date, Time and Timestamp) to toString, and anything else unchanged;
     * a Blob holding 4 and 5 becomes "[4, 5]".
     */
    private static Object norm(Object v) throws SQLException {
        return v instanceof byte[] ? Arrays.toString((byte[]) v)
                : v instanceof Blob ? norm(((Blob) v).getBytes(1, (int) ((Blob) v).length()))
                : v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length())
                : v instanceof RowId ? norm(((RowId) v).getBytes())
                : v instanceof java.util.Date ? v.toString() : v;
    }

    /**
     * Parameter 1 is registered again on each call, so one statement serves every type in turn;
     * the JDBC type name becomes the failure message.
     */
    private static void echo(CallableStatement cs, int type, Use set, Object expected) throws Exception {
        cs.registerOutParameter(1, type);
        set.apply(cs);
        cs.execute();
        assertEquals(expected, norm(cs.getObject(1)), JDBCType.valueOf(type).getName());
    }

    @Test
    void inValuesArriveInTheirWireForms() throws Exception {
        // The block assigns parameter 2 to parameter 1, so each echo checks that a value bound one
        // way comes back through getObject for the registered type.
        try (Connection conn = connect(); CallableStatement cs = conn.prepareCall("begin ? := ?; end;")) {
            echo(cs, Types.INTEGER, c -> c.setNull(2, Types.INTEGER), null);
            // wasNull reports on the last getObject inside echo, here the null INTEGER.
            assertTrue(cs.wasNull());
            echo(cs, Types.BOOLEAN, c -> c.setBoolean(2, true), true);
            assertFalse(cs.wasNull());
            // The expected -7 and 300 are Integer objects, so these lines also require getObject
            // to return Integer for TINYINT and SMALLINT.
            echo(cs, Types.TINYINT, c -> c.setByte(2, (byte) -7), -7);
            echo(cs, Types.SMALLINT, c -> c.setShort(2, (short) 300), 300);
            echo(cs, Types.INTEGER, c -> c.setInt(2, 70000), 70000);
            // 1L << 40 is 1099511627776, past the int range, so this checks that BIGINT is not
            // narrowed.
            echo(cs, Types.BIGINT, c -> c.setLong(2, 1L << 40), 1L << 40);
            echo(cs, Types.REAL, c -> c.setFloat(2, 1.5f), 1.5f);
            echo(cs, Types.DOUBLE, c -> c.setDouble(2, 2.25), 2.25);
            echo(cs, Types.NUMERIC, c -> c.setBigDecimal(2, new BigDecimal("-12.345")), new BigDecimal("-12.345"));
            echo(cs, Types.VARCHAR, c -> c.setString(2, "hé"), "hé");
            echo(cs, Types.NVARCHAR, c -> c.setNString(2, "ñu"), "ñu");
            echo(cs, Types.VARBINARY, c -> c.setBytes(2, new byte[] {1, 2}), "[1, 2]");
            echo(cs, Types.DATE, c -> c.setDate(2, Date.valueOf("2024-02-29")), "2024-02-29");
            // The expected value shows the driver sends the wall-clock time that midnight of the
            // 29th in the default zone has in CAL, two hours behind: 22:00 on the 28th, so the
            // date reads back one day earlier.
            echo(cs, Types.DATE, c -> c.setDate(2, Date.valueOf("2024-02-29"), CAL), "2024-02-28");
            echo(cs, Types.TIME, c -> c.setTime(2, Time.valueOf("10:11:12")), "10:11:12.000000");
            // The same shift on a time turns 10:11:12 into 08:11:12; TIME values read back with
            // six fraction digits.
            echo(cs, Types.TIME, c -> c.setTime(2, Time.valueOf("10:11:12"), CAL), "08:11:12.000000");
            Timestamp ts = Timestamp.valueOf("2024-01-02 03:04:05.123456");
            echo(cs, Types.TIMESTAMP, c -> c.setTimestamp(2, ts), ts.toString());
            echo(cs, Types.TIMESTAMP, c -> c.setTimestamp(2, ts, CAL), "2024-01-02 01:04:05.123456");
            echo(cs, Types.VARCHAR, c -> c.setAsciiStream(2, new ByteArrayInputStream("asc".getBytes())), "asc");
            echo(cs, Types.VARBINARY, c -> c.setBinaryStream(2, new ByteArrayInputStream(new byte[] {3})), "[3]");
            echo(cs, Types.VARCHAR, c -> c.setCharacterStream(2, new StringReader("chars")), "chars");
            echo(cs, Types.INTEGER, c -> c.setObject(2, 42), 42);
            // setObject with a target type converts the string first, so "17" arrives as INTEGER
            // 17 and "2.5" as DOUBLE 2.5.
            echo(cs, Types.INTEGER, c -> c.setObject(2, "17", Types.INTEGER), 17);
            echo(cs, Types.DOUBLE, c -> c.setObject(2, "2.5", JDBCType.DOUBLE), 2.5);
            Blob blob = conn.createBlob();
            blob.setBytes(1, new byte[] {4, 5});
            echo(cs, Types.BLOB, c -> c.setBlob(2, blob), "[4, 5]");
            Clob clob = conn.createClob();
            clob.setString(1, "clob");
            echo(cs, Types.CLOB, c -> c.setClob(2, clob), "clob");
            NClob nclob = conn.createNClob();
            nclob.setString(1, "nclob");
            echo(cs, Types.NCLOB, c -> c.setNClob(2, nclob), "nclob");
            SQLXML xml = conn.createSQLXML();
            xml.setString("<a/>");
            // An SQLXML bound as IN reads back as its text through a VARCHAR OUT parameter.
            echo(cs, Types.VARCHAR, c -> c.setSQLXML(2, xml), "<a/>");
            ResultSet rs = conn.createStatement().executeQuery("select rowid from cs_t where id = 0");
            rs.next();
            RowId rowId = rs.getRowId(1);
            // The expected value is the normalized bytes of row 0's row id, read through a
            // separate statement.
            echo(cs, Types.ROWID, c -> c.setRowId(2, rowId), norm(rowId));
        }
    }

    /**
     * Asserts that a getter by index and its counterpart by name give the same normalized value,
     * with the name as the failure message.
     */
    private static void same(Object expected, Get<Integer> byIndex, Get<String> byName, int index, String name)
            throws Exception {
        assertEquals(expected, norm(byIndex.get(index)), name);
        assertEquals(expected, norm(byName.get(name)), name);
    }

    /**
     * Returns what one read call delivers into a 64-character buffer, which the short values here
     * fit.
     */
    private static String read(Reader reader) throws Exception {
        char[] buf = new char[64];
        return new String(buf, 0, reader.read(buf));
    }

    @Test
    void outValuesByIndexAndByName() throws Exception {
        try (Connection conn = connect();
             CallableStatement cs = conn.prepareCall("{call p_all(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}")) {
            // All binding here is by name, and a parameter may be set before or after it is
            // registered, as S and K show.
            cs.registerOutParameter("S", Types.VARCHAR);
            cs.setInt("N", 5);
            cs.setInt("K", 7);
            cs.registerOutParameter("K", JDBCType.INTEGER);
            // Scale 3 matches d's number(10, 3), so D reads as 5 * 0.125 = 0.625.
            cs.registerOutParameter("D", Types.NUMERIC, 3);
            cs.registerOutParameter("TS", Types.TIMESTAMP);
            cs.registerOutParameter("RW", JDBCType.VARBINARY, 0);
            cs.registerOutParameter("C", Types.CLOB);
            cs.registerOutParameter("B", Types.BLOB);
            cs.registerOutParameter("NC", Types.NCLOB);
            cs.registerOutParameter("R", Types.ROWID);
            cs.registerOutParameter("NUL", Types.VARCHAR);
            cs.registerOutParameter("CUR", Types.REF_CURSOR);
            cs.execute();
            same("v-5", cs::getString, cs::getString, 1, "S");
            same("v-5", i -> read(cs.getCharacterStream(i)), n -> read(cs.getNCharacterStream(n)), 1, "S");
            // K is 7 * 5 = 35; the getters below check that this one INTEGER converts to boolean
            // true and to each numeric type, and that getObject with an empty type map or with
            // Integer.class still gives 35.
            same(true, cs::getBoolean, cs::getBoolean, 3, "K");
            same((byte) 35, cs::getByte, cs::getByte, 3, "K");
            same((short) 35, cs::getShort, cs::getShort, 3, "K");
            same(35, cs::getInt, cs::getInt, 3, "K");
            same(35L, cs::getLong, cs::getLong, 3, "K");
            same(35f, cs::getFloat, cs::getFloat, 3, "K");
            same(35.0, cs::getDouble, cs::getDouble, 3, "K");
            same(35, cs::getObject, n -> cs.getObject(n, new HashMap<>()), 3, "K");
            same(35, i -> cs.getObject(i, Integer.class), n -> cs.getObject(n, Integer.class), 3, "K");
            same(new BigDecimal("0.625"), cs::getBigDecimal, cs::getBigDecimal, 4, "D");
            // Scale 2 turns 0.625 into 0.62, not 0.63, so the dropped digit is not rounded half
            // up.
            assertEquals(new BigDecimal("0.62"), cs.getBigDecimal(4, 2));
            Timestamp ts = Timestamp.valueOf("2024-01-02 03:04:05.123456");
            same(ts.toString(), cs::getTimestamp, cs::getTimestamp, 5, "TS");
            // The DATE and TIME getters on a TIMESTAMP keep only its date or its time part.
            same("2024-01-02", cs::getDate, cs::getDate, 5, "TS");
            same("03:04:05.123456", cs::getTime, cs::getTime, 5, "TS");
            // Read with CAL, the stored 03:04:05 is taken as CAL time and shown in the default
            // zone, two hours later: 05:04:05.
            same("2024-01-02 05:04:05.123456", i -> cs.getTimestamp(i, CAL), n -> cs.getTimestamp(n, CAL), 5, "TS");
            same("2024-01-02", i -> cs.getDate(i, CAL), n -> cs.getDate(n, CAL), 5, "TS");
            same("05:04:05.123456", i -> cs.getTime(i, CAL), n -> cs.getTime(n, CAL), 5, "TS");
            same("[10, 11, 12]", cs::getBytes, cs::getBytes, 6, "RW");
            same("ababababab", cs::getClob, cs::getClob, 7, "C");
            same("ababababab", i -> read(cs.getCharacterStream(i)), n -> read(cs.getNCharacterStream(n)), 7, "C");
            same("[10, 11, 12]", cs::getBlob, cs::getBlob, 8, "B");
            same("év-5", cs::getNClob, cs::getNClob, 9, "NC");
            ResultSet rs = conn.createStatement().executeQuery("select rowid from cs_t where id = 5");
            rs.next();
            // R holds the row id of the row p_all inserted with id 5, so it matches the one
            // selected here.
            same(norm(rs.getRowId(1)), cs::getRowId, cs::getRowId, 10, "R");
            same(null, cs::getString, cs::getString, 11, "NUL");
            assertTrue(cs.wasNull());
            // A REF_CURSOR OUT parameter reads as an open ResultSet over p_all's cursor, here the
            // single row (5, 'v-5').
            ResultSet cur = (ResultSet) cs.getObject("CUR");
            assertTrue(cur.next());
            assertEquals(5, cur.getInt(1));
            assertEquals("v-5", cur.getString("V"));
            // A character stream of the INTEGER parameter K is refused.
            assertThrows(SQLException.class, () -> cs.getCharacterStream("K"));
            // With max field size 2 the VARCHAR and binary OUT values are cut to two characters or
            // bytes, while the CLOB C still reads in full.
            cs.setMaxFieldSize(2);
            same("v-", cs::getString, cs::getString, 1, "S");
            same("[10, 11]", cs::getBytes, cs::getBytes, 6, "RW");
            same("ababababab", cs::getString, cs::getString, 7, "C");
        }
    }

    @Test
    void outParameterChecks() throws Exception {
        // p_dbl doubles 21 into parameter 2, and parameter 3 opens a cursor over system_range(1,
        // ?) with parameter 4 as the upper bound, which the test expects to yield three rows
        // ending with 3.
        try (Connection conn = connect();
             CallableStatement cs = conn.prepareCall("begin p_dbl(?, ?); open ? for select x from system_range(1, ?); end;")) {
            cs.setInt(1, 21);
            cs.registerOutParameter(2, JDBCType.INTEGER, 0);
            cs.registerOutParameter(3, YasTypes.CURSOR);
            cs.setInt(4, 3);
            // Reading an OUT value before execute throws.
            assertThrows(SQLException.class, () -> cs.getInt(2));
            cs.execute();
            assertEquals(42, cs.getInt(2));
            ResultSet cur = (ResultSet) cs.getObject(3);
            assertTrue(cur.next() && cur.next() && cur.next());
            assertEquals(3, cur.getInt(1));
            assertFalse(cur.next());
            // Parameter 1 is IN only, so getInt on it throws; a null target class throws as well.
            assertThrows(SQLException.class, () -> cs.getInt(1));
            assertThrows(SQLException.class, () -> cs.getObject(2, (Class<?>) null));
            // clearParameters drops the OUT values of the last execute, so parameter 2 can no
            // longer be read.
            cs.clearParameters();
            assertThrows(SQLException.class, () -> cs.getInt(2));
        }
    }

    @Test
    void namedBindingRules() throws Exception {
        try (Connection conn = connect(); CallableStatement call = conn.prepareCall("call p_dbl(?, ?)")) {
            YasCallableStatement cs = (YasCallableStatement) call;
            cs.setInt("A", 1);
            cs.setInt(2, 2);
            // Mixing setInt("A", ...) with setInt(2, ...) is accepted when binding and fails only
            // at execute, with this message.
            assertEquals("Ordinal binding and Named binding cannot be combined!",
                    assertThrows(SQLException.class, cs::execute).getMessage());
            // A name that is no parameter of p_dbl throws.
            assertThrows(SQLException.class, () -> cs.getInt("Z"));
            cs.registerOutParameter("B", Types.INTEGER);
            // Each placeholder becomes NAME=>:n in binding order, here A=>:0 and B=>:1, while
            // question marks inside string literals, quoted names and comments stay untouched,
            // including the literal with a doubled quote.
            assertEquals("x(A=>:0, '?', \"?\", /* ? */ -- ?\n 'it''s ?' B=>:1)",
                    cs.replaceQuestionMarks("x(?, '?', \"?\", /* ? */ -- ?\n 'it''s ?' ?)"));
            // Three placeholders for two bound names throw.
            assertThrows(SQLException.class, () -> cs.replaceQuestionMarks("?, ?, ?"));
            // A is still 1 from above, so B reads as 2.
            cs.execute();
            assertEquals(2, cs.getInt("B"));
        }
    }

    @Test
    void implicitResultSets() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // The block's SELECTs come back as implicit result sets; execute returns false because
            // the first result is the INSERT's update count of one.
            assertFalse(st.execute("begin select 1 a; insert into cs_t values (9, 'nine');"
                    + " select v from cs_t where id = 9; select 3 c; end;"));
            assertEquals(1, st.getUpdateCount());
            // No result set is current while the update count is.
            assertThrows(SQLException.class, st::getResultSet);
            assertTrue(st.getMoreResults());
            ResultSet first = st.getResultSet();
            assertTrue(first.next());
            assertEquals(1, first.getInt("A"));
            // KEEP_CURRENT_RESULT leaves the first set open when moving on.
            assertTrue(st.getMoreResults(Statement.KEEP_CURRENT_RESULT));
            assertFalse(first.isClosed());
            ResultSet second = st.getResultSet();
            assertTrue(second.next());
            assertEquals("nine", second.getString(1));
            // After CLOSE_ALL_RESULTS the test expects the set kept open earlier, the first, to be
            // closed, and the second to still be open.
            assertTrue(st.getMoreResults(Statement.CLOSE_ALL_RESULTS));
            assertTrue(first.isClosed());
            assertFalse(second.isClosed());
            ResultSet third = st.getResultSet();
            // Moving past the last set in the default mode closes it, and a further call still
            // returns false.
            assertFalse(st.getMoreResults());
            assertTrue(third.isClosed());
            assertFalse(st.getMoreResults());
        }
    }
}
