/*
 * Pairs message templates from Messages.get with SQLSTATE codes from YasState. Every helper except
 * the feature-not-supported one routes through createSQLException.
 */
package com.velvano.jdbc.exception;

import com.velvano.exception.YasState;
import com.velvano.util.Messages;

import java.sql.SQLFeatureNotSupportedException;

/**
 * Builds the exceptions the driver raises. Each method returns the exception for the caller to
 * throw.
 */
public class SQLError {
    public static YasException createSQLException(String message, YasState state) {
        // Vendor code 0: these errors carry no server error code.
        return new YasException(message, state.getState(), 0);
    }

    public static YasException createSQLException(String message, YasState state, Throwable cause) {
        return new YasException(message, state.getState(), 0, cause);
    }

    public static SQLFeatureNotSupportedException createSQLFeatureNotSupportedException(Class clazz, String method) {
        // 0A000 is the standard SQLSTATE for an unsupported feature. The message names the class
        // and the method, for example com.velvano.jdbc.YasSQLXML and getSource(Class).
        return new SQLFeatureNotSupportedException(
                Messages.get("Method {0}.{1} is not supported.", clazz.getName(), method), "0A000");
    }

    public static YasException convertValueException(String fromType, String value, String toType) {
        // The value fills {0} and fromType fills {1}, even though fromType is the first parameter.
        return createSQLException(Messages.get("Cannot convert value {0} of type {1} to {2}.", value, fromType, toType),
                YasState.DATA_TYPE_MISMATCH);
    }

    public static YasException overFlowException(String fromType, String toType) {
        // Raised with DATA_ERROR rather than a type-mismatch state; fromType fills {0} and toType
        // fills {1}.
        return createSQLException(Messages.get("Numeric overflow: {0} value out of {1} range.", fromType, toType),
                YasState.DATA_ERROR);
    }

    public static YasException transformException(String fromType, String toType) {
        return createSQLException(Messages.get("Cannot transform type {0} to {1}.", fromType, toType),
                YasState.DATATYPE_MISMATCH);
    }
}
