package com.velvano.jdbc;

/**
 * Whether the session holds uncommitted work.
 */
public enum TransactionState {
    NONE, OPEN
}
