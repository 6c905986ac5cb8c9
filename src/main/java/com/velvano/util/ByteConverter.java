package com.velvano.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * Reads and writes numbers in the wire byte order, big-endian, the same order as
 * protocol.Packet. A NUMBER value is one scale byte followed by the unscaled value in
 * two's-complement bytes, at most 18 bytes in all.
 */
public class ByteConverter {
    private static final MathContext NUMBER_PRECISION = new MathContext(38);

    public static int uint2(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    public static short int2(byte[] b, int off) {
        return (short) uint2(b, off);
    }

    public static void int2(byte[] b, int off, int value) {
        b[off] = (byte) (value >>> 8);
        b[off + 1] = (byte) value;
    }

    public static int int4(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8)
                | (b[off + 3] & 0xFF);
    }

    public static long uint4(byte[] b, int off) {
        return int4(b, off) & 0xFFFFFFFFL;
    }

    public static void int4(byte[] b, int off, int value) {
        b[off] = (byte) (value >>> 24);
        b[off + 1] = (byte) (value >>> 16);
        b[off + 2] = (byte) (value >>> 8);
        b[off + 3] = (byte) value;
    }

    public static long int8(byte[] b, int off) {
        return ((long) int4(b, off) << 32) | uint4(b, off + 4);
    }

    public static void int8(byte[] b, int off, long value) {
        int4(b, off, (int) (value >>> 32));
        int4(b, off + 4, (int) value);
    }

    public static float float4(byte[] b, int off) {
        return Float.intBitsToFloat(int4(b, off));
    }

    public static void float4(byte[] b, int off, float value) {
        int4(b, off, Float.floatToIntBits(value));
    }

    public static double float8(byte[] b, int off) {
        return Double.longBitsToDouble(int8(b, off));
    }

    public static void float8(byte[] b, int off, double value) {
        int8(b, off, Double.doubleToLongBits(value));
    }

    /**
     * Writes a NUMBER into buf at off and returns the bytes used. Values are rounded to 38
     * significant digits, so the unscaled part fits 16 bytes; the scale must fit a signed byte.
     */
    public static int bigDecimalToBytes(byte[] buf, int off, BigDecimal value) throws java.sql.SQLException {
        BigDecimal rounded = value.round(NUMBER_PRECISION);
        if (rounded.scale() > Byte.MAX_VALUE) {
            rounded = rounded.setScale(Byte.MAX_VALUE, java.math.RoundingMode.HALF_UP);
        }
        if (rounded.scale() < Byte.MIN_VALUE) {
            throw new java.sql.SQLException("Numeric value out of range: " + value, "22003");
        }
        byte[] unscaled = rounded.unscaledValue().toByteArray();
        buf[off] = (byte) rounded.scale();
        System.arraycopy(unscaled, 0, buf, off + 1, unscaled.length);
        return unscaled.length + 1;
    }

    /**
     * Reads a NUMBER of len bytes written by bigDecimalToBytes.
     */
    public static BigDecimal bytesToBigDecimal(byte[] buf, int off, int len) {
        byte[] unscaled = new byte[len - 1];
        System.arraycopy(buf, off + 1, unscaled, 0, len - 1);
        return new BigDecimal(new BigInteger(unscaled), buf[off]);
    }
}
