package com.velvano.protocol.accessor;

import com.velvano.jdbc.YasConnection;
import com.velvano.jdbc.YasSQLXML;
import com.velvano.udt.YasStruct;
import com.velvano.udt.YasTypeDescriptor;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Collections;
import java.util.Map;

/**
 * Accessor of object values (type 36): the UDT bytes decode into a Struct, or into the SQLData
 * class that the type map names for the type. The type is the descriptor set, else the one of the
 * type name set, looked up on first use.
 */
public class UdtAccessor extends AbstractAccessor {
    private YasTypeDescriptor descriptor;
    private String typeName;

    public void setYasTypeDescriptor(YasTypeDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setTypeName(String fullTypeName) {
        this.typeName = fullTypeName;
    }

    /**
     * The descriptor of the named type, or of this accessor's type when name is null or the same.
     */
    protected YasTypeDescriptor descriptor(String name) throws SQLException {
        if (name != null && !name.equals(typeName)) {
            return YasTypeDescriptor.getInstance(session, name);
        }
        if (descriptor == null) {
            descriptor = YasTypeDescriptor.getInstance(session, typeName);
        }
        return descriptor;
    }

    /**
     * The UDT bytes of a cell. With asLob the cell is a BLOB locator and the content holds them.
     */
    protected byte[] udtBytes(byte[] data, boolean asLob) throws SQLException {
        if (!asLob) {
            return data;
        }
        Blob blob = AccessorFactory.generateAccessorByDataType(30, session).getBlob(data, session);
        return blob.getBytes(1, (int) blob.length());
    }

    protected Object decodeStruct(byte[] data, int off, YasTypeDescriptor type, Map map) throws SQLException {
        return YasStruct.decodeDfs(data, off, session, type, map);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        return decodeStruct(bytes, off, descriptor(null), typeMap);
    }

    @Override
    public Object getStruct(String typeName, byte[] data, boolean asLob) throws SQLException {
        return decodeStruct(udtBytes(data, asLob), 0, descriptor(typeName), typeMap);
    }

    /**
     * A SQLData class is filled from the attributes, as a type map naming it for this type would.
     */
    @Override
    public Object getObject(byte[] data, Class clazz, YasConnection connection) throws SQLException {
        if (!SQLData.class.isAssignableFrom(clazz)) {
            return super.getObject(data, clazz, connection);
        }
        YasTypeDescriptor type = descriptor(null);
        return decodeStruct(data, 0, type, Collections.singletonMap(type.getFullTypeName(), clazz));
    }

    /**
     * The value is a SYS.XMLTYPE struct whose single attribute is the CLOB of the XML text.
     */
    @Override
    public SQLXML getSQLXML(byte[] data) throws SQLException {
        Struct xml = (Struct) decodeStruct(data, 0, descriptor(null), null);
        return new YasSQLXML((Clob) xml.getAttributes()[0], true);
    }
}
