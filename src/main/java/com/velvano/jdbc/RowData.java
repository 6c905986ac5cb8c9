package com.velvano.jdbc;

/**
 * The rows of a result, all held in memory.
 */
public interface RowData {
    void addRow(Row row);

    Row getRow(int index);

    void setRow(int index, Row row);

    void removeRow(int index);

    int size();
}
