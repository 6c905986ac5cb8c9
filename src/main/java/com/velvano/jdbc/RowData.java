package com.velvano.jdbc;

/**
 * The rows of a result, all held in memory.
 */
public interface RowData {
    void addRow(Row row);

    Row getRow(int index);

    int size();
}
