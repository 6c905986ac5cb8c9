/*
 * Exposes a server CLOB or NCLOB as a java.sql.NClob by handing character reads, writes, length
 * and freeing to a YasLobProcessor, which setLobProcessor must supply first. The reader and ASCII
 * stream getters fetch the text with one getSubString call and serve it from memory. The offset
 * form of setString cuts its slice and reuses the plain form. Searching, truncating and stream
 * writers always throw a feature-not-supported exception.
 */
package com.velvano.jdbc;

import com.velvano.jdbc.exception.SQLError;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * A CLOB (or NCLOB) on the server, read and written through its YasLobProcessor; positions and
 * lengths are in characters. A temporary clob is one the driver made; it is freed on the server
 * by free(), as is any clob whose locator is temporary.
 */
public class YasClob implements NClob {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasClob.class);

    private final boolean temporary;
    private YasLobProcessor processor;
    private YasConnection connection;

    public YasClob(boolean temporary) {
        this.temporary = temporary;
    }

    public void setLobProcessor(YasLobProcessor processor) {
        this.processor = processor;
    }

    public void setConnection(YasConnection connection) {
        this.connection = connection;
    }

    /**
     * The connection the clob belongs to.
     */
    public YasConnection getConnection() {
        return connection;
    }

    /**
     * The length in characters.
     */
    public long getLobLength() throws SQLException {
        return processor.length();
    }

    public byte[] getLobLocator() throws SQLException {
        // Goes through the processor's checkFreed before reading the locator, whereas the read and
        // write methods call the processor without it.
        processor.checkFreed();
        return processor.getLobLocator();
    }

    @Override
    public void free() throws SQLException {
        Utils.enter(LOGGER);
        processor.free(temporary);
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        Utils.enter(LOGGER);
        // Fetches the whole text from position 1 and encodes it as US-ASCII, where String.getBytes
        // puts '?' for each character outside ASCII, so "café" becomes the bytes of "caf?".
        return new ByteArrayInputStream(getSubString(1, (int) length()).getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        Utils.enter(LOGGER);
        // The whole clob, its length narrowed to int, is read into one String before the reader is
        // built.
        return new StringReader(getSubString(1, (int) length()));
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        Utils.enter(LOGGER, pos, length);
        // pos and length pass straight to getSubString, so the reader holds only that span.
        return new StringReader(getSubString(pos, (int) length));
    }

    /**
     * Up to length characters from the 1-based position.
     */
    @Override
    public String getSubString(long pos, int length) throws SQLException {
        Utils.enter(LOGGER, pos, length);
        return processor.readString(pos, length);
    }

    @Override
    public long length() throws SQLException {
        Utils.enter(LOGGER);
        // Both length() and getLobLength() come from processor.length(), so they always agree.
        return getLobLength();
    }

    @Override
    public long position(String searchStr, long start) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "position(String, long)");
    }

    @Override
    public long position(Clob searchStr, long start) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "position(Clob, long)");
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setAsciiStream(long)");
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setCharacterStream(long)");
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        Utils.enter(LOGGER, pos, str, offset, len);
        // substring takes str[offset, offset + len), so "abcdef" with offset 1 and len 3 writes
        // "bcd". A range past either end throws StringIndexOutOfBoundsException.
        return setString(pos, str.substring(offset, offset + len));
    }

    /**
     * Writes the text at the 1-based position and returns its length in characters.
     */
    @Override
    public int setString(long pos, String str) throws SQLException {
        Utils.enter(LOGGER, pos, str);
        processor.writeString(pos, str);
        return str.length();
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "truncate(long)");
    }
}
