package com.velvano.xa;

import javax.transaction.xa.Xid;

public class YasXid implements Xid {
    public YasXid(int formatId, byte[] gtrid, byte[] bqual) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public byte[] getBranchQualifier() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public int getFormatId() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
    @Override
    public byte[] getGlobalTransactionId() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
