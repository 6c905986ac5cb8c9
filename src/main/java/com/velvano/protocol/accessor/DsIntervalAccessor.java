/*
 * Decodes an 8-byte signed count of microseconds, read from the start of the cell for text and
 * from off in a slice for getValue.
 */
package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.util.ByteConverter;

import java.sql.SQLException;
import java.time.Duration;
import java.util.Locale;

/**
 * Accessor for INTERVAL DAY TO SECOND (20), a signed count of microseconds: text
 * +DD HH:MM:SS.FFFFFF (days at least two digits), getValue a Duration.
 */
public class DsIntervalAccessor extends AbstractAccessor {
    private static final long MICROS_PER_SECOND = 1000000L;

    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(20);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        long micros = ByteConverter.int8(data, 0);
        long abs = Math.abs(micros);
        long seconds = abs / MICROS_PER_SECOND;
        // Worked example: micros = -90061000001 gives abs 90061000001 and seconds 90061, so days
        // 1, hours 25 % 24 = 1, minutes 1501 % 60 = 1, seconds 1 and fraction 1, which prints "-01
        // 01:01:01.000001".
        return String.format(Locale.ROOT, "%s%02d %02d:%02d:%02d.%06d", micros < 0 ? "-" : "+", seconds / 86400,
                seconds / 3600 % 24, seconds / 60 % 60, seconds % 60, abs % MICROS_PER_SECOND);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        long micros = ByteConverter.int8(bytes, off);
        // floorDiv and floorMod keep the nanosecond adjustment non-negative, as Duration.ofSeconds
        // accepts: -1500000 becomes -2 seconds plus 500000000 nanoseconds, which is -1.5 seconds.
        return Duration.ofSeconds(Math.floorDiv(micros, MICROS_PER_SECOND), Math.floorMod(micros, MICROS_PER_SECOND) * 1000);
    }
}
