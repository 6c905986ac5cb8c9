/*
 * Drives the wire protocol for one connection: the constructor walks the host list and logs in,
 * and each operation builds a Packet with newRequest, sends it through request and decodes the
 * reply. request and roundTrip frame each message with a 4-byte length and turn a status-1 reply
 * into a YasException; an I/O failure closes the socket and either hands the encoded request to
 * the failover processor or marks the session closed. Execute and prepare replies are decoded by
 * readFields, readRows and readExecuteResult into statement state and result sets. The session
 * also keeps the login results, the autocommit mode that open replays on a new link, the open
 * statements, a type descriptor cache and sharding routing details.
 */
package com.velvano;

import com.velvano.conf.HostSpec;
import com.velvano.conf.HostSpecsInfo;
import com.velvano.exception.YasState;
import com.velvano.jdbc.ConnectVersion;
import com.velvano.jdbc.Field;
import com.velvano.jdbc.ResultSetFactory;
import com.velvano.jdbc.ResultSetImpl;
import com.velvano.jdbc.Row;
import com.velvano.jdbc.RowData;
import com.velvano.jdbc.RowDataImpl;
import com.velvano.jdbc.StatementImpl;
import com.velvano.jdbc.TransactionState;
import com.velvano.jdbc.YasBlob;
import com.velvano.jdbc.YasClob;
import com.velvano.jdbc.YasConnection;
import com.velvano.jdbc.YasLobProcessor;
import com.velvano.jdbc.YasStatement;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.jdbc.exception.YasException;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.protocol.Packet;
import com.velvano.shardingkey.RouteCache;
import com.velvano.shardingkey.SessionShardingKeyInfo;
import com.velvano.udt.YasTypeDescriptor;
import com.velvano.xa.YasXAConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The network session with the server. Each call is one request and one response, framed by a
 * 4-byte length; a request starts with its op code, a response with a status byte. An error
 * response carries a code, a SQLSTATE and a message. Protocol strings are UTF-8.
 */
