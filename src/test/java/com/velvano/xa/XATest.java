/*
 * Checks XA support against `server` and a second server. `xa` builds a `YasXAConnection` logged
 * in as sys, and `xid` makes branch ids with format 1, the given global id and the qualifier {7}.
 * `work` runs one start, insert and end cycle on a branch, and `count` checks visibility through a
 * separate connection from `connect`. Tests drive prepare, commit, rollback, forget, recover,
 * suspend, resume and join, and use `assertXa` to check each refusal's XA error code and the op
 * that raised it. `createTable` must run first so that `xa_t` exists.
 */
package com.velvano.xa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvano.SessionImpl;
import com.velvano.StandInTestBase;
import com.velvano.jdbc.YasConnection;
import com.velvano.stub.StandInServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class XATest extends StandInTestBase {
    @BeforeAll
    static void createTable() throws Exception {
        try (Connection conn = connect()) {
            conn.createStatement().execute("create table xa_t(id int)");
        }
    }

    private static YasXAConnection xa(StandInServer s) throws Exception {
        YasXADataSource ds = new YasXADataSource();
        ds.setURL(url(s));
        ds.setUser("sys");
        ds.setPassword("sys");
        return (YasXAConnection) ds.getXAConnection();
    }

    private static Xid xid(String gtrid) {
        // Format 1 with the global id's bytes and a one-byte qualifier, 7.
        return new YasXid(1, gtrid.getBytes(), new byte[] {7});
    }

    /** Starts a branch on the connection, inserts the value through its logical handle, ends it. */
    private static void work(YasXAConnection xc, Xid xid, int startFlags, int value, int endFlags) throws Exception {
        xc.start(xid, startFlags);
        // The insert goes through the logical handle, so it becomes part of the branch started
        // just before.
        try (Statement st = xc.getConnection().createStatement()) {
            st.executeUpdate("insert into xa_t values (" + value + ")");
        }
        xc.end(xid, endFlags);
    }

    private static int count(int value) throws Exception {
        // A separate connection sees only committed rows, so the count tells whether the branch's
        // work is visible.
        try (Connection conn = connect();
                ResultSet rs = conn.createStatement().executeQuery("select count(*) from xa_t where id = " + value)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void assertXa(int code, int op, Executable call) {
        // `errorCode` is the standard XA code, and `getOp` is the XA call that failed, or 0 when
        // the driver refused before sending anything.
        YasXAException e = assertThrows(YasXAException.class, call);
        assertEquals(code, e.errorCode);
        assertEquals(op, e.getOp());
    }

    @Test
    void dataSourceGivesXaConnectionsWithLogicalHandles() throws Exception {
        YasXADataSource ds = new YasXADataSource();
        ds.setURL(url(server));
        XAConnection a = ds.getXAConnection("sys", "sys");
        YasXAConnection b = xa(server);
        // The XA connection acts as its own `XAResource`, and each XA connection has its own
        // physical connection.
        assertSame(a, a.getXAResource());
        assertNotSame(((YasXAConnection) a).getPhysicalConn(), b.getPhysicalConn());
        Connection handle = a.getConnection();
        handle.close();
        assertTrue(handle.isClosed());
        // After one handle is closed, `getConnection` still gives a new working handle.
        try (ResultSet rs = a.getConnection().createStatement().executeQuery("select 5")) {
            rs.next();
            assertEquals(5, rs.getInt(1));
        }
        a.close();
        b.close();
    }

    @Test
    void twoPhaseCommitMakesWorkVisible() throws Exception {
        YasXAConnection xc = xa(server);
        // The timeout is accepted and reads back as 30 seconds.
        assertTrue(xc.setTransactionTimeout(30));
        assertEquals(30, xc.getTransactionTimeout());
        Xid xid = xid("commit2");
        work(xc, xid, XAResource.TMNOFLAGS, 1, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, xc.prepare(xid));
        // Prepared but not committed work is not yet visible to other sessions.
        assertEquals(0, count(1));
        xc.commit(xid, false);
        assertEquals(1, count(1));
    }

    @Test
    void rollbackAfterPrepareDiscardsWork() throws Exception {
        YasXAConnection xc = xa(server);
        Xid xid = xid("rollback");
        work(xc, xid, XAResource.TMNOFLAGS, 2, XAResource.TMSUCCESS);
        xc.prepare(xid);
        xc.rollback(xid);
        assertEquals(0, count(2));
        // After the rollback the branch no longer exists, so committing it fails with XAER_NOTA
        // and the commit op.
        assertXa(XAException.XAER_NOTA, YasXAConnection.XA_COMMIT_CODE, () -> xc.commit(xid, false));
    }

    @Test
    void onePhaseCommitWithoutPrepare() throws Exception {
        YasXAConnection xc = xa(server);
        Xid xid = xid("commit1");
        work(xc, xid, XAResource.TMNOFLAGS, 3, XAResource.TMSUCCESS);
        xc.commit(xid, true);
        assertEquals(1, count(3));
    }

    @Test
    void resumeAndJoinRejoinABranch() throws Exception {
        YasXAConnection xc = xa(server);
        YasXAConnection other = xa(server);
        Xid xid = xid("join");
        work(xc, xid, XAResource.TMNOFLAGS, 4, XAResource.TMSUSPEND);
        work(xc, xid, XAResource.TMRESUME, 4, XAResource.TMSUCCESS);
        // Suspend then resume on `xc`, followed by a join from `other`, puts three inserts of 4
        // into one branch. One-phase commit from `other` then makes all three visible at once.
        work(other, xid, XAResource.TMJOIN, 4, XAResource.TMSUCCESS);
        assertEquals(0, count(4));
        other.commit(xid, true);
        assertEquals(3, count(4));
    }

    @Test
    void forgetDropsTheBranch() throws Exception {
        YasXAConnection xc = xa(server);
        Xid xid = xid("forget");
        work(xc, xid, XAResource.TMNOFLAGS, 5, XAResource.TMSUCCESS);
        // The ended branch is dropped without commit, so its insert never becomes visible.
        xc.forget(xid);
        assertXa(XAException.XAER_NOTA, YasXAConnection.XA_COMMIT_CODE, () -> xc.commit(xid, true));
        assertEquals(0, count(5));
    }

    @Test
    void recoverListsPreparedBranches() throws Exception {
        YasXAConnection xc = xa(server);
        Xid xid = xid("recover");
        work(xc, xid, XAResource.TMNOFLAGS, 6, XAResource.TMSUCCESS);
        xc.prepare(xid);
        List<Xid> found = Arrays.asList(xc.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN));
        // A recovered id has format 0, with the global id and qualifier zero-padded to 64 bytes,
        // so that is the id it must equal.
        Xid stored = new YasXid(0, Arrays.copyOf("recover".getBytes(), 64), Arrays.copyOf(new byte[] {7}, 64));
        assertTrue(found.contains(stored), found.toString());
        // A fresh XA connection commits the recovered id, so the branch can be finished from
        // outside the session that prepared it.
        xa(server).commit(found.get(found.indexOf(stored)), false);
        assertEquals(1, count(6));
        assertFalse(Arrays.asList(xc.recover(XAResource.TMNOFLAGS)).contains(stored));
        // A recover flag other than the scan flags is refused before sending, with op 0.
        assertXa(XAException.XAER_INVAL, 0, () -> xc.recover(XAResource.TMSUSPEND));

        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // A bad row in the pending table makes recover fail with XAER_NOTA and op 0. The row
            // is then removed so that later recovers see only real branches.
            st.execute("insert into v$2pc_pending values (X'0102')");
            assertXa(XAException.XAER_NOTA, 0, () -> xc.recover(XAResource.TMENDRSCAN));
            st.execute("delete from v$2pc_pending");
        }
        // The recover calls, including the failed one, leave no statements open on the session.
        assertEquals(List.of(), ((SessionImpl) ((YasConnection) xc.getPhysicalConn()).getSession()).getStatements());
    }

    @Test
    void refusals() throws Exception {
        YasXAConnection xc = xa(server);
        Xid xid = xid("refused");
        // refused before sending: op 0
        assertXa(XAException.XAER_INVAL, 0, () -> xc.start(xid, XAResource.TMSUCCESS));
        assertXa(XAException.XAER_INVAL, 0, () -> xc.end(xid, XAResource.TMJOIN));
        assertXa(XAException.XAER_NOTA, 0, () -> xc.start(null, XAResource.TMNOFLAGS));
        // A 65-byte global id or a 65-byte qualifier is refused before sending, so 64 bytes is the
        // most either may hold.
        assertXa(XAException.XAER_NOTA, 0, () -> xc.start(new YasXid(1, new byte[65], new byte[1]), XAResource.TMNOFLAGS));
        assertXa(XAException.XAER_NOTA, 0, () -> xc.prepare(new YasXid(1, new byte[1], new byte[65])));
        // server errors: the op of the call
        assertXa(XAException.XAER_NOTA, YasXAConnection.XA_PREPARE_CODE, () -> xc.prepare(xid));
        // Joining a branch that does not exist yet fails on the server.
        assertXa(XAException.XAER_NOTA, YasXAConnection.XA_START_CODE, () -> xc.start(xid, XAResource.TMJOIN));
        xc.start(xid, XAResource.TMNOFLAGS);
        // Once the branch is started, starting it again gives XAER_DUPID. After it is ended,
        // ending it again or committing it without prepare gives XAER_PROTO.
        assertXa(XAException.XAER_DUPID, YasXAConnection.XA_START_CODE, () -> xc.start(xid, XAResource.TMNOFLAGS));
        xc.end(xid, XAResource.TMSUCCESS);
        assertXa(XAException.XAER_PROTO, YasXAConnection.XA_END_CODE, () -> xc.end(xid, XAResource.TMSUCCESS));
        assertXa(XAException.XAER_PROTO, YasXAConnection.XA_COMMIT_CODE, () -> xc.commit(xid, false));
        // The rollback clears the branch so that no prepared or active work is left behind.
        xc.rollback(xid);
    }

    @Test
    void sameResourceManagerIsSameHostAndPort() throws Exception {
        StandInServer second = StandInServer.start(0, false);
        try {
            YasXAConnection xc = xa(server);
            // Two connections to the same server count as the same resource manager, while a
            // server on another port does not.
            assertTrue(xc.isSameRM(xa(server)));
            assertFalse(xc.isSameRM(xa(second)));
        } finally {
            second.stop();
        }
    }
}
