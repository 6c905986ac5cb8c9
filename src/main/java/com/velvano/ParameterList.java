package com.velvano;

import java.sql.SQLException;

/**
 * The bound values of one execution, 1-based.
 */
public interface ParameterList {
    void registerOutParameter(int index, int yasType) throws SQLException;

    int getParameterCount();

    void setCharset(short charset);

    void clear();

    Parameter[] getParameters();
}
