/*
 * Holds the outcome of one statement execution, with all rows already in memory. A query result
 * keeps its fields and rows; a DML outcome keeps an empty field list, an update count, per-index
 * batch messages and a link to the next outcome. Cursor moves go through moveTo, which clamps the
 * 0-based position to one before the first row or one after the last within the maxRows cap. Each
 * getter reads the cell through cell, which checks the column and position and sets wasNull, then
 * decodes it with that column's accessor, built lazily. Updaters record a Binder per column;
 * insertRow, updateRow and deleteRow then build SQL on the query's table, bind those values in
 * column order followed by the ROWID, and patch the in-memory rows.
 */
package com.velvano.jdbc;

import com.velvano.Session;
import com.velvano.YasResultSet;
import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.protocol.accessor.Accessor;
import com.velvano.protocol.accessor.AccessorFactory;
import com.velvano.protocol.accessor.LobAccessor;
import com.velvano.util.Messages;
import com.velvano.util.Utils;
import com.velvano.util.YasSQL;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The outcome of one execution. With fields it is a query result whose rows are all in memory,
 * each cell decoded by the accessor of its field; without fields (null) it is the outcome of a DML
 * or other statement and carries its update count. The cursor starts before the first row;
 * maxRows above 0 caps the rows seen.
 */
public class ResultSetImpl implements YasResultSet {
    /**
     * Passed to Utils.enter at the top of most public methods, together with their arguments.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ResultSetImpl.class);

    /**
     * Supplies the query text that table and reread parse, the connection that run prepares on,
     * and the session when the constructor is given none; getStatement returns it.
     */
    private final StatementImpl statement;
    /**
     * Used when building accessors, when opening LOB values, and as the source of the connection
     * for REF_CURSOR and typed getObject.
     */
    private final Session session;
    /**
     * True only when fields were given, even though a null fields argument is replaced by an empty
     * array just below.
     */
    private final boolean reallyResult;
    /**
     * Never null after construction; for an updatable set its last column must pass the type check
     * in checkUpdatable, because currentRowId reads the ROWID from there.
     */
    private final Field[] fields;
    /**
     * Never null; protected, and run reads it directly from another ResultSetImpl; reread replaces
     * rows in it and deleteRow removes them.
     */
    protected final RowData rows;
    /**
     * Zero or below means no cap; rowCount applies it, so rows past the cap cannot be reached by
     * any cursor move.
     */
    private final int maxRows;
    /**
     * Byte limit for string and binary getters; zero or below means no limit.
     */
    private final int maxFieldSize;
    /**
     * Only TYPE_FORWARD_ONLY blocks scrolling; TYPE_SCROLL_SENSITIVE also lets refreshRow run on a
     * read-only set.
     */
    private final int type;
    /**
     * Anything but CONCUR_UPDATABLE refuses updaters and row changes.
     */
    private final int concurrency;
    /**
     * Only stored and reported by getHoldability.
     */
    private final int holdability;
    /**
     * Built on first read, so that constructing a set needs no accessor.
     */
    private Accessor[] accessors;
    /**
     * 0-based index of the current row: -1 before the first row, the row count after the last.
     */
    private int position = -1;
    /**
     * Set by every successful cell read, so it describes the last column read, whichever getter
     * read it; a call that fails before reaching the cell leaves it as it was.
     */
    private boolean wasNull;
    /**
     * Once set it is never cleared, and checkClosed then refuses almost every public call.
     */
    private boolean closed;
    /**
     * A flag that this class only stores and returns.
     */
    private boolean kept;
    /**
     * Stays -1 until setUpdateCount is called.
     */
    private long updateCount = -1;
    private YasResultSet nextResultSet;
    /**
     * A raw map keyed by boxed Integer; getBatchError boxes its int the same way, so lookups match
     * the keys that addBatchError stored.
     */
    private final Map batchErrors = new HashMap();
    /**
     * The values the updaters recorded for the current row or the insert row, by 1-based column.
     */
    private final Map updates = new TreeMap();
    /**
     * Set by moveToInsertRow and cleared by moveToCurrentRow; insertRow needs it set, currentRowId
     * needs it clear, and insertRow leaves it set.
     */
    private boolean onInsertRow;

    /**
     * A recorded value: binds itself with the PreparedStatement setter of its updater.
     */
    private interface Binder {
        /**
         * The index is the 1-based parameter position that run hands out in ascending column
         * order.
         */
        void bind(PreparedStatement statement, int index) throws SQLException;
    }

    /**
     * When session is null it is taken from the statement, so a statement must be given in that
     * case, as ResultSetFactory always passes a null session.
     */
    public ResultSetImpl(StatementImpl statement, Session session, Field[] fields, RowData rows, int maxRows,
                         int maxFieldSize, int type, int concurrency, int holdability) {
        this.statement = statement;
        // Resolved first because the empty RowDataImpl fallback below is built with this session.
        this.session = session != null ? session : statement.getSession();
        this.reallyResult = fields != null;
        this.fields = fields != null ? fields : new Field[0];
        // A DML outcome passes null rows and gets an empty set, so every cursor move finds no row.
        this.rows = rows != null ? rows : new RowDataImpl(this.session, 0);
        this.maxRows = maxRows;
        this.maxFieldSize = maxFieldSize;
        this.type = type;
        this.concurrency = concurrency;
        this.holdability = holdability;
    }

