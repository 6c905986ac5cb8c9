/*
 * Implements a JDBC PreparedStatement. The connection preprocesses the SQL, and the constructor
 * prepares it on the server. Each setter converts a Java value into a byte array in the layout of
 * a numeric type code, such as a fixed-width integer, IEEE bits, a packed timestamp, a LOB locator
 * or UDT serial data. It then binds that array by index into the inherited preparedParameters
 * list. execute, executeQuery, executeUpdate and executeLargeUpdate all pass that one list to
 * doExecute. addBatch stores snapshots of it for executeLargeBatch. Every overload that takes SQL
 * text throws instead of running it.
 */
package com.velvano.jdbc;

import com.velvano.ParameterList;
import com.velvano.SimpleParameterList;
import com.velvano.core.DataType;
import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.json.YasonFactory;
import com.velvano.json.YasonParser;
import com.velvano.json.YasonValue;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.protocol.InternalTimeStamp;
import com.velvano.protocol.TypeConverter;
import com.velvano.udt.AbstractUDT;
import com.velvano.udt.YasStruct;
import com.velvano.util.ByteConverter;
import com.velvano.util.CharacterSet;
import com.velvano.util.Messages;
import com.velvano.util.Utils;
import com.velvano.util.YasTime;
import com.velvano.vector.Vector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A statement prepared on the server when it is created. Each setter encodes its value in the
 * wire form of its type code and binds it into the parameter list; execution sends the bound
 * values by the statement's server handle. Methods of Statement that take SQL text are refused.
 */
public class PreparedStatementImpl extends StatementImpl implements PreparedStatement {
    /**
     * Passed to Utils.enter at the start of most public methods, with their arguments.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PreparedStatementImpl.class);

    /**
     * The SQL text as the caller gave it. nativeSql holds the preprocessed form, and doExecute
     * rebuilds nativeSql from this text when needRePrepare is true.
     */
    protected String preparedSQL;

    /**
     * nativeSql must be set before serverPrepare, which sends it. hasPrepared becomes true only
     * after prepare returns, so a prepare that throws leaves it unset and the exception reaches
     * the caller.
     */
    PreparedStatementImpl(ConnectionImpl conn, String sql, int type, int concurrency, int holdability)
            throws SQLException {
        super(conn, type, concurrency, holdability);
        this.preparedSQL = sql;
        this.nativeSql = conn.preprocess(sql);
        serverPrepare(nativeSql);
        hasPrepared = true;
    }

    /**
     * The session calls back setStmtID, setParameters and setFields.
     */
    protected void serverPrepare(String sql) throws SQLException {
        connection.getSession().prepare(this, sql);
    }

    /**
     * Runs the statement once for each parameter list. When preparedSQL was rewritten
     * (needRePrepare), the new text is sent with the values instead of the server handle. The
     * generated keys of a run replace those of the run before.
     */
    protected void doExecute(ParameterList[] parameters) throws SQLException {
        // When return-column metadata is set, the previous run's keys are cleared before anything
        // else, so a run that throws leaves no keys from an earlier run behind.
        if (returnColRsMetaData != null) {
            generatedKeysResults = null;
        }
        if (needRePrepare()) {
            // The text is preprocessed again from preparedSQL, and clearing hasPrepared marks the
            // statement as not prepared for executeInternal.
            nativeSql = ((ConnectionImpl) connection).preprocess(preparedSQL);
            hasPrepared = false;
        }
        executeInternal(parameters);
    }

    /**
     * Always false here, so the re-prepare branch of doExecute runs only in a subclass that
     * overrides this.
     */
    protected boolean needRePrepare() {
        return false;
    }

    /**
     * Returns the list the setters write into, so binding through it affects the next execution.
     */
    public ParameterList getParameters() {
        return preparedParameters;
    }

