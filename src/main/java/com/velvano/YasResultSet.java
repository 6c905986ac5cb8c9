package com.velvano;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The outcome of one execution: rows for a query, or, with reallyResult false, the update count of
 * a DML or other statement.
 */
public interface YasResultSet extends ResultSet {
    boolean reallyResult();

    long getUpdateCount();

    long getFetchedRowCount();

    YasResultSet getNextResultSet();

    void setStmtQueryResult(boolean stmtQueryResult);

    void setKept(boolean kept);

    boolean isKept();

    String getBatchError(int index);
}
