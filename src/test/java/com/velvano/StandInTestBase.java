/*
 * Gives each test class one server, started before its first test and stopped after its last, plus
 * a connect helper that logs in as sys.
 */
package com.velvano;

import com.velvano.stub.StandInServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts one stand-in server on a free loopback port for the test class.
 */
public abstract class StandInTestBase {
    protected static StandInServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // url builds the address from getPort, so no test hard-codes the port the server listens
        // on.
        server = StandInServer.start(0, false);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    public static String url(StandInServer s) {
        return "jdbc:yasdb://127.0.0.1:" + s.getPort() + "/";
    }

    protected static Connection connect() throws SQLException {
        return DriverManager.getConnection(url(server), "sys", "sys");
    }
}
