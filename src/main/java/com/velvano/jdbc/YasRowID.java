package com.velvano.jdbc;

import java.sql.RowId;

public class YasRowID implements RowId {
    public YasRowID(byte[] bytes) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public byte[] getRowIdBytes() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public byte[] getBytes() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
