/*
 * Checks how sharded connections reach data nodes. `cluster` starts a fresh `StandInServer` as the
 * CN and writes its route and node tables with SQL. Each data node answers `select name from
 * whoami` with its own name, and each can raise a route error through the `route_err` alias. Key
 * hashes are recomputed here with `fnv`, `combine`, `index` and `keyOf`, and tests use them to
 * predict which node a key lands on. Tests then change the route rows mid-test, to check when
 * cached routes reload and when pooled physical connections are kept or closed. `startDns` must
 * run before any test because it makes `server` "dn1" and starts "dn2".
 */
package com.velvano.shardingkey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvano.StandInTestBase;
import com.velvano.YasConstants;
import com.velvano.core.DataType;
import com.velvano.jdbc.ConnectionImpl;
import com.velvano.jdbc.YasDataSource;
import com.velvano.jdbc.YasType;
import com.velvano.stub.StandInServer;
import com.velvano.util.CharacterSet;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Clusters: a CN stand-in with routes written by SQL, DN stand-ins naming themselves. */
public class ShardingTest extends StandInTestBase {
    /**
     * Every server started here, including `server` once it becomes dn1, so that `stopAll` can
     * stop each one.
     */
    private static final List<StandInServer> STARTED = new ArrayList<>();
    private static StandInServer dn2;

    /** A route error, raised on a DN through an H2 alias. */
    public static int routeError() throws SQLException {
        // `ShardingTest` checks this error code to tell a route error from any other failure.
        throw new SQLException("route expired", "HY000", YasConstants.ROUTE_VERSION_EXPIRED);
    }

    @BeforeAll
    static void startDns() throws Exception {
        dn(server, "dn1");
        dn2 = dn(StandInServer.start(0, false), "dn2");
    }

    @AfterAll
    static void stopAll() {
        STARTED.forEach(StandInServer::stop);
    }

    /**
     * Gives the server a one-row `whoami` table holding `name` and registers `route_err`, so that
     * any connection to it can report which node it reached or fail with a route error.
     */
    private static StandInServer dn(StandInServer s, String name) throws Exception {
        STARTED.add(s);
        YasDataSource ds = source(s);
        run(ds, "create table whoami(name varchar(8))");
        run(ds, "insert into whoami values (?)", name);
        run(ds, "create alias route_err for 'com.velvano.shardingkey.ShardingTest.routeError'");
        return s;
    }

    private static YasDataSource source(StandInServer s) {
        YasDataSource ds = new YasDataSource();
        ds.setURL(url(s));
        ds.setUser("sys");
        ds.setPassword("sys");
        return ds;
    }

    private static void run(YasDataSource ds, String sql, Object... args) throws SQLException {
        // Each call opens and closes its own connection, so no statement shares a connection with
        // the next one.
        try (Connection c = ds.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.execute();
        }
    }

    /** A new CN: chunk i in group groups[i] (version 1), group g on dns[g - 1]. */
    private static YasDataSource cluster(int[] groups, StandInServer... dns) throws Exception {
        StandInServer cn = StandInServer.start(0, false);
        STARTED.add(cn);
        YasDataSource ds = source(cn);
        for (int i = 0; i < groups.length; i++) {
            run(ds, "insert into V$ROUTE values (?, ?, 1)", i, groups[i]);
        }
        for (int g = 0; g < dns.length; g++) {
            run(ds, "insert into V$CM_NODE_INFO values (?, ?, 'DN')", g + 1, "127.0.0.1:" + dns[g].getPort());
        }
        return ds;
    }

    /**
     * The key has one INTEGER subkey, so the chunk this connection reaches is `index(k, chunks)`.
     */
    private static Connection build(YasDataSource ds, int k) throws SQLException {
        return ds.createConnectionBuilder().shardingKey(ds.createShardingKeyBuilder().subkey(k, JDBCType.INTEGER)
                .build()).build();
    }

