/*
 * Runs SQL for a JDBC statement through the connection's session and keeps the outcome in
 * currentResultSet, which the update-count, result-set and generated-key getters then read. Each
 * execution preprocesses the SQL, closes the previous results, may append a rowid for updatable or
 * scroll-sensitive cursors, and calls either directExecute or, once prepared, the session's
 * execute with a parameter list. Generated-key requests parse the SQL with
 * ReturnColumnResultSetMetaData. In MySQL mode they run it unchanged; otherwise they prepare a
 * rewritten statement whose key columns are trailing out parameters that createParameterResult
 * collects. Batches are plain SQL strings run one at a time. Execution and batch edits lock the
 * session object, while result-state reads lock this statement.
 */
package com.velvano.jdbc;

import com.velvano.CancelQueryTask;
import com.velvano.CancelQueryTaskImpl;
import com.velvano.ParameterList;
import com.velvano.Query;
import com.velvano.Session;
import com.velvano.SessionImpl;
import com.velvano.SimpleParameterList;
import com.velvano.YasResultSet;
import com.velvano.core.SqlKind;
import com.velvano.exception.DatabaseError;
import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.jdbc.exception.YasException;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.protocol.accessor.Accessor;
import com.velvano.protocol.accessor.AccessorFactory;
import com.velvano.util.Messages;
import com.velvano.util.Utils;
import com.velvano.util.YasSQL;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatementImpl implements YasStatement {

	private static final Logger LOGGER = LoggerFactory.getLogger(StatementImpl.class);
	/**
	 * Error code on which executeInternal(String) retries the SQL once without the appended rowid,
	 * provided the parsed SQL could be updatable or scroll-sensitive.
	 */
	private static final int UNEXPECTED_CODE = 4303;

	// Basic accessible members within the entire package.
	protected int maxFieldSize = 0;
	/**
	 * Kept as a long for setLargeMaxRows, and narrowed by a cast in getMaxRows; setLargeMaxRows
	 * rejects negative values, so it stays at 0 or above.
	 */
	protected long maxRows = 0;
	protected boolean replaceProcessingEnabled = true;
	/**
	 * Stored in milliseconds while the JDBC getters and setters use seconds; a value above 0 makes
	 * each execution schedule a cancel task that fires after this many milliseconds.
	 */
	protected long timeout = 0; // In milliseconds
	protected DatabaseError warnings = null;
	/**
	 * Zero or positive, or Integer.MIN_VALUE as the streaming marker that enableStreamResultSet
	 * sets and streamResultSetEnabled tests for.
	 */
	protected int fetchSize = 0;
	protected ArrayList batchParameters = null;
	protected int resultsetType;
	protected int resultsetConcurrency;
	/**
	 * Set once in the constructor, which accepts only ResultSet.HOLD_CURSORS_OVER_COMMIT.
	 */
	private final int rsHoldability;
	private boolean poolable;
	/**
	 * When set, closeForNextExecution throws after closing a result that held rows, so the
	 * statement cannot be reused after a query.
	 */
	private boolean closeOnCompletion = false;
	protected int fetchdirection = ResultSet.FETCH_FORWARD;

	/**
	 * Its session object is the lock that execution, batch edits and close all share.
	 */
	protected final YasConnection connection;
	protected boolean returnAutoKey = false;
	/**
	 * Chooses the session's execute over directExecute in executeInternal(ParameterList[]). It is
	 * set after a return-column prepare and after every parameter-list execution, and cleared by
	 * clearReturnState.
	 */
	protected boolean hasPrepared = false;
	// Streams which must be closed on close().
	protected Set streamParameters;

	// Basic private members.
	private final Object cancelLock = new Object();
	/**
	 * -1 means no server-side statement id is held. setStmtID assigns it, reset clears it, and
	 * close releases it on the session only when it is not -1.
	 */
	private short stmtID = -1;
	/**
	 * The preprocessed SQL of the last execution, rewritten with the rowid when
	 * appendRowIdIfUpdatable applies; getSql returns it and initYasSQL parses it.
	 */
	protected String nativeSql;
	/**
	 * Result of the last execution; for DML it carries the update count instead of rows.
	 */
	protected YasResultSet currentResultSet = null;
	/**
	 * Extra result sets delivered through addImplicitResultSet and walked in order by
	 * getMoreResults; closeForNextExecution closes them and sets the list back to null.
	 */
	private ArrayList implicitResultSets = null;
	/**
	 * Index of the implicit result most recently handed out by getMoreResults; -1 before the first
	 * call.
	 */
	private int curImplicitResultPos = -1;

	protected YasResultSet generatedKeysResults = null;
	protected ReturnColumnResultSetMetaData returnColRsMetaData;
	protected long lastInsertId = -1;
	/**
	 * Number of result fields, kept in step with resultFields by setFields.
	 */
	protected short columnCount;
	private Field[] resultFields;
	private volatile boolean isClosed = false;
	/**
	 * Parse cache for the current SQL. executeSqlInternal sets it to null, then
	 * appendRowIdIfUpdatable or the lazy initYasSQL rebuilds it.
	 */
	protected YasSQL yasSQL = null;

	protected List batchSQLs;
	protected boolean isBatchError = false;

	protected Field[] parameterFields;
	protected ParameterList preparedParameters;

	protected Map<Integer, Field> outFieldsMap = null;
	/**
	 * Built in createParameterResult from the auto-key fields of returnColRsMetaData.
	 */
	protected Accessor[] accessors = null;
	protected Row outParameters = null;
	// SqlKind for statement
	SqlKind sqlKind = SqlKind.UNINITIALIZED;
	// register col number;
	int returnParamCount;
	// statement fetchSize, resultSetType,
	// resultSetConcurrency,used for enableStreamResultSet/disableStreamResultSet
	private int originalFetchSize = 0;
	/**
	 * The three originals hold the values enableStreamResultSet replaced, so that
	 * disableStreamResultSet can restore them.
	 */
	private int originalResultType = ResultSet.TYPE_FORWARD_ONLY;
	private int originalResultConcur = ResultSet.CONCUR_READ_ONLY;
	static final String INVALID_ARGUMENT = Messages.get("Invalid argument(s) in call.");

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		Utils.enter(LOGGER, sql);
		// Clearing first drops the generated-key setup and any leftover prepared parameters, so
		// the SQL runs through directExecute without a parameter list.
		clearReturnState();
		executeInternal(sql);
		// getQueryResultSet throws if the server chained a second result set onto the first.
		return getQueryResultSet();
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		Utils.enter(LOGGER, sql);
		clearReturnState();
		executeInternal(sql);
		// For a query this returns the number of rows fetched, and for DML the update count,
		// capped at Integer.MAX_VALUE.
		return getExecuteUpdateResult();
	}

	@Override
	public Field[] getResultFields() {
		return resultFields;
	}

	@Override
	public void close() throws SQLException {
		Utils.enter(LOGGER);
		// Locking the session object keeps close from running while an execution, which takes the
		// same lock, is in progress.
		synchronized (connection.getSession()) {
			// Repeated calls return here, so only the first close does any work.
			if (isClosed) {
				return;
			}

			// The open result set is closed through its statement-initiated path before the flag
			// flips.
			if (currentResultSet != null && !currentResultSet.isClosed()) {
				((ResultSetImpl) currentResultSet).closeByStatement();
			}
			// The flag is set before the connection check, so a statement on a closed connection
			// still reports closed afterwards.
			isClosed = true;

			// With the connection gone, no session cleanup is attempted.
			if (connection.isClosed()) {
				return;
			}
			// Remove Statement from lists so that GC can happen.
			connection.getSession().removeStatement(this);
			// A server-side statement is released only if one was assigned; after reset the id is
			// -1 and this step is skipped.
			if (stmtID != -1) {
				connection.getSession().closeStmt(stmtID);
			}
			// This still runs after isClosed is true because closeForNextExecution does no closed
			// check; it closes the implicit result sets and clears the stream parameters.
			closeForNextExecution();
		}
	}

	@Override
	public void addImplicitResultSet(YasResultSet resultSet) {
		// The list is created lazily, and a null list is what getMoreResults and getResultSet take
		// to mean there are no implicit results.
		if (implicitResultSets == null) {
			implicitResultSets = new ArrayList<>();
		}
		implicitResultSets.add(resultSet);
	}

	@Override
	public void reset() throws SQLException {
		// Only the local id is forgotten; the server statement is not closed here, so close will
		// skip closeStmt for it.
		stmtID = -1;
	}

	@Override
	public void enableStreamResultSet() throws SQLException {
		Utils.enter(LOGGER);
		synchronized (this) {
			// The current values are saved before being overwritten. Example: with fetch size 100,
			// scroll-insensitive and updatable, these three values are saved and the statement
			// becomes MIN_VALUE, forward-only and read-only.
			originalFetchSize = this.fetchSize;
			originalResultType = this.resultsetType;
			originalResultConcur = this.resultsetConcurrency;
			// setFetchSize accepts Integer.MIN_VALUE as its only negative value, and it throws if
			// the statement is closed.
			setFetchSize(Integer.MIN_VALUE);
			this.resultsetType = ResultSet.TYPE_FORWARD_ONLY;
			this.resultsetConcurrency = ResultSet.CONCUR_READ_ONLY;
		}
	}

	@Override
	public void disableStreamResultSet() throws SQLException {
		Utils.enter(LOGGER);

		synchronized (this) {
			// Values are restored only while all three stream settings are still in place; if any
			// was changed since enableStreamResultSet, nothing is restored.
			if (streamResultSetEnabled()) {
				setFetchSize(originalFetchSize);
				this.resultsetType = originalResultType;
				this.resultsetConcurrency = originalResultConcur;
			}
		}
	}

	@Override
	public boolean streamResultSetEnabled() {
		Utils.enter(LOGGER);

		// All three conditions must hold; a MIN_VALUE fetch size with a scrollable type does not
		// count as streaming.
		return this.fetchSize == Integer.MIN_VALUE && this.resultsetType == ResultSet.TYPE_FORWARD_ONLY
				&& this.resultsetConcurrency == ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public int getID() {
		return stmtID;
	}

	@Override
	public Session getSession() {
		return connection.getSession();
	}

	@Override
	public void closeQuery() {
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		Utils.enter(LOGGER, enable);

		checkClosed();

		replaceProcessingEnabled = enable;
	}

	@Override
	public Map getResultSetColumnNameToIndexMap() {
		// No column-name map is kept here, so callers always get null.
		return null;
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return maxFieldSize;
	}

	@Override
	public Query[] getSubQueries() {
		// Plain statements have no subqueries, so an empty array is returned instead of null.
		return new Query[] {};
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		Utils.enter(LOGGER, max);
		checkClosed();

		if (max < 0) {
			throw SQLError.createSQLException(
					Messages.get("The maximum field size must be a value greater than or equal to 0."),
					YasState.INVALID_PARAMETER_VALUE);
		}

		maxFieldSize = max;
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		Utils.enter(LOGGER, max);

		// The int is widened, so validation and storage are shared with setLargeMaxRows.
		setLargeMaxRows(max);
	}

	@Override
	public int getMaxRows() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return (int) maxRows;
	}

	@Override
	public synchronized int getQueryTimeout() throws SQLException {
		// timeout = seconds * 1000
		Utils.enter(LOGGER);

		checkClosed();

		// Integer division truncates: a timeout of 5500 ms reports as 5 seconds.
		long secs = timeout / 1000;
		// JDBC specifies seconds.
		// Do not return something > Integer.MAX_VALUE
		if (secs >= Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}

		return (int) secs;
	}

	@Override
	public synchronized void setQueryTimeout(int seconds) throws SQLException {
		Utils.enter(LOGGER, seconds);
		// Multiplying by 1000L keeps the arithmetic in long: Integer.MAX_VALUE seconds becomes
		// 2,147,483,647,000 ms without overflow. Negative input is rejected by setTimeoutMillis.
		setTimeoutMillis(seconds * 1000L);
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		// Reading the field once into a local keeps a concurrent clearWarnings from setting it to
		// null between the test and the call.
		DatabaseError warnings = this.warnings;
		return warnings != null ? warnings.getFirstWarning() : null;
	}

	@Override
	public void clearWarnings() throws SQLException {
		Utils.enter(LOGGER);

		warnings = null;
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		Utils.enter(LOGGER, name);

		// The name is not stored; the call only enforces that the statement is open.
		checkClosed();
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		Utils.enter(LOGGER);

		synchronized (this) {
			checkClosed();

			// Only a result that holds rows is returned; a DML result is hidden behind null.
			if (currentResultSet != null && currentResultSet.reallyResult()) {
				return currentResultSet;
			} else {
				// When implicit results exist but the current one holds no rows, this throws
				// instead of returning null.
				if (implicitResultSets != null) {
					throw SQLError.createSQLException("No ResultSet is Available", YasState.DATA_ERROR);
				} else {
					return null;
				}
			}
		}
	}

	@Override
	public int getUpdateCount() throws SQLException {
		Utils.enter(LOGGER);

		synchronized (this) {
			checkClosed();
			// The long count is narrowed to int by a cast; -1 means there is no update count.
			return (int) getLargeUpdateCount();
		}
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		Utils.enter(LOGGER, sql);

		// Taking the session lock keeps batch additions from interleaving with executeLargeBatch,
		// which takes the same lock.
		synchronized (connection.getSession()) {
			checkClosed();

			addBatchSQL(sql);
		}
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		Utils.enter(LOGGER);

		return getMoreResults(CLOSE_CURRENT_RESULT);

	}

	@Override
	public boolean execute(String sql) throws SQLException {
		Utils.enter(LOGGER, sql);
		clearReturnState();
		return executeInternal(sql);
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return resultsetConcurrency;
	}

	@Override
	public void setFetchDirection(int fetchdirection) throws SQLException {
		// Unlike most setters here, this does not check whether the statement is closed.
		Utils.enter(LOGGER, fetchdirection);

		// Check Parameters.
		switch (fetchdirection) {
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			this.fetchdirection = fetchdirection;
			return;
		default:
			throw SQLError.createSQLException(
					Messages.get("Invalid fetch direction constant: {0}.", Integer.valueOf(fetchdirection)),
					YasState.INVALID_PARAMETER_VALUE);
		}
	}

	@Override
	public int getFetchDirection() throws SQLException {
		Utils.enter(LOGGER);

		return fetchdirection;
	}

	@Override
	public synchronized int getFetchSize() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return fetchSize;
	}

	@Override
	public int getResultSetType() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return resultsetType;
	}

	@Override
	public synchronized void setFetchSize(int rows) throws SQLException {
		Utils.enter(LOGGER, rows);
		checkClosed();

		// Integer.MIN_VALUE is the only negative value allowed, because it is the streaming marker
		// that enableStreamResultSet uses.
		if ((rows < 0) && (rows != Integer.MIN_VALUE)) {
			throw SQLError.createSQLException(Messages.get("Fetch size must be a value greater to or equal to 0."),
					YasState.INVALID_PARAMETER_VALUE);
		}

		fetchSize = rows;
	}

	@Override
	public void clearBatch() throws SQLException {
		Utils.enter(LOGGER);

		synchronized (connection.getSession()) {
			checkClosed();
			clearBatchSQLs();
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return connection;
	}

	@Override
	public int[] executeBatch() throws SQLException {
		Utils.enter(LOGGER);

		// The long counts from executeLargeBatch are converted to an int array by
		// Utils.toIntArray.
		return Utils.toIntArray(executeLargeBatch());
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		Utils.enter(LOGGER, current);

		synchronized (this) {
			checkClosed();

			// The current result is handled by the requested mode before moving on, and an invalid
			// mode throws before the position changes.
			closeResultSetsByMode(current);
			// No more result sets
			if (implicitResultSets == null) {
				return false;
			}
			// advance in array of returned result sets
			curImplicitResultPos++;

			// No more result sets.
			if (curImplicitResultPos >= implicitResultSets.size()) {
				return false;
			}

			// Return next one.
			currentResultSet = (YasResultSet) implicitResultSets.get(curImplicitResultPos);
			// A result that holds no rows gives false, although it still becomes the current
			// result.
			return currentResultSet != null && currentResultSet.reallyResult();
		}
	}

	private void closeResultSetsByMode(int current) throws SQLException {
		switch (current) {
		// Closes only the result the caller is leaving; earlier kept results stay open.
		case CLOSE_CURRENT_RESULT:
			// Close previous result set.
			if (currentResultSet != null && !currentResultSet.isClosed()) {
				currentResultSet.close();
			}

			break;
		case KEEP_CURRENT_RESULT:

			if (currentResultSet != null && !currentResultSet.isClosed()) {
				// Marking it kept and setting the current result to null lets it outlive the move,
				// and closeForNextExecution will then not close it as the current result.
				currentResultSet.setKept(true);
				currentResultSet = null;
			}

			break;

		case CLOSE_ALL_RESULTS:
			if (implicitResultSets != null) {

				// Only results before the current position that were kept and are still open are
				// closed here.
				for (int i = 0; i < curImplicitResultPos; i++) {

					final YasResultSet result = (YasResultSet) implicitResultSets.get(i);

					if (!result.isClosed() && result.isKept()) {
						result.close();
					}
				}
			}
			break;
		default:
			throw SQLError.createSQLException("invalid parameter", YasState.DATA_ERROR);
		}
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		Utils.enter(LOGGER);

		synchronized (this) {
			checkClosed();

			// Keys gathered by createParameterResult or getMysqlAutokey are returned as they are.
			if (generatedKeysResults != null) {
				return generatedKeysResults;
			}

			// In MySQL mode keys exist only if the SQL was run with a key request, so a missing
			// set is an error here.
			if (((SessionImpl) getSession()).isMysqlMode()) {
				throw SQLError.createSQLException(
						"Generated keys not requested. You need to specify Statement.RETURN_GENERATED_KEYS to Statement.executeUpdate(), Statement.executeLargeUpdate() or Connection.prepareStatement().",
						YasState.INVALID_PARAMETER_VALUE);
			}

			// Outside MySQL mode, a result set built from this statement alone is cached, so
			// repeated calls return the same object.
			generatedKeysResults = new YasReturnColumnResultSet(this);
			return generatedKeysResults;
		}
	}

	private void clearReturnState() {
		// This runs at the start of every top-level execute, so key metadata, out-parameter counts
		// and prepared parameters from a previous call cannot leak into the next one.
		returnColRsMetaData = null;
		returnAutoKey = false;
		returnParamCount = 0;
		generatedKeysResults = null;
		hasPrepared = false;
		preparedParameters = null;
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		Utils.enter(LOGGER, sql, autoGeneratedKeys);
		return (int) executeLargeUpdate(sql, autoGeneratedKeys);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		Utils.enter(LOGGER, sql, columnIndexes);
		return (int) executeLargeUpdate(sql, columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		Utils.enter(LOGGER, sql, columnNames);
		return (int) executeLargeUpdate(sql, columnNames);
	}

	@Override
	public void createParameterResult(Row data) throws SQLException {
		outParameters = data;
		// Accessors are built from returnColRsMetaData, so this must only run after key metadata
		// was set by an execute or prepareReturnColumns.
		accessors = AccessorFactory.generateAccessors(returnColRsMetaData.autoKeyFields, this.getSession());

		if (returnAutoKey) {
			// A single run replaces the key set with a static row. With withBatchInsert, rows are
			// appended to an existing set, so each run of a batch adds its keys to the same
			// result.
			if (!returnColRsMetaData.withBatchInsert) {
				RowData rowData = RowDataFactory.createStaticRow(data);
				generatedKeysResults = new YasReturnColumnResultSet(this, returnColRsMetaData.autoKeyFields, rowData);
			} else {
				RowData rowData = RowDataFactory.createDynamicRow(data);
				if (generatedKeysResults != null) {
					((YasReturnColumnResultSet) generatedKeysResults).addRow(data);
				} else {
					generatedKeysResults = new YasReturnColumnResultSet(this, returnColRsMetaData.autoKeyFields,
							rowData);
				}
			}
		}
	}

	void registerOutParameters() throws SQLException {
		// The key columns follow the parameters of the caller's SQL, if any.
		int first = preparedParameters.getParameterCount() - returnParamCount;
		for (int i = 0; i < returnParamCount; i++) {
			registerOutParameter(first + i, returnColRsMetaData.returnTypes[i]);
		}
	}

	/**
	 * Makes this prepared INSERT return its generated keys: in MySQL mode it runs unchanged and
	 * getMysqlAutokey reads them, otherwise it is prepared again returning the key columns. The
	 * keys of one run, a batch's too, gather in one set, which each run starts anew.
	 */
	void prepareReturnColumns(ReturnColumnResultSetMetaData metaData) throws SQLException {
		returnColRsMetaData = metaData;
		returnColRsMetaData.withBatchInsert = true;
		returnAutoKey = true;
		if (!((SessionImpl) getSession()).isMysqlMode()) {
			prepareReturnColumnStatement();
		}
	}

	void registerOutParameter(int parameterIndex, int jdbcType) throws SQLException {
		// Callers pass zero-based indexes; the parameter list uses JDBC's 1-based positions.
		preparedParameters.registerOutParameter(parameterIndex + 1, jdbcType);
	}

	private void prepareReturnColumnStatement() throws SQLException {
		// The table is described before the rewritten SQL is read from the metadata, and that SQL
		// passes through the same preprocess step as plain SQL.
		connection.doDescribeTable(returnColRsMetaData);
		String newSql = ((ConnectionImpl) connection).preprocess(returnColRsMetaData.getNewSql());
		// number of returned values depends on the kind of auto key request
		switch (returnColRsMetaData.autoKeyType) {
		case 0:
			returnParamCount = 1;
			break;
		case 1:
			returnParamCount = returnColRsMetaData.colIndexes.length;
			break;
		case 2:
			returnParamCount = returnColRsMetaData.colNames.length;
			break;
		default:
			break;
		}
		// The prepare must come before registerOutParameters, which reads the parameter count of
		// preparedParameters.
		connection.getSession().prepare(this, newSql);
		hasPrepared = true;
		registerOutParameters();
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		Utils.enter(LOGGER, sql, autoGeneratedKeys);
		checkClosed();
		closeForNextExecution();
		clearReturnState();
		// Only the two JDBC constants are accepted; any other flag throws before the SQL is
		// parsed.
		if (autoGeneratedKeys != RETURN_GENERATED_KEYS && autoGeneratedKeys != NO_GENERATED_KEYS) {
			throw SQLError.createSQLException(INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
		}
		else {
			returnColRsMetaData = new ReturnColumnResultSetMetaData(sql);
			// Without a key request, or for SQL that is not an INSERT, the metadata is set back to
			// null so that getLargeUpdateCount reads the count in the plain way.
			if (autoGeneratedKeys == NO_GENERATED_KEYS ||  !returnColRsMetaData.isInsert()) {
				returnColRsMetaData = null;
				return execute(sql);
			} else {
				executeWithAutoKeys();
				// An INSERT with keys normally holds no rows, so this is usually false.
				return currentResultSet != null && currentResultSet.reallyResult();
			}
		}
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		Utils.enter(LOGGER, sql, columnIndexes);
		checkClosed();
		closeForNextExecution();
		clearReturnState();
		
		// A null or empty index list is rejected before the SQL is parsed.
		if (columnIndexes == null || columnIndexes.length == 0) {
			throw SQLError.createSQLException(INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
		}
		
		returnColRsMetaData = new ReturnColumnResultSetMetaData(sql, columnIndexes);
		if (!returnColRsMetaData.isInsert()) {
			returnColRsMetaData = null;
			return execute(sql);
		} else {
			executeWithAutoKeys();
			return currentResultSet != null && currentResultSet.reallyResult();
		}
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		Utils.enter(LOGGER, sql, columnNames);
		checkClosed();
		closeForNextExecution();
		clearReturnState();
		
		// A null or empty name list is rejected before the SQL is parsed.
		if (columnNames == null || columnNames.length == 0) {
			throw SQLError.createSQLException(INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
		}

		returnColRsMetaData = new ReturnColumnResultSetMetaData(sql, columnNames);

		if (!returnColRsMetaData.isInsert()) {
			returnColRsMetaData = null;
			return execute(sql);
		} else {
			executeWithAutoKeys();
			return currentResultSet != null && currentResultSet.reallyResult();
		}
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return rsHoldability;
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return closeOnCompletion;
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		Utils.enter(LOGGER, poolable);

		checkClosed();
		this.poolable = poolable;
	}

	@Override
	public boolean isClosed() throws SQLException {
		Utils.enter(LOGGER);

		if (isClosed) {
			return true;
		}

		// check connection
		if (connection.isClosed()) {
			isClosed = true;
		}
		return isClosed;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return poolable;
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		Utils.enter(LOGGER);

		checkClosed();
		this.closeOnCompletion = true;
	}

	@Override
	public long getLargeUpdateCount() throws SQLException {
		Utils.enter(LOGGER);
		synchronized (this) {
			checkClosed();
			
			// With key metadata present, the count comes straight from the current result, with no
			// SQL parsing.
			if (returnColRsMetaData != null) {
				return currentResultSet.getUpdateCount();
			}
			
			initYasSQL();
			// Only DML, or SQL the parser classes as OTHER, reports a count; a SELECT gives -1.
			if (yasSQL.isHasDML() || yasSQL.getSqlKind() == SqlKind.OTHER) {
				// -1 is also returned when there is no result, when the result holds rows, or when
				// it was already closed.
				if (null == currentResultSet || currentResultSet.reallyResult() || currentResultSet.isClosed()) 	{
					return -1;
				}
				return currentResultSet.getUpdateCount();
			}
			return -1;
		}
	}

	@Override
	public synchronized void setLargeMaxRows(long max) throws SQLException {
		Utils.enter(LOGGER, max);

		checkClosed();
		if (max < 0) {
			throw SQLError.createSQLException(
					Messages.get("Maximum number of rows must be a value grater than or equal to 0."),
					YasState.INVALID_PARAMETER_VALUE);
		}

		maxRows = max;
	}

	@Override
	public synchronized long getLargeMaxRows() throws SQLException {
		Utils.enter(LOGGER);
		checkClosed();

		return maxRows;
	}

	@Override
	public long[] executeLargeBatch() throws SQLException {

		// Tidy up any previous execution results.
		Utils.enter(LOGGER);

		synchronized (connection.getSession()) {
			checkClosed();
			closeForNextExecution();
			// An empty or never-filled batch returns an empty array before anything runs.
			int batchItemSize = getBatchSQLSize();
			LOGGER.debug("batchItemSize is " + batchItemSize);
			if (batchItemSize <= 0) {
				return new long[] {};
			}

			final long[] updateCounts = new long[batchItemSize];
			YasSQL batchYasSQL = null;
			long updateCount = -1;
			try {
				for (int i = 0; i < batchItemSize; i++) {
					String batch = getBatchSQL(i);
					// One parser is created for the first item and then re-parsed for each later
					// item.
					if (batchYasSQL == null) {
						batchYasSQL = new YasSQL(batch);
					} else {
						batchYasSQL.parseSQL(batch);
					}
					// A SELECT aborts the batch with a plain SQLException, not a
					// BatchUpdateException; the finally block still clears the list.
					if (batchYasSQL.isSELECT()) {
						throw SQLError.createSQLException("invalid SELECT batch command " + i + ":" + batch,
								YasState.UNKNOWN_STATE);
					}
					try {
						// fromBatch is true, which skips checkIfBatchExists; that check would
						// otherwise throw, because the batch list is still full during the loop.
						executeInternal(batch, true);
						updateCount = currentResultSet.getUpdateCount();

					} catch (SQLException e) {
						// Only the counts of items that finished are reported: a failure at i = 2
						// yields a two-element array holding the counts of items 0 and 1.
						final int[] intCounts = new int[i];
						for (int j = 0; j < i; j++) {
							intCounts[j] = (int) updateCounts[j];
						}

						throw new BatchUpdateException("Execute failed at batch command " + i + ":" + batch + " :"
								+ e.getMessage(), e.getSQLState(), e.getErrorCode(), intCounts);
					}
					updateCounts[i] = updateCount;
				}
			} finally {
				// The list is cleared whether the batch succeeds or fails, so a failed batch
				// cannot be rerun or trip checkIfBatchExists later.
				clearBatchSQLs();
			}
			return updateCounts;
		}
	}

	@Override
	public long executeLargeUpdate(String sql) throws SQLException {
		Utils.enter(LOGGER, sql);
		clearReturnState();
		executeInternal(sql);
		return getExecuteLargeUpdateResult();
	}

	@Override
	public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		Utils.enter(LOGGER, sql, autoGeneratedKeys);
		clearReturnState();
		// The flag is validated before the SQL is parsed, as in the matching execute overload.
		if (autoGeneratedKeys != RETURN_GENERATED_KEYS && autoGeneratedKeys != NO_GENERATED_KEYS) {
			throw SQLError.createSQLException(INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
		}
		else {
			returnColRsMetaData = new ReturnColumnResultSetMetaData(sql);
			if (autoGeneratedKeys == NO_GENERATED_KEYS || !returnColRsMetaData.isInsert()) {
				returnColRsMetaData = null;
				executeInternal(sql);
				return getExecuteLargeUpdateResult();
			}else {
				executeWithAutoKeys();
				return getExecuteLargeUpdateResult();
			}
		}
	}

	@Override
	public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
		Utils.enter(LOGGER, sql, columnIndexes);
		clearReturnState();
		
		if (columnIndexes == null || columnIndexes.length == 0) {
			throw SQLError.createSQLException(INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
		}
		
		returnColRsMetaData = new ReturnColumnResultSetMetaData(sql, columnIndexes);
		if (!returnColRsMetaData.isInsert()) {
			returnColRsMetaData = null;
			executeInternal(sql);
			return getExecuteLargeUpdateResult();
		} else {
			executeWithAutoKeys();
			return getExecuteLargeUpdateResult();
		}

	}

	@Override
	public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
		Utils.enter(LOGGER, sql, columnNames);
		clearReturnState();

		if (columnNames == null || columnNames.length == 0) {
			throw SQLError.createSQLException(INVALID_ARGUMENT, YasState.INVALID_PARAMETER_TYPE);
		}

		returnColRsMetaData = new ReturnColumnResultSetMetaData(sql, columnNames);

		if (!returnColRsMetaData.isInsert()) {
			returnColRsMetaData = null;
			executeInternal(sql);
			return getExecuteLargeUpdateResult();
		} else {
			executeWithAutoKeys();
			return getExecuteLargeUpdateResult();
		}
	}

	private void executeWithAutoKeys() throws SQLException {
		returnAutoKey = true;
		// In MySQL mode the original SQL runs unchanged, and keys come from getMysqlAutokey
		// instead of out parameters.
		if (((SessionImpl) getSession()).isMysqlMode()) {
			executeInternal(returnColRsMetaData.originalSql);
		} else {
			prepareReturnColumnStatement();
			// The prepared parameters, with their key out-parameters registered, are the only
			// parameter list; hasPrepared is true, so the session's execute is used.
			executeInternal(new ParameterList[] { preparedParameters });
		}
	}

	@Override
	public Object unwrap(Class iface) throws SQLException {
		Utils.enter(LOGGER, iface);

		// Only this object can be unwrapped, since it wraps nothing else.
		if (iface.isAssignableFrom(getClass())) {
			return iface.cast(this);
		} else {
			throw new SQLException("Cannot unwrap to " + iface.getName());
		}
	}

	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		Utils.enter(LOGGER, iface);

		// This works for classes that aren't actually wrapping
		// anything since the default implementation does nothing.
		return iface.isAssignableFrom(getClass());
	}

	@Override
	public boolean executeInternal(String sql) throws SQLException {
		try {
			// The first attempt appends a rowid when the result-set type or concurrency calls for
			// it.
			return this.executeInternal(sql, false);
		} catch (SQLException e) {
			// retry without the appended rowid
			if (e.getErrorCode() == UNEXPECTED_CODE) {
				if (yasSQL != null && (yasSQL.canUpdatable() || yasSQL.canScrollSensitive())) {
					return this.executeSqlInternal(sql, false, false);
				}
			}
			throw e;
		}
	}

	public boolean executeInternal(String sql, boolean fromBatch) throws SQLException {
		return this.executeSqlInternal(sql, fromBatch, true);
	}

	private boolean executeSqlInternal(String sql, boolean fromBatch, boolean addRowID) throws SQLException {
		// Null, empty or whitespace-only SQL is rejected before any session work.
		if (sql == null || sql.trim().isEmpty()) {
			throw SQLError.createSQLException("SQL String cannot be NULL or empty", YasState.INVALID_PARAMETER_TYPE);
		}

		// Preprocessing happens outside the session lock; nativeSql keeps the preprocessed form.
		sql = ((ConnectionImpl) connection).preprocess(sql);

		// Cleanup any previous results and check connection is in a fit state to
		// continue
		nativeSql = sql;
		// The parse cache is set to null so that later lazy parsing sees this SQL, not the
		// previous one.
		yasSQL = null;
		synchronized (connection.getSession()) {
			checkClosed();
			closeForNextExecution();

			// A plain execution is refused while batch items are pending; batch runs pass
			// fromBatch to skip this check.
			if (!fromBatch) {
				checkIfBatchExists();
			}

			if (addRowID) {
				sql = appendRowIdIfUpdatable(sql);
			}

			// The transaction state is updated before the SQL is sent, while the session lock is
			// held.
			setTransactionStateBySQL();
			LOGGER.trace("statement execute start,timestamp:{},session id:{},sql:{}", System.currentTimeMillis(),
					connection.getSession().getSID(), sql);

			if (timeout > 0) {
				executeWithTimer(sql, fromBatch);
			} else {
				// Parameters are present only if setParameters created a list and nothing cleared
				// it; they are passed as a single list.
				if (this.preparedParameters != null) {
					currentResultSet = connection.getSession().directExecute(this, sql,
							new ParameterList[] { this.preparedParameters }, fromBatch);
				} else {
					currentResultSet = connection.getSession().directExecute(this, sql);
				}
			}

			LOGGER.trace("statement execute end,timestamp:{},session id:{}, Statement id:{}", System.currentTimeMillis(),
					connection.getSession().getSID(), this.getID());
		}
		// The parameter list is cleared and set to null after every run, so the next execution
		// does not resend these values.
		if (this.preparedParameters != null) {
			this.preparedParameters.clear();
			this.preparedParameters = null;
		}
		// True only when the result holds rows; DML returns false, and its count is read later.
		return currentResultSet != null && currentResultSet.reallyResult();
	}

	private void executeWithTimer(String sql, boolean fromBatch) throws SQLException {
		CancelQueryTask timerTask = null;
		try {
			// Start timer
			timerTask = startTimer();

			if (this.preparedParameters != null) {
				currentResultSet = connection.getSession().directExecute(this, sql,
						new ParameterList[] { this.preparedParameters }, fromBatch);
			} else {
				currentResultSet = connection.getSession().directExecute(this, sql);
			}
		} finally {
			// The finally block cancels the timer whether the execution succeeds or throws, so the
			// cancel task does not stay scheduled after the call ends.
			killTimerTask(timerTask);
		}
	}

	private String appendRowIdIfUpdatable(String sql) throws SQLException {
		// for updatable or scroll sensitive result sets, append the rowid to the
		// select list
		if (resultsetConcurrency == ResultSet.CONCUR_UPDATABLE || resultsetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
			yasSQL = buildYasSQL(sql);
			if (yasSQL.canUpdatable() || yasSQL.canScrollSensitive()) {
				sql = yasSQL.getRowIDAppendSQL(connection);
				nativeSql = sql;
			}
		}
		return sql;
	}

	@Override
	public void cancel() throws SQLException {
		Utils.enter(LOGGER);

		checkClosed();
		// cancelLock is separate from the session lock that executions hold, so a cancel from
		// another thread is not blocked by the query it is meant to stop.
		synchronized (cancelLock) {
			// Finally we ask the protocol to attempt to cancel the query as well.
			connection.cancelQuery();
		}
	}

	protected ResultSet getQueryResultSet() throws SQLException {
		synchronized (this) {
			checkClosed();

			// A query must return a single result set
			if (currentResultSet.getNextResultSet() != null) {
				throw SQLError.createSQLException(Messages.get("Multiple ResultSets were returned by the query."),
						YasState.TOO_MANY_RESULTS);
			}
			// Marks the result as having come from a query call before it is handed out.
			currentResultSet.setStmtQueryResult(true);
			return currentResultSet;
		}
	}

	private void checkResultSetParameters(int type, int concurrency, int holdability) throws YasException {
		if (type != ResultSet.TYPE_FORWARD_ONLY && type != ResultSet.TYPE_SCROLL_INSENSITIVE
				&& type != ResultSet.TYPE_SCROLL_SENSITIVE) {
			throw SQLError.createSQLException("Invalid parameter: type: " + type, YasState.INVALID_PARAMETER_VALUE);
		}
		if (concurrency != ResultSet.CONCUR_READ_ONLY && concurrency != ResultSet.CONCUR_UPDATABLE) {
			throw SQLError.createSQLException("Invalid parameter: concurency: " + concurrency,
					YasState.INVALID_PARAMETER_VALUE);
		}
		// Only HOLD_CURSORS_OVER_COMMIT is accepted; CLOSE_CURSORS_AT_COMMIT is rejected.
		if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT) {
			throw SQLError.createSQLException("Invalid parameter: Holdability: " + holdability,
					YasState.INVALID_PARAMETER_VALUE);
		}
	}

	StatementImpl(ConnectionImpl conn, int type, int concurrency, int holdability) throws SQLException {
		// The arguments are validated before any field is assigned, so an invalid combination is
		// never registered with the session.
		checkResultSetParameters(type, concurrency, holdability);
		connection = conn;
		resultsetType = type;
		resultsetConcurrency = concurrency;
		// This must follow the connection assignment, because setFetchSize calls checkClosed,
		// which asks the connection whether it is closed.
		setFetchSize(conn.getDefaultFetchSize());
		rsHoldability = holdability;

		// Add Statement to ArrayList
		connection.getSession().addStatement(this);

	}

	@Override
	public YasResultSet createResultSet(RowData data) throws SQLException {
		// Each getter here calls checkClosed, so building a result set on a closed statement
		// throws.
		int type = getResultSetType();
		int concurrency = getResultSetConcurrency();

		return ResultSetFactory.createResultSet(this, resultFields, data, getMaxRows(), getMaxFieldSize(), type,
				concurrency, getResultSetHoldability());
	}

	protected void checkClosed() throws SQLException {
		if (isClosed()) {
			throw SQLError.createSQLException(Messages.get("This Statement has been closed."),
					YasState.OBJECT_NOT_IN_STATE);
		}
	}

	// Clean up between repeated uses of this statement.
	protected void closeForNextExecution() throws SQLException {

		// Warnings from the previous execution are discarded first.
		clearWarnings();

		// Close any open Resultset
		synchronized (this) {
			if (streamParameters != null) {
				streamParameters.clear();
			}

			if (currentResultSet != null && !currentResultSet.isClosed()) {
				boolean wasQueryResult = currentResultSet.reallyResult();
				currentResultSet.close();
				// The result is closed before the throw, so with closeOnCompletion a query result
				// is not left open even when reuse is refused.
				if (closeOnCompletion && wasQueryResult) {
					throw SQLError.createSQLException(Messages.get("this statement has been closed"),
							YasState.OBJECT_NOT_IN_STATE);
				}
			}

			if (implicitResultSets != null) {
				for (final Object implicitResultSet : implicitResultSets) {
					final YasResultSet rs = (YasResultSet) implicitResultSet;

					// Implicit results are closed one by one, then the list and the position are
					// reset to their empty state.
					if (!rs.isClosed()) {
						rs.close();
					}
				}
			}

			implicitResultSets = null;
			curImplicitResultPos = -1;
		}
	}

	private void setTimeoutMillis(long millis) throws SQLException {

		checkClosed();

		// Zero is allowed and disables the timer; negative values throw.
		if (millis < 0) {
			throw SQLError.createSQLException(
					Messages.get("Query timeout must be a value greater than or equals to 0."),
					YasState.INVALID_PARAMETER_VALUE);
		}

		timeout = millis;
	}

	protected void executeInternal(ParameterList parameters[]) throws SQLException {
		// Parameter executions outside a batch go through the batch-pending check.
		executeInternal(parameters, false);
	}

	/**
	 * Without autocommit and with a failover processor, marks the transaction as
	 * open when the SQL contains DML and no transaction is in progress yet.
	 * 
	 * @throws SQLException
	 */
	protected void setTransactionStateBySQL() throws SQLException {
		final SessionImpl sessionImpl = (SessionImpl) getSession();
		// Parsing happens only in this case, so in autocommit mode, without a failover processor,
		// or within a transaction, the SQL is not parsed here.
		if (!connection.getAutoCommit() && sessionImpl.getYasFailoverProcessor() != null
				&& !sessionImpl.isInTransaction()) {
			initYasSQL();
			if (yasSQL.isHasDML()) {
				getSession().setTransactionState(TransactionState.OPEN);
			}
		}
	}

	protected void executeInternal(ParameterList parameters[], boolean fromBatch) throws SQLException {
		synchronized (connection.getSession()) {
			checkClosed();
			closeForNextExecution();
			if (!fromBatch) {
				checkIfBatchExists();
			}

			LOGGER.trace("prepareStatement execute start,timestamp:{},session id:{}, Statement id:{}",
					System.currentTimeMillis(), connection.getSession().getSID(), this.getID());
			setTransactionStateBySQL();
			if (timeout > 0) {
				CancelQueryTask timerTask = null;
				try {
					// Start timer
					timerTask = startTimer();
					// A prepared statement runs by its server id; otherwise the SQL from getSql is
					// sent along with the parameters.
					if (hasPrepared) {
						currentResultSet = connection.getSession().execute(this, parameters, 0, 0, 0, fromBatch);
					} else {
						currentResultSet = connection.getSession().directExecute(this, getSql(), parameters,
								fromBatch);
					}
				} finally {
					killTimerTask(timerTask);
				}
			} else {
				if (hasPrepared) {
					currentResultSet = connection.getSession().execute(this, parameters, 0, 0, 0, fromBatch);
				} else {
					currentResultSet = connection.getSession().directExecute(this, getSql(), parameters, fromBatch);
				}
			}

			LOGGER.trace("prepareStatement execute end,timestamp:{},session id:{}, Statement id:{}",
					System.currentTimeMillis(), connection.getSession().getSID(), this.getID());

			// Set after any successful run, so later parameter executions reuse the server
			// statement instead of sending the SQL again.
			this.hasPrepared = true;
		}
	}

	protected void checkIfBatchExists() throws SQLException {
		// Any pending item blocks non-batch execution until executeBatch or clearBatch empties the
		// list.
		if (getBatchSQLSize() > 0) {
			throw SQLError.createSQLException("batch must be either executed or cleared", YasState.UNEXPECTED_ERROR);
		}
	}

	protected CancelQueryTask startTimer() {
		// A null task means no timer, and killTimerTask accepts null.
		if (timeout == 0) {
			return null;
		}
		CancelQueryTaskImpl task = new CancelQueryTaskImpl(this);
		// The task is scheduled on the connection's shared timer to fire after timeout
		// milliseconds.
		connection.getTimer().schedule(task, timeout);
		return task;
	}

	protected void killTimerTask(CancelQueryTask timerTask) {

		if (timerTask != null) {
			// The task is cancelled and then the timer is purged, so cancelled tasks do not pile
			// up on the shared timer.
			timerTask.cancel();
			connection.getTimer().purge();
		}
	}

	public void setStmtID(short stmtID, byte sqlKind) {
		this.stmtID = stmtID;
		// The kind byte from the server is converted with SqlKind.valueOf.
		this.sqlKind = SqlKind.valueOf(sqlKind);
	}

	public void setFields(Field[] fields) {
		// A null field array gives a column count of 0 and stores null.
		columnCount = fields == null ? 0 : (short) fields.length;
		resultFields = fields;
	}

	protected Field[] getFields() {
		return resultFields;
	}

	// get parameter
	@Override
	public void setParameters(Field[] parameterFields) throws SQLException {
		this.parameterFields = parameterFields;
		// A list with the same count is kept as it is; otherwise a new one is built with the
		// session's native-type flag and charset. Example: three fields over an existing
		// three-slot list keep that list.
		if (preparedParameters == null || preparedParameters.getParameterCount() != parameterFields.length) {
			preparedParameters = new SimpleParameterList(parameterFields.length, getSession().isUseNativeType());
			preparedParameters.setCharset(getSession().getCharset());
		}
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	protected YasSQL buildYasSQL(String sql) {
		return new YasSQL(sql);
	}

	protected YasSQL getYasSQL() {
		return yasSQL;
	}

	// build parsedSql and cache the result
	protected synchronized void initYasSQL() {
		// The SQL is parsed once per execution, because executeSqlInternal sets the cache to null
		// before each run.
		if (yasSQL == null) {
			yasSQL = new YasSQL(getSql());
		}
	}

	protected int getExecuteUpdateResult() throws SQLException {
		checkClosed();

		long updateCount = getExecuteLargeUpdateResult();

		// Counts above the int range are capped: 3,000,000,000 becomes 2,147,483,647, while -1
		// passes through unchanged.
		return updateCount > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) updateCount;
	}

	protected long getExecuteLargeUpdateResult() throws SQLException {
		checkClosed();

		// For a result that holds rows, the number of rows fetched stands in for an update count.
		if (currentResultSet != null && currentResultSet.reallyResult()) {
			return currentResultSet.getFetchedRowCount();
		}

		return getLargeUpdateCount();
	}

	protected void addBatchSQL(String sql) {
		// The list is created on first use; a null list and an empty list both count as no batch.
		if (batchSQLs == null) {
			batchSQLs = new ArrayList();
		}
		batchSQLs.add(sql);
	}

	protected int getBatchSQLSize() {
		if (batchSQLs == null) {
			return 0;
		}
		return batchSQLs.size();
	}

	String getBatchSQL(int index) {
		if (batchSQLs == null) {
			// With no list, null is returned instead of throwing.
			return null;
		}
		return (String) batchSQLs.get(index);
	}

	void clearBatchSQLs() {
		if (batchSQLs != null) {
			batchSQLs.clear();
		}
	}

	@Override
	public boolean getIsBatchError() {
		Utils.enter(LOGGER);
		return this.isBatchError;
	}
	
	@Override
	public void setIsBatchError(boolean isBatchError) throws SQLException {
		Utils.enter(LOGGER, isBatchError);
		// The batch error flag cannot be set from outside; this always throws.
		throw SQLError.createSQLFeatureNotSupportedException(this.getClass(), "setIsBatchError");
	}

	@Override
	public String getBatchError(int index) {
		Utils.enter(LOGGER, index);
		if (null != currentResultSet) {
			// Per-item batch errors are read from the current result set; with no result, null is
			// returned.
			return currentResultSet.getBatchError(index);
		}
		return null;
	}

	@Override
	public boolean isSelect() {
		// The SQL is parsed lazily from nativeSql, so this reflects the last executed SQL.
		initYasSQL();
		return yasSQL.isSELECT();
	}
	
	
	public String getSql() {
		return nativeSql;
	}

	public ParameterList getPreparedParameters() {
		return preparedParameters;
	}

	public boolean isReturnAutoKey() {
		return returnAutoKey;
	}

	public void getMysqlAutokey(int updateCount) {
		try {
			// getConnection calls checkClosed, so on a closed statement this also fails. Any
			// SQLException is logged at debug level and swallowed, which leaves
			// generatedKeysResults as it was.
			generatedKeysResults = (YasResultSet) ((ConnectionImpl)getConnection()).getMysqlAutokey(updateCount);
		} catch (SQLException e) {
			LOGGER.debug("getMysqlAutokey error:"+e.getMessage());
		}
		
	}

}
