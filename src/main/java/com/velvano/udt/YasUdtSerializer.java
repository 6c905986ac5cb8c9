/*
 * Converts a YasStruct or YasArray into one byte buffer for a UDT value. encodeStruct and
 * encodeArray pass each attribute or element to serializeObject, which picks an encoder by SQL
 * type code and returns length-prefixed bytes. buildEncodedData then writes a 20-byte header
 * followed by those pieces. String, LOB, JSON and XML encoders depend on the Session, so
 * setSession has to be called first. The buffer and write offset from the last serialize call are
 * kept on the instance and read back through getEncodedData and getDataLen.
 */
package com.velvano.udt;

import com.velvano.Session;
import com.velvano.exception.YasState;
import com.velvano.jdbc.YasBlob;
import com.velvano.jdbc.YasClob;
import com.velvano.jdbc.YasRowID;
import com.velvano.jdbc.YasSQLXML;
import com.velvano.jdbc.YasTypes;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.jdbc.exception.YasException;
import com.velvano.json.YasonFactory;
import com.velvano.json.YasonParser;
import com.velvano.json.YasonValue;
import com.velvano.protocol.InternalTimeStamp;
import com.velvano.protocol.TypeConverter;
import com.velvano.util.ByteConverter;
import com.velvano.util.CharacterSet;
import com.velvano.util.Messages;
import com.velvano.util.YasTime;
import com.velvano.util.YasTimestamp;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.RowId;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Each instance keeps only the buffer from its most recent serialize call; a later call replaces
 * encodedData and offset, so copy the result out with getEncodedData before reusing the instance.
 */
public class YasUdtSerializer {
    /**
     * encodeArray writes this into byte index 2 of the header, which buildEncodedData leaves zero
     * for structs.
     */
    private static final byte UDT_ARRAY_TYPE_FLAG = 0x10;
    /**
     * Write position into encodedData; after buildEncodedData it equals the used length,
     * totalLength + 20, and getEncodedData copies exactly that many bytes.
     */
    private int offset = 0;
    private byte[] encodedData = null;
    private Blob blob = null;
    private int realDataLen = 0;
    private boolean asLob = false;
    private Session session;
    /**
     * Created the first time a JSON value needs text parsing and reused after that.
     */
    private YasonFactory yasonFactory;

    public boolean isAsLob() {
        return asLob;
    }

    public Blob getBlob() {
        return blob;
    }

    /**
     * Must be set before serializing strings, LOBs, CLOBs, JSON, XML or SQLData structs, because
     * those encoders ask the session for charsets, new lobs or the connection.
     */
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Lengths below 253 take one byte, since a first byte of 253 marks a 2-byte length when read
     * back. The others take marker 0xFD (253) plus a 2-byte length, for 3 bytes in all.
     */
    private byte[] encodeLength(int len) {
        byte[] data;

        // Example: 200 becomes the single byte 0xC8, while 300 becomes 0xFD followed by 300
        // written through ByteConverter.int2.
        if (len < 253) {
            data = new byte[1];
            data[0] = (byte) (len & 0xff);
        } else {
            // marker byte followed by a 2-byte length
            data = new byte[3];
            data[0] = -3;
            ByteConverter.int2(data, 1, len);
        }

        return data;
    }

    /**
     * Variable-width prefix used for locators and nested UDT bodies: up to 250 takes one byte, 251
     * through 32766 takes marker 0xFB (-5) plus 2 bytes, and anything larger takes marker 0xFC
     * (-4) plus 4 bytes; 1000 gives three bytes and 40000 gives five.
     */
    private byte[] encodeVarLength(int len) {
        byte[] data;
        if (len <= 250) {
            data = new byte[1];
            data[0] = (byte) (len & 255);
        } else if (len < 32767) {
            // marker byte followed by a 2-byte length
            data = new byte[3];
            data[0] = -5;
            ByteConverter.int2(data, 1, len);
        } else {
            // marker byte followed by a 4-byte length
            data = new byte[5];
            data[0] = -4;
            ByteConverter.int4(data, 1, len);
        }

        return data;
    }

    /**
     * A lone 0xFF byte marks SQL NULL; a one-byte length from encodeLength or encodeVarLength
     * always stays below that value.
     */
    private byte[] encodeNull() {
        byte[] data = new byte[1];
        data[0] = -1;

        return data;
    }

