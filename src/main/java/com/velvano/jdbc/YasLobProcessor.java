package com.velvano.jdbc;

import com.velvano.Session;
import com.velvano.SessionImpl;
import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.CharacterSet;

import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * Reads and writes the content of one LOB through the session's LOB ops, by its locator (byte 0
 * the lob type, byte 1 the flags with bit 0 temporary, bytes 2..9 the lob id). BLOB positions and
 * lengths are in bytes; CLOB ones are in characters, and CLOB text travels in the session charset.
 * Once freed, every read or write is refused.
 */
public class YasLobProcessor {
    private final SessionImpl session;
    private final byte[] locator;
    private boolean freed;

    public YasLobProcessor(Session session, byte[] locator) {
        this.session = (SessionImpl) session;
        this.locator = locator;
    }

    public byte[] getLobLocator() {
        return locator;
    }

    /**
     * True for a temporary LOB, which has to be freed on the server.
     */
    public boolean needFree() {
        return (locator[1] & 1) != 0;
    }

    void checkFreed() throws SQLException {
        if (freed) {
            throw SQLError.createSQLException("LOB has been freed", YasState.OBJECT_NOT_IN_STATE);
        }
    }

    long length() throws SQLException {
        checkFreed();
        return session.lobLength(locator);
    }

    byte[] read(long position, int length) throws SQLException {
        checkFreed();
        return session.lobRead(locator, position, length);
    }

    void write(long position, byte[] data) throws SQLException {
        checkFreed();
        session.lobWrite(locator, position, data);
    }

    String readString(long position, int length) throws SQLException {
        return new String(read(position, length), charset());
    }

    void writeString(long position, String text) throws SQLException {
        write(position, text.getBytes(charset()));
    }

    private Charset charset() {
        return CharacterSet.getCharSet(session.getCharset());
    }

    /**
     * Marks the LOB freed; the first call frees it on the server when it is temporary or the
     * driver made it. Later calls do nothing.
     */
    void free(boolean temporary) throws SQLException {
        if (!freed) {
            freed = true;
            if (temporary || needFree()) {
                session.lobFree(locator);
            }
        }
    }
}