    /**
     * Called after construction for non-query outcomes; a query result keeps -1.
     */
    public void setUpdateCount(long updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * Links outcomes into a chain that getNextResultSet walks one step at a time.
     */
    public void setNextResultSet(YasResultSet next) {
        this.nextResultSet = next;
    }

    /**
     * The index is 0-based, as getBatchError reads it; a later call with the same index replaces
     * the message.
     */
    public void addBatchError(int index, String message) {
        batchErrors.put(index, message);
    }

    /**
     * Closes the set when its statement closes.
     */
    void closeByStatement() throws SQLException {
        // Only sets the closed flag through close, like a close made by the user.
        close();
    }

    @Override
    public boolean reallyResult() {
        return reallyResult;
    }

    @Override
    public long getUpdateCount() {
        return updateCount;
    }

    @Override
    public long getFetchedRowCount() {
        // Counts only the rows within the maxRows cap: 10 rows with maxRows 3 report 3.
        return rowCount();
    }

    @Override
    public YasResultSet getNextResultSet() {
        return nextResultSet;
    }

    /**
     * Nothing depends on it: every row is already in memory.
     */
    @Override
    public void setStmtQueryResult(boolean stmtQueryResult) {
    }

    @Override
    public void setKept(boolean kept) {
        this.kept = kept;
    }

    @Override
    public boolean isKept() {
        return kept;
    }

    /**
     * The message of the failed parameter set at the 0-based index, null when it succeeded.
     */
    @Override
    public String getBatchError(int index) {
        // Null when no message was stored under that index.
        return (String) batchErrors.get(index);
    }

    private int rowCount() {
        // With 10 rows, maxRows 3 gives 3, while maxRows 0 or below gives 10.
        return maxRows > 0 ? Math.min(rows.size(), maxRows) : rows.size();
    }

    private void checkClosed() throws SQLException {
        // Almost every public method starts here, directly or through checkColumn, checkScrollable
        // or checkUpdatable.
        if (closed) {
            throw SQLError.createSQLException(Messages.get("This ResultSet is closed."), YasState.OBJECT_NOT_IN_STATE);
        }
    }

    /**
     * Every move but next needs a scrollable set.
     */
    private void checkScrollable() throws SQLException {
        checkClosed();
        // Both scroll types pass; only the forward-only type is refused.
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw SQLError.createSQLException(Messages.get("Operation requires a scrollable ResultSet, but this ResultSet is FORWARD_ONLY."),
                    YasState.OBJECT_NOT_IN_STATE);
        }
    }

    /**
     * Moves to the 0-based row, clamped to just before the first or just after the last row; true
     * when it is on a row.
     */
    private boolean moveTo(int row) {
        // Recomputed on each move, so a deleteRow that shrinks the rows is taken into account.
        int count = rowCount();
        // With 5 rows, row 7 clamps to 5 (after the last row) and row -3 clamps to -1; with 0
        // rows, any row of 0 or more clamps to 0, which equals the count.
        position = Math.max(-1, Math.min(row, count));
        // False on both clamp ends, so next past the last row returns false and leaves the cursor
        // after the last row.
        return position >= 0 && position < count;
    }

    /**
     * The cell of the current row at the 1-based column, null for SQL NULL, which wasNull then
     * reports.
     */
    private byte[] cell(int column) throws SQLException {
        // Runs before the position check, so a bad column is reported even when no row is current.
        checkColumn(column);
        // Covers both the before-first position (-1) and the after-last position (the row count).
        if (position < 0 || position >= rowCount()) {
            throw SQLError.createSQLException(Messages.get("ResultSet not positioned properly, perhaps you need to call next."),
                    YasState.NO_DATA);
        }
        // The column is 1-based; the row's cells are 0-based.
        byte[] data = rows.getRow(position).get(column - 1);
        // Updated only once the column and position have both passed their checks.
        wasNull = data == null;
        return data;
    }

    private void checkColumn(int column) throws SQLException {
        checkClosed();
        // A DML outcome has no fields, so every column index fails here.
        if (column < 1 || column > fields.length) {
            throw SQLError.createSQLException(Messages.get("The column index is out of range: {0}, number of columns: {1}.",
                    column, fields.length), YasState.INVALID_PARAMETER_VALUE);
        }
    }

    /**
     * Refuses row changes on a set that is not updatable (for refreshRow: nor scroll-sensitive), or
     * that came back without the ROWID that StatementImpl appends as its last column.
     */
    private void checkUpdatable(boolean refresh) throws SQLException {
        checkClosed();
        // A CONCUR_READ_ONLY, TYPE_SCROLL_SENSITIVE set passes only for refreshRow: its refresh
        // flag is true, while updaters and updateRow pass false.
        if (concurrency != ResultSet.CONCUR_UPDATABLE && !(refresh && type == ResultSet.TYPE_SCROLL_SENSITIVE)) {
            throw SQLError.createSQLException(Messages.get("This ResultSet is CONCUR_READ_ONLY: its rows cannot be changed."),
                    YasState.OBJECT_NOT_IN_STATE);
        }
        // An empty field list or a last column of any other type is refused before any SQL is
        // built.
        if (fields.length == 0 || fields[fields.length - 1].getYasType() != 32) {
            throw SQLError.createSQLException(Messages.get("This ResultSet came back without ROWID (a view, or not one table): its rows cannot be found again."),
                    YasState.OBJECT_NOT_IN_STATE);
        }
    }

    /**
     * The ROWID of the current row; refused on the insert row and when there is no current row.
     */
    private byte[] currentRowId(boolean refresh) throws SQLException {
        checkUpdatable(refresh);
        // The insert row is not a stored row, so it has no ROWID to find.
        if (onInsertRow) {
            throw SQLError.createSQLException(Messages.get("Not allowed on the insert row."), YasState.OBJECT_NOT_IN_STATE);
        }
        // The ROWID is the last column; cell also refuses when the cursor is not on a row, and it
        // sets wasNull.
        return cell(fields.length);
    }

