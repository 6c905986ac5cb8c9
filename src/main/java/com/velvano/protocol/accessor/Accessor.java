/*
 * The contract of one type's decoder: AccessorFactory makes one per result field, and each getter
 * turns that cell's bytes, given as a separate array, into one JDBC target type. Calendar-taking
 * getters get the time zone in which to place wall-clock values, the LOB getters get the session
 * that reads content, and getCursor gets the connection that owns the new result set. An
 * unsupported conversion is reported as an SQLException.
 */
package com.velvano.protocol.accessor;

import com.velvano.Session;
import com.velvano.jdbc.YasConnection;
import com.velvano.vector.Vector;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Period;
import java.util.Calendar;
import java.util.Map;

/**
 * Decodes the wire value of one type code. Each getter takes the cell's bytes; getValue decodes a
 * slice of a larger buffer into the type's natural Java object.
 */
public interface Accessor {
    /**
     * The type name shown in conversion and overflow error messages.
     */
    String getCurrentTypeName();

    String getString(byte[] data) throws SQLException;

    boolean getBoolean(byte[] data) throws SQLException;

    byte getByte(byte[] data) throws SQLException;

    short getShort(byte[] data) throws SQLException;

    int getInt(byte[] data) throws SQLException;

    long getLong(byte[] data) throws SQLException;

    float getFloat(byte[] data) throws SQLException;

    double getDouble(byte[] data) throws SQLException;

    BigDecimal getBigDecimal(byte[] data) throws SQLException;

    byte[] getBytes(byte[] data) throws SQLException;

    Date getDate(byte[] data, Calendar cal) throws SQLException;

    Time getTime(byte[] data, Calendar cal) throws SQLException;

    Timestamp getTimestamp(byte[] data, Calendar cal) throws SQLException;

    Reader getCharacterStream(byte[] data) throws SQLException;

    InputStream getBinaryStream(byte[] data) throws SQLException;

    /**
     * Decodes bytes[off, off + len) rather than a whole array, so a value can be read in place
     * inside a larger buffer.
     */
    Object getValue(byte[] bytes, int off, int len) throws SQLException;

    /**
     * clazz is the class the caller asked for; connection serves types whose objects need one.
     */
    Object getObject(byte[] data, Class clazz, YasConnection connection) throws SQLException;

    Blob getBlob(byte[] data, Session session) throws SQLException;

    Clob getClob(byte[] data, Session session) throws SQLException;

    NClob getNClob(byte[] data, Session session) throws SQLException;

    RowId getRowId(byte[] data) throws SQLException;

    SQLXML getSQLXML(byte[] data) throws SQLException;

    Vector getVector(byte[] data) throws SQLException;

    Period getPeriod(byte[] data) throws SQLException;

    /**
     * typeName names the user-defined type; asLob selects the form in which the value is read.
     */
    Object getStruct(String typeName, byte[] data, boolean asLob) throws SQLException;

    Array getArray(String typeName, byte[] data, boolean asLob) throws SQLException;

    ResultSet getCursor(byte[] data, YasConnection connection) throws SQLException;

    /**
     * The map passed in is stored for later struct and array conversions.
     */
    void setTypeMap(Map typeMap);
}
