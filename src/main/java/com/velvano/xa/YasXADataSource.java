/*
 * Hands out XA connections by opening an ordinary connection with the given credentials and
 * wrapping it in a YasXAConnection.
 */
package com.velvano.xa;

import com.velvano.jdbc.YasDataSource;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.util.Utils;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

public class YasXADataSource extends YasDataSource implements XADataSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasXADataSource.class);

    @Override
    public XAConnection getXAConnection() throws SQLException {
        Utils.enter(LOGGER);
        // Uses the user and password fields inherited from YasDataSource.
        return getXAConnection(user, password);
    }

    @Override
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        // the password is masked so that it never reaches the log
        Utils.enter(LOGGER, user, "******");
        // Each call opens and wraps a fresh physical connection.
        return new YasXAConnection(getConnection(user, password));
    }
}