    private void update(int column, Binder binder) throws SQLException {
        // Checked before the column, so a read-only set is refused even for a bad column index.
        checkUpdatable(false);
        checkColumn(column);
        // A second value for the same column replaces the first; the TreeMap keeps keys in
        // ascending order, so the values bind in the same order insertRow and updateRow list the
        // column names.
        updates.put(column, binder);
    }

    /**
     * The table that the query reads, as written in it.
     */
    private String table() {
        // Parsed again on each call from the statement's SQL text.
        return new YasSQL(statement.getSql()).getSelectTable();
    }

    /**
     * Runs the SQL through the statement's connection with the recorded values, then the ROWID,
     * as parameters; answers the rows of a query.
     */
    private RowData run(String sql, byte[] rowId) throws SQLException {
        // The prepared statement is closed when this block exits; the rows are taken out of its
        // result before that happens.
        try (PreparedStatement ps = statement.getConnection().prepareStatement(sql)) {
            // Parameters are numbered from 1: two recorded values bind as 1 and 2, and the ROWID
            // then binds as 3.
            int index = 0;
            for (Object binder : updates.values()) {
                ((Binder) binder).bind(ps, ++index);
            }
            // insertRow passes null and binds no ROWID; the other callers pass the current row's
            // ROWID.
            if (rowId != null) {
                ps.setRowId(index + 1, new YasRowID(rowId));
            }
            // Assumes the connection's statements return ResultSetImpl; the result is null for
            // INSERT, UPDATE and DELETE, and reread relies on a query here producing rows.
            return ps.execute() ? ((ResultSetImpl) ps.getResultSet()).rows : null;
        }
    }

    /**
     * Reads the current row again by its ROWID, through the query's select list and table; the
     * recorded values are dropped.
     */
    private void reread(byte[] rowId) throws SQLException {
        // Cleared before run, so the ROWID binds as parameter 1, the only marker in the query
        // below; otherwise recorded values would bind first and shift it.
        updates.clear();
        RowData fresh = run(new YasSQL(statement.getSql()).getSelectFrom() + " WHERE ROWID = ?", rowId);
        // Zero rows means no row with this ROWID is found any more.
        if (fresh.size() == 0) {
            throw SQLError.createSQLException(Messages.get("The current row no longer exists."), YasState.NO_DATA);
        }
        // Replaces the row in place at the same position, so the cursor does not move.
        rows.setRow(position, fresh.getRow(0));
    }

    private Accessor accessor(int column) throws SQLException {
        // Built once for all columns on first use and reused by every later read.
        if (accessors == null) {
            accessors = AccessorFactory.generateAccessors(fields, session);
        }
        return accessors[column - 1];
    }

    /**
     * Non-LOB values are cut to maxFieldSize bytes; 0 means no limit.
     */
    private byte[] truncate(int column, byte[] data) throws SQLException {
        // A LOB column is never cut, nor is a value already within the limit.
        if (maxFieldSize <= 0 || data.length <= maxFieldSize || accessor(column) instanceof LobAccessor) {
            return data;
        }
        // With maxFieldSize 4, a 10-byte cell yields its first 4 bytes before decoding.
        return Arrays.copyOf(data, maxFieldSize);
    }

