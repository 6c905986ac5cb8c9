/*
 * Reads raw bytes: the whole cell for the getters, a copied slice for getValue.
 */
package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Accessor for RAW (28): the bytes as they are, their text the hex form.
 */
public class RawAccessor extends AbstractAccessor {
    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(28);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        return Utils.toHexString(data);
    }

    @Override
    public byte[] getBytes(byte[] data) throws SQLException {
        // Returns the cell array itself, whereas getValue copies its slice so the result does not
        // share the larger buffer.
        return data;
    }

    @Override
    public InputStream getBinaryStream(byte[] data) throws SQLException {
        return new ByteArrayInputStream(data);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        return Arrays.copyOfRange(bytes, off, off + len);
    }
}
