package com.velvano.jdbc;

import com.velvano.YasResultSet;

import java.sql.SQLException;

public class ResultSetFactory {
    public static YasResultSet createResultSet(StatementImpl statement, Field[] fields, RowData rows, int maxRows,
                                               int maxFieldSize, int type, int concurrency, int holdability)
            throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
