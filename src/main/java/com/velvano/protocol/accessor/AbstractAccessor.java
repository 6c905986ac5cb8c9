/*
 * Gives every Accessor method a default that fails, so a concrete accessor overrides only the
 * conversions its type supports, and any other request reports a conversion error naming both the
 * accessor's type and the requested target. getCurrentTypeName supplies the type half of that
 * message; subclasses that know their type code replace it with DataType's name for the code.
 * AccessorFactory binds the session right after construction, and subclasses read it in getters
 * that take no session parameter. getObject is built on getValue, so a subclass that implements
 * getValue gets getObject for that value's class and its supertypes.
 */
package com.velvano.protocol.accessor;

import com.velvano.Session;
import com.velvano.jdbc.YasConnection;
import com.velvano.jdbc.exception.SQLError;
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
 * Base of the accessors: a getter that a type does not support throws SQLError.transformException
 * from the type's name to the requested one. getObject gives getValue's object when the class
 * accepts it.
 */
public abstract class AbstractAccessor implements Accessor {
    /**
     * Bound only through the package-private setSession, which AccessorFactory calls before
     * returning the accessor; getters without a session parameter, such as StringAccessor's
     * getValue and LobAccessor's getString, depend on it being set.
     */
    protected Session session;
    /**
     * Stored by setTypeMap for subclasses; nothing in this class reads it.
     */
    protected Map typeMap;

    void setSession(Session session) {
        this.session = session;
    }

    @Override
    public String getCurrentTypeName() {
        // Default used only when a subclass does not name its type; it feeds every
        // unsupported-conversion message.
        return getClass().getSimpleName();
    }

    @Override
    public void setTypeMap(Map typeMap) {
        this.typeMap = typeMap;
    }

    /**
     * Returns rather than throws the exception, so each getter can write "throw unsupported(...)"
     * and the compiler sees that the method never completes normally.
     */
    protected SQLException unsupported(String target) {
        return SQLError.transformException(getCurrentTypeName(), target);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        throw unsupported("String");
    }

    @Override
    public boolean getBoolean(byte[] data) throws SQLException {
        throw unsupported("boolean");
    }

    @Override
    public byte getByte(byte[] data) throws SQLException {
        throw unsupported("byte");
    }

    @Override
    public short getShort(byte[] data) throws SQLException {
        throw unsupported("short");
    }

    @Override
    public int getInt(byte[] data) throws SQLException {
        throw unsupported("int");
    }

    @Override
    public long getLong(byte[] data) throws SQLException {
        throw unsupported("long");
    }

    @Override
    public float getFloat(byte[] data) throws SQLException {
        throw unsupported("float");
    }

    @Override
    public double getDouble(byte[] data) throws SQLException {
        throw unsupported("double");
    }

    @Override
    public BigDecimal getBigDecimal(byte[] data) throws SQLException {
        throw unsupported("BigDecimal");
    }

    @Override
    public byte[] getBytes(byte[] data) throws SQLException {
        throw unsupported("byte[]");
    }

    @Override
    public Date getDate(byte[] data, Calendar cal) throws SQLException {
        throw unsupported("Date");
    }

    @Override
    public Time getTime(byte[] data, Calendar cal) throws SQLException {
        throw unsupported("Time");
    }

    @Override
    public Timestamp getTimestamp(byte[] data, Calendar cal) throws SQLException {
        throw unsupported("Timestamp");
    }

    @Override
    public Reader getCharacterStream(byte[] data) throws SQLException {
        throw unsupported("Reader");
    }

    @Override
    public InputStream getBinaryStream(byte[] data) throws SQLException {
        throw unsupported("InputStream");
    }

    /**
     * Subclasses decode the slice bytes[off, off + len) into their natural Java object; getObject
     * below relies on this.
     */
    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        throw unsupported("Object");
    }

    @Override
    public Object getObject(byte[] data, Class clazz, YasConnection connection) throws SQLException {
        // The whole cell array is the slice: offset 0, length data.length.
        Object value = getValue(data, 0, data.length);
        // isInstance also accepts supertypes, so a Long from getValue satisfies Number.class or
        // Object.class; a null value never matches and ends in the exception.
        if (clazz.isInstance(value)) {
            return value;
        }
        // The target in the message is the fully qualified class name, for example
        // java.lang.String.
        throw unsupported(clazz.getName());
    }

    /**
     * The LOB getters take the session as a parameter instead of using the field.
     */
    @Override
    public Blob getBlob(byte[] data, Session session) throws SQLException {
        throw unsupported("Blob");
    }

    @Override
    public Clob getClob(byte[] data, Session session) throws SQLException {
        throw unsupported("Clob");
    }

    @Override
    public NClob getNClob(byte[] data, Session session) throws SQLException {
        throw unsupported("NClob");
    }

    @Override
    public RowId getRowId(byte[] data) throws SQLException {
        throw unsupported("RowId");
    }

    @Override
    public SQLXML getSQLXML(byte[] data) throws SQLException {
        throw unsupported("SQLXML");
    }

    @Override
    public Vector getVector(byte[] data) throws SQLException {
        throw unsupported("Vector");
    }

    @Override
    public Period getPeriod(byte[] data) throws SQLException {
        throw unsupported("Period");
    }

    /**
     * typeName names the user-defined type to build; asLob is passed through to overriding
     * accessors.
     */
    @Override
    public Object getStruct(String typeName, byte[] data, boolean asLob) throws SQLException {
        throw unsupported("Struct");
    }

    @Override
    public Array getArray(String typeName, byte[] data, boolean asLob) throws SQLException {
        throw unsupported("Array");
    }

    @Override
    public ResultSet getCursor(byte[] data, YasConnection connection) throws SQLException {
        throw unsupported("ResultSet");
    }
}
