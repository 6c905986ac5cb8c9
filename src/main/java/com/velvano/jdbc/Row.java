package com.velvano.jdbc;

/**
 * One row of wire values, a null cell for SQL NULL.
 */
public class Row {
    private final byte[][] cells;

    public Row(byte[][] cells) {
        this.cells = cells;
    }

    public byte[] get(int index) {
        return cells[index];
    }

    public int size() {
        return cells.length;
    }
}
