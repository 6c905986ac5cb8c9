package com.velvano.protocol.accessor;

import com.velvano.udt.YasArray;
import com.velvano.udt.YasTypeDescriptor;

import java.sql.Array;
import java.sql.SQLException;
import java.util.Map;

/**
 * Accessor of collection values (types 37 and 38): the UDT bytes decode into a YasArray. The type
 * is found as in UdtAccessor; a collection is no struct.
 */
public class UdtArrayAccessor extends UdtAccessor {
    @Override
    protected Object decodeStruct(byte[] data, int off, YasTypeDescriptor type, Map map) throws SQLException {
        throw unsupported("Struct");
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        return YasArray.decodeDfs(bytes, off, session, descriptor(null));
    }

    @Override
    public Array getArray(String typeName, byte[] data, boolean asLob) throws SQLException {
        return YasArray.decodeDfs(udtBytes(data, asLob), 0, session, descriptor(typeName));
    }
}
