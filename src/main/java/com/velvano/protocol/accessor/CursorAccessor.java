package com.velvano.protocol.accessor;

import com.velvano.SessionImpl;
import com.velvano.core.DataType;
import com.velvano.jdbc.Field;
import com.velvano.jdbc.ResultSetFactory;
import com.velvano.jdbc.RowData;
import com.velvano.jdbc.StatementImpl;
import com.velvano.jdbc.YasConnection;
import com.velvano.protocol.Packet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Accessor for a cursor (DataType.CURSOR): the value holds a fields section and a rows section,
 * read into a forward-only, read-only result set of a new statement of the connection.
 */
public class CursorAccessor extends AbstractAccessor {
    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(DataType.CURSOR);
    }

    @Override
    public ResultSet getCursor(byte[] data, YasConnection connection) throws SQLException {
        Packet packet = new Packet(data, SessionImpl.PROTOCOL_CHARSET);
        Field[] fields = SessionImpl.readFields(packet);
        RowData rows = SessionImpl.readRows(packet, connection.getSession());
        return ResultSetFactory.createResultSet((StatementImpl) connection.createStatement(), fields, rows, 0, 0,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        return getCursor(Arrays.copyOfRange(bytes, off, off + len), session.getConnection());
    }
}
