package com.velvano.protocol.accessor;

import com.velvano.Session;
import com.velvano.jdbc.YasBlob;
import com.velvano.jdbc.YasClob;
import com.velvano.jdbc.YasLobProcessor;

import java.sql.SQLException;

public class LobAccessor extends AbstractAccessor {
    public YasLobProcessor getLobProcessor(byte[] data, Session session, int lobType) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public YasBlob getBlob(byte[] data, Session session) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    @Override
    public YasClob getClob(byte[] data, Session session) throws SQLException {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
