package com.velvano.jdbc;

import com.velvano.Session;

public class YasLobProcessor {
    public YasLobProcessor(Session session, byte[] locator) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public byte[] getLobLocator() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public boolean needFree() {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