    /**
     * Reads the `whoami` row to report which DN the key `k` was routed to, then closes the
     * connection.
     */
    private static String where(YasDataSource ds, int k) throws SQLException {
        try (Connection c = build(ds, k); ResultSet rs = c.createStatement().executeQuery("select name from whoami")) {
            rs.next();
            return rs.getString(1);
        }
    }

    /** FNV-1, 32 bits, over the bytes. */
    private static long fnv(byte[] bytes) {
        // The 32-bit FNV-1 starting value and multiplier; masking keeps the product in the low 32
        // bits before each byte is XORed in.
        long h = 0x811c9dc5L;
        for (byte b : bytes) {
            h = (h * 16777619L & 0xFFFFFFFFL) ^ (b & 0xFF);
        }
        return h;
    }

    /** The key hash of subkeys with the given hashes. */
    private static long combine(long... hashes) {
        // Unlike `fnv`, this XORs in a whole subkey hash before masking, so hashes wider than a
        // byte still leave a 32-bit result.
        long h = 0x811c9dc5L;
        for (long x : hashes) {
            h = (h * 16777619L ^ x) & 0xFFFFFFFFL;
        }
        return h;
    }

    /** The chunk index of an INTEGER key. */
    private static int index(int k, int chunks) {
        // Hashes the 4 big-endian bytes of `k` as one subkey and takes the result modulo the chunk
        // count.
        return (int) (combine(fnv(ByteBuffer.allocate(4).putInt(k).array())) % chunks);
    }

    /** The first INTEGER key of the chunk index. */
    private static int keyOf(int index, int chunks) {
        // Linear search upward from 0, so it returns the smallest non-negative key in the chunk.
        // It loops for ever if no key maps there.
        int k = 0;
        while (index(k, chunks) != index) {
            k++;
        }
        return k;
    }

    private static void failOnRoute(Connection c) {
        // Running the alias makes the DN throw, so the driver sees a route error on this
        // connection. The assertion checks that the error reaches the caller with its code
        // unchanged.
        assertEquals(YasConstants.ROUTE_VERSION_EXPIRED, assertThrows(SQLException.class, () -> c.prepareStatement("select route_err()")
                .executeQuery()).getErrorCode());
    }

    private static byte[] int8(long v) {
        return ByteBuffer.allocate(8).putLong(v).array();
    }

    @Test
    void buildsKeysOfJdbcAndServerTypes() throws Exception {
        ShardingKeyBuilder builder = new YasDataSource().createShardingKeyBuilder();
        assertTrue(builder instanceof ShardingKeyBuilderImpl);
        // Two builds on the same builder: `two[0]` being "a" shows that `build` starts the next
        // key with an empty subkey list. The YasType NUMBER subkey reports `Types.NUMERIC`.
        ShardingKeyInfo[] one = ((YasShardingKey) builder.subkey(7, JDBCType.INTEGER).build()).getList();
        ShardingKeyInfo[] two = ((YasShardingKey) builder.subkey("a", YasType.VARCHAR)
                .subkey(1, YasType.NUMBER).build()).getList();
        assertEquals(List.of(7, Types.INTEGER, "a", Types.VARCHAR, 1, Types.NUMERIC), List.of(one[0].getValue(),
                one[0].getJDBCType(), two[0].getValue(), two[0].getJDBCType(), two[1].getValue(), two[1].getJDBCType()));
    }

    @Test
    void keysReachTheDnsTheirHashPicks() throws Exception {
        // Four chunks: chunks 0 and 3 go to dn1, chunks 1 and 2 go to dn2.
        int[] groups = {1, 2, 2, 1};
        YasDataSource ds = cluster(groups, server, dn2);
        String seen = "";
        for (int k = 0; k < 8; k++) {
            seen += where(ds, k);
            // `seen` grows by one name per key, so its end is the node just reached. That node
            // must belong to the group of the key's chunk.
            assertTrue(seen.endsWith("dn" + groups[index(k, 4)]));
        }
        // Keys 0 to 7 must hit both nodes, which shows the routing really depends on the hash.
        assertTrue(seen.contains("dn1") && seen.contains("dn2"));
    }

