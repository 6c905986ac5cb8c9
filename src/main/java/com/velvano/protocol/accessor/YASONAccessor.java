/*
 * Decodes YASON column values stored as LOBs. The raw bytes yield a LOB processor, getBlob wraps
 * it in a YasBlob, and readYasonValue reads the whole blob and builds a YasonValue from it.
 * getString, getObject and getValue all go through readYasonValue. Blobs for temporary LOBs are
 * kept per locator in tmpBlobs, so repeated reads of one locator reuse a single blob, and finalize
 * frees them when the accessor is collected.
 */
package com.velvano.protocol.accessor;

import com.velvano.Session;
import com.velvano.core.DataType;
import com.velvano.jdbc.YasBlob;
import com.velvano.jdbc.YasConnection;
import com.velvano.jdbc.YasLobProcessor;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.json.AbstractYasonValue;
import com.velvano.json.YasonValue;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * YasonValue accessor.
 */
public class YASONAccessor extends LobAccessor {
    /**
     * Maps a ByteBuffer over LOB locator bytes to its YasBlob. Only temporary LOBs are entered.
     */
    private Map tmpBlobs = new HashMap();

    @Override
    public String getCurrentTypeName() {
        return DataType.getTypeName(35);
    }

    @Override
    public String getString(byte[] data) throws SQLException {
        return readYasonValue(data).toString();
    }

    YasonValue readYasonValue(byte[] bytes) throws SQLException {
        YasBlob blob = getBlob(bytes, session);
        // The whole blob is fetched from position 1 and parsed from offset 0. The length is
        // narrowed to int for getBytes.
        return AbstractYasonValue.buildYasonValue(
                blob.getBytes(1L, (int) blob.length()), 0);
    }

    @Override
    public YasBlob getBlob(byte[] data, Session session) throws SQLException {
        YasLobProcessor processor = getLobProcessor(data, session,
                30);
        // ByteBuffer equality and hashing follow the buffer's content, so two different arrays
        // holding equal locator bytes hit the same cache entry.
        ByteBuffer locatorKey = ByteBuffer.wrap(processor.getLobLocator());
        boolean isTmpLob = processor.needFree();
        // Non-temporary LOBs skip the cache and get a fresh YasBlob on every call.
        if (isTmpLob && tmpBlobs.containsKey(locatorKey)) {
            return (YasBlob) tmpBlobs.get(locatorKey);
        }
        YasBlob blob = new YasBlob(false);
        blob.setLobProcessor(processor);
        blob.setConnection(session.getConnection());
        if (isTmpLob) {
            tmpBlobs.put(locatorKey, blob);
        }
        return blob;
    }

    @Override
    public Object getObject(byte[] data, Class clazz, YasConnection connection) throws SQLException {
        YasonValue yasonValue = readYasonValue(data);
        // The requested class must be a supertype of the decoded value's runtime class. Asking for
        // Object.class always succeeds, while an unrelated class raises a transform error naming
        // both types.
        if (clazz.isAssignableFrom(yasonValue.getClass())) {
            return yasonValue;
        } else {
            throw SQLError.transformException(getCurrentTypeName(),
                    clazz.getTypeName());
        }
    }

    @Override
    public Object getValue(byte[] bytes, int off, int len) throws SQLException {
        byte[] data = Arrays.copyOfRange(bytes, off, off + len);
        return readYasonValue(data);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Iterator iter = tmpBlobs.values().iterator();
            while (iter.hasNext()) {
                YasBlob blob = (YasBlob) iter.next();
                try {
                    // Each blob is freed in its own try, so one failure does not stop the rest.
                    // super.finalize runs even if the iteration throws.
                    blob.free();
                } catch (Exception e) {
                    // if free() raise exception, ignore it.
                }
            }
        } finally {
            super.finalize();
        }
    }
}
