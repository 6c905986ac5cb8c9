package com.velvano;

import java.sql.SQLException;

public class SimpleParameterList implements ParameterList {
    public SimpleParameterList(int count, boolean useNativeType) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public void registerOutParameter(int index, int yasType) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public int getParameterCount() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public void setCharset(short charset) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public Parameter[] getParameters() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
