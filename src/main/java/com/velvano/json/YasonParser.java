package com.velvano.json;

public class YasonParser {
    public boolean next() throws java.sql.SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public YasonValue getValue() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
