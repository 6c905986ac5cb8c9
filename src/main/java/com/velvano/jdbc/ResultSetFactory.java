package com.velvano.jdbc;

import com.velvano.YasResultSet;

import java.sql.SQLException;

public class ResultSetFactory {
    /**
     * A result over rows held in memory; null fields make the outcome of a DML or other statement.
     */
    public static YasResultSet createResultSet(StatementImpl statement, Field[] fields, RowData rows, int maxRows,
                                               int maxFieldSize, int type, int concurrency, int holdability)
            throws SQLException {
        return new ResultSetImpl(statement, null, fields, rows, maxRows, maxFieldSize, type, concurrency, holdability);
    }
}
