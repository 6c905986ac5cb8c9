package com.velvano.jdbc;

import java.sql.NClob;

public class YasClob implements NClob {
    public YasClob(boolean temporary) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public void setLobProcessor(YasLobProcessor processor) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public void setConnection(YasConnection connection) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public long getLobLength() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public byte[] getLobLocator() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public void free() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.InputStream getAsciiStream() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.Reader getCharacterStream() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.Reader getCharacterStream(long arg0, long arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.lang.String getSubString(long arg0, int arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public long length() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public long position(java.lang.String arg0, long arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public long position(java.sql.Clob arg0, long arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.OutputStream setAsciiStream(long arg0) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.Writer setCharacterStream(long arg0) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public int setString(long arg0, java.lang.String arg1, int arg2, int arg3) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public int setString(long arg0, java.lang.String arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void truncate(long arg0) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
