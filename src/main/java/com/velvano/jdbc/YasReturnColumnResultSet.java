package com.velvano.jdbc;

public class YasReturnColumnResultSet extends ResultSetImpl {
    public YasReturnColumnResultSet(StatementImpl statement) {
        super(statement, null, null, null, 0, 0, 0, 0, 0);
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public YasReturnColumnResultSet(StatementImpl statement, Field[] fields, RowData rows) {
        super(statement, null, fields, rows, 0, 0, 0, 0, 0);
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public void addRow(Row row) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
