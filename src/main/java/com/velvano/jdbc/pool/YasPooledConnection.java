package com.velvano.jdbc.pool;

import java.sql.Connection;

import javax.sql.PooledConnection;

public class YasPooledConnection implements PooledConnection {
    protected Connection physicalConn;

    public YasPooledConnection(Connection physicalConn) {
        this.physicalConn = physicalConn;
    }

    public Connection getPhysicalConn() {
        return physicalConn;
    }

    @Override
    public void addConnectionEventListener(javax.sql.ConnectionEventListener arg0) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void addStatementEventListener(javax.sql.StatementEventListener arg0) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void close() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public java.sql.Connection getConnection() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void removeConnectionEventListener(javax.sql.ConnectionEventListener arg0) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public void removeStatementEventListener(javax.sql.StatementEventListener arg0) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
