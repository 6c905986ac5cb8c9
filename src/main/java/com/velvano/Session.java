/*
 * Declares the calls a connection makes to the server through one session: facts learned at login,
 * tracking of open statements, statement prepare, execute and close, XA branch control with a
 * timeout on each call, LOB creation, and a per-session cache of type descriptors keyed by full
 * type name.
 */
package com.velvano;

import com.velvano.conf.HostSpec;
import com.velvano.jdbc.ConnectVersion;
import com.velvano.jdbc.TransactionState;
import com.velvano.jdbc.YasBlob;
import com.velvano.jdbc.YasClob;
import com.velvano.jdbc.YasConnection;
import com.velvano.jdbc.YasStatement;
import com.velvano.udt.YasTypeDescriptor;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * One network session with the server: every request of a connection goes through it.
 */
public interface Session {
    YasConnection getConnection();

    short getCharset();

    short getNCharset();

    ConnectVersion getConnectVersion();

    long getRouteVersion();

    int getSID();

    String getUser();

    boolean isUseNativeType();

    void addStatement(YasStatement statement);

    void removeStatement(YasStatement statement);

    void closeStmt(short stmtID) throws SQLException;

    /**
     * In SessionImpl this form is the four-argument one with no parameter lists and fromBatch
     * false.
     */
    YasResultSet directExecute(YasStatement statement, String sql) throws SQLException;

    YasResultSet directExecute(YasStatement statement, String sql, ParameterList[] parameterLists, boolean fromBatch)
            throws SQLException;

    /**
     * SessionImpl runs this as a direct execute with no SQL text, so it relies on prepare having
     * been called for the statement.
     */
    YasResultSet execute(YasStatement statement, ParameterList[] parameterLists, int maxRows, int fetchSize,
                         int flags, boolean fromBatch) throws SQLException;

    /**
     * Stores the server's statement id and kind, the parameter fields and the result fields on the
     * statement.
     */
    void prepare(YasStatement statement, String sql) throws SQLException;

    void setTransactionState(TransactionState state);

    HostSpec getHostSpec();

    void xaStart(Xid xid, int flags, int timeout) throws SQLException, XAException;

    void xaEnd(Xid xid, int flags, int timeout) throws SQLException, XAException;

    int xaPrepare(Xid xid, int timeout) throws SQLException, XAException;

    void xaCommit(Xid xid, int flags, int timeout) throws SQLException, XAException;

    void xaRollback(Xid xid, int timeout) throws SQLException, XAException;

    void xaForget(Xid xid, int timeout) throws SQLException, XAException;

    YasBlob createBlob() throws SQLException;

    YasClob createClob() throws SQLException;

    Blob streamToBlob(InputStream stream, long length, boolean isTemporary) throws SQLException;

    /**
     * Returns null for a type name never stored.
     */
    YasTypeDescriptor getTypeShapeCache(String fullTypeName);

    void setTypeShapeCache(String fullTypeName, YasTypeDescriptor descriptor);
}
