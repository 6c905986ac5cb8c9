package com.velvano.xa;

import java.sql.SQLException;

import javax.transaction.xa.XAException;

public class YasXAException extends XAException {
    public YasXAException(String message, int errorCode, int unused) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public YasXAException(SQLException cause, byte op) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