    @Test
    void closedConnectionsAreReusedUntilTheirDnLeaves() throws Exception {
        YasDataSource ds = cluster(new int[] {1, 2}, server, dn2);
        // `k2` falls in chunk 1, which is group 2 on dn2.
        int k2 = keyOf(1, 2);
        Connection first = build(ds, k2);
        ConnectionImpl physical = first.unwrap(ConnectionImpl.class);
        first.close();
        // Closing the logical connection leaves its physical link open for reuse.
        assertFalse(physical.isClosed());
        try (Connection again = build(ds, k2)) {
            assertSame(physical, again.unwrap(ConnectionImpl.class));
        }
        // The cache still holds version 1 until a route error makes it reload; after that every
        // chunk is in group 1 and group 2 has no node.
        run(ds, "update V$ROUTE set GROUP_ID = 1, VERSION = 2");
        run(ds, "delete from V$CM_NODE_INFO where GROUP_ID = 2");
        // The key for chunk 0 goes to dn1, which still serves group 1 in the new routes, so its
        // route error triggers the reload.
        try (Connection c = build(ds, keyOf(0, 2))) {
            failOnRoute(c);
        }
        // The reload dropped dn2, so the physical link kept for it was closed, and `k2` now routes
        // to dn1.
        assertTrue(physical.isClosed());
        assertEquals("dn1", where(ds, k2));
    }

    @Test
    void ioAndRouteErrorsReloadRoutesUnlessStale() throws Exception {
        StandInServer dn3 = dn(StandInServer.start(0, false), "dn3");
        // Chunk 0 goes to dn1 and chunk 1 goes to dn3, at version 1.
        YasDataSource ds = cluster(new int[] {1, 2}, server, dn3);
        int ka = keyOf(0, 2);
        int kb = keyOf(1, 2);
        Connection a = build(ds, ka);
        Connection b = build(ds, kb);
        // The table now says version 2 with everything in group 1, but the cache keeps version 1
        // until an error makes it reload.
        run(ds, "update V$ROUTE set GROUP_ID = 1, VERSION = 2");
        dn3.stop();
        // The I/O error from the stopped dn3 reloads routes to version 2, so `kb` then reaches
        // dn1.
        assertThrows(SQLException.class, b::commit);
        assertEquals("dn1", where(ds, kb));
        // Version 3 puts chunk 0 in group 2 (2 - 0) and chunk 1 in group 1, and moves group 2's
        // address to dn2.
        run(ds, "update V$ROUTE set GROUP_ID = 2 - CHUNK_ID, VERSION = 3");
        run(ds, "update V$CM_NODE_INFO set LISTEN_ADDR = ? where GROUP_ID = 2", "127.0.0.1:" + dn2.getPort());
        // a took version 1, older than the cache's 2: its route error reloads nothing.
        failOnRoute(a);
        assertEquals("dn1", where(ds, ka));
        // A new connection takes the cache's version 2, so its route error is current and the
        // reload to version 3 sends `ka` to dn2.
        try (Connection c = build(ds, ka)) {
            failOnRoute(c);
        }
        assertEquals("dn2", where(ds, ka));
    }

    @Test
    void brokenLinksAreNotReusedAndFailedReloadsKeepRoutes() throws Exception {
        StandInServer dn4 = dn(StandInServer.start(0, false), "dn4");
        // One chunk in group 1 on dn4, so key 0 always routes to dn4.
        YasDataSource ds = cluster(new int[] {1}, dn4);
        Connection broken = build(ds, 0);
        dn4.stop();
        assertThrows(SQLException.class, broken::commit);
        broken.close();
        // A new server takes dn4's old port under the name dn5. If the broken physical link were
        // reused, `where` would fail instead of answering dn5.
        dn(StandInServer.start(dn4.getPort(), false), "dn5");
        assertEquals("dn5", where(ds, 0));
        // A reload whose DN query fails keeps the routes it had, not the new chunk groups alone.
        run(ds, "update V$ROUTE set GROUP_ID = 2, VERSION = 2");
        // Renaming the node table makes the node query fail during the next reload.
        run(ds, "alter table V$CM_NODE_INFO rename to NODES");
        try (Connection c = build(ds, 0)) {
            failOnRoute(c);
        }
        assertEquals("dn5", where(ds, 0));
    }

