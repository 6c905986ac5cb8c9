/*
 * Reads XML column values that arrive as LOB references. getClob builds a YasClob around the LOB
 * processor obtained from the raw bytes and binds it to the session's connection. getString and
 * getSQLXML both go through getClob using the accessor's own session field, then either read the
 * full text or wrap the clob in a YasSQLXML.
 */
package com.velvano.protocol.accessor;

import com.velvano.Session;
import com.velvano.core.DataType;
import com.velvano.jdbc.YasClob;
import com.velvano.jdbc.YasLobProcessor;
import com.velvano.jdbc.YasSQLXML;

import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Arrays;

/**
 * XMLAccessor.
 */
public class XMLAccessor extends LobAccessor {
    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(39);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        YasClob clob = getClob(data, session);
        // Clob positions start at 1, so this reads the whole length from the first character. The
        // length is narrowed to int for getSubString.
        return clob.getSubString(1, (int) clob.getLobLength());
    }

    @Override
    public YasClob getClob(byte[] data, Session session) throws SQLException {
        YasLobProcessor processor = getLobProcessor(data, session,
                29);
        YasClob clob = new YasClob(false);
        clob.setLobProcessor(processor);
        clob.setConnection(session.getConnection());
        return clob;
    }

    @Override
    public SQLXML getSQLXML(byte[] data) throws SQLException {
        YasClob clob = getClob(data, session);
        return new YasSQLXML(clob, true);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        // The value is first copied out of the shared buffer, because getSQLXML works on an array
        // that holds only this column.
        byte[] data = Arrays.copyOfRange(bytes, off, off + len);
        return getSQLXML(data);
    }
}
