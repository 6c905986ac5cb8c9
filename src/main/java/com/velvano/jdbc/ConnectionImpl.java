/*
 * Wraps one SessionImpl as a JDBC connection. Each statement factory ends in one overload that
 * checks the closed state and builds a StatementImpl, PreparedStatementImpl or
 * YasCallableStatement bound to this connection, while commit, rollback, cancel, LOB and user-type
 * calls pass to the session. The constructor registers the connection with its session, and close
 * works through the session's statements before closing the session itself. Auto-commit,
 * read-only, isolation and the type map are held here, and of these only auto-commit also goes to
 * the session. Generated-key support pairs doDescribeTable, which picks the key columns, with
 * getMysqlAutokey, which builds key rows from last_insert_id().
 */
package com.velvano.jdbc;

import com.velvano.Session;
import com.velvano.SessionImpl;
import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.udt.YasArray;
import com.velvano.udt.YasStruct;
import com.velvano.udt.YasTypeDescriptor;
import com.velvano.util.ByteConverter;
import com.velvano.util.Utils;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * A connection over one SessionImpl. It creates the statements and the LOB, struct, array and
 * SQLXML values of the session.
 */
public class ConnectionImpl implements YasConnection {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionImpl.class);

    private final SessionImpl session;
    private final int defaultFetchSize;
    /**
     * Cached copy of the mode the session last accepted; it starts true and changes only after
     * session.setAutoCommit returns.
     */
    private boolean autoCommit = true;
    private boolean readOnly;
    /**
     * Kept only on the client: setTransactionIsolation stores one of the two accepted levels here
     * and sends nothing to the server.
     */
    private int transactionIsolation = TRANSACTION_READ_COMMITTED;
    private Map typeMap = new HashMap();
    private Timer timer;
    /**
     * Volatile, so a close on one thread is seen by checkClosed on another; it is set before any
     * statement is closed, so a repeated close returns at once.
     */
    private volatile boolean closed;

    public ConnectionImpl(SessionImpl session, Properties info) {
        this.session = session;
        // Read once from the connection properties; an absent property means 0, and a non-integer
        // value makes the constructor throw NumberFormatException.
        this.defaultFetchSize = Integer.parseInt(info.getProperty("defaultFetchSize", "0"));
        // Gives the session a back-link to this connection before any statement exists.
        session.setConnection(this);
    }

    @Override
    public Session getSession() {
        return session;
    }

    private void checkClosed() throws SQLException {
        // isClosed also counts a session that has closed by itself, so calls fail even if close
        // was never called here.
        if (isClosed()) {
            throw SQLError.createSQLException("Connection is closed.", YasState.OBJECT_NOT_IN_STATE);
        }
    }

    public int getDefaultFetchSize() {
        return defaultFetchSize;
    }

    /**
     * Rewrites the JDBC call escapes to native SQL: {call p(...)} becomes call p(...), and
     * {? = call f(...)} becomes begin ? := f(...); end;. Other SQL is returned as given.
     */
    public String preprocess(String sql) {
        // The trimmed text is used only for the checks; when no rewrite applies, the untouched
        // input is returned, leading spaces included.
        String trimmed = sql.trim();
        if (!trimmed.startsWith("{") || !trimmed.endsWith("}")) {
            return sql;
        }
        String body = trimmed.substring(1, trimmed.length() - 1).trim();
        // Matches "call" without regard to case, so {CALL p(1)} gives CALL p(1).
        if (body.regionMatches(true, 0, "call", 0, 4)) {
            return body;
        }
        if (body.startsWith("?")) {
            String rest = body.substring(1).trim();
            if (rest.startsWith("=")) {
                rest = rest.substring(1).trim();
                if (rest.regionMatches(true, 0, "call", 0, 4)) {
                    // For {? = call f(1)}, the text after "call" is f(1), which gives begin ? :=
                    // f(1); end;.
                    return "begin ? := " + rest.substring(4).trim() + "; end;";
                }
            }
        }
        // Braces whose body is neither form fall through unchanged.
        return sql;
    }

    /**
     * The keys of the rows a MySQL-mode insert just added: last_insert_id() is the first, and each
     * further row of the insert has the next number.
     */
    public ResultSet getMysqlAutokey(int updateCount) throws SQLException {
        long first;
        // Runs on a separate statement of this connection and reads one row; try-with-resources
        // closes both the statement and the result set even when the read fails.
        try (Statement stmt = createStatement(); ResultSet rs = stmt.executeQuery("select last_insert_id()")) {
            rs.next();
            first = rs.getLong(1);
        }
        Field field = new Field(0, null, 5, 19, 0, 8, 0);
        field.setName("GENERATED_KEY");
        RowData rows = new RowDataImpl(session, updateCount);
        // Keys are consecutive from the first: first 100 and updateCount 3 give rows 100, 101 and
        // 102, each as 8 bytes, and an updateCount of 0 gives an empty result.
        for (int i = 0; i < updateCount; i++) {
            byte[] key = new byte[8];
            ByteConverter.int8(key, 0, first + i);
            rows.addRow(new Row(new byte[][] {key}));
        }
        // The returned set is owned by a new statement, because the one that read last_insert_id()
        // is already closed.
        return new YasReturnColumnResultSet((StatementImpl) createStatement(), new Field[] {field}, rows);
    }

    @Override
    public void doDescribeTable(ReturnColumnResultSetMetaData metaData) throws SQLException {
        // Fetches the table's columns from the server; the key columns chosen below are these same
        // Field objects.
        Field[] columns = session.describeTable(metaData.getTableName());
        List keys = new ArrayList();
        // autoKeyType 1 takes the requested 1-based column indexes, 2 takes column names, and any
        // other value takes the table's auto-increment columns.
        switch (metaData.autoKeyType) {
            case 1:
                for (int index : metaData.colIndexes) {
                    // Indexes run from 1 to the column count, so index 3 on a two-column table
                    // throws before anything is stored.
                    if (index < 1 || index > columns.length) {
                        throw SQLError.createSQLException("Invalid column index: " + index,
                                YasState.INVALID_PARAMETER_VALUE);
                    }
                    keys.add(columns[index - 1]);
                }
                break;
            case 2:
                for (String name : metaData.colNames) {
                    keys.add(findColumn(columns, name));
                }
                break;
            default:
                for (Field column : columns) {
                    if (column.isAutoIncrement()) {
                        keys.add(column);
                    }
                }
                // Only the auto-increment branch demands at least one key; the index and name
                // branches have already thrown on any bad entry.
                if (keys.isEmpty()) {
                    throw SQLError.createSQLException("Table " + metaData.getTableName()
                            + " has no auto-generated key column.", YasState.INVALID_PARAMETER_VALUE);
                }
        }
        // autoKeyFields and returnTypes end up parallel, in request order. Each key Field gets its
        // position as its id, so a column requested twice is added twice and keeps the later id.
        metaData.autoKeyFields = (Field[]) keys.toArray(new Field[0]);
        metaData.returnTypes = new int[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            metaData.autoKeyFields[i].setId(i);
            metaData.returnTypes[i] = metaData.autoKeyFields[i].getYasType();
        }
    }

    private static Field findColumn(Field[] columns, String name) throws SQLException {
        for (Field column : columns) {
            // Names match without regard to case, and the first matching column wins.
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        throw SQLError.createSQLException("Invalid column name: " + name, YasState.INVALID_PARAMETER_VALUE);
    }

    @Override
    public synchronized Timer getTimer() {
        // Created lazily under the connection lock as a daemon Timer, so an idle cancel timer does
        // not keep the JVM alive; close cancels it under the same lock.
        if (timer == null) {
            timer = new Timer("yasdb-cancel-timer", true);
        }
        return timer;
    }

    @Override
    public void cancelQuery() throws SQLException {
        checkClosed();
        // Passes straight to the session; no statement of this connection is involved.
        session.cancel();
    }

    @Override
    public Statement createStatement() throws SQLException {
        Utils.enter(LOGGER);
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public Statement createStatement(int type, int concurrency) throws SQLException {
        Utils.enter(LOGGER, type, concurrency);
        return createStatement(type, concurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    }

    @Override
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        Utils.enter(LOGGER, type, concurrency, holdability);
        // Every createStatement overload ends here, so this is their only closed check; the
        // shorter overloads only fill in the forward-only, read-only and hold-over-commit
        // defaults.
        checkClosed();
        return new StatementImpl(this, type, concurrency, holdability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        Utils.enter(LOGGER, sql);
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
        Utils.enter(LOGGER, sql, type, concurrency);
        return prepareStatement(sql, type, concurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability)
            throws SQLException {
        Utils.enter(LOGGER, sql, type, concurrency, holdability);
        // Every public prepareStatement path reaches this check, the key-returning ones included,
        // because they go through the one-argument overload.
        checkClosed();
        return new PreparedStatementImpl(this, sql, type, concurrency, holdability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        Utils.enter(LOGGER, sql, autoGeneratedKeys);
        // Only the two JDBC constants pass. NO_GENERATED_KEYS leads to a plain statement because
        // no key metadata is passed on.
        if (autoGeneratedKeys != Statement.RETURN_GENERATED_KEYS && autoGeneratedKeys != Statement.NO_GENERATED_KEYS) {
            throw SQLError.createSQLException(StatementImpl.INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
        }
        return prepareStatement(sql, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS
                ? new ReturnColumnResultSetMetaData(sql) : null);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        Utils.enter(LOGGER, sql, columnIndexes);
        // A null or empty array is rejected rather than treated as no key request.
        if (columnIndexes == null || columnIndexes.length == 0) {
            throw SQLError.createSQLException(StatementImpl.INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
        }
        return prepareStatement(sql, new ReturnColumnResultSetMetaData(sql, columnIndexes));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        Utils.enter(LOGGER, sql, columnNames);
        if (columnNames == null || columnNames.length == 0) {
            throw SQLError.createSQLException(StatementImpl.INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
        }
        return prepareStatement(sql, new ReturnColumnResultSetMetaData(sql, columnNames));
    }

    /**
     * A prepared statement that returns the generated keys of its INSERT; without a key request, or
     * for other SQL, a plain one.
     */
    private PreparedStatement prepareStatement(String sql, ReturnColumnResultSetMetaData keys) throws SQLException {
        // The one-argument overload builds a PreparedStatementImpl, so the cast holds. Key setup
        // is added only when the SQL is an INSERT, and other SQL gets a plain statement without an
        // error.
        PreparedStatementImpl statement = (PreparedStatementImpl) prepareStatement(sql);
        if (keys != null && keys.isInsert()) {
            statement.prepareReturnColumns(keys);
        }
        return statement;
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        Utils.enter(LOGGER, sql);
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
        Utils.enter(LOGGER, sql, type, concurrency);
        return prepareCall(sql, type, concurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    }

    @Override
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability)
            throws SQLException {
        Utils.enter(LOGGER, sql, type, concurrency, holdability);
        checkClosed();
        return new YasCallableStatement(this, sql, type, concurrency, holdability);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        Utils.enter(LOGGER, sql);
        // Needs no server and no open connection; it only applies preprocess.
        return preprocess(sql);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        Utils.enter(LOGGER, autoCommit);
        checkClosed();
        // The session is told first, so if it throws, the cached flag keeps its old value.
        session.setAutoCommit(autoCommit);
        this.autoCommit = autoCommit;
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        // Answers from the cached flag without asking the server.
        return autoCommit;
    }

    @Override
    public void commit() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        session.commit();
    }

    @Override
    public void rollback() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        session.rollback();
    }

    /**
     * Closes the statements of the connection, with their result sets, then the session.
     */
    @Override
    public void close() throws SQLException {
        Utils.enter(LOGGER);
        // A second close, or a close after abort, returns here without touching the session.
        if (closed) {
            return;
        }
        // Marked closed before the statements close, so checkClosed already fails for calls made
        // in the meantime.
        closed = true;
        // Statements, with their result sets, are closed while the session is still open.
        for (Object statement : session.getStatements()) {
            ((Statement) statement).close();
        }
        // Takes the same lock that getTimer uses to create the timer.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
            }
        }
        session.close();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed || session.isClosed();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        Utils.enter(LOGGER, timeout);
        // A negative timeout is refused. Any other value goes unused, because the answer comes
        // from local state without a round trip.
        if (timeout < 0) {
            throw SQLError.createSQLException("timeout must not be negative", YasState.INVALID_PARAMETER_VALUE);
        }
        return !isClosed();
    }

    @Override
    public Blob createBlob() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        return session.createBlob();
    }

    @Override
    public Clob createClob() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        return session.createClob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        // NClob and Clob come from the same session call.
        return session.createClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        // Each SQLXML wraps a new clob of the session.
        return new YasSQLXML(session.createClob(), false);
    }

    /**
     * A struct of the named object type, bound to its descriptor.
     */
    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        Utils.enter(LOGGER, typeName, attributes);
        checkClosed();
        // The descriptor is looked up by type name through the session; the struct copies its full
        // name, toid and version and keeps the session.
        YasTypeDescriptor descriptor = YasTypeDescriptor.getInstance(session, typeName);
        YasStruct struct = new YasStruct(descriptor.getFullTypeName());
        struct.setTypeDescriptor(descriptor);
        struct.setSession(session);
        struct.setToid(descriptor.getToid());
        struct.setVersion(descriptor.getVersion());
        struct.setAttributes(attributes);
        return struct;
    }

    /**
     * An array of the named collection type holding the elements.
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        Utils.enter(LOGGER, typeName, elements);
        checkClosed();
        // The same descriptor lookup as createStruct; the array carries the descriptor's toid and
        // version along with the elements.
        YasTypeDescriptor descriptor = YasTypeDescriptor.getInstance(session, typeName);
        YasArray array = new YasArray(session);
        array.setYasTypeDescriptor(descriptor);
        array.setToid(descriptor.getToid());
        array.setVersion(descriptor.getVersion());
        array.setElements(elements);
        return array;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getMetaData()");
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkClosed();
        // Only recorded here; nothing is sent to the server.
        this.readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        checkClosed();
        return readOnly;
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        // The catalog is ignored once the connection is found open, and getCatalog likewise
        // returns null.
        checkClosed();
    }

    @Override
    public String getCatalog() throws SQLException {
        checkClosed();
        return null;
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        checkClosed();
        // Only READ_COMMITTED, the default, and SERIALIZABLE are accepted.
        if (level != TRANSACTION_READ_COMMITTED && level != TRANSACTION_SERIALIZABLE) {
            throw SQLError.createSQLException("Unsupported transaction isolation level: " + level,
                    YasState.INVALID_PARAMETER_VALUE);
        }
        transactionIsolation = level;
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        checkClosed();
        return transactionIsolation;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkClosed();
        // Always null, because no warnings are collected at connection level.
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkClosed();
    }

    @Override
    public Map getTypeMap() throws SQLException {
        checkClosed();
        // Returns the map itself, so changes the caller makes are seen here; setTypeMap stores the
        // given map the same way.
        return typeMap;
    }

    @Override
    public void setTypeMap(Map map) throws SQLException {
        checkClosed();
        typeMap = map;
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        // Only HOLD_CURSORS_OVER_COMMIT is accepted, which matches getHoldability; unlike most
        // setters here, this one also works on a closed connection.
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT) {
            throw SQLError.createSQLException("Invalid parameter: Holdability: " + holdability,
                    YasState.INVALID_PARAMETER_VALUE);
        }
    }

    @Override
    public int getHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setSavepoint()");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setSavepoint(String)");
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "rollback(Savepoint)");
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "releaseSavepoint(Savepoint)");
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getClientInfo(String)");
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getClientInfo()");
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setSchema(String)");
    }

    @Override
    public String getSchema() throws SQLException {
        checkClosed();
        // The session's user name is reported as the schema.
        return session.getUser();
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        // Closes at once on the calling thread, and the executor is not used.
        close();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setNetworkTimeout(Executor, int)");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getNetworkTimeout()");
    }

    @Override
    public Object unwrap(Class iface) throws SQLException {
        // Succeeds only for a class or interface this connection already is, and returns this same
        // object.
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface.isAssignableFrom(getClass());
    }
}
