package com.velvano.exception;

import java.sql.SQLWarning;

/**
 * The warnings of one statement execution, chained in the order they were added.
 */
public class DatabaseError {
    private SQLWarning firstWarning;

    public void addWarning(SQLWarning warning) {
        if (firstWarning == null) {
            firstWarning = warning;
        } else {
            firstWarning.setNextWarning(warning);
        }
    }

    public SQLWarning getFirstWarning() {
        return firstWarning;
    }
}