    /**
     * Decodes a non-null cell with the getter that the column's JDBC type picks.
     */
    private Object getObjectByType(int column, byte[] data) throws SQLException {
        Field field = fields[column - 1];
        Accessor accessor = accessor(column);
        // The branch follows the column's JDBC type, not the size or content of the data.
        switch (field.getSQLType()) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
                // Only the string branch here and the byte branches below go through truncate.
                return accessor.getString(truncate(column, data));
            case Types.ROWID:
                return accessor.getRowId(data);
            case Types.BIT:
            case Types.BOOLEAN:
                // values longer than one byte are returned as raw bytes
                return data.length > 1 ? accessor.getBytes(truncate(column, data)) : (Object) accessor.getBoolean(data);
            // TINYINT and SMALLINT also decode through getInt, so getObject returns an Integer for
            // them.
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return accessor.getInt(data);
            case Types.BIGINT:
                return accessor.getLong(data);
            case Types.VARBINARY:
                return accessor.getBytes(truncate(column, data));
            case Types.NUMERIC:
                return accessor.getBigDecimal(data);
            case Types.DOUBLE:
                return accessor.getDouble(data);
            case Types.REAL:
                return accessor.getFloat(data);
            case Types.DATE:
                // A null calendar is passed, as getDate does when no calendar is given.
                return accessor.getDate(data, null);
            case Types.TIME:
                return accessor.getTime(data, null);
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
            case YasTypes.TIMESTAMP_LTZ:
                return accessor.getTimestamp(data, null);
            case Types.STRUCT:
                // The field's type name is passed so the accessor can build the named structured
                // value.
                return accessor.getStruct(field.getTypeName(), data, false);
            case Types.ARRAY:
                return accessor.getArray(field.getTypeName(), data, false);
            case Types.BLOB:
                return accessor.getBlob(data, session);
            case Types.CLOB:
                return accessor.getClob(data, session);
            case Types.NCLOB:
                return accessor.getNClob(data, session);
            case Types.SQLXML:
                return accessor.getSQLXML(data);
            case Types.REF_CURSOR:
                // The cursor is opened on the session's connection.
                return accessor.getCursor(data, session.getConnection());
            default:
                // vectors, JSON, intervals and the other types decode to their natural object
                return accessor.getValue(data, 0, data.length);
        }
    }

    @Override
    public boolean next() throws SQLException {
        Utils.enter(LOGGER);
        // Allowed on every set type, since no scroll check applies to next.
        checkClosed();
        // From -1 this lands on index 0 when there are rows; from the last row it lands after the
        // last row and returns false.
        return moveTo(position + 1);
    }

    @Override
    public boolean previous() throws SQLException {
        Utils.enter(LOGGER);
        // From index 0 or from -1 the cursor ends at -1 and the call returns false.
        checkScrollable();
        return moveTo(position - 1);
    }

    @Override
    public boolean first() throws SQLException {
        Utils.enter(LOGGER);
        checkScrollable();
        // An empty set moves to -1, before the first row, and returns false.
        return moveTo(rowCount() > 0 ? 0 : -1);
    }

    @Override
    public boolean last() throws SQLException {
        Utils.enter(LOGGER);
        checkScrollable();
        // With 5 rows this is index 4; with 0 rows moveTo(-1) leaves the cursor before the first
        // row.
        return moveTo(rowCount() - 1);
    }

    /**
     * A positive row counts from the first row, a negative one from the last; 0 moves before the
     * first row.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        Utils.enter(LOGGER, row);
        checkScrollable();
        // With 5 rows, absolute(2) goes to index 1, absolute(-1) to index 4 (the last row), and
        // absolute(-7) computes -2, which clamps to -1.
        return moveTo(row > 0 ? row - 1 : rowCount() + row);
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        Utils.enter(LOGGER, rows);
        checkScrollable();
        // Summed as a long so a large offset cannot overflow: position 3 plus Integer.MAX_VALUE
        // stops at Integer.MAX_VALUE, then moveTo clamps it to the row count.
        return moveTo((int) Math.max(-1, Math.min((long) position + rows, Integer.MAX_VALUE)));
    }

    @Override
    public void beforeFirst() throws SQLException {
        Utils.enter(LOGGER);
        checkScrollable();
        moveTo(-1);
    }

    @Override
    public void afterLast() throws SQLException {
        Utils.enter(LOGGER);
        checkScrollable();
        // Moves to the row count, the after-last position.
        moveTo(rowCount());
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkClosed();
        // An empty set is never before its first row.
        return position < 0 && rowCount() > 0;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkClosed();
        // The same position with no rows reports false.
        return position >= rowCount() && rowCount() > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        checkClosed();
        return position == 0 && rowCount() > 0;
    }

    @Override
    public boolean isLast() throws SQLException {
        checkClosed();
        // The position check keeps an empty set from matching, where rowCount() - 1 and the
        // position are both -1.
        return position == rowCount() - 1 && position >= 0;
    }

    @Override
    public int getRow() throws SQLException {
        checkClosed();
        // 1-based, so index 0 reports 1; both off-row positions report 0.
        return position >= 0 && position < rowCount() ? position + 1 : 0;
    }

    @Override
    public void close() throws SQLException {
        Utils.enter(LOGGER);
        // Only flips the flag; the rows and recorded updates stay in memory, and calling close
        // again changes nothing.
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean wasNull() throws SQLException {
        checkClosed();
        // Reports the last cell read, not anything about the current row as a whole.
        return wasNull;
    }

    /**
     * The first column whose name matches the label, ignoring case.
     */
    @Override
    public int findColumn(String label) throws SQLException {
        Utils.enter(LOGGER, label);
        checkClosed();
        for (int i = 0; i < fields.length; i++) {
            // Fields with a null name are skipped; with the names ID and id, the label "Id" finds
            // the earlier column.
            if (fields[i].getName() != null && fields[i].getName().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        // Reached when no field name matches, which is also the case for every label on a DML
        // outcome.
        throw SQLError.createSQLException(Messages.get("The column name {0} was not found in this ResultSet.", label),
                YasState.INVALID_PARAMETER_VALUE);
    }

    @Override
    public String getString(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        // SQL NULL returns null; otherwise the bytes are cut to maxFieldSize before they become a
        // string.
        return data == null ? null : accessor(column).getString(truncate(column, data));
    }

    @Override
    public boolean getBoolean(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        // SQL NULL reads as false; wasNull tells it apart from a stored false.
        return data != null && accessor(column).getBoolean(data);
    }

    @Override
    public byte getByte(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        // SQL NULL reads as 0 here and in the numeric getters below; wasNull tells it apart from a
        // stored 0.
        return data == null ? 0 : accessor(column).getByte(data);
    }

    @Override
    public short getShort(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? 0 : accessor(column).getShort(data);
    }

    @Override
    public int getInt(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? 0 : accessor(column).getInt(data);
    }

    @Override
    public long getLong(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? 0 : accessor(column).getLong(data);
    }

    @Override
    public float getFloat(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? 0 : accessor(column).getFloat(data);
    }

    @Override
    public double getDouble(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? 0 : accessor(column).getDouble(data);
    }

    @Override
    public BigDecimal getBigDecimal(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        // SQL NULL returns null, unlike the primitive getters, which return 0.
        return data == null ? null : accessor(column).getBigDecimal(data);
    }

    /**
     * Rounded HALF_EVEN to the scale.
     */
    @Override
    public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
        Utils.enter(LOGGER, column, scale);
        BigDecimal value = getBigDecimal(column);
        // With scale 2, 2.345 becomes 2.34 and 2.355 becomes 2.36; a larger scale pads the value
        // with zeros.
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_EVEN);
    }

    @Override
    public byte[] getBytes(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        // Bytes are cut to maxFieldSize, unlike getBinaryStream below.
        return data == null ? null : accessor(column).getBytes(truncate(column, data));
    }

    @Override
    public Date getDate(int column) throws SQLException {
        // A null calendar leaves the choice of zone to the accessor; the time and timestamp
        // getters below pass null the same way.
        return getDate(column, null);
    }

    @Override
    public Date getDate(int column, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, column, cal);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getDate(data, cal);
    }

    @Override
    public Time getTime(int column) throws SQLException {
        return getTime(column, null);
    }

    @Override
    public Time getTime(int column, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, column, cal);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getTime(data, cal);
    }

    @Override
    public Timestamp getTimestamp(int column) throws SQLException {
        return getTimestamp(column, null);
    }

    @Override
    public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
        Utils.enter(LOGGER, column, cal);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getTimestamp(data, cal);
    }

    /**
     * The text's characters as single bytes, '?' for those outside ASCII.
     */
    @Override
    public InputStream getAsciiStream(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        String text = getString(column);
        // Built from getString, so the text is already cut to maxFieldSize bytes before the
        // conversion to ASCII.
        return text == null ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public InputStream getBinaryStream(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        // The stream gets the whole cell, with no maxFieldSize cut.
        return data == null ? null : accessor(column).getBinaryStream(data);
    }

    @Override
    public Reader getCharacterStream(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getCharacterStream(data);
    }

    @Override
    public Reader getNCharacterStream(int column) throws SQLException {
        // National-character reads take the same path as plain ones; getNString below does the
        // same.
        return getCharacterStream(column);
    }

    @Override
    public String getNString(int column) throws SQLException {
        return getString(column);
    }

    @Override
    public Object getObject(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        // The decoded object type follows the switch in getObjectByType.
        return data == null ? null : getObjectByType(column, data);
    }

    /**
     * The type map applies to this call only.
     */
    @Override
    public Object getObject(int column, Map map) throws SQLException {
        Utils.enter(LOGGER, column, map);
        byte[] data = cell(column);
        if (data == null) {
            return null;
        }
        Accessor accessor = accessor(column);
        // The accessor is cached and shared by every read of this column, so the map is set only
        // around this one decode.
        accessor.setTypeMap(map);
        try {
            return getObjectByType(column, data);
        } finally {
            // Reset in finally, so a failed decode does not leave the map on the accessor for
            // later reads.
            accessor.setTypeMap(null);
        }
    }

    @Override
    public Object getObject(int column, Class type) throws SQLException {
        Utils.enter(LOGGER, column, type);
        // Checked before the cell read, so a null class leaves wasNull unchanged.
        if (type == null) {
            throw new SQLException("Invalid Parameter, Class Type is null");
        }
        byte[] data = cell(column);
        // Conversion to the requested class is up to the accessor and gets the session's
        // connection for it.
        return data == null ? null : accessor(column).getObject(data, type, session.getConnection());
    }

    @Override
    public Blob getBlob(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getBlob(data, session);
    }

    @Override
    public Clob getClob(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getClob(data, session);
    }

    @Override
    public NClob getNClob(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getNClob(data, session);
    }

    @Override
    public Array getArray(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        // The column's type name is passed so the accessor can build the array of that named type.
        return data == null ? null : accessor(column).getArray(fields[column - 1].getTypeName(), data, false);
    }

    @Override
    public RowId getRowId(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getRowId(data);
    }

    @Override
    public SQLXML getSQLXML(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        byte[] data = cell(column);
        return data == null ? null : accessor(column).getSQLXML(data);
    }

    @Override
    public String getString(String label) throws SQLException {
        // The label getters below each resolve the column through findColumn, then delegate to the
        // index getter.
        return getString(findColumn(label));
    }

    @Override
    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    @Override
    public byte getByte(String label) throws SQLException {
        return getByte(findColumn(label));
    }

    @Override
    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    @Override
    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    @Override
    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    @Override
    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    @Override
    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    @Override
    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    @Override
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
        return getBigDecimal(findColumn(label), scale);
    }

    @Override
    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    @Override
    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    @Override
    public Date getDate(String label, Calendar cal) throws SQLException {
        return getDate(findColumn(label), cal);
    }

    @Override
    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    @Override
    public Time getTime(String label, Calendar cal) throws SQLException {
        return getTime(findColumn(label), cal);
    }

    @Override
    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    @Override
    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(label), cal);
    }

    @Override
    public InputStream getAsciiStream(String label) throws SQLException {
        return getAsciiStream(findColumn(label));
    }

    @Override
    public InputStream getBinaryStream(String label) throws SQLException {
        return getBinaryStream(findColumn(label));
    }

    @Override
    public Reader getCharacterStream(String label) throws SQLException {
        return getCharacterStream(findColumn(label));
    }

    @Override
    public Reader getNCharacterStream(String label) throws SQLException {
        return getNCharacterStream(findColumn(label));
    }

    @Override
    public String getNString(String label) throws SQLException {
        return getNString(findColumn(label));
    }

    @Override
    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    @Override
    public Object getObject(String label, Map map) throws SQLException {
        return getObject(findColumn(label), map);
    }

    @Override
    public Object getObject(String label, Class type) throws SQLException {
        return getObject(findColumn(label), type);
    }

    @Override
    public Blob getBlob(String label) throws SQLException {
        return getBlob(findColumn(label));
    }

    @Override
    public Clob getClob(String label) throws SQLException {
        return getClob(findColumn(label));
    }

    @Override
    public NClob getNClob(String label) throws SQLException {
        return getNClob(findColumn(label));
    }

    @Override
    public Array getArray(String label) throws SQLException {
        return getArray(findColumn(label));
    }

    @Override
    public RowId getRowId(String label) throws SQLException {
        return getRowId(findColumn(label));
    }

    @Override
    public SQLXML getSQLXML(String label) throws SQLException {
        return getSQLXML(findColumn(label));
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        Utils.enter(LOGGER);
        checkClosed();
        // A new metadata object over the same fields is built on every call.
        return new YasResultSetMetaData(fields);
    }

    @Override
    public Statement getStatement() throws SQLException {
        checkClosed();
        return statement;
    }

    @Override
    public int getType() throws SQLException {
        checkClosed();
        return type;
    }

    @Override
    public int getConcurrency() throws SQLException {
        checkClosed();
        return concurrency;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkClosed();
        return holdability;
    }

    /**
     * Every row is already in memory, so the fetch hints change nothing.
     */
    @Override
    public int getFetchDirection() throws SQLException {
        checkClosed();
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // The requested direction is ignored.
        checkClosed();
    }

    @Override
    public int getFetchSize() throws SQLException {
        checkClosed();
        // Reports 0, whatever setFetchSize was given.
        return 0;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkClosed();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkClosed();
        // This set records no warnings, so there are none to return.
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkClosed();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        checkClosed();
        // False even after updateRow, since that method rereads the row instead of marking it;
        // rowInserted and rowDeleted below return false the same way.
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        checkClosed();
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        checkClosed();
        return false;
    }

    @Override
    public Object unwrap(Class iface) throws SQLException {
        // Unwraps only to a class or interface this object already implements; anything else
        // throws.
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class iface) {
        return iface.isAssignableFrom(getClass());
    }

    @Override
    public String getCursorName() throws SQLException {
        // This and the other unsupported getters below throw whether or not the set is open.
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getCursorName()");
    }

    @Override
    public InputStream getUnicodeStream(int column) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getUnicodeStream(int)");
    }

    @Override
    public InputStream getUnicodeStream(String label) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getUnicodeStream(String)");
    }

    @Override
    public Ref getRef(int column) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getRef(int)");
    }

    @Override
    public Ref getRef(String label) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getRef(String)");
    }

    @Override
    public URL getURL(int column) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getURL(int)");
    }

    @Override
    public URL getURL(String label) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getURL(String)");
    }

    /**
     * Inserts the insert row's recorded columns into the query's table.
     */
    @Override
    public void insertRow() throws SQLException {
        Utils.enter(LOGGER);
        // The updatability check comes first, so a read-only set is refused before the insert-row
        // state is checked.
        checkUpdatable(false);
        if (!onInsertRow) {
            throw SQLError.createSQLException(Messages.get("Not on the insert row: call moveToInsertRow first."),
                    YasState.OBJECT_NOT_IN_STATE);
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder markers = new StringBuilder();
        // Columns 2 and 5 named A and E build "INSERT INTO T(A, E) VALUES (?, ?)", and run binds
        // the recorded values in that same ascending order.
        for (Object column : updates.keySet()) {
            String separator = columns.length() == 0 ? "" : ", ";
            columns.append(separator).append(fields[(Integer) column - 1].getName());
            markers.append(separator).append('?');
        }
        // No ROWID is bound, and the new row is not added to the in-memory rows.
        run("INSERT INTO " + table() + "(" + columns + ") VALUES (" + markers + ")", null);
        // The cursor stays on the insert row, so more columns can be recorded for a further
        // insert.
        updates.clear();
    }

    /**
     * Writes the recorded columns to the current row by its ROWID, then reads the row again.
     */
    @Override
    public void updateRow() throws SQLException {
        Utils.enter(LOGGER);
        // Refuses before any SQL is built when the set is read-only, on the insert row, or not on
        // a row.
        byte[] rowId = currentRowId(false);
        // With nothing recorded no UPDATE runs, but the row is still read again as a refresh.
        if (!updates.isEmpty()) {
            StringBuilder set = new StringBuilder();
            for (Object column : updates.keySet()) {
                // Columns A and E give "A = ?, E = ?", so the ROWID binds as parameter 3 after the
                // two values.
                set.append(set.length() == 0 ? "" : ", ").append(fields[(Integer) column - 1].getName()).append(" = ?");
            }
            run("UPDATE " + table() + " SET " + set + " WHERE ROWID = ?", rowId);
        }
        // Reread clears the recorded values and replaces the in-memory row with what the database
        // now holds.
        reread(rowId);
    }

    /**
     * Deletes the current row by its ROWID and drops it from the set; next moves to the row after it.
     */
    @Override
    public void deleteRow() throws SQLException {
        Utils.enter(LOGGER);
        byte[] rowId = currentRowId(false);
        // Cleared before run, so the ROWID binds as parameter 1, the only marker in the DELETE.
        updates.clear();
        run("DELETE FROM " + table() + " WHERE ROWID = ?", rowId);
        // The position drops by one after removal: deleting index 2 leaves the cursor at 1, so
        // next lands on the row that followed the deleted one; deleting index 0 leaves the cursor
        // before the first row.
        rows.removeRow(position--);
    }

    @Override
    public void refreshRow() throws SQLException {
        Utils.enter(LOGGER);
        // Passing true lets a read-only scroll-sensitive set refresh; updates recorded for the row
        // are dropped.
        reread(currentRowId(true));
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        Utils.enter(LOGGER);
        checkUpdatable(false);
        // Drops only the recorded values; the in-memory row and the database stay unchanged.
        updates.clear();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        Utils.enter(LOGGER);
        checkUpdatable(false);
        // Values recorded for the current row are dropped; the position is kept for
        // moveToCurrentRow to return to.
        onInsertRow = true;
        updates.clear();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        Utils.enter(LOGGER);
        checkUpdatable(false);
        // Values recorded on the insert row are dropped.
        onInsertRow = false;
        updates.clear();
    }

    @Override
    public void updateArray(String label, Array x) throws SQLException {
        // The label updaters below each resolve the column through findColumn, then record through
        // the index updater.
        updateArray(findColumn(label), x);
    }

    @Override
    public void updateArray(int column, Array x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // The Binder captures the argument, so it reaches a PreparedStatement only when insertRow
        // or updateRow runs; the updaters below record their values the same way.
        update(column, (ps, i) -> ps.setArray(i, x));
    }

    @Override
    public void updateAsciiStream(String label, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(label), x, length);
    }

    @Override
    public void updateAsciiStream(String label, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(label), x, length);
    }

    @Override
    public void updateAsciiStream(String label, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(label), x);
    }

    @Override
    public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        // The int and long length overloads stay separate, so each one reaches the setter with the
        // same parameter type.
        update(column, (ps, i) -> ps.setAsciiStream(i, x, length));
    }

    @Override
    public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        update(column, (ps, i) -> ps.setAsciiStream(i, x, length));
    }

    @Override
    public void updateAsciiStream(int column, InputStream x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setAsciiStream(i, x));
    }

    @Override
    public void updateBigDecimal(String label, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(label), x);
    }

    @Override
    public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // A null BigDecimal is recorded as given and handed to setBigDecimal when the row
        // operation runs.
        update(column, (ps, i) -> ps.setBigDecimal(i, x));
    }

    @Override
    public void updateBinaryStream(String label, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(label), x, length);
    }

    @Override
    public void updateBinaryStream(String label, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(label), x, length);
    }

    @Override
    public void updateBinaryStream(String label, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(label), x);
    }

    @Override
    public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        // Only the stream reference is stored here; it is handed over unread when the row
        // operation binds it.
        update(column, (ps, i) -> ps.setBinaryStream(i, x, length));
    }

    @Override
    public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        update(column, (ps, i) -> ps.setBinaryStream(i, x, length));
    }

    @Override
    public void updateBinaryStream(int column, InputStream x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setBinaryStream(i, x));
    }

    @Override
    public void updateBlob(String label, InputStream x, long length) throws SQLException {
        updateBlob(findColumn(label), x, length);
    }

    @Override
    public void updateBlob(String label, InputStream x) throws SQLException {
        updateBlob(findColumn(label), x);
    }

    @Override
    public void updateBlob(String label, Blob x) throws SQLException {
        updateBlob(findColumn(label), x);
    }

    @Override
    public void updateBlob(int column, InputStream x, long length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        // The length goes to setBlob unchanged when the row operation binds the value.
        update(column, (ps, i) -> ps.setBlob(i, x, length));
    }

    @Override
    public void updateBlob(int column, InputStream x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setBlob(i, x));
    }

    @Override
    public void updateBlob(int column, Blob x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setBlob(i, x));
    }

    @Override
    public void updateBoolean(String label, boolean x) throws SQLException {
        updateBoolean(findColumn(label), x);
    }

    @Override
    public void updateBoolean(int column, boolean x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setBoolean(i, x));
    }

    @Override
    public void updateByte(String label, byte x) throws SQLException {
        updateByte(findColumn(label), x);
    }

    @Override
    public void updateByte(int column, byte x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setByte(i, x));
    }

    @Override
    public void updateBytes(String label, byte[] x) throws SQLException {
        updateBytes(findColumn(label), x);
    }

    @Override
    public void updateBytes(int column, byte[] x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // The array itself is recorded, so changes made to it before the row operation runs are
        // what get bound.
        update(column, (ps, i) -> ps.setBytes(i, x));
    }

    @Override
    public void updateCharacterStream(String label, Reader x, int length) throws SQLException {
        updateCharacterStream(findColumn(label), x, length);
    }

    @Override
    public void updateCharacterStream(String label, Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(label), x, length);
    }

    @Override
    public void updateCharacterStream(String label, Reader x) throws SQLException {
        updateCharacterStream(findColumn(label), x);
    }

    @Override
    public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        update(column, (ps, i) -> ps.setCharacterStream(i, x, length));
    }

    @Override
    public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        update(column, (ps, i) -> ps.setCharacterStream(i, x, length));
    }

    @Override
    public void updateCharacterStream(int column, Reader x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setCharacterStream(i, x));
    }

    @Override
    public void updateClob(String label, Reader x, long length) throws SQLException {
        updateClob(findColumn(label), x, length);
    }

    @Override
    public void updateClob(String label, Reader x) throws SQLException {
        updateClob(findColumn(label), x);
    }

    @Override
    public void updateClob(String label, Clob x) throws SQLException {
        updateClob(findColumn(label), x);
    }

    @Override
    public void updateClob(int column, Reader x, long length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        // The reader is handed to setClob only when insertRow or updateRow binds the values.
        update(column, (ps, i) -> ps.setClob(i, x, length));
    }

    @Override
    public void updateClob(int column, Reader x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setClob(i, x));
    }

    @Override
    public void updateClob(int column, Clob x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setClob(i, x));
    }

    @Override
    public void updateDate(String label, Date x) throws SQLException {
        updateDate(findColumn(label), x);
    }

    @Override
    public void updateDate(int column, Date x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setDate(i, x));
    }

    @Override
    public void updateDouble(String label, double x) throws SQLException {
        updateDouble(findColumn(label), x);
    }

    @Override
    public void updateDouble(int column, double x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // Recorded as a double and bound by setDouble with no conversion to the column's type.
        update(column, (ps, i) -> ps.setDouble(i, x));
    }

    @Override
    public void updateFloat(String label, float x) throws SQLException {
        updateFloat(findColumn(label), x);
    }

    @Override
    public void updateFloat(int column, float x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setFloat(i, x));
    }

    @Override
    public void updateInt(String label, int x) throws SQLException {
        updateInt(findColumn(label), x);
    }

    @Override
    public void updateInt(int column, int x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setInt(i, x));
    }

    @Override
    public void updateLong(String label, long x) throws SQLException {
        updateLong(findColumn(label), x);
    }

    @Override
    public void updateLong(int column, long x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setLong(i, x));
    }

    @Override
    public void updateNCharacterStream(String label, Reader x, long length) throws SQLException {
        updateNCharacterStream(findColumn(label), x, length);
    }

    @Override
    public void updateNCharacterStream(String label, Reader x) throws SQLException {
        updateNCharacterStream(findColumn(label), x);
    }

    @Override
    public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        // National-character streams are bound with the N setters, unlike getNCharacterStream,
        // which reads through the plain path.
        update(column, (ps, i) -> ps.setNCharacterStream(i, x, length));
    }

    @Override
    public void updateNCharacterStream(int column, Reader x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setNCharacterStream(i, x));
    }

    @Override
    public void updateNClob(String label, Reader x, long length) throws SQLException {
        updateNClob(findColumn(label), x, length);
    }

    @Override
    public void updateNClob(String label, Reader x) throws SQLException {
        updateNClob(findColumn(label), x);
    }

    @Override
    public void updateNClob(String label, NClob x) throws SQLException {
        updateNClob(findColumn(label), x);
    }

    @Override
    public void updateNClob(int column, Reader x, long length) throws SQLException {
        Utils.enter(LOGGER, column, x, length);
        update(column, (ps, i) -> ps.setNClob(i, x, length));
    }

    @Override
    public void updateNClob(int column, Reader x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setNClob(i, x));
    }

    @Override
    public void updateNClob(int column, NClob x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setNClob(i, x));
    }

    @Override
    public void updateNString(String label, String x) throws SQLException {
        updateNString(findColumn(label), x);
    }

    @Override
    public void updateNString(int column, String x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setNString(i, x));
    }

    @Override
    public void updateNull(String label) throws SQLException {
        updateNull(findColumn(label));
    }

    @Override
    public void updateNull(int column) throws SQLException {
        Utils.enter(LOGGER, column);
        // Binds NULL with the column's own JDBC type from its field.
        update(column, (ps, i) -> ps.setNull(i, fields[column - 1].getSQLType()));
    }

    @Override
    public void updateObject(String label, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(label), x, scaleOrLength);
    }

    @Override
    public void updateObject(String label, Object x) throws SQLException {
        updateObject(findColumn(label), x);
    }

    @Override
    public void updateObject(int column, Object x, int scaleOrLength) throws SQLException {
        Utils.enter(LOGGER, column, x, scaleOrLength);
        update(column, (ps, i) -> {
            if (x instanceof BigDecimal) {
                // Only a BigDecimal uses scaleOrLength, as a NUMERIC scale; any other object is
                // bound without it.
                ps.setObject(i, x, Types.NUMERIC, scaleOrLength);
            } else {
                ps.setObject(i, x);
            }
        });
    }

    @Override
    public void updateObject(int column, Object x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // The statement's setObject picks how the value is bound when the row operation runs.
        update(column, (ps, i) -> ps.setObject(i, x));
    }

    @Override
    public void updateRef(String label, Ref x) throws SQLException {
        // Both Ref updaters throw before any checks run.
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "updateRef(String, Ref)");
    }

    @Override
    public void updateRef(int column, Ref x) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "updateRef(int, Ref)");
    }

    @Override
    public void updateRowId(String label, RowId x) throws SQLException {
        updateRowId(findColumn(label), x);
    }

    @Override
    public void updateRowId(int column, RowId x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // A RowId can be recorded for any column, including the last one that holds the ROWID.
        update(column, (ps, i) -> ps.setRowId(i, x));
    }

    @Override
    public void updateSQLXML(String label, SQLXML x) throws SQLException {
        updateSQLXML(findColumn(label), x);
    }

    @Override
    public void updateSQLXML(int column, SQLXML x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setSQLXML(i, x));
    }

    @Override
    public void updateShort(String label, short x) throws SQLException {
        updateShort(findColumn(label), x);
    }

    @Override
    public void updateShort(int column, short x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        update(column, (ps, i) -> ps.setShort(i, x));
    }

    @Override
    public void updateString(String label, String x) throws SQLException {
        updateString(findColumn(label), x);
    }

    @Override
    public void updateString(int column, String x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // The string is bound as given; maxFieldSize applies only to reads.
        update(column, (ps, i) -> ps.setString(i, x));
    }

    @Override
    public void updateTime(String label, Time x) throws SQLException {
        updateTime(findColumn(label), x);
    }

    @Override
    public void updateTime(int column, Time x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // Bound with setTime when the row operation runs.
        update(column, (ps, i) -> ps.setTime(i, x));
    }

    @Override
    public void updateTimestamp(String label, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(label), x);
    }

    @Override
    public void updateTimestamp(int column, Timestamp x) throws SQLException {
        Utils.enter(LOGGER, column, x);
        // Bound with setTimestamp when the row operation runs.
        update(column, (ps, i) -> ps.setTimestamp(i, x));
    }
}
