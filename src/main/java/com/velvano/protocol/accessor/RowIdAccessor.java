/*
 * Wraps the rowid bytes in a YasRowID; the cell getters use the array given, getValue a copied
 * slice.
 */
package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.jdbc.YasRowID;

import java.sql.RowId;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Accessor for ROWID (32): the rowid bytes as a YasRowID, its text their hex form.
 */
public class RowIdAccessor extends AbstractAccessor {
    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(32);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        // The text is whatever YasRowID's toString gives for these bytes.
        return getRowId(data).toString();
    }

    @Override
    public byte[] getBytes(byte[] data) throws SQLException {
        return data;
    }

    @Override
    public RowId getRowId(byte[] data) throws SQLException {
        return new YasRowID(data);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        // The slice is copied so the rowid does not share the larger buffer.
        return new YasRowID(Arrays.copyOfRange(bytes, off, off + len));
    }
}
