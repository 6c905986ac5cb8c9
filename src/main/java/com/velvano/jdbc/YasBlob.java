package com.velvano.jdbc;

import java.sql.Blob;

public class YasBlob implements Blob {
    public YasBlob(boolean temporary) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public void setLobProcessor(YasLobProcessor processor) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public void setConnection(YasConnection connection) {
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
    public java.io.InputStream getBinaryStream() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.InputStream getBinaryStream(long arg0, long arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public byte[] getBytes(long arg0, int arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public long length() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public long position(byte[] arg0, long arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public long position(java.sql.Blob arg0, long arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.OutputStream setBinaryStream(long arg0) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public int setBytes(long arg0, byte[] arg1, int arg2, int arg3) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public int setBytes(long arg0, byte[] arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void truncate(long arg0) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
