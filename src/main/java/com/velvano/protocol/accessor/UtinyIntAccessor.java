/*
 * Exposes a single-byte column value as an unsigned number. The raw byte is masked to 0..255 and
 * held in a short, and every getter widens from that short. Only getByte can fail: it throws an
 * overflow SQLException for values above 127.
 */
package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.jdbc.exception.SQLError;

import java.math.BigDecimal;
import java.sql.SQLException;

public class UtinyIntAccessor extends AbstractAccessor {
    private short readUint1(byte[] data) {
        // Masking with 0xFF prevents sign extension, so the byte 0xFF reads as 255 rather than -1.
        return (short) (data[0] & 0xFF);
    }

    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(6);
    }

    @Override
    public String getString(byte[] data) {
        return String.valueOf(readUint1(data));
    }

    @Override
    public boolean getBoolean(byte[] data) throws SQLException {
        return readUint1(data) != 0;
    }

    @Override
    public byte getByte(byte[] rawDbData) throws SQLException {
        short s = readUint1(rawDbData);
        // Raw bytes 0x80 through 0xFF decode to 128..255 and throw here.
        if (s > Byte.MAX_VALUE) {
            throw SQLError.overFlowException("UtinyInt", "Byte");
        }
        return (byte) s;
    }

    @Override
    public short getShort(byte[] rawDbData) throws SQLException {
        return readUint1(rawDbData);
    }

    @Override
    public int getInt(byte[] rawDbData) throws SQLException {
        return readUint1(rawDbData);
    }

    @Override
    public long getLong(byte[] rawDbData) throws SQLException {
        return readUint1(rawDbData);
    }

    @Override
    public float getFloat(byte[] rawDbData) throws SQLException {
        return readUint1(rawDbData);
    }

    @Override
    public double getDouble(byte[] rawDbData) throws SQLException {
        return readUint1(rawDbData);
    }

    @Override
    public BigDecimal getBigDecimal(byte[] rawDbData) throws SQLException {
        return BigDecimal.valueOf(readUint1(rawDbData));
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        // Masks the byte at off directly, so the result is a boxed Integer rather than the short
        // that readUint1 returns.
        return bytes[off] & 0xFF;
    }
}
