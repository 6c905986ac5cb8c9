/*
 * Wraps a pooled physical connection and acts as its own XAResource. Each XA verb forwards the
 * xid, flags and current timeout to the connection's Session. It rethrows any SQLException as a
 * YasXAException tagged with that verb's code constant. recover instead queries pending two-phase
 * ids and decodes each 128-byte value into an Xid.
 */
package com.velvano.xa;

import com.velvano.Session;
import com.velvano.jdbc.YasConnection;
import com.velvano.jdbc.pool.YasPooledConnection;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.util.Utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class YasXAConnection extends YasPooledConnection implements XAConnection, XAResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasXAConnection.class);
    private final Session session;
    /**
     * Seconds, default 60, sent with every session XA call.
     */
    private int transactionTimeout = 60;

    /**
     * Codes one to seven tag a wrapped SQLException with the XA verb that raised it.
     */
    public final static byte XA_START_CODE = 1;

    public final static byte XA_END_CODE = 2;

    public final static byte XA_FORGET_CODE = 3;

    public final static byte XA_PREPARE_CODE = 4;

    public final static byte XA_COMMIT_CODE = 5;

    public final static byte XA_ROLLBACK_CODE = 6;

    public final static byte XA_RECOVER_CODE = 7;

    /**
     * physicalConn must be a YasConnection, or the cast throws. The session is fixed for this
     * object's life.
     */
    public YasXAConnection(Connection physicalConn) {
        super(physicalConn);
        this.session = ((YasConnection) physicalConn).getSession();
    }

    /**
     * Splits a raw 128-byte id into halves copied whole, with no trimming: bytes 0–63 become the
     * global id and 64–127 the branch qualifier, with format id 0. Any other length fails with
     * XAER_NOTA.
     */
    public static Xid encodeXid(byte[] xid) throws XAException {
        if (xid.length != 128) {
            throw new YasXAException("Incorrect format", XAException.XAER_NOTA, 0);
        }

        byte[] gtrid = Arrays.copyOfRange(xid, 0, 64);
        byte[] bqual = Arrays.copyOfRange(xid, 64, 128);

        return new YasXid(0, gtrid, bqual);
    }

    @Override
    public XAResource getXAResource() throws SQLException {
        Utils.enter(LOGGER);
        return this;
    }

    @Override
    public void commit(Xid xid, boolean onePhase) throws XAException {
        Utils.enter(LOGGER, xid, onePhase);
        try {
            // onePhase maps to TMONEPHASE, otherwise TMNOFLAGS.
            session.xaCommit(xid, onePhase ? XAResource.TMONEPHASE : XAResource.TMNOFLAGS, getTransactionTimeout());
        } catch (SQLException sqlException) {
            throw new YasXAException(sqlException, XA_COMMIT_CODE);
        }
    }

    @Override
    public void end(Xid xid, int flags) throws XAException {
        Utils.enter(LOGGER, xid, flags);
        try {
            // Only TMFAIL, TMSUCCESS and TMSUSPEND pass. The XAER_INVAL thrown otherwise is not an
            // SQLException, so it passes the catch unchanged.
            if (flags == XAResource.TMFAIL || flags == XAResource.TMSUCCESS || flags == XAResource.TMSUSPEND) {
                session.xaEnd(xid, flags, getTransactionTimeout());
            } else {
                throw new YasXAException("invalid flag", XAException.XAER_INVAL, 0);
            }
        } catch (SQLException sqlException) {
            throw new YasXAException(sqlException, XA_END_CODE);
        }
    }

    @Override
    public void forget(Xid xid) throws XAException {
        Utils.enter(LOGGER, xid);
        try {
            session.xaForget(xid, getTransactionTimeout());
        } catch (SQLException sqlException) {
            throw new YasXAException(sqlException, XA_FORGET_CODE);
        }
    }

    @Override
    public int getTransactionTimeout() {
        Utils.enter(LOGGER);
        return this.transactionTimeout;
    }

    @Override
    public boolean isSameRM(XAResource xaResource) throws XAException {
        Utils.enter(LOGGER, xaResource);
        // Other resource types are never the same manager. Two distinct connections count as one
        // when their sessions have equal host specs.
        if (!(xaResource instanceof YasXAConnection)) {
            return false;
        }

        if (this == xaResource) {
            return true;
        }

        YasXAConnection that = (YasXAConnection) xaResource;
        return that.session.getHostSpec().equals(session.getHostSpec());
    }

    @Override
    public int prepare(Xid xid) throws XAException {
        Utils.enter(LOGGER, xid);
        try {
            // The session's result is returned as the prepare vote.
            return session.xaPrepare(xid, getTransactionTimeout());
        } catch (SQLException sqlException) {
            throw new YasXAException(sqlException, XA_PREPARE_CODE);
        }
    }

    @Override
    public Xid[] recover(int flags) throws XAException {
        Utils.enter(LOGGER, flags);

        // The scan flags, alone or together, are only validated; every call returns the full list
        // of pending ids.
        if ((flags & ~(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)) != 0) {
            throw new YasXAException("Illegal flags", XAException.XAER_INVAL, 0);
        }

        Xid[] xid = null;
        // Closing the statement also closes its result set. An empty view yields an empty array,
        // never null. A row whose id is not 128 bytes makes encodeXid throw, which the
        // SQLException catch does not intercept, aborting the whole scan.
        try (Statement statement = physicalConn.createStatement()) {
            List<Xid> list = new LinkedList<>();
            String sql = "select GLOBAL_TRAN_ID from v$2pc_pending";
            ResultSet rs = statement.executeQuery(sql);
            while (rs.next()) {
                list.add(encodeXid(rs.getBytes(1)));
            }
            xid = list.toArray(new Xid[] {});
        } catch (SQLException sqlException) {
            throw new YasXAException(sqlException, XA_RECOVER_CODE);
        }
        return xid;
    }

    @Override
    public void rollback(Xid xid) throws XAException {
        Utils.enter(LOGGER, xid);
        try {
            session.xaRollback(xid, getTransactionTimeout());
        } catch (SQLException sqlException) {
            throw new YasXAException(sqlException, XA_ROLLBACK_CODE);
        }
    }

    @Override
    public boolean setTransactionTimeout(int seconds) throws XAException {
        Utils.enter(LOGGER, seconds);
        // Any value, including zero or negative, is stored unchecked and applies from the next XA
        // call.
        this.transactionTimeout = seconds;
        return true;
    }

    @Override
    public void start(Xid xid, int flags) throws XAException {
        Utils.enter(LOGGER, xid, flags);
        try {
            // Only TMNOFLAGS, TMJOIN and TMRESUME pass; others fail with XAER_INVAL.
            if (flags == XAResource.TMNOFLAGS || flags == XAResource.TMJOIN || flags == XAResource.TMRESUME) {
                session.xaStart(xid, flags, getTransactionTimeout());
            } else {
                throw new YasXAException("invalid flag", XAException.XAER_INVAL, 0);
            }
        } catch (SQLException sqlException) {
            throw new YasXAException(sqlException, XA_START_CODE);
        }
    }

    /**
     * Rejects a null id or one whose global id or branch qualifier exceeds the 64-byte halves
     * encodeXid uses, all with XAER_NOTA.
     */
    public static void checkXid(Xid xid) throws XAException {
        if (xid == null) {
            throw new YasXAException("Xid cannot be null", XAException.XAER_NOTA, 0);
        }
        if (xid.getBranchQualifier().length > 64) {
            throw new YasXAException("bqual length cannot exceed 64", XAException.XAER_NOTA, 0);
        }
        if (xid.getGlobalTransactionId().length > 64) {
            throw new YasXAException("gtrid length cannot exceed 64", XAException.XAER_NOTA, 0);
        }
    }
}
