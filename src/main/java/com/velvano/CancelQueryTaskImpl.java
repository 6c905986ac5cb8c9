package com.velvano;

import com.velvano.jdbc.StatementImpl;

import java.sql.SQLException;
import java.util.TimerTask;

/**
 * Runs on the connection's timer when a statement's query timeout passes, and cancels the query
 * that statement is running.
 */
public class CancelQueryTaskImpl extends TimerTask implements CancelQueryTask {
    private final StatementImpl statement;

    public CancelQueryTaskImpl(StatementImpl statement) {
        this.statement = statement;
    }

    @Override
    public void run() {
        try {
            statement.cancel();
        } catch (SQLException ignore) {
            // The statement or its connection closed meanwhile; nothing is left to cancel.
        }
    }
}
