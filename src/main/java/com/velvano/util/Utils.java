package com.velvano.util;

import com.velvano.log.Logger;

import java.util.Arrays;

public class Utils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Traces entry into the calling method with its arguments. Nothing is computed while trace is
     * off.
     */
    public static void enter(Logger logger, Object... args) {
        if (!logger.isTraceEnabled()) {
            return;
        }
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        logger.trace("enter {}.{}{}", caller.getClassName(), caller.getMethodName(), Arrays.deepToString(args));
    }

    /**
     * Narrows each count to int; counts above Integer.MAX_VALUE become Integer.MAX_VALUE.
     */
    public static int[] toIntArray(long[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) values[i];
        }
        return result;
    }

    /**
     * Upper-case hex text of the bytes, two digits per byte.
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
