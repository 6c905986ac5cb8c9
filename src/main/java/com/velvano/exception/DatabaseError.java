package com.velvano.exception;

import java.sql.SQLWarning;

/**
 * The warnings of one statement execution, reached from the first.
 */
public class DatabaseError {
    private SQLWarning firstWarning;

    public SQLWarning getFirstWarning() {
        return firstWarning;
    }
}