    /**
     * Reads the whole stream into memory 2048 bytes at a time and widens each byte to a char with
     * the same 0–255 code. The resulting string is then encoded with the session charset. An
     * IOException is rethrown as a SQLException with IO_ERROR state.
     */
    private byte[] encodeStream(InputStream inputStream) throws YasException {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] temp = new byte[2048];
            int byteRead = 0;
            while ((byteRead = inputStream.read(temp)) > 0) {
                for (int i = 0; i < byteRead; i++) {
                    sb.append((char) (temp[i] & 0xff));
                }
            }
        } catch (IOException ex) {
            throw SQLError.createSQLException(ex.getMessage(), YasState.IO_ERROR);
        }

        return encodeString(sb.toString());
    }

    private byte[] encodeString(String str) {
        return encodeStringWithCharset(str, this.session.getCharset());
    }

    /**
     * The prefix counts encoded bytes, not chars, so with a multi-byte charset a 3-character
     * string can need more than 3 bytes.
     */
    private byte[] encodeStringWithCharset(String str, short charsetId) {
        byte[] inner = str.getBytes(CharacterSet.getCharSet(charsetId));
        byte[] len = encodeLength(inner.length);

        byte[] data = new byte[len.length + inner.length];
        System.arraycopy(len, 0, data, 0, len.length);
        System.arraycopy(inner, 0, data, len.length, inner.length);

        return data;
    }

    /**
     * bigDecimalToBytes fills the 18-byte scratch buffer and returns how many bytes it used; only
     * that many bytes follow the length prefix.
     */
    private byte[] encodeDecimal(BigDecimal num) throws SQLException {
        byte[] bigDcmBytes = new byte[18];
        int bigDcmLen = ByteConverter.bigDecimalToBytes(bigDcmBytes, 0, num);

        byte[] len = encodeLength(bigDcmLen);
        byte[] data = new byte[bigDcmLen + len.length];
        System.arraycopy(len, 0, data, 0, len.length);
        System.arraycopy(bigDcmBytes, 0, data, len.length, bigDcmLen);

        return data;
    }

    /**
     * The fixed-size encoders share one layout: a one-byte encodeLength prefix (all their sizes
     * are under 253) followed by the value written through ByteConverter.
     */
    private byte[] encodeByte(byte num) {
        byte[] len = encodeLength(1);
        byte[] data = new byte[len.length + 1];

        System.arraycopy(len, 0, data, 0, len.length);
        data[len.length] = num;

        return data;
    }

    /**
     * A boolean is one value byte after a length of 1, so true encodes as 01 01 and false as 01
     * 00.
     */
    private byte[] encodeBoolean(boolean bool) {
        if (bool) {
            return encodeByte((byte) 0x01);
        } else {
            return encodeByte((byte) 0x00);
        }
    }

    private byte[] encodeShort(short num) {
        byte[] len = encodeLength(2);
        byte[] data = new byte[len.length + 2];

        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.int2(data, len.length, num);

        return data;
    }

    private byte[] encodeInt(int num) {
        byte[] len = encodeLength(4);
        byte[] data = new byte[len.length + 4];

        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.int4(data, len.length, num);

        return data;
    }

    /**
     * Accepts an ISO-8601 period string or a Period and stores the total months as a 4-byte int;
     * for example, P1Y2M becomes 14. Any other type is rejected through transformException.
     */
    private byte[] encodeIntervalYearToMonth(Object obj) throws SQLException {
        Period periodValue = null;
        if (obj instanceof String) {
            periodValue = Period.parse(obj.toString());
        } else if (obj instanceof Period) {
            periodValue = (Period) obj;
        } else {
            throw SQLError.transformException(obj.getClass().getName(), "TIMESTAMP_WITH_TIMEZONE");
        }

        long value = periodValue.toTotalMonths();
        byte[] len = encodeLength(4);
        byte[] data = new byte[len.length + 4];
        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.int4(data, len.length, (int) value);
        return data;
    }

    /**
     * Accepts an ISO-8601 duration string or a Duration and stores whole microseconds in 8 bytes.
     * For example, PT1.5S is 1,500,000,000 ns, and dividing by 1000 gives 1,500,000. Nanoseconds
     * below a microsecond are lost to the integer division.
     */
    private byte[] encodeIntervalDayToSecond(Object obj) throws SQLException {
        Duration durationValue = null;
        if (obj instanceof String) {
            durationValue = Duration.parse(obj.toString());
        } else if (obj instanceof Duration) {
            durationValue = (Duration) obj;
        } else {
            throw SQLError.transformException(obj.getClass().getName(), "DsInterval");
        }

        long value = durationValue.toNanos() / 1000;
        byte[] len = encodeLength(8);
        byte[] data = new byte[len.length + 8];
        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.int8(data, len.length, value);
        return data;
    }

    private byte[] encodeLong(long num) {
        byte[] len = encodeLength(8);
        byte[] data = new byte[len.length + 8];

        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.int8(data, len.length, num);

        return data;
    }

    private byte[] encodeFloat(float num) {
        byte[] len = encodeLength(4);
        byte[] data = new byte[len.length + 4];

        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.float4(data, len.length, num);

        return data;
    }

    private byte[] encodeDouble(double num) {
        byte[] len = encodeLength(8);
        byte[] data = new byte[len.length + 8];

        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.float8(data, len.length, num);

        return data;
    }

    /**
     * Picks the encoding by runtime type. A byte[] is copied as is, and a Boolean becomes one
     * byte, 1 or 0. A String or other Number becomes an 8-byte long; longValue truncates, so 3.9
     * is written as 3, and a non-numeric String makes Long.parseLong throw NumberFormatException.
     */
    private byte[] encodeBytesOrNumber(Object obj) throws YasException {
        if (obj instanceof byte[]) {
            byte[] inner = (byte[]) obj;
            return encodeBytesRange(inner, 0, inner.length);
        } else if (obj instanceof Boolean) {
            byte[] inner = new byte[1];
            inner[0] = ((Boolean) obj) ? (byte) 1 : 0;
            return encodeBytesRange(inner, 0, inner.length);
        } else if (obj instanceof String) {
            return encodeLong(Long.parseLong((String) obj));
        } else if(obj instanceof Number) {
            return encodeLong(((Number) obj).longValue());
        } else {
            throw SQLError.transformException(obj.getClass().getName(), "bytes");
        }
    }

    /**
     * Copies count bytes starting at start, behind an encodeLength prefix of count.
     */
    private byte[] encodeBytesRange(byte[] bytes, int start, int count) {
        byte[] len = encodeLength(count);
        byte[] data = new byte[len.length + count];
        System.arraycopy(len, 0, data, 0, len.length);
        System.arraycopy(bytes, start, data, len.length, count);

        return data;
    }

    /**
     * Date and time come from the millisecond value, and the fraction from getNanos converted to
     * microseconds, so 123456789 ns becomes 123456. InternalTimeStamp packs both into the single
     * 8-byte value written here.
     */
    private byte[] encodeTimestamp(Timestamp value) {
        long millisecond = value.getTime();
        InternalTimeStamp its = new InternalTimeStamp();
        its.setDateAndTime(millisecond);
        int nanoSecond = value.getNanos();
        its.setFraction(nanoSecond / 1000);

        long transVal = InternalTimeStamp.transTimeStampToValue(its);

        byte[] len = encodeLength(8);
        byte[] data = new byte[len.length + 8];
        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.int8(data, len.length, transVal);

        return data;
    }

    /**
     * An OffsetDateTime is reduced to its local date-time, so the offset itself is not written; a
     * YasTimestamp goes straight to encodeTimestamp.
     */
    private byte[] encodeTimestampWithZone(Object obj) throws YasException {
        if (obj instanceof OffsetDateTime) {
            return encodeTimestamp(Timestamp.valueOf(((OffsetDateTime) obj).toLocalDateTime()));
        } else if (obj instanceof YasTimestamp) {
            return encodeTimestamp((YasTimestamp) obj);
        } else {
            throw SQLError.transformException(obj.getClass().getName(), "TIMESTAMP_WITH_TIMEZONE");
        }
    }

    /**
     * Both accepted types keep only their local time of day, and the zone offset is not written.
     */
    private byte[] encodeTimeWithZone(Object obj) throws YasException {
        if (obj instanceof OffsetDateTime) {
            return encodeTime(Time.valueOf(((OffsetDateTime) obj).toLocalDateTime().toLocalTime()));
        } else if (obj instanceof OffsetTime) {
            return encodeTime(Time.valueOf(((OffsetTime) obj).toLocalTime()));
        } else {
            throw SQLError.transformException(obj.getClass().getName(), "TIME_WITH_TIMEZONE");
        }
    }

    /**
     * A sub-millisecond fraction is added only for a YasTime; a plain Time carries only the
     * milliseconds returned by getTime.
     */
    private byte[] encodeTime(Time value) {
        long millisecond = value.getTime();
        InternalTimeStamp its = new InternalTimeStamp();
        its.setTime(millisecond);
        if (value instanceof YasTime) {
            its.setFraction(((YasTime) value).getNanos()/1000);
        }
        long transVal = InternalTimeStamp.transTimeToValue(its);

        byte[] len = encodeLength(8);
        byte[] data = new byte[len.length + 8];

        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.int8(data, len.length, transVal);

        return data;
    }

    /**
     * Uses the same packing as encodeTimestamp but sets no fraction, so a date is stored as a full
     * timestamp value.
     */
    private byte[] encodeDate(Date value) {
        long millisecond = value.getTime();
        InternalTimeStamp its = new InternalTimeStamp();
        its.setDateAndTime(millisecond);
        long transVal = InternalTimeStamp.transTimeStampToValue(its);

        byte[] len = encodeLength(8);
        byte[] data = new byte[len.length + 8];
        System.arraycopy(len, 0, data, 0, len.length);
        ByteConverter.int8(data, len.length, transVal);

        return data;
    }

    /**
     * Only a YasRowID exposes raw bytes to copy; any other RowId raises a SQLException with
     * DATA_ERROR state.
     */
    private byte[] encodeRowId(RowId rowIdVal) throws SQLException {
        byte[] rowIdBytes = null;
        if (rowIdVal instanceof YasRowID) {
            rowIdBytes = ((YasRowID) rowIdVal).getRowIdBytes();
        } else {
            throw SQLError.createSQLException("invalid rowid", YasState.DATA_ERROR);
        }

        byte[] len = encodeLength(rowIdBytes.length);
        byte[] data = new byte[len.length + rowIdBytes.length];

        System.arraycopy(len, 0, data, 0, len.length);
        System.arraycopy(rowIdBytes, 0, data, len.length, rowIdBytes.length);

        return data;
    }

    /**
     * Fills a new session blob for a JSON column and returns its locator behind an encodeLength
     * prefix. A YasonValue or byte[] is written whole at position 1, and an InputStream is written
     * chunk by chunk at a running 1-based position. Anything else is cast to JSON text and parsed,
     * and the binary form of the first parsed value is stored.
     */
    private byte[] encodeBlobFromValue(Object value) throws SQLException {
        YasBlob blob = this.session.createBlob();
        if (value instanceof YasonValue) {
            blob.setBytes(1, ((YasonValue)value).getBinaryData());
        } else if (value instanceof byte[]) {
            blob.setBytes(1, (byte[])value);
        } else if (value instanceof InputStream) {
            int byteRead = 0;
            long pos = 1;
            byte[] temp = new byte[2048];
            try {
                // Each chunk is written after the one before.
                while ((byteRead = ((InputStream) value).read(temp)) > 0) {
                    blob.setBytes(pos, Arrays.copyOfRange(temp, 0 , byteRead));
                    pos += byteRead;
                }
            } catch (IOException e) {
                throw SQLError.createSQLException(e.getMessage(), YasState.IO_ERROR);
            }
        } else {
            if (yasonFactory == null) {
                yasonFactory = new YasonFactory();
            }
            String jsonString = TypeConverter.castToString(value, YasTypes.JSON);
            YasonParser parser = yasonFactory.createJsonTextParser(new StringReader(jsonString));
            parser.next();
            blob.setBytes(1, parser.getValue().getBinaryData());
        }

        byte[] locator = blob.getLobLocator();
        byte[] len = encodeLength(locator.length);
        byte[] data = new byte[len.length + locator.length];

        System.arraycopy(len, 0, data, 0, len.length);
        System.arraycopy(locator, 0, data, len.length, locator.length);

        return data;
    }

    /**
     * A Clob is wrapped in a new YasSQLXML, and a String is stored through an SQLXML created by
     * the session connection. An SQLXML argument is cast to YasSQLXML. The XML object's struct is
     * then encoded as a nested UDT.
     */
    private byte[] encodeSqlXml(Object value) throws SQLException {
        YasSQLXML xmlObj = null;
        if (value instanceof SQLXML) {
            xmlObj = (YasSQLXML) value;
        } else if (value instanceof Clob) {
            xmlObj = new YasSQLXML((Clob)value, false);
        } else if (value instanceof String) {
            xmlObj = (YasSQLXML) this.session.getConnection().createSQLXML();
            xmlObj.setString((String) value);
        } else {
            throw SQLError.transformException(value.getClass().getName(), "SQLXML");
        }

        return encodeUdt(xmlObj.getStruct());
    }

    /**
     * Returns the bare locator with no length prefix; serializeObject adds one with
     * encodeRawBytes. A YasBlob is used as is, an InputStream is handed to session.streamToBlob
     * with Long.MAX_VALUE as the length, and a byte[] is copied into a new blob.
     */
    private byte[] encodeBlobLocator(Object value) throws SQLException {
        YasBlob lob = null;
        if (value instanceof YasBlob) {
            lob = (YasBlob) value;
        } else if (value instanceof InputStream) {
            lob = ((YasBlob) this.session.streamToBlob((InputStream) value, Long.MAX_VALUE, false));
        } else if (value instanceof byte[]) {
            lob = this.session.createBlob();
            lob.setBytes(1, (byte[])value);
        } else {
            throw SQLError.transformException(value.getClass().getName(), "Blob");
        }

        return lob.getLobLocator();
    }

    /**
     * Returns the bare CLOB locator, which encodeRawBytes prefixes later. A Reader is drained into
     * memory 8192 chars at a time before a new clob is filled, and any other value that is not a
     * YasClob is stored as its toString text.
     */
    private byte[] encodeClob(Object value) throws SQLException {
        YasClob retVal = null;
        if (value instanceof YasClob) {
            retVal = (YasClob) value;
        } else if (value instanceof Reader) {
            Reader reader = (Reader)value;
            StringBuilder stringBuilder = new StringBuilder();
            char[] charbuffer = new char[8192];
            int length = -1;
            try {
                while ((length = reader.read(charbuffer)) != -1) {
                    stringBuilder.append(charbuffer, 0, length);
                }
                retVal = this.session.createClob();
                retVal.setString(1, stringBuilder.toString());
            } catch (IOException ioe) {
                throw SQLError.createSQLException("reader io error", YasState.IO_ERROR);
            }
        } else {
            retVal = this.session.createClob();
            retVal.setString(1,value.toString());
        }

        return retVal.getLobLocator();
    }

    /**
     * Unlike the fixed-size encoders, this uses encodeVarLength, so payloads of 32767 bytes or
     * more get a 4-byte length.
     */
    private byte[] encodeRawBytes(byte[] bytes) throws SQLException {
        byte[] len = encodeVarLength(bytes.length);

        byte[] data = new byte[len.length + bytes.length];
        System.arraycopy(len, 0, data, 0, len.length);
        System.arraycopy(bytes, 0, data, len.length, bytes.length);

        return data;
    }

    /**
     * Drops the first two bytes of the value's own serial form and writes the rest behind a
     * variable length; a 60-byte serial form becomes a one-byte prefix of 58 followed by 58 bytes.
     */
    private byte[] encodeUdt(AbstractUDT value) throws SQLException {
        byte[] udtData = value.getSerialData();
        int udtLen = udtData.length - 2;
        byte[] len = encodeVarLength(udtLen);
        byte[] data = new byte[len.length + udtLen];

        System.arraycopy(len, 0, data, 0, len.length);
        System.arraycopy(udtData, 2, data, len.length, udtLen);

        return data;
    }

    /**
     * Dispatches one value to its encoder by SQL type code and returns its length-prefixed bytes;
     * encodeStruct and encodeArray call it once per attribute or element. Null is checked before
     * the type is mapped, so a null of any type, even an unsupported one, becomes the single 0xFF
     * byte. Unknown type codes raise INVALID_PARAMETER_TYPE.
     */
    protected byte[] serializeObject(int sourceType, Object sourceValue) throws SQLException {
        if (sourceValue == null) {
            return encodeNull();
        }

        // The case labels below are matched against this mapped code, not the code the caller
        // passed.
        sourceType = YasTypes.getSQLType(sourceType);

        switch (sourceType) {
            // National character types are encoded with the session's NCharset instead of its
            // regular charset.
            case Types.NCHAR :
            case Types.NVARCHAR :
            case Types.LONGNVARCHAR :
                //use string.
                return encodeStringWithCharset(TypeConverter.castToString(sourceValue, sourceType),
                        this.session.getNCharset());
            case Types.CHAR :
            case Types.VARCHAR :
            case Types.LONGVARCHAR :
                // A raw byte stream skips castToString and is read whole by encodeStream.
                if (sourceValue instanceof InputStream) {
                    return encodeStream((InputStream) sourceValue);
                }
                return encodeString(TypeConverter.castToString(sourceValue, sourceType));
            case Types.ROWID:
                return encodeRowId((RowId)sourceValue);
            case Types.TIMESTAMP:
            case YasTypes.TIMESTAMP_LTZ:
                return encodeTimestamp(TypeConverter.castToTimeStamp(sourceValue));
            case Types.TIMESTAMP_WITH_TIMEZONE:
            case YasTypes.TIMESTAMP_TZ:
                return encodeTimestampWithZone(sourceValue);
            case Types.TIME:
                return encodeTime(TypeConverter.castToTime(sourceValue));
            case Types.TIME_WITH_TIMEZONE:
                return encodeTimeWithZone(sourceValue);
            case Types.DATE:
                return encodeDate(TypeConverter.castToDate(sourceValue));
            case Types.DECIMAL:
            case Types.NUMERIC:
                return encodeDecimal(TypeConverter.castToBigDecimal(sourceValue, -1, sourceType));
            case Types.INTEGER:
                return encodeInt(TypeConverter.castToInt(sourceValue, sourceType));
            case Types.TINYINT:
                return encodeByte((byte) TypeConverter.castToInt(sourceValue, sourceType));
            case Types.BIGINT:
                return encodeLong(TypeConverter.castToLong(sourceValue, sourceType));
            case Types.SMALLINT:
                return encodeShort((short) TypeConverter.castToInt(sourceValue, sourceType));
            case Types.DOUBLE:
            case Types.FLOAT:
                return encodeDouble(TypeConverter.castToDouble(sourceValue, sourceType));
            case Types.REAL:
                return encodeFloat(TypeConverter.castToFloat(sourceValue, sourceType));
            case Types.BOOLEAN:
                return encodeBoolean(TypeConverter.castToBoolean(sourceValue));
            case YasTypes.INTERVAL_YM:
                return encodeIntervalYearToMonth(sourceValue);
            case YasTypes.INTERVAL_DS:
                return encodeIntervalDayToSecond(sourceValue);
            case Types.STRUCT :
                // SQLData is tested before YasSQLXML; an SQLData object is first turned into a
                // YasStruct through the session connection, and any other value is cast to
                // AbstractUDT.
                if (sourceValue instanceof SQLData) {
                    return encodeUdt(YasStruct.toYasStruct((SQLData)sourceValue,
                            this.session.getConnection()));
                } else if (sourceValue instanceof YasSQLXML) {
                    return encodeSqlXml(sourceValue);
                } else {
                    return encodeUdt((AbstractUDT) sourceValue);
                }
            case Types.BIT:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return encodeBytesOrNumber(sourceValue);
            // BLOB and CLOB write a locator with encodeRawBytes' variable-width prefix, while JSON
            // goes through encodeBlobFromValue and gets an encodeLength prefix instead.
            case Types.BLOB:
                return encodeRawBytes(encodeBlobLocator(sourceValue));
            case Types.CLOB:
                return encodeRawBytes(encodeClob(sourceValue));
            case YasTypes.JSON:
                return encodeBlobFromValue(sourceValue);
            case Types.SQLXML:
                return encodeSqlXml(sourceValue);
            case Types.ARRAY :
                return encodeUdt((AbstractUDT) sourceValue);
            default:
                throw SQLError.createSQLException(Messages.get("UDT Unsupported SQL Types Code: {0}",
                        sourceType), YasState.INVALID_PARAMETER_TYPE);
        }
    }

    /**
     * Pairs each attribute with the type code at the same index in the descriptor's attribute type
     * list, so that list needs at least as many entries as there are attributes. Field sizes are
     * summed first so that buildEncodedData can allocate the buffer once.
     */
    private void encodeStruct(YasStruct struct) throws SQLException {
        Object[] attributes = struct.getAttributes();
        YasTypeDescriptor td = struct.getTypeDescriptor();
        List<Integer> types = td.getAttrTypes();
        int totalLength = 0;

        LinkedList<byte[]> encodedUdt = new LinkedList<>();
        for (int i = 0; i < attributes.length; i++) {
            byte[] fieldData = serializeObject(types.get(i), attributes[i]);
            totalLength += fieldData.length;
            encodedUdt.add(fieldData);
        }

        buildEncodedData(totalLength, encodedUdt, struct.getToid());
    }

    /**
     * Every element uses the descriptor's single element type code, and getArray has to return an
     * Object[] for the cast to succeed. After the common header is built, byte index 2 is
     * overwritten with the array flag.
     */
    private void encodeArray(YasArray arrayObj) throws SQLException {
        Object[] elements = (Object[]) arrayObj.getArray();
        YasTypeDescriptor yasTypeDescriptor = arrayObj.getYasTypeDescriptor();
        int elementTypeCode = yasTypeDescriptor.getElementType();
        int totalLength = 0;
        LinkedList<byte[]> encodedArray = new LinkedList<>();
        for (int i = 0; i < elements.length; i++) {
            byte[] fieldData = serializeObject(elementTypeCode, elements[i]);
            totalLength += fieldData.length;
            encodedArray.add(fieldData);
        }
        buildEncodedData(totalLength, encodedArray, arrayObj.getToid());
        this.encodedData[2] = UDT_ARRAY_TYPE_FLAG;
    }

    /**
     * The header is 20 bytes: version 1, flag 0, two zero bytes, the field count as a 4-byte int,
     * the value 1 as a 4-byte bitmap length, and the 8-byte toid. Fields follow in order, so
     * fields of 5 and 9 bytes give a 34-byte buffer, and offset ends at 34.
     */
    private void buildEncodedData(int totalLength, List<byte[]> encodedObjs, long toid) {
        encodedData = new byte[totalLength + 20];
        // Resetting offset here makes each serialize call start a fresh buffer, whatever an
        // earlier call left behind.
        offset = 0;
        asLob = false;

        // 版本号（1字节）
        encodedData[offset++] = 1;
        // flag 单字节
        encodedData[offset++] = 0;
        // 跳过2字节
        offset += 2;
        // 字段个数（4字节）
        ByteConverter.int4(encodedData, offset, encodedObjs.size());
        offset += 4;
        // 位图长度（4字节）
        ByteConverter.int4(encodedData, offset, 1);
        offset += 4;
        // toid（8字节）
        ByteConverter.int8(encodedData, offset, toid);
        offset += 8;
        for (byte[] data : encodedObjs) {
            System.arraycopy(data, 0, encodedData, offset, data.length);
            offset += data.length;
        }
        // Empties the caller's list after its arrays have been copied into encodedData.
        encodedObjs.clear();
    }

    /**
     * Must run before getEncodedData; realDataLen records the final offset, which equals the full
     * buffer length.
     */
    public void serialize(YasStruct udtStruct) throws SQLException {
        encodeStruct(udtStruct);
        this.realDataLen = this.offset;
    }

    public void serialize(YasArray udtArray) throws SQLException {
        encodeArray(udtArray);
        this.realDataLen = this.offset;
    }

    /**
     * Returns a copy of the bytes from the last serialize call; before any such call encodedData
     * is null and Arrays.copyOfRange throws NullPointerException.
     */
    public byte[] getEncodedData() {
        return Arrays.copyOfRange(this.encodedData, 0, offset);
    }

    /**
     * Length saved by the last serialize call, or 0 if serialize has not been called yet.
     */
    public int getDataLen() {
        return realDataLen;
    }
}