    /**
     * Every SQL-text overload below throws this, with the state WRONG_OBJECT_TYPE, and leaves the
     * bound parameters and batch as they were.
     */
    private SQLException sqlTextRefused() {
        return SQLError.createSQLException(Messages.get("Methods taking SQL text cannot be used on a PreparedStatement."),
                YasState.WRONG_OBJECT_TYPE);
    }

    @Override
    public boolean execute() throws SQLException {
        Utils.enter(LOGGER);
        doExecute(new ParameterList[] {preparedParameters});
        // True only when this run left a current result set that reallyResult accepts. A null
        // currentResultSet gives false.
        return currentResultSet != null && currentResultSet.reallyResult();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        Utils.enter(LOGGER);
        doExecute(new ParameterList[] {preparedParameters});
        // Each single execution sends exactly one parameter list, the values bound so far.
        return getQueryResultSet();
    }

    @Override
    public int executeUpdate() throws SQLException {
        Utils.enter(LOGGER);
        doExecute(new ParameterList[] {preparedParameters});
        return getExecuteUpdateResult();
    }

    @Override
    public long executeLargeUpdate() throws SQLException {
        Utils.enter(LOGGER);
        doExecute(new ParameterList[] {preparedParameters});
        return getExecuteLargeUpdateResult();
    }

