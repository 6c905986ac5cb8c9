/*
 * Routes sharded work to data nodes and pools connections to them. It loads the chunk-to-group
 * table and each group's DN addresses from server views. It maps a 32-bit hash of the sharding key
 * values to a chunk and hands out connections to that chunk's DN, reusing idle physical
 * connections kept per DN address. Listeners on each handed-out connection put it back on the idle
 * list when closed, and reload the routes on route-related errors. One instance exists per URL
 * without its query string, and the instance's monitor serializes route reloads with connection
 * lookups.
 */
package com.velvano.shardingkey;

import com.velvano.SessionImpl;
import com.velvano.YasConstants;
import com.velvano.conf.HostSpec;
import com.velvano.conf.HostSpecsInfo;
import com.velvano.core.DataType;
import com.velvano.exception.YasState;
import com.velvano.jdbc.ConnectVersion;
import com.velvano.jdbc.ConnectionImpl;
import com.velvano.jdbc.YasDataSource;
import com.velvano.jdbc.YasDriver;
import com.velvano.jdbc.YasTypes;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.jdbc.pool.YasPooledConnection;
import com.velvano.util.Messages;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/* *
 * Route cache.
 **/
public class RouteCache {
    /**
     * Version of the loaded route table. refreshIfStale compares session route versions against
     * it.
     */
    private long cacheVersion;
    /**
     * Group id of each chunk, indexed by chunk position, so its size is the modulus in
     * groupIndexOf.
     */
    private final List groupIds = new ArrayList();
    /**
     * Maps a group id to its DN listen addresses, joined by commas when the group has several.
     */
    private final Map groupId2Dn = new HashMap();
    /**
     * Charset of the connection used for the last route load, passed to DataType.hash for every
     * key value.
     */
    private short charset;
    /**
     * One RouteCache per data source URL stripped of its query string, guarded by the map's own
     * monitor.
     */
    private static final Map instanceCache = new HashMap();
    /**
     * Maps a DN address to its idle physical connections. syncDnConnCache gives every address in
     * groupId2Dn a list, and borrowers take from the head.
     */
    private Map dnAddr2ConnectionList = new HashMap(); // key=dnAddr
    /**
     * The two FNV constants seed the sharding key hash and multiply it in getShardingKeyHash.
     */
    private static final long FNV_OFFSET_BASIS = 0x811c9dc5;
    private static final long FNV_PRIME = 16777619;
    private final YasDataSource dataSource;
    private transient YasDriver yasDriver = new YasDriver();

    public static RouteCache getInstance(YasDataSource dataSource) throws SQLException {
        String url = dataSource.getURL();
        // Data sources whose URLs differ only after '?' share one instance, and that instance
        // keeps the first data source for all later route loads.
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        // Creation happens under the lock, so two callers never build two caches for one URL. The
        // constructor's route load runs while the lock is held.
        synchronized (instanceCache) {
            if (RouteCache.instanceCache.containsKey(url)) {
                return (RouteCache) instanceCache.get(url);
            }
            RouteCache routeCache = new RouteCache(dataSource);
            instanceCache.put(url, routeCache);
            return routeCache;
        }
    }

    private void checkConnectVersion(Connection conn) throws SQLException {
        // Loading routes needs a session at connect version VER10 or newer. Older servers get a
        // feature-not-supported error.
        if (((ConnectionImpl) conn).getSession().getConnectVersion().getValue() < ConnectVersion.VER10.getValue()) {
            throw SQLError.createSQLFeatureNotSupportedException(this.getClass(), "createConnectionBuilder()");
        }
    }

