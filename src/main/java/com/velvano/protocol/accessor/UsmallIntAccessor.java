/*
 * Converts a two-byte column value, decoded by ByteConverter.uint2 into an int, into the JDBC
 * getter types. The getters for types narrower than int check the upper bound and raise an
 * overflow SQLException. int, long, float, double and BigDecimal take the value directly.
 */
package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.ByteConverter;

import java.math.BigDecimal;
import java.sql.SQLException;

public class UsmallIntAccessor extends AbstractAccessor {
    /**
     * Reads from index 0 because the array holds only this column value.
     */
    private int readUint2(byte[] data) {
        return ByteConverter.uint2(data, 0);
    }

    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(7);
    }

    @Override
    public String getString(byte[] data) {
        return String.valueOf(readUint2(data));
    }

    @Override
    public boolean getBoolean(byte[] data) throws SQLException {
        return readUint2(data) != 0;
    }

    @Override
    public byte getByte(byte[] rawDbData) throws SQLException {
        int v = readUint2(rawDbData);
        // Example: 200 exceeds 127 and throws, while 100 is returned unchanged.
        if (v > Byte.MAX_VALUE) {
            throw SQLError.overFlowException("UsmallInt", "Byte");
        }
        return (byte) v;
    }

    @Override
    public short getShort(byte[] rawDbData) throws SQLException {
        int v = readUint2(rawDbData);
        // A decoded 40000 is above 32767, so it throws rather than casting to a negative short.
        if (v > Short.MAX_VALUE) {
            throw SQLError.overFlowException("UsmallInt", "Short");
        }
        return (short) v;
    }

    @Override
    public int getInt(byte[] rawDbData) throws SQLException {
        return readUint2(rawDbData);
    }

    @Override
    public long getLong(byte[] rawDbData) throws SQLException {
        return readUint2(rawDbData);
    }

    @Override
    public float getFloat(byte[] rawDbData) throws SQLException {
        return readUint2(rawDbData);
    }

    @Override
    public double getDouble(byte[] rawDbData) throws SQLException {
        return readUint2(rawDbData);
    }

    @Override
    public BigDecimal getBigDecimal(byte[] rawDbData) throws SQLException {
        return BigDecimal.valueOf(readUint2(rawDbData));
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        // Decodes at off in the shared buffer, ignores len, and yields a boxed Integer.
        return ByteConverter.uint2(bytes, off);
    }
}