    @Test
    void hashesWireBytesAndCombinesTheLow32Bits() throws Exception {
        Timestamp ts = Timestamp.valueOf("2024-05-06 07:08:09.123456");
        // Epoch microseconds of `ts` in UTC. Subtracting 25,689,123,456 (7 h 8 min 9 s is 25,689
        // s, plus 123,456 µs) gives the same day at midnight, which is what the date case expects.
        long tsMicros = ts.toLocalDateTime().toEpochSecond(ZoneOffset.UTC) * 1_000_000 + 123456;
        // Each row holds a type code as `DataType.hash` takes it, a value, and the bytes expected
        // to be hashed. Examples: 1000 is 0x03E8, giving bytes {3, 0xE8}; the string "-7" is
        // hashed as the four two's-complement bytes of -7; 12.34, with unscaled value 1234 =
        // 0x04D2 and scale 2, is expected as {2, 0x04, 0xD2}; the string "héllo" is hashed as its
        // GBK bytes.
        Object[][] cases = {
            {2, (byte) -5, new byte[] {-5}},
            {3, (short) 1000, new byte[] {3, (byte) 0xE8}},
            {4, "-7", new byte[] {-1, -1, -1, -7}},
            {5, 1L << 40, int8(1L << 40)},
            {26, "héllo", "héllo".getBytes(Charset.forName("GBK"))},
            {12, new BigDecimal("12.34"), new byte[] {2, 0x04, (byte) 0xD2}},
            {13, Date.valueOf("2024-05-06"), int8(tsMicros - 25_689_123_456L)},
            {16, ts, int8(tsMicros)},
        };
        for (Object[] c : cases) {
            assertEquals(fnv((byte[]) c[2]), DataType.hash((Integer) c[0], c[1], CharacterSet.GBK), "type " + c[0]);
        }
        // A Boolean for type 1, and a date given as text for type 13, are refused with
        // SQLException. Type 4, by contrast, accepts the text "-7".
        assertThrows(SQLException.class, () -> DataType.hash(1, true, CharacterSet.GBK));
        assertThrows(SQLException.class, () -> DataType.hash(13, "2024-05-06", CharacterSet.GBK));

        List<Object> handed = new ArrayList<>();
        // `getConnection` is overridden to record the subkey values it is handed instead of
        // connecting.
        ConnectionBuilderImpl builder = new ConnectionBuilderImpl("u", "p") {
            @Override
            protected Connection getConnection(List keys) {
                keys.forEach(info -> handed.add(((ShardingKeyInfo) info).getValue()));
                return null;
            }
        };
        ShardingKeyBuilder keys = new ShardingKeyBuilderImpl();
        // The super sharding key is set after the sharding key, yet its subkey "a" is handed
        // first. The reuse of `keys` again shows that each `build` starts with an empty subkey
        // list.
        builder.shardingKey(keys.subkey("b", JDBCType.VARCHAR).build())
                .superShardingKey(keys.subkey("a", JDBCType.VARCHAR).build()).build();
        assertEquals(List.of("a", "b"), handed);

        List<ShardingKeyInfo> infos = List.of(new ShardingKeyInfo(-7, JDBCType.INTEGER),
                new ShardingKeyInfo("ab", YasType.VARCHAR), new ShardingKeyInfo(1L << 40, JDBCType.BIGINT));
        // The key hash hashes each subkey on its own, with -7 as INTEGER bytes, "ab" as VARCHAR
        // bytes and 1 << 40 as 8 bytes, then folds the three hashes in order with `combine`.
        long hash = RouteCache.getInstance(cluster(new int[] {1}, server)).getShardingKeyHash(infos);
        assertEquals(combine(fnv((byte[]) cases[2][2]), fnv(new byte[] {'a', 'b'}),
                fnv((byte[]) cases[3][2])), hash);
    }
}
