/*
 * Checks transactions and connection lifecycle using two connections: rows written by one become
 * visible to the other only after commit. It also checks that a data source set up with URL and
 * credentials can open a connection and run a query. The count helper closes its statement and
 * result set each time it runs.
 */
package com.velvano.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvano.StandInTestBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class ConnectionTest extends StandInTestBase {
    private static int count(Connection conn, String table) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select count(*) from " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void driverManagerConnectionCommitsAndRollsBack() throws Exception {
        try (Connection conn = connect(); Connection other = connect()) {
            assertTrue(conn instanceof ConnectionImpl);
            // The table is created while auto-commit is still on, so the second connection can see
            // it before the transaction tests begin.
            conn.createStatement().execute("create table tx_t(id int)");
            conn.setAutoCommit(false);
            conn.createStatement().executeUpdate("insert into tx_t values (1)");
            conn.rollback();
            // The rolled-back insert must leave no row visible from the other connection.
            assertEquals(0, count(other, "tx_t"));
            conn.createStatement().executeUpdate("insert into tx_t values (2)");
            // With auto-commit off, the second insert stays invisible until commit.
            assertEquals(0, count(other, "tx_t"));
            conn.commit();
            assertEquals(1, count(other, "tx_t"));
            // The connection is closed inside its try-with-resources block, so the closing that
            // happens at the end of the block must not throw for an already-closed connection.
            conn.close();
            assertTrue(conn.isClosed());
            assertThrows(SQLException.class, conn::createStatement);
        }
    }

    @Test
    void dataSourceConnects() throws Exception {
        YasDataSource ds = new YasDataSource();
        ds.setURL(url(server));
        ds.setUser("sys");
        ds.setPassword("sys");
        // "select 7" must yield exactly one row whose first column is 7.
        try (Connection conn = ds.getConnection(); ResultSet rs = conn.createStatement().executeQuery("select 7")) {
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
            assertFalse(rs.next());
        }
    }
}
