package com.velvano.json;

public abstract class AbstractYasonValue implements YasonValue {
    public static YasonValue buildYasonValue(byte[] data, int offset) throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
