package com.velvano.protocol;

import com.velvano.core.DataType;
import com.velvano.jdbc.YasTypes;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.json.YasonValue;
import com.velvano.util.Utils;
import com.velvano.util.YasTime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.temporal.TemporalAccessor;

/**
 * Converts the Java objects a user passes, or an accessor decodes, to the Java form of a target
 * type. The int type argument is the target's JDBC type number (vendor numbers such as 3009 JSON
 * included); it names the target in error messages. A value that cannot be converted raises
 * SQLError.convertValueException, a number out of the target's range SQLError.overFlowException.
 */
public class TypeConverter {
    private static SQLException refuse(Object value, String target) {
        return SQLError.convertValueException(value.getClass().getName(), String.valueOf(value), target);
    }

    private static String typeName(int type) {
        return DataType.getTypeName(YasTypes.getYasType(type));
    }

    /**
     * Text of the value: strings as they are, BigDecimal in plain notation, a Clob's whole content,
     * bytes as hex text, a java.util.Date that is no java.sql type as timestamp text, and numbers,
     * booleans, characters, java.sql and java.time values and YASON values (JSON text) by toString.
     */
    public static String castToString(Object value, int type) throws SQLException {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof byte[]) {
            return Utils.toHexString((byte[]) value);
        }
        if (value.getClass() == java.util.Date.class) {
            return castToTimeStamp(value).toString();
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Character
                || value instanceof java.util.Date || value instanceof TemporalAccessor || value instanceof YasonValue) {
            return value.toString();
        }
        throw refuse(value, typeName(type));
    }

    /**
     * A Timestamp as it is; another java.util.Date at its instant; LocalDateTime, LocalDate (at
     * midnight) and OffsetDateTime (its local date-time, the offset dropped) in the default time
     * zone; text as yyyy-mm-dd[( |T)hh:mm:ss[.f...]].
     */
    public static Timestamp castToTimeStamp(Object value) throws SQLException {
        if (value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof LocalDate) {
            return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
        }
        if (value instanceof OffsetDateTime) {
            return Timestamp.valueOf(((OffsetDateTime) value).toLocalDateTime());
        }
        if (value instanceof String) {
            String text = ((String) value).trim().replace('T', ' ');
            try {
                return text.indexOf(' ') < 0 ? new Timestamp(Date.valueOf(text).getTime()) : Timestamp.valueOf(text);
            } catch (IllegalArgumentException e) {
                throw refuse(value, "TIMESTAMP");
            }
        }
        throw refuse(value, "TIMESTAMP");
    }

    /**
     * A Time as it is; a LocalTime or text hh:mm:ss[.f...] (after an optional date and a space)
     * as a YasTime keeping the fraction; any value castToTimeStamp takes as a YasTime of that
     * instant with the timestamp's nanoseconds.
     */
    public static Time castToTime(Object value) throws SQLException {
        if (value instanceof Time) {
            return (Time) value;
        }
        if (value instanceof LocalTime) {
            return YasTime.valueOf((LocalTime) value);
        }
        if (value instanceof String) {
            try {
                return YasTime.valueOf(((String) value).trim());
            } catch (IllegalArgumentException e) {
                throw refuse(value, "TIME");
            }
        }
        Timestamp ts = castToTimeStamp(value);
        YasTime time = new YasTime(ts.getTime());
        time.setNanos(ts.getNanos());
        return time;
    }

    /**
     * A Date as it is, a LocalDate at midnight, and any value castToTimeStamp takes at that instant
     * (a time of day is kept, as a DATE value carries one).
     */
    public static Date castToDate(Object value) throws SQLException {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof LocalDate) {
            return Date.valueOf((LocalDate) value);
        }
        return new Date(castToTimeStamp(value).getTime());
    }

    /**
     * Numbers and numeric text as BigDecimal (a float or double by its shortest decimal text),
     * booleans as 1 or 0; a scale of 0 or more rounds half up to it, -1 keeps the value's scale.
     */
    public static BigDecimal castToBigDecimal(Object value, int scale, int type) throws SQLException {
        BigDecimal result;
        if (value instanceof BigDecimal) {
            result = (BigDecimal) value;
        } else if (value instanceof Boolean) {
            result = ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        } else if (value instanceof Number || value instanceof String) {
            try {
                result = new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                throw refuse(value, typeName(type));
            }
        } else {
            throw refuse(value, typeName(type));
        }
        return scale < 0 ? result : result.setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * castToLong narrowed to int; a value outside the int range overflows.
     */
    public static int castToInt(Object value, int type) throws SQLException {
        long v = castToLong(value, type);
        if (v != (int) v) {
            throw SQLError.overFlowException(value.getClass().getSimpleName(), typeName(type));
        }
        return (int) v;
    }

    /**
     * Integral numbers as they are; other numbers, numeric text and booleans through
     * castToBigDecimal with the fraction cut off (2.9 gives 2); a value outside the long range
     * overflows.
     */
    public static long castToLong(Object value, int type) throws SQLException {
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        BigInteger v = castToBigDecimal(value, -1, type).toBigInteger();
        if (v.bitLength() > 63) {
            throw SQLError.overFlowException(value.getClass().getSimpleName(), typeName(type));
        }
        return v.longValue();
    }

    /**
     * Numbers by doubleValue, numeric text parsed, booleans as 1 or 0.
     */
    public static double castToDouble(Object value, int type) throws SQLException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                throw refuse(value, typeName(type));
            }
        }
        throw refuse(value, typeName(type));
    }

    /**
     * Numbers by floatValue; anything else as castToDouble narrowed to float.
     */
    public static float castToFloat(Object value, int type) throws SQLException {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return (float) castToDouble(value, type);
    }

    /**
     * Booleans as they are, the text true or false in any case, and any other number or numeric
     * text as true when it is not zero.
     */
    public static boolean castToBoolean(Object value) throws SQLException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return "true".equalsIgnoreCase(text);
            }
        }
        return castToBigDecimal(value, -1, Types.BOOLEAN).signum() != 0;
    }
}
