package com.velvano.protocol.accessor;

import com.velvano.protocol.TypeConverter;
import com.velvano.util.CharacterSet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Accessor for CHAR (24) and VARCHAR (26), text in the session charset, and NCHAR (25) and
 * NVARCHAR (27), text in the session ncharset. Numeric and boolean getters parse the text; the
 * date and time getters parse it as TypeConverter does and place the fields in the calendar's time
 * zone.
 */
public class StringAccessor extends ScalarAccessor {
    StringAccessor(int yasType) {
        super(yasType);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        short charset = yasType == 25 || yasType == 27 ? session.getNCharset() : session.getCharset();
        return new String(bytes, off, len, CharacterSet.getCharSet(charset));
    }

    @Override
    public Reader getCharacterStream(byte[] data) throws SQLException {
        return new StringReader(getString(data));
    }

    /**
     * The stored bytes, in the column's charset.
     */
    @Override
    public InputStream getBinaryStream(byte[] data) throws SQLException {
        return new ByteArrayInputStream(data);
    }

    @Override
    public Date getDate(byte[] data, Calendar cal) throws SQLException {
        return new Date(DateTimeAccessor.fieldsOf(TypeConverter.castToDate(getString(data))).getMillis(cal));
    }

    @Override
    public Time getTime(byte[] data, Calendar cal) throws SQLException {
        return DateTimeAccessor.toTime(DateTimeAccessor.fieldsOf(TypeConverter.castToTime(getString(data))), cal);
    }

    @Override
    public Timestamp getTimestamp(byte[] data, Calendar cal) throws SQLException {
        return DateTimeAccessor.toTimestamp(
                DateTimeAccessor.fieldsOf(TypeConverter.castToTimeStamp(getString(data))), cal, false);
    }
}
