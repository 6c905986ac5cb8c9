/*
 * Gathers the values a SQLData.writeSQL call writes into an ordered list and turns them into a
 * YasStruct of the descriptor's type. Each write method appends one element in call order, so the
 * list position must match the attribute position in the type. writeObject converts its value by
 * nesting a SQLData as a struct, and writeRef and writeURL throw instead of appending.
 * getYasStruct copies the list into a struct's attributes, so it belongs after writeSQL has
 * finished.
 */
package com.velvano.udt;

import com.velvano.jdbc.exception.SQLError;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLOutput;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the attributes that SQLData.writeSQL writes, in order, for a struct of the descriptor's
 * type. The values are kept as given; YasUdtSerializer converts them by the attribute types.
 */
public class YasSQLOutput implements SQLOutput {
    /**
     * Supplies the type name, toid, version and session of each built struct, and the session
     * whose connection writeObject uses for nested values.
     */
    private final YasTypeDescriptor descriptor;
    /**
     * Grows by one element per write call; because position is all that ties a value to its
     * attribute, a writeSQL that skips or reorders an attribute shifts every later value to the
     * wrong position.
     */
    private final List<Object> attributes = new ArrayList<Object>();

    public YasSQLOutput(YasTypeDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * A struct of the descriptor's type, set up as ConnectionImpl.createStruct does, holding the
     * attributes written so far.
     */
    public YasStruct getYasStruct() throws SQLException {
        // Each call builds a new struct from a snapshot of the list taken by toArray, so writes
        // made afterwards do not reach a struct already returned.
        YasStruct struct = new YasStruct(descriptor.getFullTypeName());
        struct.setTypeDescriptor(descriptor);
        struct.setSession(descriptor.getSession());
        struct.setToid(descriptor.getToid());
        struct.setVersion(descriptor.getVersion());
        struct.setAttributes(attributes.toArray());
        return struct;
    }

    @Override
    public void writeString(String x) throws SQLException {
        // A null argument is kept as a null element, so it still takes up its attribute position.
        attributes.add(x);
    }

    @Override
    public void writeBoolean(boolean x) throws SQLException {
        // Primitives are boxed as they are added; for example writeInt(5) stores an Integer 5, and
        // no conversion to the attribute's type happens in this class.
        attributes.add(x);
    }

    @Override
    public void writeByte(byte x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeShort(short x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeInt(int x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeLong(long x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeFloat(float x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeDouble(double x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeBigDecimal(BigDecimal x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeBytes(byte[] x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeDate(Date x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeTime(Time x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeTimestamp(Timestamp x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeCharacterStream(Reader x) throws SQLException {
        // Readers and streams are stored without being read; this class never consumes or closes
        // them.
        attributes.add(x);
    }

    @Override
    public void writeAsciiStream(InputStream x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeBinaryStream(InputStream x) throws SQLException {
        attributes.add(x);
    }

    /**
     * A nested SQLData value becomes a struct of its own SQL type.
     */
    @Override
    public void writeObject(SQLData x) throws SQLException {
        // A null SQLData still takes its attribute position as null; any other value is turned
        // into a struct at once through the connection of the descriptor's session.
        attributes.add(x == null ? null : YasStruct.toYasStruct(x, descriptor.getSession().getConnection()));
    }

    @Override
    public void writeRef(Ref x) throws SQLException {
        // Throws instead of appending; the attributes written before this call stay in the list.
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "writeRef(Ref)");
    }

    @Override
    public void writeBlob(Blob x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeClob(Clob x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeStruct(Struct x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeArray(Array x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeURL(URL x) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "writeURL(URL)");
    }

    @Override
    public void writeNString(String x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeNClob(NClob x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeRowId(RowId x) throws SQLException {
        attributes.add(x);
    }

    @Override
    public void writeSQLXML(SQLXML x) throws SQLException {
        attributes.add(x);
    }
}