    /**
     * Synchronized so that reloads, whether from the constructor or refreshIfStale, never
     * interleave with each other or with the lookup in getCachedConnection.
     */
    private synchronized void loadRoute() throws SQLException {
        Connection con = dataSource.getConnection();
        try {
            checkConnectVersion(con);
            Statement stmt = con.createStatement();
            // The charset is updated before either query runs, so it changes even when a query
            // then fails.
            charset = ((ConnectionImpl) con).getSession().getCharset();
            // ids is indexed by chunk position. version ends as the VERSION of the row with the
            // highest CHUNK_ID. Both queries fill locals first, so a failure keeps the old routes.
            ResultSet resultSet = stmt.executeQuery(
                    "select CHUNK_ID,GROUP_ID,VERSION from V$ROUTE order by CHUNK_ID");
            List ids = new ArrayList();
            // Starts from the current version, so an empty route result leaves the version
            // unchanged.
            long version = this.cacheVersion;
            while (resultSet.next()) {
                ids.add(resultSet.getInt(2));
                version = resultSet.getLong(3);
            }
            resultSet = stmt.executeQuery(
                    "select GROUP_ID, LISTEN_ADDR from V$CM_NODE_INFO where type='DN' order by LISTEN_ADDR");
            Map groupId2Dn = new HashMap();
            while (resultSet.next()) {
                int groupId = resultSet.getInt(1);
                // Rows arrive ordered by LISTEN_ADDR, so a group with DNs at addresses b and a
                // ends up as "a,b".
                if (!groupId2Dn.containsKey(groupId)) {
                    groupId2Dn.put(groupId, resultSet.getString(2));
                } else {
                    groupId2Dn.put(groupId, groupId2Dn.get(groupId) + "," + resultSet.getString(2));
                }
            }
            groupIds.clear();
            groupIds.addAll(ids);
            this.groupId2Dn.clear();
            this.groupId2Dn.putAll(groupId2Dn);
            this.cacheVersion = version;
        } finally {
            // The data source connection is closed on every path, including a failed version
            // check.
            con.close();
        }
    }

    /**
     * Routes load before syncDnConnCache so that idle lists are created for the addresses just
     * loaded.
     */
    private RouteCache(YasDataSource dataSource) throws SQLException {
        this.dataSource = dataSource;
        this.loadRoute();
        syncDnConnCache();
    }

    /**
     * Maps a hashed key to the group id of its chunk. An empty route table makes the modulo divide
     * by zero, which throws ArithmeticException.
     */
    public Integer groupId(long shardingKey) {
        return (Integer) this.groupIds.get(groupIndexOf(shardingKey));
    }

    private Connection connectDn(final long shardingKey, Properties properties, String user, String password,
                                 int groupIndex, String dnAddr) throws SQLException {
        // The DN address, which may list several hosts joined by commas, fills the host part of
        // the URL.
        final String dnUrl = Messages.get("jdbc:yasdb://{0}/", dnAddr);
        // The caller's Properties object receives user and password before the driver connects.
        properties.setProperty("user", user);
        properties.setProperty("password", password);
        return yasDriver.connect(dnUrl, properties);
    }


    /**
     * Returns a connection to the DN of the sharding key, reusing a cached one when available.
     */
    public Connection getCachedConnection(final long shardingKey, Properties properties, String user,
                                          String password) throws SQLException {
        Connection connection = null;
        String dnAddr;
        int groupIndex;
        // The address lookup and the removal of an idle connection share one lock, so two callers
        // never take the same connection; the cache's own lock keeps a route refresh out meanwhile.
        synchronized (this) {
            synchronized (dnAddr2ConnectionList) {
                // Example: key 10 with 4 chunks gives index 2, and that chunk's group id selects
                // the DN address.
                groupIndex = groupIndexOf(shardingKey);
                dnAddr = this.getDnAddr((Integer) groupIds.get(groupIndex));
                // syncDnConnCache gives every routed address a list, and an empty list means no
                // idle connection is available.
                if (!((List) dnAddr2ConnectionList.get(dnAddr)).isEmpty()) {
                    connection = (Connection) ((List) dnAddr2ConnectionList.get(dnAddr)).remove(0);
                }
            }
        }
        if (connection == null) {
            // Connecting happens outside both locks, so a slow connect blocks neither other
            // lookups nor route reloads.
            connection = connectDn(shardingKey, properties, user, password, groupIndex, dnAddr);
        }
        // Wrapping in a new YasPooledConnection means closing the returned handle fires
        // connectionClosed, which recycles the physical connection instead of closing it.
        final PooledConnection pooledConnection = new YasPooledConnection(connection);
        this.registerListeners(pooledConnection, shardingKey, groupIndex, dnAddr);
        return pooledConnection.getConnection();
    }

