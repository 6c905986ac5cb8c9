// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import com.velvano.protocol.Packet;
import com.velvano.xa.YasXAConnection;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * Part of the stand-in for the database server: XA branches, one registry per server. A branch's
 * work runs on an H2 connection of its own, swapped in for the session's between start and end; a
 * prepared branch is listed in V$2PC_PENDING until commit or rollback, which any session may send.
 */
class Xa {
    /** A branch: its H2 connection, the session connection it replaces while attached, prepared or not. */
    private static class Branch {
        Connection h2;
        Connection saved;
        boolean prepared;
    }

    /** Branches by their stored id: gtrid and bqual each padded with zero bytes to 64. */
    private final Map<ByteBuffer, Branch> branches = new ConcurrentHashMap<>();

    /**
     * Answers one XA request (code, format id, gtrid, bqual, flags, timeout) with its XA result;
     * a refusal is an SQLException whose vendor code is the XAException code.
     */
    void handle(ServerSession s, Packet p, Packet r) throws SQLException {
        byte code = p.readByte();
        p.readInt();
        byte[] id = new byte[128];
        byte[] gtrid = p.readBytes();
        byte[] bqual = p.readBytes();
        System.arraycopy(gtrid, 0, id, 0, gtrid.length);
        System.arraycopy(bqual, 0, id, 64, bqual.length);
        int flags = p.readInt();
        p.readInt();
        ByteBuffer key = ByteBuffer.wrap(id);
        Branch b = branches.get(key);
        if (code == YasXAConnection.XA_START_CODE && flags == XAResource.TMNOFLAGS) {
            if (b != null) {
                throw error("Duplicate xid", XAException.XAER_DUPID);
            }
            b = new Branch();
            b.h2 = DriverManager.getConnection(s.server.h2Url);
            b.h2.setAutoCommit(false);
            branches.put(key, b);
        } else if (b == null) {
            throw error("Unknown xid", XAException.XAER_NOTA);
        }
        switch (code) {
            case YasXAConnection.XA_START_CODE:
                b.saved = s.h2;
                s.h2 = b.h2;
                break;
            case YasXAConnection.XA_END_CODE:
                if (s.h2 != b.h2) {
                    throw error("Branch not started in this session", XAException.XAER_PROTO);
                }
                s.h2 = b.saved;
                break;
            case YasXAConnection.XA_PREPARE_CODE:
                pending(s, "insert into V$2PC_PENDING values (?)", id);
                b.prepared = true;
                break;
            case YasXAConnection.XA_COMMIT_CODE:
                // Two-phase after prepare, one-phase without it.
                if (b.prepared == (flags == XAResource.TMONEPHASE)) {
                    throw error("Commit out of order", XAException.XAER_PROTO);
                }
                b.h2.commit();
                // fall through: the committed branch is dropped
            case YasXAConnection.XA_ROLLBACK_CODE:
            case YasXAConnection.XA_FORGET_CODE:
                // closing rolls back whatever is not committed
                branches.remove(key);
                b.h2.close();
                pending(s, "delete from V$2PC_PENDING where GLOBAL_TRAN_ID = ?", id);
                break;
            default:
                throw error("Unknown XA call " + code, XAException.XAER_INVAL);
        }
        r.writeInt(XAResource.XA_OK);
    }

    /** Writes the pending list on a connection of its own, so that it is seen at once. */
    private static void pending(ServerSession s, String sql, byte[] id) throws SQLException {
        try (Connection c = DriverManager.getConnection(s.server.h2Url);
                PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setBytes(1, id);
            ps.executeUpdate();
        }
    }

    private static SQLException error(String message, int xaCode) {
        return new SQLException(message, "XA000", xaCode);
    }
}
