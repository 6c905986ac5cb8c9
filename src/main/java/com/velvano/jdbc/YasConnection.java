/*
 * Extends JDBC Connection with the driver's session, a timer, query cancellation and the table
 * describe that fills a generated-key request.
 */
package com.velvano.jdbc;

import com.velvano.Session;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Timer;

/**
 * The driver's side of a connection.
 */
public interface YasConnection extends Connection {
    Session getSession();

    boolean isClosed() throws SQLException;

    void cancelQuery() throws SQLException;

    Timer getTimer();

    void doDescribeTable(ReturnColumnResultSetMetaData metaData) throws SQLException;
}
