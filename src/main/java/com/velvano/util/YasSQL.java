package com.velvano.util;

import com.velvano.core.SqlKind;

import java.sql.Connection;
import java.sql.SQLException;

public class YasSQL {
    public YasSQL(String sql) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public void parseSQL(String sql) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public boolean isSELECT() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public boolean isHasDML() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public SqlKind getSqlKind() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public boolean canUpdatable() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public boolean canScrollSensitive() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public String getRowIDAppendSQL(Connection connection) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
