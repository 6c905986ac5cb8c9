package com.velvano.core;

/**
 * Kind of a SQL statement, as YasSQL parses it and as the server reports it in one byte, the
 * ordinal.
 */
public enum SqlKind {
    UNINITIALIZED, SELECT, INSERT, UPDATE, DELETE, MERGE, OTHER;

    public static SqlKind valueOf(byte code) {
        SqlKind[] kinds = values();
        return code >= 0 && code < kinds.length ? kinds[code] : OTHER;
    }

    public boolean isDML() {
        return this == INSERT || this == UPDATE || this == DELETE || this == MERGE;
    }
}
