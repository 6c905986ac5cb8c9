package com.velvano.jdbc;

import com.velvano.ParameterList;
import com.velvano.SimpleParameterList;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PreparedStatementImpl extends StatementImpl implements PreparedStatement {
    protected String preparedSQL;

    PreparedStatementImpl(ConnectionImpl conn, String sql, int type, int concurrency, int holdability)
            throws SQLException {
        super(conn, type, concurrency, holdability);
        this.preparedSQL = sql;
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    protected void serverPrepare(String sql) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    protected void doExecute(ParameterList[] parameters) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    protected boolean needRePrepare() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public ParameterList getParameters() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public void addBatch() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void clearParameters() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public boolean execute() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.sql.ResultSet executeQuery() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public int executeUpdate() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.sql.ParameterMetaData getParameterMetaData() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setArray(int arg0, java.sql.Array arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setAsciiStream(int arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBigDecimal(int arg0, java.math.BigDecimal arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBinaryStream(int arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBlob(int arg0, java.io.InputStream arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBlob(int arg0, java.sql.Blob arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBoolean(int arg0, boolean arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setByte(int arg0, byte arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setBytes(int arg0, byte[] arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setCharacterStream(int arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setClob(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setClob(int arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setClob(int arg0, java.sql.Clob arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setDate(int arg0, java.sql.Date arg1, java.util.Calendar arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setDate(int arg0, java.sql.Date arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setDouble(int arg0, double arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setFloat(int arg0, float arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setInt(int arg0, int arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setLong(int arg0, long arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setNCharacterStream(int arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setNClob(int arg0, java.io.Reader arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setNClob(int arg0, java.sql.NClob arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setNString(int arg0, java.lang.String arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setNull(int arg0, int arg1, java.lang.String arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setNull(int arg0, int arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setObject(int arg0, java.lang.Object arg1, int arg2, int arg3) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setObject(int arg0, java.lang.Object arg1, int arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setObject(int arg0, java.lang.Object arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setRef(int arg0, java.sql.Ref arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setRowId(int arg0, java.sql.RowId arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setShort(int arg0, short arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setString(int arg0, java.lang.String arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setTime(int arg0, java.sql.Time arg1, java.util.Calendar arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setTime(int arg0, java.sql.Time arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setTimestamp(int arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setTimestamp(int arg0, java.sql.Timestamp arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setURL(int arg0, java.net.URL arg1) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void setUnicodeStream(int arg0, java.io.InputStream arg1, int arg2) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
