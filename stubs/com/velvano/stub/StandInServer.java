// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the database server, for tests and the example: it listens on a loopback port,
 * speaks the driver's wire protocol (SessionImpl) and hands the SQL to an embedded H2 database,
 * one per server process, one H2 connection per session.
 * Start: StandInServer --port N [--mysql].
 */
public class StandInServer {
    private static final AtomicInteger INSTANCES = new AtomicInteger();

    final boolean mysql;
    final String h2Url;
    final Lobs lobs = new Lobs();
    final Xa xa = new Xa();
    final Catalog catalog = new Catalog();
    /** Driver-specific column types, "TABLE.COLUMN" to type code, remembered from CREATE TABLE. */
    final Map<String, Integer> columnTypes = new ConcurrentHashMap<>();
    /** Features that take SQL before H2 does, tried in order. */
    final List<SqlHandler> handlers = new ArrayList<>();
    private final Map<Integer, ServerSession> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextSid = new AtomicInteger(1);
    private final ServerSocket serverSocket;
    private final Connection keeper;

    private StandInServer(int port, boolean mysql) throws IOException, SQLException {
        this.mysql = mysql;
        handlers.add(new Returning());
        handlers.add(catalog);
        handlers.add(new Blocks());
        this.h2Url = "jdbc:h2:mem:standin" + INSTANCES.incrementAndGet() + ";DB_CLOSE_DELAY=-1"
                + (mysql ? ";MODE=MySQL" : "");
        keeper = DriverManager.getConnection(h2Url);
        try (Statement st = keeper.createStatement()) {
            st.execute("create table V$ROUTE(CHUNK_ID int, GROUP_ID int, VERSION bigint)");
            st.execute("create table V$CM_NODE_INFO(GROUP_ID int, LISTEN_ADDR varchar(64), TYPE varchar(8))");
            st.execute("create table V$2PC_PENDING(GLOBAL_TRAN_ID varbinary(128))");
        }
        catalog.init(this, keeper);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts a stand-in on the loopback port (0 picks a free one).
     */
    public static StandInServer start(int port, boolean mysql) throws IOException, SQLException {
        return new StandInServer(port, mysql);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Stops listening, drops every session's link and the database.
     */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignore) {
            // closing anyway
        }
        for (ServerSession session : sessions.values()) {
            session.close();
        }
        try (Statement st = keeper.createStatement()) {
            st.execute("shutdown");
        } catch (SQLException ignore) {
            // already gone
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(new ServerSession(this, socket), "stand-in-session");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    int register(ServerSession session) {
        int sid = nextSid.getAndIncrement();
        sessions.put(sid, session);
        return sid;
    }

    void unregister(int sid) {
        sessions.remove(sid);
    }

    void cancel(int sid) {
        ServerSession session = sessions.get(sid);
        if (session != null) {
            session.cancelRunning();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 1688;
        boolean mysql = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--mysql")) {
                mysql = true;
            }
        }
        StandInServer server = start(port, mysql);
        System.out.println("stand-in server listening on 127.0.0.1:" + server.getPort() + (mysql ? " (MySQL mode)" : ""));
        Thread.currentThread().join();
    }
}
