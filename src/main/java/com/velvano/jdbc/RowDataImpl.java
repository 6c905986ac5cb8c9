/*
 * Keeps result rows in an ArrayList in insertion order, each RowData call mapping straight onto
 * the list, so indexes are zero-based and a bad index throws IndexOutOfBoundsException.
 */
package com.velvano.jdbc;

import com.velvano.Session;

import java.util.ArrayList;
import java.util.List;

public class RowDataImpl implements RowData {
    private final List rows;

    public RowDataImpl(Session session, int capacity) {
        // Negative capacities are clamped to zero, since ArrayList rejects them.
        this.rows = new ArrayList(Math.max(capacity, 0));
    }

    @Override
    public void addRow(Row row) {
        rows.add(row);
    }

    @Override
    public Row getRow(int index) {
        return (Row) rows.get(index);
    }

    @Override
    public void setRow(int index, Row row) {
        rows.set(index, row);
    }

    @Override
    public void removeRow(int index) {
        rows.remove(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
