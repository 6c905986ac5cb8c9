package com.velvano.xa;

import java.sql.SQLException;

import javax.transaction.xa.XAException;

/**
 * An XA failure: the XA error code, the op code of the XA call that failed and, for a server
 * error, the SQLException behind it.
 */
public class YasXAException extends XAException {
    private final int op;

    public YasXAException(String message, int errorCode, int op) {
        super(message);
        this.errorCode = errorCode;
        this.op = op;
    }

    /**
     * The server answers XA errors with XA codes: a vendor code that is one (XA_RB*, XAER_*,
     * XA_RETRY to XA_NOMIGRATE) becomes the error code, any other gives XAER_RMERR.
     */
    public YasXAException(SQLException cause, byte op) {
        super(cause.getMessage());
        initCause(cause);
        int code = cause.getErrorCode();
        boolean xaCode = (code >= XA_RBBASE && code <= XA_RBEND) || (code >= XAER_OUTSIDE && code <= XAER_ASYNC)
                || (code >= XA_RETRY && code <= XA_NOMIGRATE);
        this.errorCode = xaCode ? code : XAER_RMERR;
        this.op = op;
    }

    public int getOp() {
        return op;
    }
}
