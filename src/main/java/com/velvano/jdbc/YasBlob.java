/*
 * Exposes a server BLOB as a java.sql.Blob by handing reads, writes, length and freeing to a
 * YasLobProcessor, which setLobProcessor must supply before any other call. The stream getters
 * read the requested bytes in one call and wrap them in memory. The offset form of setBytes copies
 * its slice and reuses the plain form. Searching, truncating and stream writing always throw a
 * feature-not-supported exception.
 */
package com.velvano.jdbc;

import com.velvano.jdbc.exception.SQLError;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A BLOB on the server, read and written through its YasLobProcessor. A temporary blob is one the
 * driver made; it is freed on the server by free(), as is any blob whose locator is temporary.
 */
public class YasBlob implements Blob {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasBlob.class);

    private final boolean temporary;
    private YasLobProcessor processor;
    private YasConnection connection;

    public YasBlob(boolean temporary) {
        this.temporary = temporary;
    }

    public void setLobProcessor(YasLobProcessor processor) {
        this.processor = processor;
    }

    /**
     * The connection the blob belongs to.
     */
    public void setConnection(YasConnection connection) {
        this.connection = connection;
    }

    public byte[] getLobLocator() throws SQLException {
        // Goes through the processor's checkFreed before reading the locator, whereas the read and
        // write methods call the processor directly.
        processor.checkFreed();
        return processor.getLobLocator();
    }

    @Override
    public void free() throws SQLException {
        Utils.enter(LOGGER);
        processor.free(temporary);
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        Utils.enter(LOGGER);
        // Reads the whole blob at once: length() gives the count, narrowed to int, and the bytes
        // from position 1 are held in memory behind the stream.
        return new ByteArrayInputStream(getBytes(1, (int) length()));
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        Utils.enter(LOGGER, pos, length);
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    /**
     * Up to length bytes from the 1-based position.
     */
    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        Utils.enter(LOGGER, pos, length);
        return processor.read(pos, length);
    }

    @Override
    public long length() throws SQLException {
        Utils.enter(LOGGER);
        return processor.length();
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "position(byte[], long)");
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "position(Blob, long)");
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setBinaryStream(long)");
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        Utils.enter(LOGGER, pos, bytes, offset, len);
        // copyOfRange takes bytes[offset, offset + len), so offset 2 and len 3 writes indexes 2, 3
        // and 4. If offset + len passes the end, the copy is padded with zero bytes, and a
        // negative len throws IllegalArgumentException.
        return setBytes(pos, Arrays.copyOfRange(bytes, offset, offset + len));
    }

    /**
     * Writes the bytes at the 1-based position and returns their count.
     */
    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        Utils.enter(LOGGER, pos, bytes);
        processor.write(pos, bytes);
        // The count is the length of the array handed to the processor, not a count the processor
        // reports.
        return bytes.length;
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "truncate(long)");
    }
}