    /**
     * Keeps a copy of the bound values as one set of the batch.
     */
    @Override
    public void addBatch() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        // The batch list is created on first use, so a statement that is never batched keeps it
        // null.
        if (batchParameters == null) {
            batchParameters = new ArrayList();
        }
        // The setters keep writing into the one preparedParameters list, so storing that list
        // itself would let later setter calls change sets already added to the batch.
        batchParameters.add(((SimpleParameterList) preparedParameters).copy());
    }

    @Override
    public void clearBatch() throws SQLException {
        Utils.enter(LOGGER);
        // A batch that was never started has nothing to clear. A closed statement still throws
        // from checkClosed.
        checkClosed();
        if (batchParameters != null) {
            batchParameters.clear();
        }
    }

    /**
     * Sends every set in one execution. The server reports the batch's total count and the sets
     * that failed, so each set counts SUCCESS_NO_INFO, or EXECUTE_FAILED in the
     * BatchUpdateException raised when any failed. The batch is emptied either way.
     */
    @Override
    public long[] executeLargeBatch() throws SQLException {
        Utils.enter(LOGGER);
        // The session lock covers execution and the reading of per-set errors, so no other code
        // synchronized on the session runs between them.
        synchronized (connection.getSession()) {
            checkClosed();
            // An empty or never-created batch returns a zero-length array without contacting the
            // server.
            if (batchParameters == null || batchParameters.isEmpty()) {
                return new long[0];
            }
            // batchParameters is a raw list, hence the cast of the toArray result.
            ParameterList[] lists = (ParameterList[]) batchParameters.toArray(new ParameterList[0]);
            try {
                doExecute(lists);
            } finally {
                // Cleared in finally, so a failed execution does not leave the same sets queued
                // for the next executeLargeBatch call.
                batchParameters.clear();
            }
            // Example: with three sets and an error reported for set 1, counts become
            // {SUCCESS_NO_INFO, EXECUTE_FAILED, SUCCESS_NO_INFO} and the message names set 1. Only
            // the first error's text is kept.
            long[] counts = new long[lists.length];
            String message = null;
            for (int i = 0; i < lists.length; i++) {
                String error = currentResultSet.getBatchError(i);
                counts[i] = error == null ? SUCCESS_NO_INFO : EXECUTE_FAILED;
                if (error != null && message == null) {
                    message = "Execute failed at batch parameter set " + i + ": " + error;
                }
            }
            if (message != null) {
                // The counts array goes with the exception, so callers can still see which sets
                // failed. The vendor code is 0.
                throw new BatchUpdateException(message, YasState.UNKNOWN_STATE.getState(), 0, counts, null);
            }
            return counts;
        }
    }

    @Override
    public void clearParameters() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        // The list is emptied first, so registerOutParameters then runs on a list with no values
        // bound.
        preparedParameters.clear();
        registerOutParameters();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        // Uses the fields the session supplied during prepare, so metadata is available before any
        // execution. With no fields, the result is null rather than empty metadata.
        Field[] fields = getFields();
        return fields == null ? null : new YasResultSetMetaData(fields);
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getParameterMetaData()");
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public long executeLargeUpdate(String sql) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw sqlTextRefused();
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw sqlTextRefused();
    }

    // ======== binding

    private void bind(int index, int yasType, byte[] value) throws SQLException {
        // Every setter ends here except setString, which uses bindString. setNull and the null
        // branches pass a null array together with the type code.
        checkClosed();
        ((SimpleParameterList) preparedParameters).bind(index, yasType, value);
    }

    /**
     * Encodes value into length bytes through ByteConverter for 8, 4 or 2. Any other length keeps
     * only the low byte, which is how the one-byte types use it. Example: number(1, 300) gives the
     * single byte (byte) 300 = 44.
     */
    private static byte[] number(int length, long value) {
        byte[] data = new byte[length];
        if (length == 8) {
            ByteConverter.int8(data, 0, value);
        } else if (length == 4) {
            ByteConverter.int4(data, 0, (int) value);
        } else if (length == 2) {
            ByteConverter.int2(data, 0, (int) value);
        } else {
            data[0] = (byte) value;
        }
        return data;
    }

    /**
     * The instant whose wall clock in the default time zone is the value's wall clock in the
     * calendar's zone, since InternalTimeStamp reads fields in the default zone.
     */
    private static long inCalendarZone(long millis, Calendar cal) {
        // Example: a calendar in UTC+2 with the default zone at UTC gives millis + 7200000 - 0. A
        // value whose calendar-zone wall clock is 10:00 (08:00 UTC) becomes 10:00 UTC, which reads
        // 10:00 in the default zone. A null calendar returns millis unchanged.
        return cal == null ? millis
                : millis + cal.getTimeZone().getOffset(millis) - TimeZone.getDefault().getOffset(millis);
    }

    private static byte[] readAll(InputStream in, long length) throws SQLException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            // Stops once length bytes are read, or when read returns 0 or -1. Each read asks for
            // at most what remains, so the result never exceeds length. The setters without a
            // length pass Long.MAX_VALUE, which reads to the end of the stream.
            while (out.size() < length
                    && (read = in.read(buffer, 0, (int) Math.min(buffer.length, length - out.size()))) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The IOException becomes a SQLException with IO_ERROR and keeps the IOException as
            // its cause.
            throw SQLError.createSQLException(e.getMessage(), YasState.IO_ERROR, e);
        }
        return out.toByteArray();
    }

    private static String readAll(Reader reader, long length) throws SQLException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        try {
            int read;
            // The same loop as the byte version, counted in chars, so the length limits characters
            // rather than bytes.
            while (text.length() < length
                    && (read = reader.read(buffer, 0, (int) Math.min(buffer.length, length - text.length()))) > 0) {
                text.append(buffer, 0, read);
            }
        } catch (IOException e) {
            throw SQLError.createSQLException(e.getMessage(), YasState.IO_ERROR, e);
        }
        return text.toString();
    }

    /**
     * The locator of a new temporary BLOB holding the stream's bytes.
     */
    private byte[] blobLocator(InputStream in, long length) throws SQLException {
        // The bound value is the locator of the new BLOB, not the data. The cast to YasBlob is
        // what gives access to getLobLocator.
        return ((YasBlob) getSession().streamToBlob(in, length, true)).getLobLocator();
    }

    /**
     * The locator of a new temporary CLOB holding the text.
     */
    private byte[] clobLocator(String text) throws SQLException {
        YasClob clob = getSession().createClob();
        // The text is written before the locator is taken, so the bound locator refers to a CLOB
        // that already holds it.
        clob.setString(1, text);
        return clob.getLobLocator();
    }

    /**
     * UDT bytes: the serial data without its first two bytes.
     */
    private void bindUdt(int index, int yasType, Object x) throws SQLException {
        if (!(x instanceof AbstractUDT)) {
            // Only AbstractUDT values have serial data. Any other class fails with a conversion
            // error naming that class and the target type name.
            throw SQLError.transformException(x.getClass().getName(), DataType.getTypeName(yasType));
        }
        byte[] data = ((AbstractUDT) x).getSerialData();
        // Example: 10 bytes of serial data bind bytes 2 to 9, which is 8 bytes.
        bind(index, yasType, Arrays.copyOfRange(data, 2, data.length));
    }

    @Override
    public void setNull(int index, int sqlType) throws SQLException {
        Utils.enter(LOGGER, index, sqlType);
        // YasTypes.getYasType maps the JDBC type to a type code. The null array marks the value as
        // NULL under that code.
        bind(index, YasTypes.getYasType(sqlType), null);
    }

    @Override
    public void setNull(int index, int sqlType, String typeName) throws SQLException {
        Utils.enter(LOGGER, index, sqlType, typeName);
        // typeName is not used; the NULL binds by sqlType alone.
        setNull(index, sqlType);
    }

    @Override
    public void setBoolean(int index, boolean x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        // true and false become the one-byte values 1 and 0 under type code 1.
        bind(index, 1, number(1, x ? 1 : 0));
    }

    @Override
    public void setByte(int index, byte x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        bind(index, 2, number(1, x));
    }

    @Override
    public void setShort(int index, short x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        bind(index, 3, number(2, x));
    }

    @Override
    public void setInt(int index, int x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        bind(index, 4, number(4, x));
    }

    @Override
    public void setLong(int index, long x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        bind(index, 5, number(8, x));
    }

    @Override
    public void setFloat(int index, float x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        // Sent as the 4-byte IEEE 754 bit pattern under code 10. floatToIntBits turns every NaN
        // into the single canonical NaN pattern.
        bind(index, 10, number(4, Float.floatToIntBits(x)));
    }

    @Override
    public void setDouble(int index, double x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        // The same for double: 8 bytes from doubleToLongBits under code 11.
        bind(index, 11, number(8, Double.doubleToLongBits(x)));
    }

    @Override
    public void setBigDecimal(int index, BigDecimal x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        if (x == null) {
            setNull(index, Types.NUMERIC);
            return;
        }
        byte[] buffer = new byte[18];
        // bigDecimalToBytes fills the 18-byte buffer and returns the number of bytes written, and
        // copyOf trims the array to that length.
        bind(index, 12, Arrays.copyOf(buffer, ByteConverter.bigDecimalToBytes(buffer, 0, x)));
    }

    @Override
    public void setString(int index, String x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        // Strings skip bind and go through bindString under code 26, leaving the character
        // encoding to the parameter list. A null string is passed to bindString as it is.
        checkClosed();
        ((SimpleParameterList) preparedParameters).bindString(index, 26, x);
    }

    @Override
    public void setNString(int index, String x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        // Unlike setString, the text is encoded here in the session's national charset.
        bind(index, 27, x == null ? null : x.getBytes(CharacterSet.getCharSet(getSession().getNCharset())));
    }

    @Override
    public void setBytes(int index, byte[] x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        // The array is bound as given under code 28. A null array binds NULL.
        bind(index, 28, x);
    }

    @Override
    public void setDate(int index, Date x) throws SQLException {
        // A null calendar leaves the instant as is, read in the default zone.
        setDate(index, x, null);
    }

    @Override
    public void setDate(int index, Date x, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, index, x, cal);
        if (x == null) {
            setNull(index, Types.DATE);
            return;
        }
        InternalTimeStamp its = new InternalTimeStamp();
        its.setDateAndTime(inCalendarZone(x.getTime(), cal));
        // setDateAndTime splits the adjusted instant into fields, and transTimeStampToValue packs
        // them into one long sent as 8 bytes. DATE uses this timestamp packing under code 13.
        bind(index, 13, number(8, InternalTimeStamp.transTimeStampToValue(its)));
    }

    @Override
    public void setTime(int index, Time x) throws SQLException {
        setTime(index, x, null);
    }

    /**
     * A YasTime keeps its microseconds.
     */
    @Override
    public void setTime(int index, Time x, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, index, x, cal);
        if (x == null) {
            setNull(index, Types.TIME);
            return;
        }
        InternalTimeStamp its = new InternalTimeStamp();
        its.setTime(inCalendarZone(x.getTime(), cal));
        if (x instanceof YasTime) {
            // Microseconds are nanos / 1000, truncated. For example, 123456789 ns becomes 123456
            // µs.
            its.setFraction(((YasTime) x).getNanos() / 1000);
        }
        bind(index, 15, number(8, InternalTimeStamp.transTimeToValue(its)));
    }

    @Override
    public void setTimestamp(int index, Timestamp x) throws SQLException {
        setTimestamp(index, x, null);
    }

    @Override
    public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, index, x, cal);
        if (x == null) {
            setNull(index, Types.TIMESTAMP);
            return;
        }
        InternalTimeStamp its = new InternalTimeStamp();
        its.setDateAndTime(inCalendarZone(x.getTime(), cal));
        // Only microseconds survive. Example: getNanos 123456789 gives the fraction 123456, so the
        // last three digits are dropped.
        its.setFraction(x.getNanos() / 1000);
        bind(index, 16, number(8, InternalTimeStamp.transTimeStampToValue(its)));
    }

    @Override
    public void setAsciiStream(int index, InputStream x) throws SQLException {
        // Long.MAX_VALUE makes readAll read until the stream ends.
        setAsciiStream(index, x, Long.MAX_VALUE);
    }

    @Override
    public void setAsciiStream(int index, InputStream x, int length) throws SQLException {
        // The int length widens to long, so all three overloads share one path.
        setAsciiStream(index, x, (long) length);
    }

    /**
     * ASCII bytes are the same in every session charset, so they are bound as VARCHAR as read.
     */
    @Override
    public void setAsciiStream(int index, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, index, x, length);
        bind(index, 26, x == null ? null : readAll(x, length));
    }

    @Override
    public void setBinaryStream(int index, InputStream x) throws SQLException {
        setBinaryStream(index, x, Long.MAX_VALUE);
    }

    @Override
    public void setBinaryStream(int index, InputStream x, int length) throws SQLException {
        setBinaryStream(index, x, (long) length);
    }

    @Override
    public void setBinaryStream(int index, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, index, x, length);
        // The stream is read into memory up to length before binding; it is not passed on as a
        // stream.
        bind(index, 28, x == null ? null : readAll(x, length));
    }

    @Override
    public void setCharacterStream(int index, Reader x) throws SQLException {
        setCharacterStream(index, x, Long.MAX_VALUE);
    }

    @Override
    public void setCharacterStream(int index, Reader x, int length) throws SQLException {
        setCharacterStream(index, x, (long) length);
    }

    @Override
    public void setCharacterStream(int index, Reader x, long length) throws SQLException {
        Utils.enter(LOGGER, index, x, length);
        // The text read goes through setString, so it gets the same type code and encoding as a
        // String argument.
        setString(index, x == null ? null : readAll(x, length));
    }

    @Override
    public void setNCharacterStream(int index, Reader x) throws SQLException {
        setNCharacterStream(index, x, Long.MAX_VALUE);
    }

    @Override
    public void setNCharacterStream(int index, Reader x, long length) throws SQLException {
        Utils.enter(LOGGER, index, x, length);
        // Likewise through setNString, so the text is encoded in the national charset.
        setNString(index, x == null ? null : readAll(x, length));
    }

    @Override
    public void setUnicodeStream(int index, InputStream x, int length) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setUnicodeStream(int, InputStream, int)");
    }

    /**
     * A YasBlob binds its own locator; another Blob is copied into a temporary BLOB.
     */
    @Override
    public void setBlob(int index, Blob x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        if (x == null) {
            setNull(index, Types.BLOB);
        } else {
            // A Blob from elsewhere is read through getBinaryStream, limited to its length().
            bind(index, 30, x instanceof YasBlob ? ((YasBlob) x).getLobLocator()
                    : blobLocator(x.getBinaryStream(), x.length()));
        }
    }

    @Override
    public void setBlob(int index, InputStream x) throws SQLException {
        setBlob(index, x, Long.MAX_VALUE);
    }

    @Override
    public void setBlob(int index, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, index, x, length);
        bind(index, 30, x == null ? null : blobLocator(x, length));
    }

    /**
     * A YasClob binds its own locator; another Clob is copied into a temporary CLOB.
     */
    @Override
    public void setClob(int index, Clob x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        // setClob binds under code 29 and setNClob under code 33, both through the same helper.
        setClob(index, 29, x);
    }

    private void setClob(int index, int yasType, Clob x) throws SQLException {
        if (x == null) {
            // A null Clob binds NULL under the caller's code directly rather than through setNull.
            bind(index, yasType, null);
        } else {
            // A Clob from elsewhere is read whole with getSubString from position 1, with its
            // length narrowed to int.
            bind(index, yasType, x instanceof YasClob ? ((YasClob) x).getLobLocator()
                    : clobLocator(x.getSubString(1, (int) x.length())));
        }
    }

    @Override
    public void setClob(int index, Reader x) throws SQLException {
        setClob(index, x, Long.MAX_VALUE);
    }

    @Override
    public void setClob(int index, Reader x, long length) throws SQLException {
        Utils.enter(LOGGER, index, x, length);
        // The Reader's text is read up to length and written into a new temporary CLOB.
        bind(index, 29, x == null ? null : clobLocator(readAll(x, length)));
    }

    @Override
    public void setNClob(int index, NClob x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        setClob(index, 33, x);
    }

    @Override
    public void setNClob(int index, Reader x) throws SQLException {
        setNClob(index, x, Long.MAX_VALUE);
    }

    @Override
    public void setNClob(int index, Reader x, long length) throws SQLException {
        Utils.enter(LOGGER, index, x, length);
        bind(index, 33, x == null ? null : clobLocator(readAll(x, length)));
    }

    @Override
    public void setRowId(int index, RowId x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        // The RowId's bytes are bound as they are under code 32.
        bind(index, 32, x == null ? null : x.getBytes());
    }

    /**
     * XMLTYPE travels as a CLOB locator: a YasSQLXML binds the locator of its CLOB, another SQLXML
     * has its text copied into a temporary CLOB.
     */
    @Override
    public void setSQLXML(int index, SQLXML x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        bind(index, 39, x == null ? null : x instanceof YasSQLXML ? ((YasSQLXML) x).getLobLocator()
                : clobLocator(x.getString()));
    }

    @Override
    public void setArray(int index, Array x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        if (x == null) {
            setNull(index, Types.ARRAY);
        } else {
            // Arrays bind their UDT serial data under code 37, so an Array that is not an
            // AbstractUDT fails in bindUdt.
            bindUdt(index, 37, x);
        }
    }

    /**
     * Binds by the value's Java class.
     */
    @Override
    public void setObject(int index, Object x) throws SQLException {
        Utils.enter(LOGGER, index, x);
        if (x == null) {
            // With no value whose class can be inspected, a null binds as a VARCHAR NULL.
            setNull(index, Types.VARCHAR);
        } else if (x instanceof String) {
            setString(index, (String) x);
        } else if (x instanceof BigDecimal) {
            setBigDecimal(index, (BigDecimal) x);
        } else if (x instanceof BigInteger) {
            // A BigInteger becomes a BigDecimal with scale 0.
            setBigDecimal(index, new BigDecimal((BigInteger) x));
        } else if (x instanceof Integer) {
            setInt(index, (Integer) x);
        } else if (x instanceof Long) {
            setLong(index, (Long) x);
        } else if (x instanceof Short) {
            setShort(index, (Short) x);
        } else if (x instanceof Byte) {
            setByte(index, (Byte) x);
        } else if (x instanceof Boolean) {
            setBoolean(index, (Boolean) x);
        } else if (x instanceof Float) {
            setFloat(index, (Float) x);
        } else if (x instanceof Double) {
            setDouble(index, (Double) x);
        } else if (x instanceof Character) {
            // A Character binds as a one-character string.
            setString(index, x.toString());
        } else if (x instanceof byte[]) {
            setBytes(index, (byte[]) x);
        } else if (x instanceof Timestamp) {
            // Timestamp, Date and Time all extend java.util.Date, so they are tested before the
            // java.util.Date branch. Timestamp comes first so that a Timestamp keeps its
            // nanoseconds.
            setTimestamp(index, (Timestamp) x);
        } else if (x instanceof Date) {
            setDate(index, (Date) x);
        } else if (x instanceof Time) {
            setTime(index, (Time) x);
        } else if (x instanceof java.util.Date) {
            // Other java.util.Date values keep only their millis, bound as a timestamp.
            setTimestamp(index, new Timestamp(((java.util.Date) x).getTime()));
        } else if (x instanceof LocalDate) {
            setDate(index, Date.valueOf((LocalDate) x));
        } else if (x instanceof LocalDateTime) {
            setTimestamp(index, Timestamp.valueOf((LocalDateTime) x));
        } else if (x instanceof LocalTime) {
            // Going through YasTime lets setTime's YasTime branch keep the time's sub-second part.
            setTime(index, YasTime.valueOf((LocalTime) x));
        } else if (x instanceof Blob) {
            setBlob(index, (Blob) x);
        } else if (x instanceof Clob) {
            setClob(index, (Clob) x);
        } else if (x instanceof Array) {
            setArray(index, (Array) x);
        } else if (x instanceof Struct) {
            // Struct and SQLData both bind under code 36. SQLData is first turned into a YasStruct
            // using this connection.
            bindUdt(index, 36, x);
        } else if (x instanceof SQLData) {
            bindUdt(index, 36, YasStruct.toYasStruct((SQLData) x, connection));
        } else if (x instanceof SQLXML) {
            setSQLXML(index, (SQLXML) x);
        } else if (x instanceof RowId) {
            setRowId(index, (RowId) x);
        } else if (x instanceof Vector) {
            // A Vector binds its raw bytes under DataType.VECTOR.
            bind(index, DataType.VECTOR, ((Vector) x).getBytes());
        } else if (x instanceof YasonValue) {
            byte[] data = ((YasonValue) x).getBinaryData();
            // A JSON value is sent as its binary form, stored in a new temporary BLOB whose
            // locator binds under code 35.
            bind(index, 35, blobLocator(new ByteArrayInputStream(data), data.length));
        } else if (x instanceof InputStream) {
            // Streams and readers given without a length are read to the end.
            setBinaryStream(index, (InputStream) x);
        } else if (x instanceof Reader) {
            setCharacterStream(index, (Reader) x);
        } else {
            // Any class not listed fails with INVALID_PARAMETER_TYPE naming that class.
            throw SQLError.createSQLException(Messages.get("Cannot bind a value of class {0}.", x.getClass().getName()),
                    YasState.INVALID_PARAMETER_TYPE);
        }
    }

    @Override
    public void setObject(int index, Object x, int targetSqlType) throws SQLException {
        // -1 means the scale is left as the value has it.
        setObject(index, x, targetSqlType, -1);
    }

    /**
     * Converts the value to the target type through TypeConverter; a type without a conversion
     * here binds by the value's class. The scale applies to NUMERIC and DECIMAL (-1: as it is).
     */
    @Override
    public void setObject(int index, Object x, int targetSqlType, int scale) throws SQLException {
        Utils.enter(LOGGER, index, x, targetSqlType, scale);
        if (x == null) {
            // Unlike setObject(index, x), a null binds NULL under the target type, not VARCHAR.
            setNull(index, targetSqlType);
            return;
        }
        switch (targetSqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                setString(index, TypeConverter.castToString(x, targetSqlType));
                break;
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                setNString(index, TypeConverter.castToString(x, targetSqlType));
                break;
            case Types.BOOLEAN:
                setBoolean(index, TypeConverter.castToBoolean(x));
                break;
            case Types.TINYINT:
                // The narrowing cast keeps the low bits of whatever castToInt returns. For
                // example, 300 becomes (byte) 44.
                setByte(index, (byte) TypeConverter.castToInt(x, targetSqlType));
                break;
            case Types.SMALLINT:
                setShort(index, (short) TypeConverter.castToInt(x, targetSqlType));
                break;
            case Types.INTEGER:
                setInt(index, TypeConverter.castToInt(x, targetSqlType));
                break;
            case Types.BIGINT:
                setLong(index, TypeConverter.castToLong(x, targetSqlType));
                break;
            case Types.REAL:
                setFloat(index, TypeConverter.castToFloat(x, targetSqlType));
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                setDouble(index, TypeConverter.castToDouble(x, targetSqlType));
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                setBigDecimal(index, TypeConverter.castToBigDecimal(x, scale, targetSqlType));
                break;
            case Types.DATE:
                setDate(index, TypeConverter.castToDate(x));
                break;
            case Types.TIME:
                setTime(index, TypeConverter.castToTime(x));
                break;
            case Types.TIMESTAMP:
                setTimestamp(index, TypeConverter.castToTimeStamp(x));
                break;
            case Types.CLOB:
                if (x instanceof Clob) {
                    setClob(index, (Clob) x);
                } else if (x instanceof Reader) {
                    setClob(index, (Reader) x);
                } else {
                    // Any other value becomes text in a new temporary CLOB bound under code 29.
                    bind(index, 29, clobLocator(TypeConverter.castToString(x, targetSqlType)));
                }
                break;
            case Types.BLOB:
                if (x instanceof byte[]) {
                    // A byte[] is wrapped in a stream and copied into a temporary BLOB. Other
                    // values fall back to binding by class, so a Blob still reaches setBlob(Blob).
                    setBlob(index, new ByteArrayInputStream((byte[]) x));
                } else if (x instanceof InputStream) {
                    setBlob(index, (InputStream) x);
                } else {
                    setObject(index, x);
                }
                break;
            case YasTypes.JSON:
                if (!(x instanceof YasonValue)) {
                    // text is parsed into its YASON form
                    YasonParser parser = new YasonFactory().createJsonTextParser(
                            new StringReader(TypeConverter.castToString(x, targetSqlType)));
                    // next() moves the parser onto the value once, before getValue reads it.
                    parser.next();
                    x = parser.getValue();
                }
                // The YASON value then takes setObject's YasonValue branch and is stored as a
                // BLOB.
                setObject(index, x);
                break;
            default:
                // Target types without a case here, such as ARRAY, bind by the value's class and
                // ignore targetSqlType.
                setObject(index, x);
        }
    }

    @Override
    public void setObject(int index, Object x, SQLType targetSqlType) throws SQLException {
        // JDBCType's vendor numbers are the Types constants, so JDBCType.INTEGER behaves like
        // Types.INTEGER here.
        setObject(index, x, targetSqlType.getVendorTypeNumber(), -1);
    }

    @Override
    public void setObject(int index, Object x, SQLType targetSqlType, int scale) throws SQLException {
        setObject(index, x, targetSqlType.getVendorTypeNumber(), scale);
    }

    @Override
    public void setRef(int index, Ref x) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setRef(int, Ref)");
    }

    @Override
    public void setURL(int index, URL x) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setURL(int, URL)");
    }
}
