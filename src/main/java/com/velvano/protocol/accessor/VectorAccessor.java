/*
 * Presents a vector column's bytes three ways: as a Vector built by Vector.fromData, as a stream
 * of the raw bytes, and as hexadecimal text from Utils.toHexString. The character stream reads
 * that same hex text, so the string and reader forms always agree.
 */
package com.velvano.protocol.accessor;

import com.velvano.util.Utils;
import com.velvano.vector.Vector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.Arrays;

public class VectorAccessor extends AbstractAccessor {

    @Override
    public String getString(byte[] data) throws SQLException {
        return Utils.toHexString(data);
    }

    @Override
    public InputStream getBinaryStream(byte[] data) throws SQLException {
        return new ByteArrayInputStream(data);
    }

    @Override
    public Reader getCharacterStream(byte[] data) throws SQLException {
        return new StringReader(getString(data));
    }

    @Override
    public Vector getValue(byte[] bytes, int off, int len) throws SQLException {
        // Copies only the len bytes starting at off, so fromData sees just this value and not the
        // rest of the row buffer.
        byte[] data = Arrays.copyOfRange(bytes, off, off + len);
        return Vector.fromData(data);
    }

    @Override
    public Vector getVector(byte[] data) throws SQLException {
        return Vector.fromData(data);
    }
}
