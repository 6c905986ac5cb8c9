/*
 * Exercises the Statement contract on a JDBC connection. It covers the return values of execute,
 * executeUpdate and executeLargeUpdate; how column values are decoded; which arguments are
 * refused; and how closing cascades. Each test opens its own connection, and most create their own
 * table before querying it. The streaming test casts to StatementImpl to reach switches that only
 * the driver's own class offers.
 */
package com.velvano.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvano.StandInTestBase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class StatementTest extends StandInTestBase {
    @Test
    void runsDdlDmlAndQueries() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            assertFalse(st.execute("create table run_t(id int, name varchar(10))"));
            // A single insert with two value tuples reports an update count of 2.
            assertEquals(2, st.executeUpdate("insert into run_t values (1, 'a'), (2, 'b')"));
            assertEquals(2L, st.executeLargeUpdate("update run_t set name = 'c'"));
            assertFalse(st.execute("delete from run_t where id = 2"));
            // After a non-query, getUpdateCount gives the affected rows and getResultSet gives
            // null. After a query, the count becomes -1.
            assertEquals(1, st.getUpdateCount());
            assertNull(st.getResultSet());
            assertTrue(st.execute("select id, name from run_t"));
            assertEquals(-1, st.getUpdateCount());
            ResultSet rs = st.getResultSet();
            assertTrue(rs.next());
            // The column was created as "name", so looking up labels ignores case. The same holds
            // for "B" and "v" below.
            assertEquals("c", rs.getString("NAME"));
            try (ResultSet rs2 = st.executeQuery("select count(*) from run_t")) {
                // Running another query on the same statement closes the result set it returned
                // before.
                assertTrue(rs.isClosed());
                rs2.next();
                assertEquals(1, rs2.getInt(1));
            }
        }
    }

    @Test
    void decodesCommonColumnTypes() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.execute("create table types_t(i int, b bigint, v varchar(10), c char(3), n number(10,2), d double,"
                    + " dt date, ts timestamp, bo boolean, r raw(4))");
            st.execute("insert into types_t values (-5, 9000000000, 'hé', 'ab', 12.34, 2.5, date '2024-02-29',"
                    + " timestamp '2024-02-29 13:14:15.123456', true, X'0A0B')");
            // This row sets only i, so every other column is null.
            st.execute("insert into types_t (i) values (null)");
            // "nulls last" makes the fully populated row come first.
            ResultSet rs = st.executeQuery("select * from types_t order by i nulls last");
            ResultSetMetaData md = rs.getMetaData();
            int[] types = {Types.INTEGER, Types.BIGINT, Types.VARCHAR, Types.CHAR, Types.NUMERIC, Types.DOUBLE,
                Types.DATE, Types.TIMESTAMP, Types.BOOLEAN, Types.VARBINARY};
            for (int i = 0; i < types.length; i++) {
                // The column name is passed as the failure message, so a mismatch names the column
                // at fault.
                assertEquals(types[i], md.getColumnType(i + 1), md.getColumnName(i + 1));
            }
            assertTrue(rs.next());
            assertEquals(-5, rs.getInt(1));
            assertEquals(9000000000L, rs.getLong("B"));
            assertEquals("hé", rs.getString("v"));
            // char(3) pads the two-character value with a trailing space.
            assertEquals("ab ", rs.getString(4));
            assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(5));
            assertEquals(2.5, rs.getDouble(6));
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate(7));
            assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), rs.getTimestamp("TS"));
            assertTrue(rs.getBoolean(9));
            assertArrayEquals(new byte[] {10, 11}, rs.getBytes(10));
            assertFalse(rs.wasNull());
            assertTrue(rs.next());
            assertNull(rs.getString(1));
            assertTrue(rs.wasNull());
            // A null read as int gives 0, and only wasNull shows that it was null.
            assertEquals(0, rs.getInt(2));
            assertTrue(rs.wasNull());
        }
    }

    @Test
    void refusesInvalidArguments() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            assertThrows(SQLException.class, () -> st.execute(null));
            assertThrows(SQLException.class, () -> st.executeQuery("  "));
            // A fetch size of -1 is rejected, while Integer.MIN_VALUE on the next line is accepted
            // without error.
            assertThrows(SQLException.class, () -> st.setFetchSize(-1));
            st.setFetchSize(Integer.MIN_VALUE);
            assertThrows(SQLException.class, () -> st.setMaxRows(-1));
            assertThrows(SQLException.class, () -> st.setMaxFieldSize(-1));
            assertThrows(SQLException.class, () -> st.setQueryTimeout(-1));
            SQLException e = assertThrows(SQLException.class, () -> st.setFetchDirection(42));
            // The message text is checked exactly, including the rejected value and the trailing
            // period.
            assertEquals("Invalid fetch direction constant: 42.", e.getMessage());
        }
    }

    @Test
    void closesAndChecksState() throws Exception {
        try (Connection conn = connect()) {
            Statement st = conn.createStatement();
            // With closeOnCompletion, the statement closes once its open result set is closed.
            st.closeOnCompletion();
            st.executeQuery("select 1");
            // Running a second query closes the first result set, which closes the statement, so
            // the call fails.
            assertThrows(SQLException.class, () -> st.executeQuery("select 2"));
            st.clearWarnings();
            assertNull(st.getWarnings());
            st.close();
            assertTrue(st.isClosed());
            assertThrows(SQLException.class, () -> st.execute("select 1"));
            Statement open = conn.createStatement();
            ResultSet rs = open.executeQuery("select 1");
            // Closing the connection must also close the statements and result sets it opened.
            conn.close();
            assertTrue(open.isClosed());
            assertTrue(rs.isClosed());
        }
    }

    @Test
    void streamsResultSets() throws Exception {
        try (Connection conn = connect()) {
            StatementImpl st = (StatementImpl) conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            st.setFetchSize(10);
            // Turning streaming on forces a forward-only result type, whatever type the statement
            // was created with.
            st.enableStreamResultSet();
            assertTrue(st.streamResultSetEnabled());
            assertEquals(ResultSet.TYPE_FORWARD_ONLY, st.getResultSetType());
            // Turning streaming off brings back the scrollable type chosen at creation and keeps
            // the fetch size of 10.
            st.disableStreamResultSet();
            assertFalse(st.streamResultSetEnabled());
            assertEquals(10, st.getFetchSize());
            assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, st.getResultSetType());
        }
    }
}
