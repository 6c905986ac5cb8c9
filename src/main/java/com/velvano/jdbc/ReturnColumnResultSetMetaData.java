package com.velvano.jdbc;

import com.velvano.core.SqlKind;
import com.velvano.util.YasSQL;

/**
 * The generated-key request of one INSERT: which columns to return (autoKeyType 0: the table's
 * auto-increment columns, 1: colIndexes, 2: colNames), and, once ConnectionImpl.doDescribeTable
 * has filled autoKeyFields and returnTypes, the INSERT rewritten to return them into out
 * parameters.
 */
public class ReturnColumnResultSetMetaData {
    public Field[] autoKeyFields;
    public boolean withBatchInsert;
    public int[] returnTypes;
    public int autoKeyType;
    public int[] colIndexes;
    public String[] colNames;
    public String originalSql;

    private final boolean insert;
    private final String tableName;

    public ReturnColumnResultSetMetaData(String sql) {
        originalSql = sql;
        YasSQL yasSQL = new YasSQL(sql);
        insert = yasSQL.getSqlKind() == SqlKind.INSERT;
        tableName = yasSQL.getInsertTable();
        withBatchInsert = yasSQL.isMultiRowInsert();
    }

    public ReturnColumnResultSetMetaData(String sql, int[] colIndexes) {
        this(sql);
        this.autoKeyType = 1;
        this.colIndexes = colIndexes;
    }

    public ReturnColumnResultSetMetaData(String sql, String[] colNames) {
        this(sql);
        this.autoKeyType = 2;
        this.colNames = colNames;
    }

    public boolean isInsert() {
        return insert;
    }

    /**
     * The table of the INSERT, as written in it.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * The INSERT followed by " returning K1, K2 into ?, ?", one key column and one marker for each
     * of autoKeyFields.
     */
    public String getNewSql() {
        StringBuilder columns = new StringBuilder();
        StringBuilder markers = new StringBuilder();
        for (int i = 0; i < autoKeyFields.length; i++) {
            String separator = i == 0 ? "" : ", ";
            columns.append(separator).append(autoKeyFields[i].getName());
            markers.append(separator).append('?');
        }
        return originalSql.trim() + " returning " + columns + " into " + markers;
    }
}
