/*
 * Declares what the session and result sets need from a statement beyond java.sql.Statement and
 * Query: result and parameter fields, implicit result sets, switching streamed results on and off,
 * batch error state, and building result sets from row data.
 */
package com.velvano.jdbc;

import com.velvano.Query;
import com.velvano.Session;
import com.velvano.YasResultSet;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * The driver's side of a statement, as the session and the result sets see it.
 */
public interface YasStatement extends Statement, Query {
    Field[] getResultFields();

    void addImplicitResultSet(YasResultSet resultSet);

    void reset() throws SQLException;

    void enableStreamResultSet() throws SQLException;

    void disableStreamResultSet() throws SQLException;

    boolean streamResultSetEnabled();

    int getID();

    Session getSession();

    void closeQuery();

    Map getResultSetColumnNameToIndexMap();

    void createParameterResult(Row data) throws SQLException;

    boolean executeInternal(String sql) throws SQLException;

    YasResultSet createResultSet(RowData data) throws SQLException;

    void setParameters(Field[] parameterFields) throws SQLException;

    int getColumnCount();

    boolean getIsBatchError();

    /**
     * The setter may throw SQLException, but getIsBatchError cannot, so only callers of the setter
     * must handle it.
     */
    void setIsBatchError(boolean isBatchError) throws SQLException;

    String getBatchError(int index);

    boolean isSelect();
}
