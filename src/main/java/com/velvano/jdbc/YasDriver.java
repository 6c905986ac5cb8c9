/*
 * Turns a jdbc:yasdb URL and the caller's properties into a connection. connect copies the
 * properties and lets query parameters override them. It then parses the host list into a
 * HostSpecsInfo and opens a SessionImpl, which it wraps in a ConnectionImpl. connect calls
 * acceptsURL first, so a URL that does not match yields null instead of an error.
 */
package com.velvano.jdbc;

import com.velvano.SessionImpl;
import com.velvano.conf.HostSpecsInfo;
import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.util.Utils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

/**
 * The driver for URLs jdbc:yasdb://host:port[,host:port...]/[database][?name=value&...]. Query
 * parameters join the connection properties; user and password come from either. It registers
 * itself with DriverManager when loaded.
 */
public class YasDriver implements Driver {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasDriver.class);
    public static final String URL_PREFIX = "jdbc:yasdb://";

    static {
        try {
            // Runs once when the class loads, so loading the class is enough for DriverManager to
            // find the driver; a registration failure becomes ExceptionInInitializerError.
            DriverManager.registerDriver(new YasDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Utils.enter(LOGGER, url);
        if (!acceptsURL(url)) {
            // Returning null rather than throwing is the JDBC answer for a foreign URL, and it
            // lets DriverManager try the next driver.
            return null;
        }
        // Working on a copy leaves the caller's Properties unchanged; query parameters set below
        // override entries that came from info.
        Properties props = new Properties();
        if (info != null) {
            props.putAll(info);
        }
        String rest = url.substring(URL_PREFIX.length());
        int query = rest.indexOf('?');
        if (query >= 0) {
            // Pairs are split on '&' with no URL decoding. A pair with no '=' or starting with one
            // (eq of -1 or 0), such as 'ssl' or '=x', is skipped; 'a=b=c' sets a to 'b=c'.
            for (String pair : rest.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    props.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            rest = rest.substring(0, query);
        }
        int slash = rest.indexOf('/');
        String hosts = slash >= 0 ? rest.substring(0, slash) : rest;
        HostSpecsInfo hostSpecsInfo;
        try {
            hostSpecsInfo = HostSpecsInfo.parse(hosts);
        } catch (IllegalArgumentException e) {
            throw SQLError.createSQLException("Invalid URL: " + url, YasState.INVALID_PARAMETER_VALUE, e);
        }
        // A parse that succeeds but finds no host is still rejected, with the same SQLSTATE as a
        // parse failure.
        if (hostSpecsInfo.getAllHosts().isEmpty()) {
            throw SQLError.createSQLException("Invalid URL, no host: " + url, YasState.INVALID_PARAMETER_VALUE);
        }
        // useNativeType defaults to true; any value other than 'true', in any case, turns it off.
        SessionImpl session = new SessionImpl(hostSpecsInfo, props.getProperty("user"), props.getProperty("password"),
                Boolean.parseBoolean(props.getProperty("useNativeType", "true")));
        return new ConnectionImpl(session, props);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return java.util.logging.Logger.getLogger("com.velvano");
    }
}
