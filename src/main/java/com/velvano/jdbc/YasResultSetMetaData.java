/*
 * Answers JDBC column metadata from an array of Field objects given at construction. Every
 * per-column method first goes through field, which turns a 1-based index into an array slot and
 * rejects anything outside 1..count. Several methods call it only for that check and then return a
 * fixed answer, such as empty schema, table and catalog names. Type answers come from the field's
 * JDBC type, except isSigned, which reads the server type code.
 */
package com.velvano.jdbc;

import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.Messages;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Types;

/**
 * The columns of a result, described by its fields; columns are numbered from 1.
 */
public class YasResultSetMetaData implements ResultSetMetaData {
    private final Field[] fields;

    public YasResultSetMetaData(Field[] fields) {
        this.fields = fields;
    }

    /**
     * Bounds check shared by every per-column method: with three fields, column 3 gives fields[2],
     * while 0 or 4 throws with SQLSTATE INVALID_PARAMETER_VALUE.
     */
    private Field field(int column) throws SQLException {
        if (column < 1 || column > fields.length) {
            throw SQLError.createSQLException(Messages.get("The column index is out of range: {0}, number of columns: {1}.",
                    column, fields.length), YasState.INVALID_PARAMETER_VALUE);
        }
        return fields[column - 1];
    }

    @Override
    public int getColumnCount() {
        return fields.length;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return field(column).isAutoIncrement();
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        // Decided from the JDBC type alone. Only the character types and the character LOBs count,
        // so BLOB or VARBINARY report false.
        int type = getColumnType(column);
        return type == Types.CHAR || type == Types.VARCHAR || type == Types.NCHAR || type == Types.NVARCHAR
                || type == Types.CLOB || type == Types.NCLOB;
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        field(column);
        // True for every valid column; the call is there only to validate the index.
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        field(column);
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        // Only two of the three JDBC answers can occur; columnNullableUnknown is never returned.
        return field(column).isNullable() ? columnNullable : columnNoNulls;
    }

    /**
     * The signed numeric types; the unsigned integers (6, 7, 8) are not.
     */
    @Override
    public boolean isSigned(int column) throws SQLException {
        int yasType = field(column).getYasType();
        // By YasTypes.getSQLType, codes 2 to 5 are TINYINT through BIGINT and 10 to 12 are REAL,
        // DOUBLE and NUMERIC. Every other code, including 1 (BOOLEAN), reports false.
        return (yasType >= 2 && yasType <= 5) || (yasType >= 10 && yasType <= 12);
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        // Display size reuses the precision, so this method and getPrecision always agree.
        return field(column).getPrecision();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        // Label and name are both the field name; no separate alias is kept.
        return field(column).getName();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return field(column).getName();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        field(column);
        return "";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        return field(column).getPrecision();
    }

    @Override
    public int getScale(int column) throws SQLException {
        return field(column).getScale();
    }

    @Override
    public String getTableName(int column) throws SQLException {
        field(column);
        return "";
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        field(column);
        return "";
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        // The JDBC number stored in the field. isCaseSensitive and getColumnClassName both switch
        // on this value.
        return field(column).getSQLType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return field(column).getTypeName();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        field(column);
        return false;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        field(column);
        return true;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        field(column);
        return false;
    }

    /**
     * The class that ResultSet.getObject gives for the column's JDBC type.
     */
    @Override
    public String getColumnClassName(int column) throws SQLException {
        Class type;
        switch (getColumnType(column)) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
                type = String.class;
                break;
            case Types.BOOLEAN:
            case Types.BIT:
                type = Boolean.class;
                break;
            // TINYINT and SMALLINT give Integer, as the JDBC getObject mapping does for these
            // types.
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                type = Integer.class;
                break;
            case Types.BIGINT:
                type = Long.class;
                break;
            case Types.NUMERIC:
                type = BigDecimal.class;
                break;
            case Types.REAL:
                type = Float.class;
                break;
            case Types.DOUBLE:
                type = Double.class;
                break;
            case Types.DATE:
                type = java.sql.Date.class;
                break;
            case Types.TIME:
                type = java.sql.Time.class;
                break;
            case Types.TIMESTAMP:
                type = java.sql.Timestamp.class;
                break;
            case Types.VARBINARY:
                type = byte[].class;
                break;
            case Types.BLOB:
                type = Blob.class;
                break;
            case Types.CLOB:
                type = Clob.class;
                break;
            case Types.NCLOB:
                type = NClob.class;
                break;
            case Types.STRUCT:
                type = Struct.class;
                break;
            case Types.ARRAY:
                type = Array.class;
                break;
            case Types.SQLXML:
                type = SQLXML.class;
                break;
            case Types.ROWID:
                type = RowId.class;
                break;
            case Types.REF_CURSOR:
                type = ResultSet.class;
                break;
            // Any type not listed, for example BINARY or one of the driver's numbers such as 3001,
            // reports java.lang.Object.
            default:
                type = Object.class;
        }
        return type.getName();
    }

    @Override
    public Object unwrap(Class iface) throws SQLException {
        // Succeeds for any class or interface this object is an instance of, such as
        // ResultSetMetaData or Wrapper, and returns this same object; any other class throws.
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class iface) {
        // Uses the same test as unwrap, so it is true exactly when unwrap would succeed.
        return iface.isAssignableFrom(getClass());
    }
}
