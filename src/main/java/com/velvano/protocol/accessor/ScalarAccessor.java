/*
 * getValue decodes the cell according to the kept type code, and every typed getter converts the
 * object that convertible returns. Subclasses change that one source: BitAccessor replaces
 * convertible with an unsigned BigInteger, and StringAccessor replaces getValue with the decoded
 * text. The same TypeConverter conversions and overflow checks therefore serve all of them.
 */
package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.protocol.TypeConverter;
import com.velvano.util.ByteConverter;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Accessor for BOOLEAN (1), the signed integers TINYINT, SMALLINT, INTEGER and BIGINT (2 to 5, 1,
 * 2, 4 and 8 bytes), FLOAT (10), DOUBLE (11) and NUMBER (12). getValue gives a Boolean, Byte,
 * Short, Integer, Long, Float, Double or BigDecimal; the other getters convert that object with
 * TypeConverter, so a fraction is cut off and a value out of the target's range overflows.
 */
public class ScalarAccessor extends AbstractAccessor {
    /**
     * Protected so subclasses can branch on it, as StringAccessor does when choosing a charset.
     */
    protected final int yasType;

    ScalarAccessor(int yasType) {
        this.yasType = yasType;
    }

    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(yasType);
    }

    /**
     * The object the getters convert: getValue's object for the whole array.
     */
    protected Object convertible(byte[] data) throws SQLException {
        // Decodes from offset 0 across the whole array.
        return getValue(data, 0, data.length);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        return TypeConverter.castToString(convertible(data), Types.VARCHAR);
    }

    @Override
    public boolean getBoolean(byte[] data) throws SQLException {
        return TypeConverter.castToBoolean(convertible(data));
    }

    @Override
    public byte getByte(byte[] data) throws SQLException {
        // Converts to int first, then narrows; a value that changes when cast means overflow: 300
        // casts to 44, so it fails, while -128 passes.
        int v = TypeConverter.castToInt(convertible(data), Types.TINYINT);
        if (v != (byte) v) {
            throw SQLError.overFlowException(getCurrentTypeName(), "Byte");
        }
        return (byte) v;
    }

    @Override
    public short getShort(byte[] data) throws SQLException {
        // Same check for 16 bits: 40000 casts to -25536 and fails, while 32767 passes.
        int v = TypeConverter.castToInt(convertible(data), Types.SMALLINT);
        if (v != (short) v) {
            throw SQLError.overFlowException(getCurrentTypeName(), "Short");
        }
        return (short) v;
    }

    @Override
    public int getInt(byte[] data) throws SQLException {
        return TypeConverter.castToInt(convertible(data), Types.INTEGER);
    }

    @Override
    public long getLong(byte[] data) throws SQLException {
        return TypeConverter.castToLong(convertible(data), Types.BIGINT);
    }

    @Override
    public float getFloat(byte[] data) throws SQLException {
        return TypeConverter.castToFloat(convertible(data), Types.REAL);
    }

    @Override
    public double getDouble(byte[] data) throws SQLException {
        return TypeConverter.castToDouble(convertible(data), Types.DOUBLE);
    }

    @Override
    public BigDecimal getBigDecimal(byte[] data) throws SQLException {
        return TypeConverter.castToBigDecimal(convertible(data), -1, Types.NUMERIC);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        switch (yasType) {
            case 1:
                // Any non-zero byte reads as true.
                return bytes[off] != 0;
            case 2:
                // One signed byte, boxed as Byte.
                return bytes[off];
            case 3:
                // Codes 3 to 5 and 10 to 11 read fixed-width values starting at off through
                // ByteConverter.
                return ByteConverter.int2(bytes, off);
            case 4:
                return ByteConverter.int4(bytes, off);
            case 5:
                return ByteConverter.int8(bytes, off);
            case 10:
                return ByteConverter.float4(bytes, off);
            case 11:
                return ByteConverter.float8(bytes, off);
            default:
                // Reached for NUMBER (12) and any other code this class is built with; it is the
                // only branch that reads len.
                return ByteConverter.bytesToBigDecimal(bytes, off, len);
        }
    }
}
