package com.velvano.protocol.accessor;

import com.velvano.core.DataType;
import com.velvano.jdbc.YasConnection;
import com.velvano.protocol.InternalTimeStamp;
import com.velvano.util.ByteConverter;
import com.velvano.util.YasTime;
import com.velvano.util.YasTimestamp;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Calendar;

/**
 * Accessor for DATE (13), TIME (15) and the TIMESTAMP kinds (16, 17 with time zone, 18 with local
 * time zone). The wire value holds wall-clock fields without a zone; the getters place them in the
 * calendar's time zone, or the default one without a calendar. getValue gives a Date, a YasTime
 * keeping the microseconds, or a Timestamp (a YasTimestamp for code 17).
 */
public class DateTimeAccessor extends AbstractAccessor {
    private final int yasType;

    DateTimeAccessor(int yasType) {
        this.yasType = yasType;
    }

    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(yasType);
    }

    /**
     * The wall-clock fields of a value in the default time zone, to the microsecond (a
     * Timestamp's or YasTime's nanoseconds, else the milliseconds).
     */
    public static InternalTimeStamp fieldsOf(java.util.Date value) {
        InternalTimeStamp its = new InternalTimeStamp();
        its.setDateAndTime(value.getTime());
        if (value instanceof Timestamp) {
            its.setFraction(((Timestamp) value).getNanos() / 1000);
        } else if (value instanceof YasTime) {
            its.setFraction(((YasTime) value).getNanos() / 1000);
        }
        return its;
    }

    static YasTime toTime(InternalTimeStamp its, Calendar cal) {
        YasTime time = new YasTime(its.getMillis(cal));
        time.setNanos(its.getFraction() * 1000);
        return time;
    }

    static Timestamp toTimestamp(InternalTimeStamp its, Calendar cal, boolean withZone) {
        long millis = its.getMillis(cal);
        Timestamp ts = withZone ? new YasTimestamp(millis) : new Timestamp(millis);
        ts.setNanos(its.getFraction() * 1000);
        return ts;
    }

    private InternalTimeStamp read(byte[] bytes, int off) {
        long value = ByteConverter.int8(bytes, off);
        return yasType == 15 ? InternalTimeStamp.transValueToTime(value) : InternalTimeStamp.transValueToTimeStamp(value);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        return getValue(data, 0, data.length).toString();
    }

    @Override
    public Date getDate(byte[] data, Calendar cal) throws SQLException {
        if (yasType == 15) {
            throw unsupported("Date");
        }
        return new Date(read(data, 0).getMillis(cal));
    }

    @Override
    public Time getTime(byte[] data, Calendar cal) throws SQLException {
        return toTime(read(data, 0), cal);
    }

    @Override
    public Timestamp getTimestamp(byte[] data, Calendar cal) throws SQLException {
        return toTimestamp(read(data, 0), cal, yasType == 17);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        InternalTimeStamp its = read(bytes, off);
        if (yasType == 13) {
            return new Date(its.getMillis(null));
        }
        return yasType == 15 ? toTime(its, null) : toTimestamp(its, null, yasType == 17);
    }

    /**
     * Also gives the java.time forms LocalDate, LocalTime, LocalDateTime and OffsetDateTime (in the
     * default time zone).
     */
    @Override
    public Object getObject(byte[] data, Class clazz, YasConnection connection) throws SQLException {
        if (clazz == LocalTime.class) {
            return getTime(data, null).toLocalTime();
        }
        LocalDateTime ldt = getTimestamp(data, null).toLocalDateTime();
        if (clazz == LocalDateTime.class) {
            return ldt;
        }
        if (clazz == LocalDate.class && yasType != 15) {
            return ldt.toLocalDate();
        }
        if (clazz == OffsetDateTime.class) {
            return ldt.atZone(ZoneId.systemDefault()).toOffsetDateTime();
        }
        return super.getObject(data, clazz, connection);
    }
}
