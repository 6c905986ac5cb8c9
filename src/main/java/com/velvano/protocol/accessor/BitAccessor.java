package com.velvano.protocol.accessor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Accessor for BIT (31): the bits as bytes. getBytes and getValue give the bytes; the text,
 * boolean and numeric getters read them as one unsigned big-endian number.
 */
public class BitAccessor extends ScalarAccessor {
    BitAccessor() {
        super(31);
    }

    @Override
    protected Object convertible(byte[] data) {
        return new BigInteger(1, data);
    }

    @Override
    public byte[] getBytes(byte[] data) throws SQLException {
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
