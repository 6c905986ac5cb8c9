package com.velvano.jdbc;

public class ReturnColumnResultSetMetaData {
    public Field[] autoKeyFields;
    public boolean withBatchInsert;
    public int[] returnTypes;
    public int autoKeyType;
    public int[] colIndexes;
    public String[] colNames;
    public String originalSql;

    public ReturnColumnResultSetMetaData(String sql) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public ReturnColumnResultSetMetaData(String sql, int[] colIndexes) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public ReturnColumnResultSetMetaData(String sql, String[] colNames) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public boolean isInsert() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public String getTableName() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public String getNewSql() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
