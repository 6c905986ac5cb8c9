package com.velvano.protocol.accessor;

import com.velvano.Session;
import com.velvano.jdbc.Field;

import java.sql.SQLException;

public class AccessorFactory {
    public static Accessor generateAccessorByDataType(int yasType, Session session) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static Accessor generateAccessorByDataType(int yasType, String typeName, Session session, int flag)
            throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public static Accessor[] generateAccessors(Field[] fields, Session session) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
