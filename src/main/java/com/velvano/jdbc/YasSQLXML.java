package com.velvano.jdbc;

import java.sql.Clob;
import java.sql.SQLXML;

public class YasSQLXML implements SQLXML {
    public YasSQLXML(Clob clob, boolean readable) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public Object getStruct() throws java.sql.SQLException {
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
    public java.io.Reader getCharacterStream() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public javax.xml.transform.Source getSource(java.lang.Class arg0) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.lang.String getString() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.OutputStream setBinaryStream() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.io.Writer setCharacterStream() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public javax.xml.transform.Result setResult(java.lang.Class arg0) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setString(java.lang.String arg0) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