public class SessionImpl implements Session {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionImpl.class);

    public static final byte OP_LOGIN = 1;
    public static final byte OP_PREPARE = 2;
    public static final byte OP_EXECUTE = 3;
    public static final byte OP_CLOSE_STMT = 4;
    public static final byte OP_COMMIT = 5;
    public static final byte OP_ROLLBACK = 6;
    public static final byte OP_AUTOCOMMIT = 7;
    public static final byte OP_DESCRIBE = 8;
    public static final byte OP_LOB_CREATE = 9;
    public static final byte OP_LOB_READ = 10;
    public static final byte OP_LOB_WRITE = 11;
    public static final byte OP_LOB_LENGTH = 12;
    public static final byte OP_LOB_FREE = 13;
    public static final byte OP_XA = 14;
    public static final byte OP_LOGOUT = 15;
    public static final byte OP_CANCEL = 16;

    public static final byte STATUS_OK = 0;
    public static final byte STATUS_ERROR = 1;
    public static final Charset PROTOCOL_CHARSET = StandardCharsets.UTF_8;

    /**
     * HostSpec entries in connect order; connectFrom indexes into it and wraps around.
     */
    private final List hosts;
    private final String user;
    private final String password;
    private final boolean useNativeType;
    /**
     * Index into hosts of the live link; -1 until the first login succeeds.
     */
    private int hostIndex = -1;
    private HostSpec hostSpec;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    private int sid;
    private ConnectVersion connectVersion;
    private short charset;
    private short ncharset;
    private boolean mysqlMode;
    /**
     * The last autocommit mode the server accepted; open sends it again when it is off, so each
     * new link matches it.
     */
    private boolean autoCommit = true;
    /**
     * Volatile so isClosed sees the latest value without the lock; close, and a failed request
     * without failover, set it, and open clears it.
     */
    private volatile boolean closed;

    private YasConnection connection;
    private final List statements = new ArrayList();
    private final Map typeShapeCache = new HashMap();
    private TransactionState transactionState = TransactionState.NONE;
    /**
     * Null with a single host, in which case an I/O failure ends the session instead of moving on.
     */
    private final YasFailoverProcessor failoverProcessor;
    private final SessionShardingKeyInfo shardingKeyInfo = new SessionShardingKeyInfo(-1);

    /**
     * Connects to the first host of the list that answers and logs in. With more than one host the
     * session fails over to the next host after an I/O failure.
     */
    public SessionImpl(HostSpecsInfo hostSpecsInfo, String user, String password, boolean useNativeType)
            throws SQLException {
        this.hosts = hostSpecsInfo.getAllHosts();
        // Null credentials become empty strings, so login always writes a string and getUser can
        // call toUpperCase.
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
        this.useNativeType = useNativeType;
        this.failoverProcessor = hosts.size() > 1 ? new YasFailoverProcessor(this) : null;
        connectFrom(0);
    }

    /**
     * Tries the hosts in order from the given index, wrapping around, and keeps the first that
     * answers the login.
     */
    synchronized void connectFrom(int start) throws SQLException {
        SQLException last = null;
        for (int i = 0; i < hosts.size(); i++) {
            // The modulo wraps the scan: with three hosts and start 2 the order is 2, 0, 1.
            int index = (start + i) % hosts.size();
            try {
                open((HostSpec) hosts.get(index));
                hostIndex = index;
                return;
            } catch (IOException e) {
                // Only I/O failures move on to the next host; an error response to the login is a
                // SQLException that leaves the loop at once.
                closeSocket();
                last = SQLError.createSQLException("Cannot connect to " + hosts.get(index) + ": " + e.getMessage(),
                        YasState.IO_ERROR, e);
            }
        }
        // last stays null only when the host list is empty.
        throw last != null ? last : SQLError.createSQLException("No host to connect to", YasState.IO_ERROR);
    }

    int getHostIndex() {
        return hostIndex;
    }

    int getHostCount() {
        return hosts.size();
    }

    private void open(HostSpec host) throws IOException, SQLException {
        socket = new Socket();
        // Connect waits at most 10000 ms, as the timeout argument of Socket.connect is in
        // milliseconds.
        socket.connect(new InetSocketAddress(host.getHost(), host.getPort()), 10000);
        // Turns off TCP send coalescing so each small request frame goes out at once rather than
        // waiting for more data.
        socket.setTcpNoDelay(true);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        Packet login = newRequest(OP_LOGIN);
        login.writeString(user);
        login.writeString(password);
        // Login goes through roundTrip, not request, so a failure here reaches connectFrom, which
        // tries the next host, instead of meeting the closed check or failover.
        Packet response = roundTrip(login.getBuffer());
        // The login reply must be read in this order: session id, connect version, charset,
        // national charset, then the mode flag byte.
        sid = response.readInt();
        connectVersion = ConnectVersion.valueOf(response.readInt());
        charset = response.readShort();
        ncharset = response.readShort();
        mysqlMode = response.readByte() != 0;
        hostSpec = host;
        // Cleared so a session that is reconnected after a failure accepts requests again.
        closed = false;
        // Only the off mode is replayed, so a reconnect keeps a connection that turned autocommit
        // off in that mode.
        if (!autoCommit) {
            Packet request = newRequest(OP_AUTOCOMMIT);
            request.writeByte((byte) 0);
            roundTrip(request.getBuffer());
        }
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignore) {
            // closing anyway
        }
    }

    public static Packet newRequest(byte op) {
        // The op code is the first byte of every request; callers append operands in the order the
        // server reads them.
        Packet packet = new Packet(64, PROTOCOL_CHARSET);
        packet.writeByte(op);
        return packet;
    }

    /**
     * Sends one request and reads its response; an error response is raised as a YasException
     * with the server's code.
     */
    private Packet roundTrip(byte[] body) throws IOException, SQLException {
        // The frame length goes first, then the body; flush pushes both through the buffered
        // stream before the reply is awaited.
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        // readInt blocks for the reply's length and readFully for the whole body, so the Packet
        // always parses a complete response.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        Packet response = new Packet(data, PROTOCOL_CHARSET);
        // The status byte is consumed here, so callers read from just after it; 0, and any value
        // other than 1, pass as success.
        if (response.readByte() == STATUS_ERROR) {
            int code = response.readInt();
            String state = response.readString();
            String message = response.readString();
            throw new YasException(message, state, code);
        }
        return response;
    }

    /**
     * One call to the server. An I/O failure closes the link; with a failover processor the
     * session moves to the next host, which may send the request again there.
     */
    synchronized Packet request(Packet request) throws SQLException {
        // Synchronized on the session, so frames from different threads never interleave on the
        // one socket; after close every call stops here.
        if (closed) {
            throw SQLError.createSQLException("The session is closed.", YasState.IO_ERROR);
        }
        byte[] body = request.getBuffer();
        try {
            return roundTrip(body);
        } catch (IOException e) {
            closeSocket();
            if (failoverProcessor != null) {
                // The encoded body is handed over so the same bytes can be sent to the next host.
                return failoverProcessor.failover(body, e);
            }
            // Without failover the session is marked closed, so later calls fail at the check
            // above.
            closed = true;
            throw SQLError.createSQLException("I/O error: " + e.getMessage(), YasState.IO_ERROR, e);
        }
    }

    /**
     * Sends a request once more after a failover; a second I/O failure reaches the caller.
     */
    Packet resend(byte[] body) throws SQLException {
        // A failure here does not fail over again: the socket is closed and the error goes to the
        // caller.
        try {
            return roundTrip(body);
        } catch (IOException e) {
            closeSocket();
            throw SQLError.createSQLException("I/O error: " + e.getMessage(), YasState.IO_ERROR, e);
        }
    }

    public static Field[] readFields(Packet p) {
        // A 2-byte field count, then per field a name, a type byte, four ints, the UDT owner and
        // the UDT type name.
        Field[] fields = new Field[p.readShort()];
        for (int i = 0; i < fields.length; i++) {
            String name = p.readString();
            int type = p.readByte();
            // Java evaluates arguments left to right, so the four readInt calls fill the
            // constructor's int positions in wire order; i, the field's 0-based index, goes first.
            Field field = new Field(i, null, type, p.readInt(), p.readInt(), p.readInt(), p.readInt());
            field.setName(name);
            field.setUdtTypeOwner(p.readString());
            field.setUdtTypeName(p.readString());
            fields[i] = field;
        }
        return fields;
    }

    /**
     * Rows travel as a 4-byte row count and a 2-byte cell count, then the cells row by row, each
     * as length-prefixed bytes, null for SQL NULL.
     */
    public static RowData readRows(Packet p, Session session) {
        int rowCount = p.readInt();
        // The cell count is read once and applies to every row: for 2 rows of 3 cells, 6
        // length-prefixed cells follow, row 0's three first.
        int cellCount = p.readShort();
        RowData rows = new RowDataImpl(session, rowCount);
        for (int r = 0; r < rowCount; r++) {
            byte[][] cells = new byte[cellCount][];
            for (int c = 0; c < cellCount; c++) {
                cells[c] = p.readBytes();
            }
            rows.addRow(new Row(cells));
        }
        return rows;
    }

    private static void writeParameters(Packet request, ParameterList[] lists) {
        // Null or empty lists send zero descriptors and zero sets.
        Parameter[] first = lists == null || lists.length == 0 ? new Parameter[0] : lists[0].getParameters();
        // Type, direction and UDT details go once, from the first list, so every set of a batch
        // must have the same count and is sent under those types.
        request.writeShort(first.length);
        for (Parameter parameter : first) {
            request.writeByte((byte) parameter.getType());
            request.writeByte(parameter.getDirection());
            request.writeLong(parameter.getUdtToid());
            request.writeInt(parameter.getUdtVersion());
        }
        // Then come the set count and each set's values in order: 3 sets of 2 parameters send 3
        // and then 6 values.
        request.writeInt(lists == null ? 0 : lists.length);
        if (lists != null) {
            for (ParameterList list : lists) {
                for (Parameter parameter : list.getParameters()) {
                    request.writeBytes(parameter.getValue());
                }
            }
        }
    }

    /**
     * Reads an execute response: statement id and kind, parameter and result fields, the rows, the
     * update count, the out-parameter rows, the implicit result sets and the batch errors.
     */
    private YasResultSet readExecuteResult(YasStatement statement, Packet p) throws SQLException {
        StatementImpl stmt = (StatementImpl) statement;
        stmt.setStmtID(p.readShort(), p.readByte());
        // The parameter fields are read only to move past them; prepare is where they are kept.
        readFields(p);
        Field[] resultFields = readFields(p);
        // A statement with no result columns gets null fields rather than an empty array.
        stmt.setFields(resultFields.length == 0 ? null : resultFields);
        RowData rows = readRows(p, this);
        long updateCount = p.readLong();
        // A statement with no result columns still gets an empty result set, which carries the
        // update count.
        YasResultSet result = resultFields.length > 0 ? stmt.createResultSet(rows)
                : ResultSetFactory.createResultSet(stmt, null, null, 0, 0, ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
        ((ResultSetImpl) result).setUpdateCount(updateCount);
        // Each row of the out-parameter block becomes one parameter result on the statement.
        RowData outRows = readRows(p, this);
        for (int i = 0; i < outRows.size(); i++) {
            stmt.createParameterResult(outRows.getRow(i));
        }
        // Implicit result sets are chained after the main one, each linked from the one before,
        // and are also kept on the statement.
        ResultSetImpl previous = (ResultSetImpl) result;
        int implicitCount = p.readInt();
        for (int i = 0; i < implicitCount; i++) {
            Field[] fields = readFields(p);
            YasResultSet implicit = ResultSetFactory.createResultSet(stmt, fields, readRows(p, this), 0, 0,
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
            stmt.addImplicitResultSet(implicit);
            previous.setNextResultSet(implicit);
            previous = (ResultSetImpl) implicit;
        }
        // Batch errors come as an int and a message each, and are attached to the main result.
        int errorCount = p.readInt();
        for (int i = 0; i < errorCount; i++) {
            ((ResultSetImpl) result).addBatchError(p.readInt(), p.readString());
        }
        // When mysqlMode is set and the statement asks for auto keys, the update count, narrowed
        // to int, is passed to getMysqlAutokey.
        if (mysqlMode && stmt.isReturnAutoKey()) {
            stmt.getMysqlAutokey((int) updateCount);
        }
        return result;
    }

    @Override
    public YasResultSet directExecute(YasStatement statement, String sql) throws SQLException {
        // Plain SQL with no parameter lists, not from a batch.
        return directExecute(statement, sql, null, false);
    }

    @Override
    public synchronized YasResultSet directExecute(YasStatement statement, String sql, ParameterList[] parameterLists,
                                                   boolean fromBatch) throws SQLException {
        Packet request = newRequest(OP_EXECUTE);
        // The statement id precedes the SQL text, which execute sends as null to run the prepared
        // statement.
        request.writeShort(statement.getID());
        request.writeString(sql);
        writeParameters(request, parameterLists);
        return readExecuteResult(statement, request(request));
    }

    /**
     * Runs the statement's prepared SQL by its id: an execute request without SQL text.
     */
    @Override
    public YasResultSet execute(YasStatement statement, ParameterList[] parameterLists, int maxRows,
                                int fetchSize, int flags, boolean fromBatch) throws SQLException {
        return directExecute(statement, null, parameterLists, fromBatch);
    }

    @Override
    public synchronized void prepare(YasStatement statement, String sql) throws SQLException {
        Packet request = newRequest(OP_PREPARE);
        request.writeShort(statement.getID());
        request.writeString(sql);
        // The prepare reply starts like an execute reply, with statement id and kind, parameter
        // fields, then result fields, and here the parameter fields are kept on the statement.
        Packet p = request(request);
        StatementImpl stmt = (StatementImpl) statement;
        stmt.setStmtID(p.readShort(), p.readByte());
        statement.setParameters(readFields(p));
        Field[] resultFields = readFields(p);
        stmt.setFields(resultFields.length == 0 ? null : resultFields);
    }

    @Override
    public void closeStmt(short stmtID) throws SQLException {
        Packet request = newRequest(OP_CLOSE_STMT);
        request.writeShort(stmtID);
        request(request);
    }

    /**
     * The columns of a table, each with its flags (nullable, auto increment).
     */
    public Field[] describeTable(String tableName) throws SQLException {
        // The reply is a plain field list in the readFields layout.
        Packet request = newRequest(OP_DESCRIBE);
        request.writeString(tableName);
        return readFields(request(request));
    }

    public void commit() throws SQLException {
        request(newRequest(OP_COMMIT));
        // The state resets only once the server confirms; a failed commit throws first and leaves
        // it as it was.
        transactionState = TransactionState.NONE;
    }

    public void rollback() throws SQLException {
        request(newRequest(OP_ROLLBACK));
        transactionState = TransactionState.NONE;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        Packet request = newRequest(OP_AUTOCOMMIT);
        request.writeByte((byte) (autoCommit ? 1 : 0));
        request(request);
        // Stored only after the server accepts it, so the value open replays matches the server.
        this.autoCommit = autoCommit;
    }

    /**
     * Asks the server, on a connection of its own, to cancel what this session is running.
     */
    public void cancel() throws SQLException {
        // A new socket, outside the session lock: a thread running a query holds that lock inside
        // request, so cancel could not use the main link until the query ended.
        try (Socket cancelSocket = new Socket(hostSpec.getHost(), hostSpec.getPort())) {
            DataOutputStream cancelOut = new DataOutputStream(cancelSocket.getOutputStream());
            Packet request = newRequest(OP_CANCEL);
            // The session id tells the server which session to cancel.
            request.writeInt(sid);
            byte[] body = request.getBuffer();
            cancelOut.writeInt(body.length);
            cancelOut.write(body);
            cancelOut.flush();
            DataInputStream cancelIn = new DataInputStream(cancelSocket.getInputStream());
            // Waits for the full reply before closing the socket; its body is read and dropped.
            cancelIn.readFully(new byte[cancelIn.readInt()]);
        } catch (IOException e) {
            throw SQLError.createSQLException("Cancel failed: " + e.getMessage(), YasState.IO_ERROR, e);
        }
    }

    /**
     * Logs out and closes the link; a session already closed stays closed.
     */
    public synchronized void close() {
        if (closed) {
            return;
        }
        try {
            // Logout uses roundTrip directly, so a broken link neither fails over nor stops the
            // close; any error is ignored.
            roundTrip(newRequest(OP_LOGOUT).getBuffer());
        } catch (IOException | SQLException ignore) {
            // the link is closed below anyway
        }
        closed = true;
        closeSocket();
    }

    public boolean isClosed() {
        return closed;
    }

    public byte[] lobCreate(int lobType) throws SQLException {
        Packet request = newRequest(OP_LOB_CREATE);
        request.writeByte((byte) lobType);
        // The reply carries the new LOB's locator, which the other LOB calls send back.
        return request(request).readBytes();
    }

    /**
     * Reads up to length bytes of a BLOB, or characters of a CLOB in the session charset, from the
     * 1-based position.
     */
    public byte[] lobRead(byte[] locator, long position, int length) throws SQLException {
        Packet request = newRequest(OP_LOB_READ);
        request.writeBytes(locator);
        request.writeLong(position);
        request.writeInt(length);
        return request(request).readBytes();
    }

    /**
     * Writes bytes of a BLOB, or characters of a CLOB in the session charset, at the 1-based
     * position; returns the new length.
     */
    public long lobWrite(byte[] locator, long position, byte[] data) throws SQLException {
        Packet request = newRequest(OP_LOB_WRITE);
        request.writeBytes(locator);
        request.writeLong(position);
        request.writeBytes(data);
        return request(request).readLong();
    }

    public long lobLength(byte[] locator) throws SQLException {
        Packet request = newRequest(OP_LOB_LENGTH);
        request.writeBytes(locator);
        return request(request).readLong();
    }

    public void lobFree(byte[] locator) throws SQLException {
        Packet request = newRequest(OP_LOB_FREE);
        request.writeBytes(locator);
        request(request);
    }

    private int xaCall(byte code, Xid xid, int flags, int timeout) throws SQLException, XAException {
        // The xid is checked before any byte is sent.
        YasXAConnection.checkXid(xid);
        Packet request = newRequest(OP_XA);
        // The XA request holds the sub-code, format id, global transaction id, branch qualifier,
        // flags and timeout; the reply's int is returned, and xaPrepare passes it on.
        request.writeByte(code);
        request.writeInt(xid.getFormatId());
        request.writeBytes(xid.getGlobalTransactionId());
        request.writeBytes(xid.getBranchQualifier());
        request.writeInt(flags);
        request.writeInt(timeout);
        return request(request).readInt();
    }

    @Override
    public void xaStart(Xid xid, int flags, int timeout) throws SQLException, XAException {
        xaCall(YasXAConnection.XA_START_CODE, xid, flags, timeout);
    }

    @Override
    public void xaEnd(Xid xid, int flags, int timeout) throws SQLException, XAException {
        xaCall(YasXAConnection.XA_END_CODE, xid, flags, timeout);
    }

    @Override
    public int xaPrepare(Xid xid, int timeout) throws SQLException, XAException {
        // Prepare, rollback and forget always send TMNOFLAGS.
        return xaCall(YasXAConnection.XA_PREPARE_CODE, xid, XAResource.TMNOFLAGS, timeout);
    }

    @Override
    public void xaCommit(Xid xid, int flags, int timeout) throws SQLException, XAException {
        xaCall(YasXAConnection.XA_COMMIT_CODE, xid, flags, timeout);
    }

    @Override
    public void xaRollback(Xid xid, int timeout) throws SQLException, XAException {
        xaCall(YasXAConnection.XA_ROLLBACK_CODE, xid, XAResource.TMNOFLAGS, timeout);
    }

    @Override
    public void xaForget(Xid xid, int timeout) throws SQLException, XAException {
        xaCall(YasXAConnection.XA_FORGET_CODE, xid, XAResource.TMNOFLAGS, timeout);
    }

    private YasLobProcessor newLobProcessor(int lobType) throws SQLException {
        // The LOB is created on the server first; the processor is built around its locator.
        return new YasLobProcessor(this, lobCreate(lobType));
    }

    @Override
    public YasBlob createBlob() throws SQLException {
        YasBlob blob = new YasBlob(true);
        blob.setLobProcessor(newLobProcessor(30));
        blob.setConnection(connection);
        return blob;
    }

    @Override
    public YasClob createClob() throws SQLException {
        YasClob clob = new YasClob(true);
        clob.setLobProcessor(newLobProcessor(29));
        clob.setConnection(connection);
        return clob;
    }

    /**
     * A new BLOB holding up to length bytes of the stream.
     */
    @Override
    public Blob streamToBlob(InputStream stream, long length, boolean isTemporary) throws SQLException {
        // Each pass reads at most 8192 bytes and writes them at the current 1-based position: for
        // length 20000 with full reads the writes start at 1, 8193 and 16385, the last asking for
        // 3616 bytes; a short read takes fewer, and end of stream stops early.
        YasBlob blob = createBlob();
        byte[] buffer = new byte[8192];
        long position = 1;
        try {
            // A length of 0 or less skips the loop and returns an empty BLOB.
            while (position - 1 < length) {
                int read = stream.read(buffer, 0, (int) Math.min(buffer.length, length - position + 1));
                if (read <= 0) {
                    break;
                }
                // Copied so only the bytes read in this pass are written.
                blob.setBytes(position, Arrays.copyOf(buffer, read));
                position += read;
            }
        } catch (IOException e) {
            throw SQLError.createSQLException(e.getMessage(), YasState.IO_ERROR, e);
        }
        return blob;
    }

    @Override
    public YasConnection getConnection() {
        return connection;
    }

    public void setConnection(YasConnection connection) {
        this.connection = connection;
    }

    @Override
    public short getCharset() {
        return charset;
    }

    @Override
    public short getNCharset() {
        return ncharset;
    }

    @Override
    public ConnectVersion getConnectVersion() {
        return connectVersion;
    }

    @Override
    public long getRouteVersion() {
        return shardingKeyInfo.getRouteVersion();
    }

    @Override
    public int getSID() {
        return sid;
    }

    @Override
    public String getUser() {
        // Uppercased on each call; the stored name keeps the case sent at login.
        return user.toUpperCase();
    }

    @Override
    public boolean isUseNativeType() {
        return useNativeType;
    }

    public boolean isMysqlMode() {
        return mysqlMode;
    }

    @Override
    public synchronized void addStatement(YasStatement statement) {
        statements.add(statement);
    }

    @Override
    public synchronized void removeStatement(YasStatement statement) {
        statements.remove(statement);
    }

    /**
     * The statements still open on this session.
     */
    public synchronized List getStatements() {
        // A copy, so callers can iterate while statements are added or removed.
        return new ArrayList(statements);
    }

    @Override
    public void setTransactionState(TransactionState state) {
        this.transactionState = state;
    }

    public boolean isInTransaction() {
        // Only the OPEN state counts as being in a transaction.
        return transactionState == TransactionState.OPEN;
    }

    public YasFailoverProcessor getYasFailoverProcessor() {
        return failoverProcessor;
    }

    @Override
    public HostSpec getHostSpec() {
        return hostSpec;
    }

    @Override
    public YasTypeDescriptor getTypeShapeCache(String fullTypeName) {
        // Null for a type name not yet cached.
        return (YasTypeDescriptor) typeShapeCache.get(fullTypeName);
    }

    @Override
    public void setTypeShapeCache(String fullTypeName, YasTypeDescriptor descriptor) {
        typeShapeCache.put(fullTypeName, descriptor);
    }

    /**
     * The routing accessors only forward to shardingKeyInfo.
     */
    public String getDnAddr() {
        return shardingKeyInfo.getDnAddr();
    }

    public void setDnAddr(String dnAddr) {
        shardingKeyInfo.setDnAddr(dnAddr);
    }

    public void setRouteCache(RouteCache routeCache) {
        shardingKeyInfo.setRouteCache(routeCache);
    }

    public void setShardingHashKey(long hashKey) {
        shardingKeyInfo.setHashKey(hashKey);
    }

    public void setAccessingChunkId(int chunkId) {
        shardingKeyInfo.setAccessingChunkId(chunkId);
    }
}