    /**
     * Attaches the recycle and refresh listeners, then tags the physical connection's session with
     * the cache, DN address, key hash and chunk index. The close listener later reads the DN
     * address back from that session.
     */
    private void registerListeners(final PooledConnection connection, long shardingKey, int groupIndex, String dnAddr) {
        connection.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                YasPooledConnection connection = (YasPooledConnection) event.getSource();
                Connection physicalConnection = connection.getPhysicalConn();
                SessionImpl session = (SessionImpl) ((ConnectionImpl) physicalConnection).getSession();
                // The DN address comes from the session tag set in registerListeners, not from the
                // method's parameter.
                String dnAddr = session.getDnAddr();

                synchronized (RouteCache.this.dnAddr2ConnectionList) {
                    // The physical connection goes back to the idle list only while its DN is
                    // still routed and its link is open; otherwise its session is closed.
                    if (!session.isClosed() && RouteCache.this.dnAddr2ConnectionList.containsKey(dnAddr)) {
                        List connectionList = (List) RouteCache.this.dnAddr2ConnectionList.get(dnAddr);
                        connectionList.add(physicalConnection);
                        return;
                    }
                }
                session.close();
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
                SQLException e = event.getSQLException();
                // Returns unless the error code calls for a route refresh or the SQL state is the
                // IO error state. A null exception also returns.
                if (e == null || !YasConstants.isNeedRefreshRoute(e.getErrorCode())
                        && !YasState.IO_ERROR.getState().equals(e.getSQLState())) {
                    return; // Not a route problem
                }
                try {
                    YasPooledConnection pooledConn = (YasPooledConnection) event.getSource();
                    // The session's route version decides whether a reload is needed. Failures
                    // during the reload are swallowed, so the listener never throws back into the
                    // event dispatch.
                    long routeVersion = ((ConnectionImpl) pooledConn.getPhysicalConn()).getSession().getRouteVersion();
                    RouteCache.this.refreshIfStale(routeVersion);
                } catch (Exception ignore) {
                    // ignore
                }
            }
        });
        connection.addStatementEventListener(new StatementEventListener() {
            @Override
            public void statementClosed(StatementEvent event) {
            }

            @Override
            public void statementErrorOccurred(StatementEvent event) {
                SQLException e = event.getSQLException();
                if (e == null || !YasConstants.isNeedRefreshRoute(e.getErrorCode())
                        && !YasState.IO_ERROR.getState().equals(e.getSQLState())) {
                    return; // Not a route problem
                }
                try {
                    // Applies the same test and refresh as connectionErrorOccurred, reaching the
                    // session through the failing statement's connection.
                    long routeVersion = ((ConnectionImpl) event.getStatement().getConnection()).getSession()
                            .getRouteVersion();
                    RouteCache.this.refreshIfStale(routeVersion);
                } catch (Exception ignore) {
                    // ignore
                }
            }
        });
        SessionImpl session = (SessionImpl) ((ConnectionImpl) ((YasPooledConnection) connection).getPhysicalConn()).getSession();
        session.setRouteCache(this);
        session.setDnAddr(dnAddr);
        session.setShardingHashKey(shardingKey);
        session.setAccessingChunkId(groupIndex);

    }

    /**
     * Runs with the monitor held after each route load, so the idle lists follow groupId2Dn.
     */
    private synchronized void syncDnConnCache() {
        // Remove obsolete DN connection caches
        synchronized (dnAddr2ConnectionList) {
            // Iterates over a copy of the keys because entries are removed inside the loop.
            for (String dnAddr : new ArrayList<String>((Set<String>) dnAddr2ConnectionList.keySet())) {
                if (groupId2Dn.values().contains(dnAddr)) {
                    continue;
                }
                // Idle connections to a DN that is no longer routed are closed here. Connections
                // borrowed at that moment are closed by connectionClosed when returned, because
                // their address is gone.
                List connectionList = (List) dnAddr2ConnectionList.remove(dnAddr);
                if (connectionList == null) {
                    continue;
                }
                for (Object connection : connectionList) {
                    try {
                        ((Connection) connection).close();
                    } catch (Exception ignore) {
                        // ignore
                    }
                }
            }
            // Allocate new DN connection cache
            for (String dnAddr : (Collection<String>) groupId2Dn.values()) {
                if (dnAddr2ConnectionList.keySet().contains(dnAddr)) {
                    continue;
                }
                // A newly routed DN address starts with an empty idle list.
                dnAddr2ConnectionList.put(dnAddr, new LinkedList());
            }
        }
    }

    /**
     * A session whose route version is older than the cache's skips the reload, and an equal or
     * newer version triggers it. Example: with the cache at 5, a session at 4 returns at once,
     * while a session at 5 or 6 reloads.
     */
    private void refreshIfStale(long routeVersion) throws SQLException {
        if (routeVersion < cacheVersion) {
            return;
        }
        // The check repeats under the lock because another thread may have reloaded while this one
        // waited.
        synchronized (this) {
            if (routeVersion < cacheVersion) {
                return;
            }
            loadRoute(); // OK to be long. Internal lock avoiding loading route simultaneously
            syncDnConnCache();
        }
    }

    /**
     * Returns null for a group id with no DN entry.
     */
    public String getDnAddr(int groupId) {
        return (String) this.groupId2Dn.get(groupId);
    }

    /**
     * Folds each key value's DataType.hash into an FNV-style hash, multiplying by the prime and
     * then XORing. The long may overflow, but that does not change its low 32 bits, which are all
     * that is kept. The result therefore lies in 0..4294967295, and an empty list returns the
     * offset basis, 2166136261.
     */
    public long getShardingKeyHash(List shardingKeyInfos) throws SQLException {
        long hash = FNV_OFFSET_BASIS;
        for (int i = 0; i < shardingKeyInfos.size(); i++) {
            ShardingKeyInfo keyInfo = (ShardingKeyInfo) shardingKeyInfos.get(i);
            int jdbcType = keyInfo.getJDBCType();
            Object objKey = keyInfo.getValue();

            hash = hash * FNV_PRIME ^ DataType.hash(YasTypes.getYasType(jdbcType), objKey, charset);
        }
        return hash & 0xFFFFFFFFL;
    }

    /**
     * After the mask in getShardingKeyHash the hash is non-negative, so for those hashes the index
     * falls in 0..size-1.
     */
    private int groupIndexOf(long shardingKey) {
        return (int) (shardingKey % this.groupIds.size());
    }

    public synchronized long getCacheVersion() {
        return this.cacheVersion;
    }

    /**
     * Splits a comma-joined address list into HostSpecs placed in a single host group. For
     * example, "a,b" gives one group of two hosts.
     */
    public HostSpecsInfo parseDnAddr(String dnAddr) {
        String[] addresses = dnAddr.split(",");
        List hostSpecs = new LinkedList();
        for (int i = 0; i < addresses.length; i++) {
            hostSpecs.add(new HostSpec(addresses[i]));
        }
        //should make one group
        List hostGroups = new LinkedList();
        hostGroups.add(hostSpecs);
        return new HostSpecsInfo(hostGroups);
    }


    /**
     * Closes every idle connection for the address but keeps its now-empty list, so the DN stays
     * routable. Unknown addresses are ignored, and close errors are skipped so the remaining
     * connections still close.
     */
    public void resetDnConnCache(String dnAddr) {
        synchronized (dnAddr2ConnectionList) {
            List connList = (List) dnAddr2ConnectionList.get(dnAddr);
            if (connList == null) {
                return;
            }
            for (Object conn : connList) {
                try {
                    ((Connection) conn).close();
                } catch (Exception e) {
                }
            }
            connList.clear();
        }
    }
}
