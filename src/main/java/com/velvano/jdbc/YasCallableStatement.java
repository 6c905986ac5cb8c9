/*
 * Implements JDBC callable statements on top of the prepared-statement base: callers register OUT
 * parameters, execute, then read the values by position or by name. registerOutParameter records
 * each OUT field in outFieldsMap under its 1-based index. createParameterResult later numbers
 * those fields 0, 1, 2 in ascending index order; that number is the slot in both the out-parameter
 * row and the accessors array. Every getter first runs loadWasNull, which sets the flag that
 * wasNull reports. Named setters give each new name the next index, and once a name is used
 * doExecute rewrites each unquoted '?' into a name=>:n binding before executing.
 */
package com.velvano.jdbc;

import com.velvano.ParameterList;
import com.velvano.core.DataType;
import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.json.YasonValue;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.protocol.accessor.AccessorFactory;
import com.velvano.protocol.accessor.LobAccessor;
import com.velvano.udt.YasTypeDescriptor;
import com.velvano.util.Messages;
import com.velvano.util.Utils;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps two views of OUT parameters in step: outFieldsMap keyed by the caller's 1-based index, and
 * outParameters/accessors indexed by each field's id. The getters only agree with the latest
 * registrations after createParameterResult has renumbered the ids.
 */
public class YasCallableStatement extends PreparedStatementImpl implements CallableStatement {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasCallableStatement.class);

    /**
     * Set by loadWasNull on every typed read, including named reads through their index overloads,
     * so it describes only the most recent value read.
     */
    private boolean wasNullFlag = false;

    /**
     * outFieldsMap is created after the base constructor, so each statement starts with no OUT
     * registrations. Being a TreeMap, it iterates in ascending parameter index, and
     * createParameterResult relies on that order to number the fields.
     */
    YasCallableStatement(ConnectionImpl conn, String sql,
                         int type, int concurrency,
                         int holdability) throws SQLException {
        super(conn, sql, type, concurrency,
                holdability);
        if (!hasPrepared) {
            serverPrepare(preparedSQL);
        }
        outFieldsMap = new TreeMap<Integer, Field>();
    }

    /**
     * With returnAutoKey set, the base class handles the row. Otherwise each registered OUT field
     * gets an id equal to its rank in ascending index order, and accessors are built in that same
     * order. Example: OUT parameters 2 and 5 get ids 0 and 1, so getInt(5) reads
     * outParameters.get(1) through accessors[1]. The ids are reassigned on every call, so a
     * registration made since the previous call is picked up on the next one.
     */
    @Override
    public void createParameterResult(Row outParameters) throws SQLException {
        if (returnAutoKey) {
            super.createParameterResult(outParameters);
            return;
        }
        int seq = 0;
        Field[] fields = new Field[outFieldsMap.size()];
        for (Field field : outFieldsMap.values()) {
            field.setId(seq);
            fields[seq] = field;
            seq++;
        }
        this.outParameters = outParameters;
        accessors = AccessorFactory.generateAccessors(fields, getSession());
    }

    /**
     * Rejects an index with no OUT registration, and every index when outFieldsMap is null. In
     * loadWasNull it runs after the range check, so a valid index that was never registered as OUT
     * fails here with DATA_ERROR.
     */
    private void checkOutParameterIndex(int col) throws SQLException {
        if (outFieldsMap != null
                && outFieldsMap.containsKey(col)) {
            return;
        }
        throw SQLError.createSQLException("invalid parameter index", YasState.DATA_ERROR);
    }

    /**
     * Bounds are 1-based and inclusive. With 3 parameter fields, indexes 1 to 3 pass, while 0 and
     * 4 throw INVALID_PARAMETER_VALUE. A statement without parameter fields fails every index with
     * its own message.
     */
    private void checkParameterIndex(int col) throws SQLException {
        if (parameterFields == null) {
            throw SQLError.createSQLException("no parameters", YasState.INVALID_PARAMETER_VALUE);
        }
        if (col < 1 || col > parameterFields.length) {
            throw SQLError.createSQLException(Messages.get(
                            "The column index is out of range: {0}, number of columns: {1}.",
                            col, parameterFields.length),
                    YasState.INVALID_PARAMETER_VALUE);
        }
    }

    /**
     * Sets the field's Yas type, opens the OUT slot in preparedParameters and records the field in
     * outFieldsMap. Registering the same index again overwrites the type and replaces the map
     * entry.
     */
    @Override
    public void registerOutParameter(int paramIndex, int sqlType) throws SQLException {
        Utils.enter(LOGGER, paramIndex, sqlType);
        checkClosed();
        checkParameterIndex(paramIndex);
        // SQLXML is routed to the typed-name overload as a STRUCT of type SYS.XMLTYPE, so it
        // follows that overload's path, including its connect-version check.
        if (sqlType == Types.SQLXML) {
            registerOutParameter(paramIndex, Types.STRUCT, "SYS.XMLTYPE");
            return;
        }
        int yasType = YasTypes.getYasType(sqlType);
        parameterFields[paramIndex - 1].setYasType(yasType);
        preparedParameters.registerOutParameter(paramIndex, yasType);
        outFieldsMap.put(paramIndex, parameterFields[paramIndex - 1]);
    }

    /**
     * Clearing also drops every OUT registration, so reading an OUT value afterwards fails the OUT
     * check until the index is registered again. The name-to-index list is not touched.
     */
    @Override
    public void clearParameters() throws SQLException {
        Utils.enter(LOGGER);
        super.clearParameters();
        outFieldsMap.clear();
    }

    /**
     * The scale is accepted for the interface but not used; registration is the same as in the
     * two-argument form.
     */
    @Override
    public void registerOutParameter(int paramIndex, int sqlType, int scale) throws SQLException {
        Utils.enter(LOGGER, paramIndex, sqlType, scale);
        registerOutParameter(paramIndex, sqlType);
    }

    /**
     * SQLType overloads pass the vendor type number on as the int sqlType, so YasTypes.getYasType
     * maps it exactly as if the caller had passed that number.
     */
    @Override
    public void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException {
        Utils.enter(LOGGER, parameterIndex, sqlType);
        registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException {
        Utils.enter(LOGGER, parameterIndex, sqlType, scale);
        // Reaches the int-scale overload, which also ignores the scale.
        registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber(), scale);
    }

    @Override
    public void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException {
        Utils.enter(LOGGER, parameterIndex, sqlType, typeName);
        registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber(), typeName);
    }

    /**
     * The name is resolved with getParameterIndex, which gives an unseen name the next free index
     * instead of failing. Registering a name first therefore fixes its position.
     */
    @Override
    public void registerOutParameter(String parameterName, SQLType sqlType) throws SQLException {
        Utils.enter(LOGGER, parameterName, sqlType);
        registerOutParameter(getParameterIndex(parameterName), sqlType.getVendorTypeNumber());
    }

    @Override
    public void registerOutParameter(String parameterName, SQLType sqlType, int scale) throws SQLException {
        Utils.enter(LOGGER, parameterName, sqlType, scale);
        registerOutParameter(getParameterIndex(parameterName), sqlType.getVendorTypeNumber(), scale);
    }

    @Override
    public void registerOutParameter(String parameterName, SQLType sqlType, String typeName) throws SQLException {
        Utils.enter(LOGGER, parameterName, sqlType, typeName);
        registerOutParameter(getParameterIndex(parameterName), sqlType.getVendorTypeNumber(), typeName);
    }

    /**
     * Named setObject variants resolve the name the same way and pass the SQLType's vendor number
     * as the int target type.
     */
    @Override
    public void setObject(String parameterName, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, targetSqlType, scaleOrLength);
        setObject(getParameterIndex(parameterName), x, targetSqlType.getVendorTypeNumber(), scaleOrLength);
    }

    @Override
    public void setObject(String parameterName, Object x, SQLType targetSqlType) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, targetSqlType);
        setObject(getParameterIndex(parameterName), x, targetSqlType.getVendorTypeNumber());
    }

    /**
     * Does no lookup itself. Before any getter has run it returns false, and after that it returns
     * the value left by the last read.
     */
    @Override
    public boolean wasNull() {
        Utils.enter(LOGGER);
        return wasNullFlag;
    }

    /**
     * Shared first step of every getter. It checks that the statement is open, that the index is
     * in range and registered as OUT, and that an out-parameter row exists; the row is absent
     * until createParameterResult has stored one. A null slot in that row is SQL NULL, and the
     * getters then return their null default without calling the accessor.
     */
    private void loadWasNull(int col) throws SQLException {
        checkClosed();
        checkParameterIndex(col);
        checkOutParameterIndex(col);
        int index = outFieldsMap.get(col).getId();
        if (outParameters == null) {
            throw SQLError.createSQLException("invalid parameter index", YasState.DATA_ERROR);
        }
        wasNullFlag = (outParameters.get(index) == null);
    }

    /**
     * LOB values reach the accessor untrimmed. Other values are cut to maxFieldSize bytes before
     * decoding, so the limit applies only to non-LOB types.
     */
    @Override
    public String getString(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        byte[] raw = outParameters.get(index);
        if (accessors[index] instanceof LobAccessor)
            return accessors[index].getString(raw);
        raw = truncateToMaxFieldSize(raw);
        return accessors[index].getString(raw);
    }

    /**
     * Like the other primitive getters, a NULL value returns the type's zero (false here) and
     * leaves wasNull true, so callers can tell it from a real false.
     */
    @Override
    public boolean getBoolean(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return false;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getBoolean(outParameters.get(index));
    }

    /**
     * Used by getObjectByType for JSON fields. The accessor converts the raw bytes to a YasonValue
     * and is given the connection.
     */
    private YasonValue getYasonValue(int col) throws SQLException {
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return (YasonValue)accessors[index].getObject(outParameters.get(index), YasonValue.class, connection);
    }

    /**
     * Primitive getters return 0 for NULL; converting the raw bytes to the Java type is left
     * entirely to the field's accessor.
     */
    @Override
    public byte getByte(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return 0;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getByte(outParameters.get(index));
    }

    @Override
    public short getShort(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return 0;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getShort(outParameters.get(index));
    }

    @Override
    public int getInt(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return 0;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getInt(outParameters.get(index));
    }

    @Override
    public long getLong(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return 0;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getLong(outParameters.get(index));
    }

    @Override
    public float getFloat(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return 0;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getFloat(outParameters.get(index));
    }

    @Override
    public double getDouble(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return 0;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getDouble(outParameters.get(index));
    }

    /**
     * Rescales the full-precision value with HALF_EVEN rounding: 2.345 at scale 2 becomes 2.34,
     * and 2.355 becomes 2.36. A larger scale pads with zeros. The NULL check must come first
     * because setScale cannot run on null. The checks then repeat inside getBigDecimal(col).
     */
    @Override
    public BigDecimal getBigDecimal(int col, int scale) throws SQLException {
        Utils.enter(LOGGER, col, scale);
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        BigDecimal bd = getBigDecimal(col);
        return bd.setScale(scale, RoundingMode.HALF_EVEN);
    }

    /**
     * Always returns a fresh copy, and a maxFieldSize of zero or less means no limit. Example: 10
     * bytes with maxFieldSize 4 keep the first 4, while with maxFieldSize 0 all 10 are copied. The
     * array must not be null; the callers' wasNull checks make sure of that.
     */
    private byte[] truncateToMaxFieldSize(byte[] raw) {
        int retainedLength = raw.length;
        if (maxFieldSize > 0 && retainedLength > maxFieldSize) {
            retainedLength = maxFieldSize;
        }
        byte[] truncatedBytes = new byte[retainedLength];
        System.arraycopy(raw, 0, truncatedBytes, 0, retainedLength);
        return truncatedBytes;
    }

    /**
     * The bytes are cut to maxFieldSize before the accessor sees them, so a caller may get fewer
     * bytes than the server returned.
     */
    @Override
    public byte[] getBytes(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getBytes(truncateToMaxFieldSize(outParameters.get(index)));
    }

    /**
     * Passes a null Calendar and leaves time-zone handling to the accessor's default; the Calendar
     * overloads below pass the caller's Calendar instead.
     */
    @Override
    public Date getDate(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getDate(outParameters.get(index), null);
    }

    @Override
    public Time getTime(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getTime(outParameters.get(index), null);
    }

    @Override
    public Timestamp getTimestamp(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getTimestamp(outParameters.get(index), null);
    }

    /**
     * Chooses the typed getter from the field's JDBC SQL type, so the Java class returned depends
     * on the registration. TINYINT, SMALLINT and INTEGER all give an Integer, FLOAT and DOUBLE
     * give a Double, and REAL gives a Float. A type with no case falls to default and returns null
     * even when the value is not NULL. Each chosen getter repeats the loadWasNull checks.
     */
    private Object getObjectByType(int col) throws SQLException {
        Object defaultObj = null;
        switch (outFieldsMap.get(col).getSQLType()) {
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                defaultObj = getString(col);
                break;
            case Types.ROWID:
                defaultObj = getRowId(col);
                break;
            case Types.BIT:
            case Types.BOOLEAN:
                // values longer than one byte are returned as raw bytes
                if (outParameters.get(outFieldsMap.get(col).getId()).length > 1) {
                    // The length test reads the raw row slot directly. The slot is non-null here
                    // because getObject returns early for NULL before reaching this switch.
                    defaultObj = getBytes(col);
                } else {
                    defaultObj = getBoolean(col);
                }
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                defaultObj = getInt(col);
                break;
            case Types.BIGINT:
                defaultObj = getLong(col);
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
                defaultObj = getBytes(col);
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                defaultObj = getBigDecimal(col);
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                defaultObj = getDouble(col);
                break;
            case Types.REAL:
                defaultObj = getFloat(col);
                break;
            case Types.DATE:
                defaultObj = getDate(col);
                break;
            case Types.TIME:
                defaultObj = getTime(col);
                break;
            case Types.TIMESTAMP:
                defaultObj = getTimestamp(col);
                break;
            case Types.STRUCT:
                defaultObj = getStruct(col);
                break;
            case Types.ARRAY:
                defaultObj = getArray(col);
                break;
            case Types.BLOB:
                defaultObj = getBlob(col);
                break;
            case Types.CLOB:
                defaultObj = getClob(col);
                break;
            case Types.SQLXML:
                defaultObj = getSQLXML(col);
                break;
            case Types.NCLOB:
                defaultObj = getNClob(col);
                break;
            // Both cursor codes go to getCursor, which returns a ResultSet over the current
            // connection.
            case Types.REF_CURSOR:
            // CURSOR is read as a cursor, the same as REF_CURSOR.
            case YasTypes.CURSOR:
                defaultObj = getCursor(col);
                break;
            // The intervals are read as strings.
            case YasTypes.INTERVAL_YM:
            // Interval values go through getString, so the maxFieldSize trimming for non-LOB
            // values applies to them as well.
            case YasTypes.INTERVAL_DS:
                defaultObj = getString(col);
                break;
            // JSON is read as a YasonValue.
            case YasTypes.JSON:
                defaultObj = getYasonValue(col);
                break;
            default:
                break;
        }
        return defaultObj;
    }

    /**
     * NULL is caught here before the type switch, so the type-specific getters only see non-null
     * slots.
     */
    @Override
    public Object getObject(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        return getObjectByType(col);
    }

    /**
     * Also serves as the base for getBigDecimal(col, scale), which rescales what this returns.
     */
    @Override
    public BigDecimal getBigDecimal(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getBigDecimal(outParameters.get(index));
    }

    /**
     * The type map is set on the field's accessor only for this read and is cleared in finally.
     * This happens even when map is null or getObject throws, so a map never carries over to a
     * later read of the same slot.
     */
    @Override
    public Object getObject(int col, Map map) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        if (map != null) {
            accessors[index].setTypeMap(map);
        }
        try {
            return getObject(col);
        } finally {
            accessors[index].setTypeMap(null);
        }
    }

    /**
     * Always throws the feature-not-supported error, without checking the index or the statement
     * state.
     */
    @Override
    public Ref getRef(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getRef(int parameterIndex)");
    }

    /**
     * The Blob, Clob and NClob getters hand the session to the accessor together with the raw
     * value, unlike the scalar getters.
     */
    @Override
    public Blob getBlob(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getBlob(outParameters.get(index), getSession());
    }

    @Override
    public Clob getClob(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getClob(outParameters.get(index), getSession());
    }

    /**
     * Not part of CallableStatement; getObjectByType calls it for STRUCT. It passes the field's
     * type name and the raw bytes, and false as the accessor's last argument.
     */
    public Object getStruct(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        String typeName = outFieldsMap.get(col).getTypeName();
        return accessors[index].getStruct(typeName, outParameters.get(index), false);
    }

    /**
     * Passes the field's type name along with the raw bytes, in the same way as getStruct.
     */
    @Override
    public Array getArray(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        String typeName = outFieldsMap.get(col).getTypeName();
        return accessors[index].getArray(typeName, outParameters.get(index), false);
    }

    /**
     * The Calendar overloads differ from the plain ones only in passing cal through to the
     * accessor.
     */
    @Override
    public Date getDate(int col, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, col, cal);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getDate(outParameters.get(index), cal);
    }

    @Override
    public Time getTime(int col, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, col, cal);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getTime(outParameters.get(index), cal);
    }

    @Override
    public Timestamp getTimestamp(int col, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, col, cal);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getTimestamp(outParameters.get(index), cal);
    }

    /**
     * UDT types need a session connect version of at least ConnectVersion.VER12; an older session
     * gets a feature-not-supported error before any state changes. For other types, or a UDT with
     * an empty typeName, only the Yas type and the OUT slot are recorded, and typeName is
     * otherwise unused.
     */
    @Override
    public void registerOutParameter(int col, int sqlType, String typeName) throws SQLException {
        Utils.enter(LOGGER, col, sqlType, typeName);
        checkClosed();
        checkParameterIndex(col);
        int yasType = YasTypes.getYasType(sqlType);
        if (DataType.isUdtType(yasType) && getSession().getConnectVersion().getValue() < ConnectVersion.VER12.getValue()) {
            throw SQLError.createSQLFeatureNotSupportedException(getClass(),
                    "registerOutParameter(int parameterIndex, int sqlType, String typeName)");
        } else {
            parameterFields[col - 1].setYasType(yasType);
            YasTypeDescriptor descriptor = null;
            preparedParameters.registerOutParameter(col, yasType);
            // The name is upper-cased and split on dots: "app.point" gives owner APP and type
            // POINT, while a bare "point" takes the session user as owner. Only the first two
            // parts are used, so a third part is dropped from both the field and fullName.
            if (DataType.isUdtType(yasType) && !typeName.isEmpty()) {
                typeName = typeName.toUpperCase();
                String[] splitStrs = typeName.split("\\.");
                String fullName;
                if (splitStrs.length > 1) {
                    parameterFields[col - 1].setUdtTypeOwner(splitStrs[0]);
                    parameterFields[col - 1].setUdtTypeName(splitStrs[1]);
                    fullName = splitStrs[0] + "." + splitStrs[1];
                } else {
                    String defaultOwner = getSession().getUser();
                    parameterFields[col - 1].setUdtTypeOwner(defaultOwner);
                    parameterFields[col - 1].setUdtTypeName(typeName);
                    fullName = defaultOwner + "." + typeName;
                }
                // The descriptor found for owner.name supplies the type id and version, which are
                // stored on the bound parameter together with the session.
                descriptor = YasTypeDescriptor.getInstance(getSession(), fullName);
                preparedParameters.getParameters()[col - 1].setUdtToid(descriptor.getToid());
                preparedParameters.getParameters()[col - 1].setUdtVersion(descriptor.getVersion());
                preparedParameters.getParameters()[col - 1].setSession(getSession());
            }
            // This runs last, so a failure in the descriptor lookup leaves the index out of
            // outFieldsMap. By then its Yas type and OUT slot in preparedParameters are already
            // set.
            outFieldsMap.put(col, parameterFields[col - 1]);
        }
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        Utils.enter(LOGGER, parameterName, sqlType);
        registerOutParameter(getParameterIndex(parameterName), sqlType);
    }

    /**
     * The scale is dropped here as well, and the call goes through the name-based two-argument
     * form, which resolves the name.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        Utils.enter(LOGGER, parameterName, sqlType, scale);
        registerOutParameter(parameterName, sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        Utils.enter(LOGGER, parameterName, sqlType, typeName);
        registerOutParameter(getParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Always unsupported; the named overload still resolves the name first, so an unknown name
     * fails with the name error instead.
     */
    @Override
    public java.net.URL getURL(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getURL(int parameterIndex)");
    }

    @Override
    public void setURL(String parameterName, java.net.URL val) throws SQLException {
        Utils.enter(LOGGER, parameterName, val);
        setURL(getParameterIndex(parameterName), val);
    }

    /**
     * Named setters bind through getParameterIndex. The first setter or registration that uses a
     * name fixes its index, and later calls with the same name reuse it.
     */
    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        Utils.enter(LOGGER, parameterName, sqlType);
        setNull(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setBoolean(getParameterIndex(parameterName), x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setByte(getParameterIndex(parameterName), x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setShort(getParameterIndex(parameterName), x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setInt(getParameterIndex(parameterName), x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setLong(getParameterIndex(parameterName), x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setFloat(getParameterIndex(parameterName), x);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setDouble(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setBigDecimal(getParameterIndex(parameterName), x);
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setString(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setBytes(getParameterIndex(parameterName), x);
    }

    @Override
    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setDate(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTime(String parameterName, java.sql.Time x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setTime(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setTimestamp(getParameterIndex(parameterName), x);
    }

    /**
     * The int length is not passed on; the stream is bound through the overload that takes no
     * length.
     */
    @Override
    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, length);
        setAsciiStream(getParameterIndex(parameterName), x);
    }

    /**
     * As with the ASCII stream, the int length is dropped and the stream is bound without a
     * length.
     */
    @Override
    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, length);
        setBinaryStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setObject(String parameterName, Object x, int sqlType, int scale) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, sqlType, scale);
        setObject(getParameterIndex(parameterName), x, sqlType, scale);
    }

    @Override
    public void setObject(String parameterName, Object x, int sqlType) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, sqlType);
        setObject(getParameterIndex(parameterName), x, sqlType);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setObject(getParameterIndex(parameterName), x);
    }

    /**
     * Unlike the two stream setters above, this overload passes the int length on to the
     * positional setter.
     */
    @Override
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader, length);
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, cal);
        setDate(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, cal);
        setTime(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, cal);
        setTimestamp(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        Utils.enter(LOGGER, parameterName, sqlType, typeName);
        setNull(getParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Named getters resolve with findParameterIndex, which throws for a name never used by a
     * setter or registration instead of assigning a new index.
     */
    @Override
    public String getString(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getString(findParameterIndex(parameterName));
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getBoolean(findParameterIndex(parameterName));
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getByte(findParameterIndex(parameterName));
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getShort(findParameterIndex(parameterName));
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getInt(findParameterIndex(parameterName));
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getLong(findParameterIndex(parameterName));
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getFloat(findParameterIndex(parameterName));
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getDouble(findParameterIndex(parameterName));
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getBytes(findParameterIndex(parameterName));
    }

    @Override
    public java.sql.Date getDate(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getDate(findParameterIndex(parameterName));
    }

    @Override
    public java.sql.Time getTime(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getTime(findParameterIndex(parameterName));
    }

    @Override
    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getTimestamp(findParameterIndex(parameterName));
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getObject(findParameterIndex(parameterName));
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getBigDecimal(findParameterIndex(parameterName));
    }

    /**
     * The type map is applied only after the name resolves, and it is cleared again by the
     * positional overload.
     */
    @Override
    public Object getObject(String parameterName, Map map) throws SQLException {
        Utils.enter(LOGGER, parameterName, map);
        return getObject(findParameterIndex(parameterName), map);
    }

    /**
     * An unknown name fails in findParameterIndex before the unsupported-feature error is reached.
     */
    @Override
    public Ref getRef(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getRef(findParameterIndex(parameterName));
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getBlob(findParameterIndex(parameterName));
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getClob(findParameterIndex(parameterName));
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getArray(findParameterIndex(parameterName));
    }

    @Override
    public java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, parameterName, cal);
        return getDate(findParameterIndex(parameterName), cal);
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, parameterName, cal);
        return getTime(findParameterIndex(parameterName), cal);
    }

    @Override
    public java.sql.Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, parameterName, cal);
        return getTimestamp(findParameterIndex(parameterName), cal);
    }

    @Override
    public java.net.URL getURL(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getURL(findParameterIndex(parameterName));
    }

    /**
     * Reads a cursor OUT value as a ResultSet; the accessor receives the statement's connection
     * cast to YasConnection.
     */
    private ResultSet getCursor(int columnIndex) throws SQLException {
        loadWasNull(columnIndex);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(columnIndex).getId();
        return accessors[index].getCursor(outParameters.get(index),
                (YasConnection) getConnection());
    }

    /**
     * Also used by getObjectByType for ROWID fields; the accessor decodes the raw bytes without a
     * session.
     */
    @Override
    public RowId getRowId(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getRowId(outParameters.get(index));
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getRowId(findParameterIndex(parameterName));
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setRowId(getParameterIndex(parameterName), x);
    }

    /**
     * The national-character setters resolve the name like every other named setter and then
     * delegate to the positional form.
     */
    @Override
    public void setNString(String parameterName, String x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setNString(getParameterIndex(parameterName), x);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader, length);
        setNCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setNClob(getParameterIndex(parameterName), x);
    }

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader, length);
        setClob(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, length);
        setBlob(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader, length);
        setNClob(getParameterIndex(parameterName), reader, length);
    }

    /**
     * Same path as getClob, but the accessor builds an NClob from the raw value and the session.
     */
    @Override
    public NClob getNClob(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getNClob(outParameters.get(index), getSession());
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getNClob(findParameterIndex(parameterName));
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setSQLXML(getParameterIndex(parameterName), x);
    }

    /**
     * The accessor builds the SQLXML from the raw bytes alone, with no session or connection
     * passed.
     */
    @Override
    public SQLXML getSQLXML(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getSQLXML(outParameters.get(index));
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getSQLXML(findParameterIndex(parameterName));
    }

    /**
     * National-character reads share getString, including its maxFieldSize trimming for non-LOB
     * values.
     */
    @Override
    public String getNString(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        return this.getString(col);
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getNString(findParameterIndex(parameterName));
    }

    /**
     * Shares getCharacterStream, so it supports exactly the same set of Yas type codes.
     */
    @Override
    public Reader getNCharacterStream(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        return this.getCharacterStream(col);
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getNCharacterStream(findParameterIndex(parameterName));
    }

    /**
     * A NULL value returns null before the switch. A Yas type code not listed throws
     * WRONG_OBJECT_TYPE naming the field's type. The string cases wrap getString, so maxFieldSize
     * trimming applies to them; the clob cases stream from the Clob without trimming.
     */
    @Override
    public Reader getCharacterStream(int col) throws SQLException {
        Utils.enter(LOGGER, col);
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        Field f = this.outFieldsMap.get(col);
        switch (f.getYasType()) {
            // types read as a string
            case 24:
            case 25:
            case 26:
            case 27:
                return new StringReader(this.getString(col));
            // types read through the clob
            case 29:
            case 33:
                return this.getClob(col).getCharacterStream();
            default:
                throw SQLError.createSQLException(
                        Messages.get("getCharacterStream not implemented for type {0}", f.getTypeName()),
                        YasState.WRONG_OBJECT_TYPE);
        }
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        Utils.enter(LOGGER, parameterName);
        return getCharacterStream(findParameterIndex(parameterName));
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setBlob(getParameterIndex(parameterName), x);
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setClob(getParameterIndex(parameterName), x);
    }

    /**
     * The long-length stream setters pass the length on, unlike the int-length forms earlier in
     * the class.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, length);
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, parameterName, x, length);
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader, length);
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    /**
     * No-length named stream setters delegate directly to the positional no-length forms.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setAsciiStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setBinaryStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader);
        setCharacterStream(getParameterIndex(parameterName), reader);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader);
        setNCharacterStream(getParameterIndex(parameterName), reader);
    }

    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader);
        setClob(getParameterIndex(parameterName), reader);
    }

    @Override
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        Utils.enter(LOGGER, parameterName, x);
        setBlob(getParameterIndex(parameterName), x);
    }

    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        Utils.enter(LOGGER, parameterName, reader);
        setNClob(getParameterIndex(parameterName), reader);
    }

    /**
     * A null class is rejected before any index or NULL check, so it throws even when the value is
     * NULL. Otherwise the accessor converts to the requested class and is given the connection.
     */
    @Override
    public Object getObject(int col, Class type) throws SQLException {
        Utils.enter(LOGGER, col, type);
        if (type == null) {
            throw new SQLException("Invalid Parameter, Class Type is null");
        }
        loadWasNull(col);
        if (wasNullFlag) {
            return null;
        }
        int index = outFieldsMap.get(col).getId();
        return accessors[index].getObject(outParameters.get(index), type, connection);
    }

    @Override
    public Object getObject(String parameterName, Class type) throws SQLException {
        Utils.enter(LOGGER, parameterName, type);
        return getObject(findParameterIndex(parameterName), type);
    }

    // ========parameter

    private List names = new LinkedList<String>();

    /**
     * Assigns 1-based indexes in order of first use and never fails. With setInt("a"),
     * setString("b") and then setInt("a"), a is 1 and b is 2. names only grows here, so a name
     * keeps its index for the life of the statement, and needRePrepare becomes true on the first
     * name.
     */
    private int getParameterIndex(String name) {
        int index = names.indexOf(name) + 1;
        if (index == 0) {
            names.add(name);
            index = names.size();
        }
        return index;
    }

    /**
     * Lookup only: an unknown name throws INVALID_SQL_STATEMENT_NAME rather than growing the list.
     */
    private int findParameterIndex(String name) throws SQLException {
        int index = names.indexOf(name) + 1;
        if (index == 0) {
            throw SQLError.createSQLException("Invalid parameterName:" + name, YasState.INVALID_SQL_STATEMENT_NAME);
        }
        return index;
    }


    /**
     * Any use of a parameter name switches execution onto the rewrite path in doExecute.
     */
    @Override
    protected boolean needRePrepare() {
        return !names.isEmpty();
    }

    /**
     * With named binding, the parameter count is checked and the SQL is rewritten before
     * execution. Each OUT field then takes the type actually bound for it, so the accessors later
     * built from these fields decode with that type.
     */
    @Override
    protected void doExecute(ParameterList[] parameters) throws SQLException {
        if (needRePrepare()) {
            checkParameterCount();
            // The rewritten text replaces preparedSQL, so later executions start from it. As long
            // as no name contains a '?', a second pass finds no marker left and keeps the text
            // unchanged.
            preparedSQL = replaceQuestionMarks(preparedSQL);
        }
        // Keys are 1-based indexes, hence i - 1 into the 0-based arrays. Only the first parameter
        // list is consulted, even when several are passed.
        for (int i : outFieldsMap.keySet()) {
            parameterFields[i - 1].setYasType(parameters[0].getParameters()[i - 1].getType());
        }
        super.doExecute(parameters);
    }

    /**
     * Skips the parse when nothing could change: no names, null or empty SQL, or no '?' character
     * anywhere.
     */
    private boolean shouldSkipReplacement(String sql) {
        return names.isEmpty() || sql == null || sql.isEmpty() || !sql.contains("?");
    }

    /**
     * Opens a "--" comment only outside literals and comments. Both characters are consumed, so
     * the second '-' is not examined again. The comment runs to the next newline.
     */
    private boolean handleSingleLineCommentStart(ParseContext ctx, char c, char nextChar,
                                                 StringBuilder sb) {
        if (ctx.isOutsideLiteralsAndComments() && c == '-' && nextChar == '-') {
            sb.append("--");
            ctx.inSingleLineComment = true;
            ctx.index += 2;
            return true;
        }
        return false;
    }

    private boolean handleMultiLineCommentStart(ParseContext ctx, char c, char nextChar,
                                                StringBuilder sb) {
        if (ctx.isOutsideLiteralsAndComments() && c == '/' && nextChar == '*') {
            sb.append("/*");
            ctx.inMultiLineComment = true;
            ctx.index += 2;
            return true;
        }
        return false;
    }

    /**
     * Ends a "--" comment at the newline, which is copied. A comment on the last line with no
     * newline simply stays open to the end, where the rest is copied as is.
     */
    private boolean handleSingleLineCommentEnd(ParseContext ctx, char c, StringBuilder sb) {
        if (ctx.inSingleLineComment && c == '\n') {
            ctx.inSingleLineComment = false;
            sb.append(c);
            ctx.index++;
            return true;
        }
        return false;
    }

    private boolean handleMultiLineCommentEnd(ParseContext ctx, char c, char nextChar,
                                              StringBuilder sb) {
        if (ctx.inMultiLineComment && c == '*' && nextChar == '/') {
            sb.append("*/");
            ctx.inMultiLineComment = false;
            ctx.index += 2;
            return true;
        }
        return false;
    }

    /**
     * A single quote toggles string mode unless inside a comment or a double-quoted name. A
     * doubled quote toggles off and straight back on, so in 'it''s ?' the '?' stays inside the
     * literal and is kept.
     */
    private boolean handleSingleQuote(ParseContext ctx, char c, StringBuilder sb) {
        if (ctx.canToggleSingleQuotes() && c == '\'') {
            ctx.inSingleQuotes = !ctx.inSingleQuotes;
            sb.append(c);
            ctx.index++;
            return true;
        }
        return false;
    }

    /**
     * Double-quoted identifiers are tracked the same way, so a '?' inside "a?b" is kept. A single
     * quote inside them does not toggle string mode.
     */
    private boolean handleDoubleQuote(ParseContext ctx, char c, StringBuilder sb) {
        if (ctx.canToggleDoubleQuotes() && c == '"') {
            ctx.inDoubleQuotes = !ctx.inDoubleQuotes;
            sb.append(c);
            ctx.index++;
            return true;
        }
        return false;
    }

    /**
     * Replaces the current '?' with the next name and a 0-based bind number, which is one less
     * than that name's index. With names [x, y], "call p(?, ?)" becomes "call p(x=>:0, y=>:1)".
     * The n-th marker gets the n-th name in order of first use. More markers than names throws,
     * and the method never returns false.
     */
    private boolean replaceParameterMarker(ParseContext ctx, StringBuilder sb) throws SQLException {
        if (ctx.paramIndex >= names.size()) {
            throw SQLError.createSQLException(
                "Not all parameters have been bound", YasState.INVALID_SQL_STATEMENT_NAME
            );
        }
        sb.append(names.get(ctx.paramIndex) + "=>:").append(ctx.paramIndex);
        ctx.paramIndex++;
        ctx.index++;
        return true;
    }

    /**
     * Copies the SQL one character at a time while tracking comment and quote state in a
     * ParseContext. Each handler that matches appends its characters, advances the index and
     * returns true, so the loop restarts from the new position. Only a '?' outside all four states
     * is replaced.
     */
    public String replaceQuestionMarks(String sql) throws SQLException {
        if (shouldSkipReplacement(sql)) {
            return sql;
        }

        StringBuilder currentSQL = new StringBuilder();
        ParseContext ctx = new ParseContext();

        while (ctx.index < sql.length()) {
            char c = sql.charAt(ctx.index);
            // At the last character nextChar is '\0', so the two-character tests fail instead of
            // reading past the end.
            char nextChar = (ctx.index < sql.length() - 1) ? sql.charAt(ctx.index + 1) : '\0';

            // 按优先级处理各种状态转换
            boolean handled = handleSingleLineCommentStart(ctx, c, nextChar, currentSQL)
                    || handleMultiLineCommentStart(ctx, c, nextChar, currentSQL)
                    || handleSingleLineCommentEnd(ctx, c, currentSQL)
                    || handleMultiLineCommentEnd(ctx, c, nextChar, currentSQL)
                    || handleSingleQuote(ctx, c, currentSQL)
                    || handleDoubleQuote(ctx, c, currentSQL);

            // A matched handler has already appended its characters and advanced the index, so the
            // character must not be copied again.
            if (handled) {
                continue;
            }

            // 不在任何特殊状态下处理
            if (!ctx.inSingleLineComment && !ctx.inMultiLineComment
                    && !ctx.inSingleQuotes && !ctx.inDoubleQuotes) {
                // replaceParameterMarker either advances past the '?' or throws, so the continue
                // below always runs when it returns.
                if (c == '?') {
                    if (replaceParameterMarker(ctx, currentSQL)) {
                        continue;
                    }
                }
                // 处理普通字符
                currentSQL.append(c);
                ctx.index++;
            } else {
                // 在特殊状态下，原样复制字符
                currentSQL.append(c);
                ctx.index++;
            }
        }

        return currentSQL.toString();
    }

    /**
     * Compares the base statement's parameter count with the number of distinct names, and reports
     * any difference as mixed ordinal and named binding. Example: a count of 3 against names a and
     * b throws.
     */
    private void checkParameterCount() throws SQLException {
        if (getParameters().getParameterCount() != names.size()) {
            throw SQLError.createSQLException(
                           "Ordinal binding and Named binding cannot be combined!", YasState.UNKNOWN_STATE);
        }
    }

    /**
     * 用于跟踪解析状态的内部类
     */
    private static class ParseContext {
        /**
         * At most one of the four state flags is ever true, because each one can turn on only when
         * the other three are clear.
         */
        boolean inSingleLineComment = false;
        boolean inMultiLineComment = false;
        boolean inSingleQuotes = false;
        boolean inDoubleQuotes = false;
        /**
         * Position in the input SQL of the next character to examine; handlers move it by one or
         * two.
         */
        int index = 0;
        /**
         * Number of markers replaced so far, which is also the next bind number and the position
         * in names to use.
         */
        int paramIndex = 0;

        /**
         * The only state in which a comment may open and a '?' counts as a marker;
         * replaceQuestionMarks repeats the same test inline.
         */
        public boolean isOutsideLiteralsAndComments() {
            return !inSingleLineComment && !inMultiLineComment
                    && !inSingleQuotes && !inDoubleQuotes;
        }

        /**
         * Allows closing as well as opening, since only comments and a double-quoted name block
         * the toggle.
         */
        public boolean canToggleSingleQuotes() {
            return !inSingleLineComment && !inMultiLineComment && !inDoubleQuotes;
        }

        public boolean canToggleDoubleQuotes() {
            return !inSingleLineComment && !inMultiLineComment && !inSingleQuotes;
        }
    }
}
