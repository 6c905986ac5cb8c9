/*
 * Builds driver connections from the stored URL, user and password: each getConnection call packs
 * the non-null credentials into Properties and passes them with the URL to a new YasDriver. For
 * sharding, createShardingKeyBuilder makes the keys. createConnectionBuilder returns a builder
 * whose connections come from the RouteCache tied to this data source, picked by a hash of the
 * keys. Login timeout and log writer are kept only for their getters.
 */
package com.velvano.jdbc;

import com.velvano.jdbc.exception.SQLError;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.shardingkey.ConnectionBuilder;
import com.velvano.shardingkey.ConnectionBuilderImpl;
import com.velvano.shardingkey.RouteCache;
import com.velvano.shardingkey.ShardingKeyBuilder;
import com.velvano.shardingkey.ShardingKeyBuilderImpl;
import com.velvano.util.Utils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * A data source for one URL, user and password. Its connection builder routes each connection by
 * sharding key to the data node that holds the key.
 */
public class YasDataSource implements DataSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasDataSource.class);

    protected String url;
    protected String user;
    protected String password;
    private int loginTimeout;
    private PrintWriter logWriter;

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public Connection getConnection() throws SQLException {
        Utils.enter(LOGGER);
        return getConnection(user, password);
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        // The password is logged as a fixed mask, not its value.
        Utils.enter(LOGGER, user, "******");
        Properties info = new Properties();
        // A null user or password leaves the property unset rather than storing null, which
        // Properties would reject with NullPointerException.
        if (user != null) {
            info.setProperty("user", user);
        }
        if (password != null) {
            info.setProperty("password", password);
        }
        return new YasDriver().connect(url, info);
    }

    public ShardingKeyBuilder createShardingKeyBuilder() throws SQLException {
        Utils.enter(LOGGER);
        return new ShardingKeyBuilderImpl();
    }

    /**
     * A builder whose connections go to the data node of their sharding keys, through the route
     * cache of this data source's URL.
     */
    public ConnectionBuilder createConnectionBuilder() throws SQLException {
        Utils.enter(LOGGER);
        // The builder gets the user and password held when this method runs, so later setUser or
        // setPassword calls don't reach it.
        return new ConnectionBuilderImpl(user, password) {
            @Override
            protected Connection getConnection(List shardingKeys) throws SQLException {
                // Looks up the route cache for this data source and hashes the builder's sharding
                // keys. It then asks the cache for a connection under that hash, with empty
                // Properties and the builder's credentials.
                RouteCache routeCache = RouteCache.getInstance(YasDataSource.this);
                long hash = routeCache.getShardingKeyHash(shardingKeys);
                return routeCache.getCachedConnection(hash, new Properties(), getUserName(), getPassword());
            }
        };
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.logWriter = out;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.loginTimeout = seconds;
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getParentLogger()");
    }

    @Override
    public Object unwrap(Class iface) throws SQLException {
        // isAssignableFrom against the runtime class means DataSource.class or YasDataSource.class
        // returns this, while Connection.class throws SQLException.
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface.isAssignableFrom(getClass());
    }
}
