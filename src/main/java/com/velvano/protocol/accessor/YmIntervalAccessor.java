/*
 * Turns a four-byte year-month interval, decoded with ByteConverter.int4, into either its text
 * form or a java.time.Period, both through IntervalType converters. getPeriod and getValue share
 * readPeriod, which takes an offset so getValue can decode straight from the row buffer.
 */
package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.protocol.IntervalType;
import com.velvano.util.ByteConverter;

import java.sql.SQLException;
import java.time.Period;
import java.util.Arrays;

public class YmIntervalAccessor extends AbstractAccessor {
    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(19);
    }

    @Override
    public String getString(byte[] data) {
        return IntervalType.convertYmIntervalToString(ByteConverter.int4(data, 0));
    }

    @Override
    public Period getPeriod(byte[] rawDbData) throws SQLException {
        return readPeriod(rawDbData, 0);
    }

    private Period readPeriod(byte[] data, int off) throws SQLException {
        return IntervalType.convertYmIntervalToPeriod(ByteConverter.int4(data, off));
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        getString(Arrays.copyOfRange(bytes, off, off + len));
        return readPeriod(bytes, off);
    }
}
