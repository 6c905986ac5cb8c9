package com.velvano;

import com.velvano.exception.YasState;
import com.velvano.jdbc.TransactionState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.protocol.Packet;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Moves a session with several hosts to the next host that answers after an I/O failure. The
 * failed request is sent again there unless a transaction was open: its work is lost with the old
 * link, so the failure reaches the caller and the session goes on with the new host.
 */
public class YasFailoverProcessor {
    private final SessionImpl session;

    YasFailoverProcessor(SessionImpl session) {
        this.session = session;
    }

    Packet failover(byte[] request, IOException cause) throws SQLException {
        boolean inTransaction = session.isInTransaction();
        session.connectFrom((session.getHostIndex() + 1) % session.getHostCount());
        if (inTransaction) {
            session.setTransactionState(TransactionState.NONE);
            throw SQLError.createSQLException("Connection failed over to " + session.getHostSpec()
                    + "; the open transaction was lost: " + cause.getMessage(), YasState.IO_ERROR, cause);
        }
        return session.resend(request);
    }
}
