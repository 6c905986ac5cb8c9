package com.velvano.protocol.accessor;

import com.velvano.Session;
import com.velvano.core.DataType;
import com.velvano.jdbc.YasBlob;
import com.velvano.jdbc.YasClob;
import com.velvano.jdbc.YasLobProcessor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.NClob;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Accessor for CLOB (29), BLOB (30) and NCLOB (33). The value is a LOB locator; the Blob or Clob
 * made over it reads the content through the session. A CLOB's text and a BLOB's bytes are read
 * whole.
 */
public class LobAccessor extends AbstractAccessor {
    private final int yasType;

    /**
     * For the subclasses, which name their type and give their own Blob or Clob form.
     */
    public LobAccessor() {
        this(0);
    }

    LobAccessor(int yasType) {
        this.yasType = yasType;
    }

    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(yasType);
    }

    /**
     * The processor of the locator; lobType names the LOB kind the caller reads it as.
     */
    public YasLobProcessor getLobProcessor(byte[] data, Session session, int lobType) throws SQLException {
        return new YasLobProcessor(session, data);
    }

    @Override
    public YasBlob getBlob(byte[] data, Session session) throws SQLException {
        if (yasType != 30) {
            throw unsupported("Blob");
        }
        YasBlob blob = new YasBlob(false);
        blob.setLobProcessor(getLobProcessor(data, session, yasType));
        blob.setConnection(session.getConnection());
        return blob;
    }

    @Override
    public YasClob getClob(byte[] data, Session session) throws SQLException {
        if (yasType != 29 && yasType != 33) {
            throw unsupported("Clob");
        }
        YasClob clob = new YasClob(false);
        clob.setLobProcessor(getLobProcessor(data, session, yasType));
        clob.setConnection(session.getConnection());
        return clob;
    }

    @Override
    public NClob getNClob(byte[] data, Session session) throws SQLException {
        return getClob(data, session);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        YasClob clob = getClob(data, session);
        return clob.getSubString(1, (int) clob.length());
    }

    @Override
    public Reader getCharacterStream(byte[] data) throws SQLException {
        return new StringReader(getString(data));
    }

    @Override
    public byte[] getBytes(byte[] data) throws SQLException {
        YasBlob blob = getBlob(data, session);
        return blob.getBytes(1, (int) blob.length());
    }

    @Override
    public InputStream getBinaryStream(byte[] data) throws SQLException {
        return new ByteArrayInputStream(getBytes(data));
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        byte[] data = Arrays.copyOfRange(bytes, off, off + len);
        return yasType == 30 ? getBlob(data, session) : getClob(data, session);
    }
}
