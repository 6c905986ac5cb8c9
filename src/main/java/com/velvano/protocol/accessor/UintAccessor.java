/*
 * Converts a four-byte column value into the JDBC getter types by decoding it with
 * ByteConverter.uint4 into a long. Each getter decodes the value again from position 0 of the
 * array. The narrowing getters throw an overflow SQLException when the value exceeds the target
 * type's maximum, and the wider targets take the value unchanged.
 */
package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.ByteConverter;

import java.math.BigDecimal;
import java.sql.SQLException;

public class UintAccessor extends AbstractAccessor {
    /**
     * The array holds only this value, so decoding starts at index 0. getValue is the only path
     * that reads from an offset the caller supplies.
     */
    private long readUint4(byte[] data) {
        return ByteConverter.uint4(data, 0);
    }

    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(8);
    }

    @Override
    public String getString(byte[] data) {
        return String.valueOf(readUint4(data));
    }

    @Override
    public boolean getBoolean(byte[] data) throws SQLException {
        return readUint4(data) != 0;
    }

    @Override
    public byte getByte(byte[] rawDbData) throws SQLException {
        long v = readUint4(rawDbData);
        // Only the upper bound is tested here: a decoded 200 throws, while 100 comes back as the
        // byte 100.
        if (v > Byte.MAX_VALUE) {
            throw SQLError.overFlowException("Uint", "Byte");
        }
        return (byte) v;
    }

    @Override
    public short getShort(byte[] rawDbData) throws SQLException {
        long v = readUint4(rawDbData);
        if (v > Short.MAX_VALUE) {
            throw SQLError.overFlowException("Uint", "Short");
        }
        return (short) v;

    }

    @Override
    public int getInt(byte[] rawDbData) throws SQLException {
        long v = readUint4(rawDbData);
        // Example: 3000000000 exceeds 2147483647, so it throws instead of wrapping to a negative
        // int.
        if (v > Integer.MAX_VALUE) {
            throw SQLError.overFlowException("UbigInt", "Int");
        }
        return (int) v;
    }

    @Override
    public long getLong(byte[] rawDbData) throws SQLException {
        return readUint4(rawDbData);
    }

    @Override
    public float getFloat(byte[] rawDbData) throws SQLException {
        // The long widens to float implicitly, which rounds values above 2^24: 16777217 becomes
        // 16777216.0f.
        return readUint4(rawDbData);
    }

    @Override
    public double getDouble(byte[] rawDbData) throws SQLException {
        return readUint4(rawDbData);
    }

    @Override
    public BigDecimal getBigDecimal(byte[] rawDbData) throws SQLException {
        return BigDecimal.valueOf(readUint4(rawDbData));
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        // Decodes in place at off without copying. len is not consulted, and the result is a boxed
        // Long.
        return ByteConverter.uint4(bytes, off);
    }
}
