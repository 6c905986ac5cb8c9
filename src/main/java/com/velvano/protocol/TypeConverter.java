package com.velvano.protocol;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class TypeConverter {
    public static String castToString(Object value, int type) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static Timestamp castToTimeStamp(Object value) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static Time castToTime(Object value) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static Date castToDate(Object value) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static BigDecimal castToBigDecimal(Object value, int scale, int type) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static int castToInt(Object value, int type) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static long castToLong(Object value, int type) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static double castToDouble(Object value, int type) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static float castToFloat(Object value, int type) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static boolean castToBoolean(Object value) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
