package com.velvano.jdbc.exception;

import java.sql.SQLException;

/**
 * An error of the driver or of the server, with the server's error code where there is one.
 */
public class YasException extends SQLException {
    public YasException(String reason, String sqlState, int vendorCode) {
        super(reason, sqlState, vendorCode);
    }

    public YasException(String reason, String sqlState, int vendorCode, Throwable cause) {
        super(reason, sqlState, vendorCode, cause);
    }
}
