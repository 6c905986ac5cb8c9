package com.velvano.protocol;

import java.sql.SQLException;
import java.time.Period;

public class IntervalType {
    public static String convertYmIntervalToString(int months) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static Period convertYmIntervalToPeriod(int months) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
