/*
 * Maps the server's numeric type codes to names through a fixed table, flags the user-defined type
 * codes, and hashes a Java value for a sharding key of a given type. The hash first builds the
 * value's bytes for that type, then folds them with 32-bit FNV-1.
 */
package com.velvano.core;

import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.protocol.InternalTimeStamp;
import com.velvano.protocol.accessor.DateTimeAccessor;
import com.velvano.util.ByteConverter;
import com.velvano.util.CharacterSet;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * The server's type codes and their names.
 */
public class DataType {
    public static final int CURSOR = 40;
    public static final int VECTOR = 41;

    /**
     * Sized so index 41, the highest code, fits; codes with no entry stay null.
     */
    private static final String[] NAMES = new String[42];

    static {
        NAMES[1] = "BOOLEAN";
        NAMES[2] = "TINYINT";
        NAMES[3] = "SMALLINT";
        NAMES[4] = "INTEGER";
        NAMES[5] = "BIGINT";
        NAMES[6] = "UTINYINT";
        NAMES[7] = "USMALLINT";
        NAMES[8] = "UINT";
        NAMES[10] = "FLOAT";
        NAMES[11] = "DOUBLE";
        NAMES[12] = "NUMBER";
        NAMES[13] = "DATE";
        NAMES[15] = "TIME";
        NAMES[16] = "TIMESTAMP";
        NAMES[17] = "TIMESTAMP WITH TIME ZONE";
        NAMES[18] = "TIMESTAMP WITH LOCAL TIME ZONE";
        NAMES[19] = "INTERVAL YEAR TO MONTH";
        NAMES[20] = "INTERVAL DAY TO SECOND";
        NAMES[24] = "CHAR";
        NAMES[25] = "NCHAR";
        NAMES[26] = "VARCHAR";
        NAMES[27] = "NVARCHAR";
        NAMES[28] = "RAW";
        NAMES[29] = "CLOB";
        NAMES[30] = "BLOB";
        NAMES[31] = "BIT";
        NAMES[32] = "ROWID";
        NAMES[33] = "NCLOB";
        NAMES[35] = "JSON";
        NAMES[36] = "OBJECT";
        NAMES[37] = "VARRAY";
        NAMES[38] = "NESTED TABLE";
        NAMES[39] = "XMLTYPE";
        NAMES[CURSOR] = "CURSOR";
        NAMES[VECTOR] = "VECTOR";
    }

    public static String getTypeName(int code) {
        // Out-of-range codes such as -1 or 42, and gaps such as 9 or 14, give UNKNOWN instead of
        // throwing.
        return code >= 0 && code < NAMES.length && NAMES[code] != null ? NAMES[code] : "UNKNOWN";
    }

    public static boolean isUdtType(int code) {
        // 36, 37 and 38 are the OBJECT, VARRAY and NESTED TABLE entries of the name table.
        return code == 36 || code == 37 || code == 38;
    }

    /**
     * The 32-bit FNV-1 hash of the value's wire bytes under the type: integer kinds at their width,
     * strings in the given charset, numbers as NUMBER bytes, dates and timestamps as their 8-byte
     * value.
     */
    public static long hash(int yasType, Object value, short charset) throws SQLException {
        byte[] data;
        switch (yasType) {
            case 2:
                // One byte keeps only the low 8 bits, so 200 is stored as the byte 0xC8.
                data = new byte[] {(byte) toLong(value)};
                break;
            case 3:
                data = new byte[2];
                ByteConverter.int2(data, 0, (int) toLong(value));
                break;
            case 4:
                data = new byte[4];
                ByteConverter.int4(data, 0, (int) toLong(value));
                break;
            case 5:
                data = new byte[8];
                ByteConverter.int8(data, 0, toLong(value));
                break;
            case 24:
            case 25:
            case 26:
            case 27:
                data = value.toString().getBytes(CharacterSet.getCharSet(charset));
                break;
            case 12:
                // The NUMBER bytes go into an 18-byte buffer, which is trimmed to the length the
                // converter returns; a value that is not a BigDecimal goes through its text, so
                // Integer 5 becomes BigDecimal 5.
                byte[] buf = new byte[18];
                int len = ByteConverter.bigDecimalToBytes(buf, 0,
                        value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString()));
                data = java.util.Arrays.copyOf(buf, len);
                break;
            case 13:
            case 16:
                // Any java.util.Date subclass is accepted; other classes raise a conversion error
                // naming both types.
                if (!(value instanceof java.util.Date)) {
                    throw SQLError.transformException(value.getClass().getName(), getTypeName(yasType));
                }
                data = new byte[8];
                ByteConverter.int8(data, 0,
                        InternalTimeStamp.transTimeStampToValue(DateTimeAccessor.fieldsOf((java.util.Date) value)));
                break;
            default:
                throw SQLError.createSQLException("Unsupported sharding key type: " + getTypeName(yasType),
                        YasState.INVALID_PARAMETER_TYPE);
        }
        // The loop multiplies by the prime before XOR-ing each byte. The mask keeps the product to
        // 32 bits, and b & 0xFF stops negative bytes from sign-extending, so the result lies in 0
        // to 2^32-1.
        long hash = 0x811c9dc5L;
        for (byte b : data) {
            hash = (hash * 16777619L) & 0xFFFFFFFFL;
            hash ^= b & 0xFF;
        }
        return hash;
    }

    private static long toLong(Object value) {
        // longValue truncates numbers, so 3.9 gives 3. Other values are trimmed and parsed, so " 7
        // " gives 7, and non-numeric text throws NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }
}
