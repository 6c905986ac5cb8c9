// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import com.velvano.SessionImpl;
import com.velvano.jdbc.Field;
import com.velvano.protocol.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client session of the stand-in server: reads the driver's requests from its socket and
 * answers each, running the SQL on its own H2 connection.
 */
class ServerSession implements Runnable {
    final StandInServer server;
    private final Socket socket;
    int sid;
    String user;
    Connection h2;
    private final Map<Short, String> statements = new HashMap<>();
    private short nextStmtId = 1;
    private volatile java.sql.Statement running;
    /** Rows of this session's last INSERT, for MySQL's last_insert_id(). */
    private long lastInsertRows;

    ServerSession(StandInServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                Packet request = new Packet(body, SessionImpl.PROTOCOL_CHARSET);
                byte op = request.readByte();
                Packet response = new Packet(64, SessionImpl.PROTOCOL_CHARSET);
                response.writeByte(SessionImpl.STATUS_OK);
                try {
                    handle(op, request, response);
                } catch (SQLException | RuntimeException e) {
                    SQLException error = e instanceof SQLException ? (SQLException) e
                            : new SQLException(e.toString(), "HY000", 1000);
                    response = new Packet(64, SessionImpl.PROTOCOL_CHARSET);
                    response.writeByte(SessionImpl.STATUS_ERROR);
                    response.writeInt(error.getErrorCode());
                    response.writeString(error.getSQLState());
                    response.writeString(error.getMessage());
                }
                byte[] data = response.getBuffer();
                out.writeInt(data.length);
                out.write(data);
                out.flush();
                if (op == SessionImpl.OP_LOGOUT || op == SessionImpl.OP_CANCEL) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close();
        }
    }

    void close() {
        server.unregister(sid);
        try {
            socket.close();
            if (h2 != null) {
                h2.close();
            }
        } catch (IOException | SQLException ignore) {
            // closing anyway
        }
    }

    void cancelRunning() {
        java.sql.Statement statement = running;
        if (statement != null) {
            try {
                statement.cancel();
            } catch (SQLException ignore) {
                // it finished meanwhile
            }
        }
    }

    private void handle(byte op, Packet p, Packet r) throws SQLException {
        switch (op) {
            case SessionImpl.OP_LOGIN:
                user = p.readString();
                // The password is read only to move past it and is never checked, so any password
                // logs in here, while a real database server authenticates the user.
                p.readString();
                h2 = DriverManager.getConnection(server.h2Url);
                sid = server.register(this);
                r.writeInt(sid);
                r.writeInt(12);
                r.writeShort(1);
                r.writeShort(1);
                r.writeByte((byte) (server.mysql ? 1 : 0));
                break;
            case SessionImpl.OP_PREPARE: {
                short id = assign(p.readShort(), p.readString());
                String sql = statements.get(id);
                r.writeShort(id);
                r.writeByte(kind(sql));
                Codec.writeParamFields(r, SqlText.countMarkers(sql));
                Codec.writeFields(r, describeQuery(sql));
                break;
            }
            case SessionImpl.OP_EXECUTE:
                execute(p, r);
                break;
            case SessionImpl.OP_CLOSE_STMT:
                statements.remove(p.readShort());
                break;
            case SessionImpl.OP_COMMIT:
                h2.commit();
                break;
            case SessionImpl.OP_ROLLBACK:
                h2.rollback();
                break;
            case SessionImpl.OP_AUTOCOMMIT:
                h2.setAutoCommit(p.readByte() != 0);
                break;
            case SessionImpl.OP_DESCRIBE:
                Codec.writeFields(r, describeTable(p.readString()));
                break;
            case SessionImpl.OP_LOB_CREATE:
                r.writeBytes(server.lobs.store(p.readByte(), true, new byte[0]));
                break;
            case SessionImpl.OP_LOB_READ:
                r.writeBytes(server.lobs.read(p.readBytes(), p.readLong(), p.readInt()));
                break;
            case SessionImpl.OP_LOB_WRITE:
                r.writeLong(server.lobs.write(p.readBytes(), p.readLong(), p.readBytes()));
                break;
            case SessionImpl.OP_LOB_LENGTH:
                r.writeLong(server.lobs.length(p.readBytes()));
                break;
            case SessionImpl.OP_LOB_FREE:
                server.lobs.free(p.readBytes());
                break;
            case SessionImpl.OP_XA:
                server.xa.handle(this, p, r);
                break;
            case SessionImpl.OP_LOGOUT:
                break;
            case SessionImpl.OP_CANCEL:
                server.cancel(p.readInt());
                break;
            default:
                throw new SQLException("Unsupported request " + op, "0A000", 1001);
        }
    }

    /**
     * Gives the SQL a statement id: the given one when it is known, else a new one.
     */
    private short assign(short id, String sql) {
        if (id < 0 || !statements.containsKey(id)) {
            id = nextStmtId++;
        }
        statements.put(id, sql);
        return id;
    }

    private void execute(Packet p, Packet r) throws SQLException {
        short id = p.readShort();
        String sql = p.readString();
        if (sql != null) {
            id = assign(id, sql);
        } else if ((sql = statements.get(id)) == null) {
            throw new SQLException("Unknown statement " + id, "26000", 1002);
        }
        Param[] params = new Param[p.readShort()];
        for (int i = 0; i < params.length; i++) {
            params[i] = new Param();
            params[i].type = p.readByte();
            params[i].direction = p.readByte();
            // a UDT's toid and version: the stand-in keeps the bytes as they come
            p.readLong();
            p.readInt();
        }
        byte[][][] sets = new byte[p.readInt()][params.length][];
        for (byte[][] set : sets) {
            for (int i = 0; i < params.length; i++) {
                set[i] = p.readBytes();
            }
        }
        Result result = null;
        for (SqlHandler handler : server.handlers) {
            if ((result = handler.tryRun(this, sql, params, sets)) != null) {
                break;
            }
        }
        if (result == null) {
            result = runH2(sql, params, sets);
        }
        result.write(r, id, params.length);
    }

    /**
     * Runs the SQL on H2 once per parameter set; with several sets a failing set is recorded as a
     * batch error and the others still run.
     */
    Result runH2(String sql, Param[] params, byte[][][] sets) throws SQLException {
        Result result = new Result(kind(sql));
        // MySQL's last_insert_id() is the first key of the last INSERT; H2's is its last one.
        boolean lastId = server.mysql && sql.trim().equalsIgnoreCase("select last_insert_id()");
        String h2sql = lastId ? "select last_insert_id() - ?" : SqlText.toH2(server, sql);
        try (PreparedStatement ps = h2.prepareStatement(h2sql)) {
            running = ps;
            if (lastId) {
                ps.setLong(1, Math.max(0, lastInsertRows - 1));
            }
            for (int s = 0; s < Math.max(1, sets.length); s++) {
                try {
                    for (int i = 0; i < params.length; i++) {
                        ps.setObject(i + 1, params[i].isIn() ? Codec.decode(this, params[i].type, sets[s][i]) : null);
                    }
                    if (ps.execute()) {
                        try (ResultSet rs = ps.getResultSet()) {
                            result.read(this, rs);
                        }
                    } else {
                        result.updateCount += Math.max(0, ps.getUpdateCount());
                    }
                } catch (SQLException e) {
                    if (sets.length <= 1) {
                        throw e;
                    }
                    result.batchErrors.add(new Object[] {s, e.getMessage()});
                }
            }
        } catch (SQLException e) {
            // An SQL that names ROWID where H2 has none (a view, say) is answered with 4303, so
            // that the driver runs it again without the ROWID it appended.
            if (e.getErrorCode() == 42122 && e.getMessage().contains("_ROWID_") && !h2sql.equals(sql)) {
                throw new SQLException(e.getMessage(), e.getSQLState(), 4303);
            }
            throw e;
        } finally {
            running = null;
        }
        if (result.sqlKind == 2) {
            lastInsertRows = result.updateCount;
        }
        return result;
    }

    /**
     * The result fields of a query, read from H2 without running it; none for other SQL.
     */
    private List<Codec.FieldDef> describeQuery(String sql) {
        if (kind(sql) == 1) {
            try (PreparedStatement ps = h2.prepareStatement(SqlText.toH2(server, sql))) {
                ResultSetMetaData md = ps.getMetaData();
                if (md != null) {
                    return Codec.fieldsOf(server, md);
                }
            } catch (SQLException ignore) {
                // the fields come with the execution
            }
        }
        return new ArrayList<>();
    }

    private List<Codec.FieldDef> describeTable(String name) throws SQLException {
        String schema = h2.getSchema();
        String table = name.trim();
        int dot = table.indexOf('.');
        if (dot > 0) {
            schema = unquote(table.substring(0, dot));
            table = table.substring(dot + 1);
        }
        table = unquote(table);
        List<Codec.FieldDef> fields = new ArrayList<>();
        try (ResultSet rs = h2.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME");
                Codec.FieldDef f = new Codec.FieldDef(column,
                        Codec.typeOf(server, table, column, rs.getInt("DATA_TYPE")));
                f.precision = rs.getInt("COLUMN_SIZE");
                f.scale = rs.getInt("DECIMAL_DIGITS");
                f.flag = (rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? 0 : Field.FLAG_NULLABLE)
                        | ("YES".equals(rs.getString("IS_AUTOINCREMENT")) ? Field.FLAG_AUTO_INCREMENT : 0);
                fields.add(f);
            }
        }
        if (fields.isEmpty()) {
            throw new SQLException("Table " + name + " not found", "42S02", 42102);
        }
        return fields;
    }

    static String unquote(String name) {
        name = name.trim();
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
    }

    /**
     * The statement kind the driver's SqlKind numbers: 1 select, 2 insert, 3 update, 4 delete,
     * 5 merge, 6 other.
     */
    static byte kind(String sql) {
        String s = sql.trim().replaceFirst("^\\(+", "").trim().toLowerCase();
        String[] words = {"select", "insert", "update", "delete", "merge"};
        for (int i = 0; i < words.length; i++) {
            if (s.startsWith(words[i])) {
                return (byte) (i + 1);
            }
        }
        return (byte) (s.startsWith("with") ? 1 : 6);
    }
}
