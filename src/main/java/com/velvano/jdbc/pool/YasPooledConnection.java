/*
 * Lends one physical JDBC connection out as many logical connections through
 * java.lang.reflect.Proxy. getConnection wraps the physical connection in a Handle, and that
 * Handle wraps each prepareStatement or prepareCall result in a second Handle. Both kinds forward
 * calls by reflection and report close and SQLException events to the two listener lists, which
 * are the state all handles share. Closing the pooled connection itself is what closes the
 * physical one.
 */
package com.velvano.jdbc.pool;

import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.util.Utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * A physical connection handed out as logical handles. Closing a handle tells the listeners
 * (connectionClosed) instead of closing the physical connection; SQLExceptions from a handle, or
 * from a statement it prepared, are told to them before they reach the caller.
 */
public class YasPooledConnection implements PooledConnection {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasPooledConnection.class);

    protected Connection physicalConn;

    /**
     * Copy-on-write lists let listeners be added or removed while events are being delivered, even
     * from inside a callback, because each loop iterates over a snapshot.
     */
    private final List<ConnectionEventListener> connectionListeners = new CopyOnWriteArrayList<ConnectionEventListener>();

    private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<StatementEventListener>();

    public YasPooledConnection(Connection physicalConn) {
        this.physicalConn = physicalConn;
    }

    public Connection getPhysicalConn() {
        return physicalConn;
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        Utils.enter(LOGGER, listener);
        connectionListeners.add(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        Utils.enter(LOGGER, listener);
        statementListeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        Utils.enter(LOGGER, listener);
        connectionListeners.remove(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        Utils.enter(LOGGER, listener);
        statementListeners.remove(listener);
    }

    /**
     * Closes the physical connection.
     */
    @Override
    public void close() throws SQLException {
        Utils.enter(LOGGER);
        // Open logical handles are not marked closed, so their later calls still reach the now
        // closed physical connection.
        physicalConn.close();
    }

    /**
     * A new logical handle over the physical connection.
     */
    @Override
    public Connection getConnection() throws SQLException {
        Utils.enter(LOGGER);
        // Each call builds a fresh Handle with its own closed flag, so closing one logical handle
        // leaves the others over the same physical connection usable.
        return (Connection) Proxy.newProxyInstance(YasPooledConnection.class.getClassLoader(),
                new Class[]{Connection.class}, new Handle(physicalConn, false));
    }

    /**
     * Handler of a logical connection (target: the physical connection) or of a statement that
     * one prepared (target: the real statement, whose getConnection answers the physical one).
     */
    private class Handle implements InvocationHandler {
        private final Object target;
        private final boolean isStatement;
        private boolean closed;

        Handle(Object target, boolean isStatement) {
            this.target = target;
            this.isStatement = isStatement;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // Identity of the handle itself, so that a handle equals only itself.
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(name)) {
                    return proxy == args[0];
                }
                // Any Object method other than equals and hashCode, in practice toString, returns
                // 'Handle of ' followed by the target's text.
                return "hashCode".equals(name) ? (Object) System.identityHashCode(proxy) : "Handle of " + target;
            }
            // Closing a logical handle only fires connectionClosed, and only once: a second close
            // returns null without events, and the physical connection stays open for reuse.
            if (!isStatement && "close".equals(name)) {
                if (!closed) {
                    closed = true;
                    ConnectionEvent event = new ConnectionEvent(YasPooledConnection.this);
                    for (ConnectionEventListener listener : connectionListeners) {
                        listener.connectionClosed(event);
                    }
                }
                return null;
            }
            // Only connection handles ever set closed, so statement handles always forward. After
            // close, isClosed answers true, and any other call, such as getAutoCommit or rollback,
            // throws with OBJECT_NOT_IN_STATE.
            if (closed) {
                if ("isClosed".equals(name)) {
                    return Boolean.TRUE;
                }
                throw SQLError.createSQLException("Connection is closed.", YasState.OBJECT_NOT_IN_STATE);
            }
            Object result;
            try {
                // Reflection wraps anything the target throws in InvocationTargetException; other
                // reflection failures pass straight out of invoke.
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof SQLException) {
                    SQLException sqlException = (SQLException) cause;
                    if (isStatement) {
                        // The cast also holds for prepareCall results, since CallableStatement
                        // extends PreparedStatement; the event reports the proxy, not the real
                        // statement.
                        StatementEvent event = new StatementEvent(YasPooledConnection.this, (PreparedStatement) proxy, sqlException);
                        for (StatementEventListener listener : statementListeners) {
                            listener.statementErrorOccurred(event);
                        }
                    } else {
                        ConnectionEvent event = new ConnectionEvent(YasPooledConnection.this, sqlException);
                        for (ConnectionEventListener listener : connectionListeners) {
                            listener.connectionErrorOccurred(event);
                        }
                    }
                }
                // The unwrapped cause is rethrown, so the caller sees the target's own exception.
                // Causes that are not SQLExceptions, such as a RuntimeException, reach no
                // listener.
                throw cause;
            }
            // statementClosed fires only after the real close has returned normally; a failing
            // close reports statementErrorOccurred instead.
            if (isStatement && "close".equals(name)) {
                StatementEvent event = new StatementEvent(YasPooledConnection.this, (PreparedStatement) proxy);
                for (StatementEventListener listener : statementListeners) {
                    listener.statementClosed(event);
                }
            } else if (!isStatement && ("prepareStatement".equals(name) || "prepareCall".equals(name))) {
                // The handle has the declared type, PreparedStatement or CallableStatement.
                result = Proxy.newProxyInstance(YasPooledConnection.class.getClassLoader(),
                        new Class[]{method.getReturnType()}, new Handle(result, true));
            }
            // Only prepareStatement and prepareCall results are wrapped. createStatement returns
            // the real Statement, so its errors and its close reach no listener.
            return result;
        }
    }
}
