package com.velvano.jdbc;

/**
 * Row data that starts with one row: the single row of a statement's out parameters, or the first
 * of the rows a batch insert returns.
 */
public class RowDataFactory {
    public static RowData createStaticRow(Row row) {
        RowData data = new RowDataImpl(null, 1);
        data.addRow(row);
        return data;
    }

    public static RowData createDynamicRow(Row row) {
        RowData data = new RowDataImpl(null, 4);
        data.addRow(row);
        return data;
    }
}
