// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import com.velvano.util.ByteConverter;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The LOB store of the stand-in server. A locator is 10 bytes: type, flags (1 = temporary), and
 * the 8-byte id. BLOB content is bytes; CLOB content is UTF-8 text, read and written by character.
 */
class Lobs {
    private final Map<Long, byte[]> contents = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    byte[] store(int type, boolean temporary, byte[] content) {
        long id = nextId.getAndIncrement();
        contents.put(id, content);
        byte[] locator = new byte[10];
        locator[0] = (byte) type;
        locator[1] = (byte) (temporary ? 1 : 0);
        ByteConverter.int8(locator, 2, id);
        return locator;
    }

    byte[] content(byte[] locator) throws SQLException {
        byte[] content = contents.get(ByteConverter.int8(locator, 2));
        if (content == null) {
            throw new SQLException("LOB locator is invalid or freed", "22000", 3001);
        }
        return content;
    }

    private static boolean isText(byte[] locator) {
        return locator[0] != 30;
    }

    long length(byte[] locator) throws SQLException {
        byte[] content = content(locator);
        return isText(locator) ? new String(content, StandardCharsets.UTF_8).length() : content.length;
    }

    byte[] read(byte[] locator, long pos, int len) throws SQLException {
        byte[] content = content(locator);
        if (isText(locator)) {
            String text = new String(content, StandardCharsets.UTF_8);
            int from = (int) Math.min(text.length(), pos - 1);
            return text.substring(from, Math.min(text.length(), from + len)).getBytes(StandardCharsets.UTF_8);
        }
        int from = (int) Math.min(content.length, pos - 1);
        return Arrays.copyOfRange(content, from, Math.min(content.length, from + len));
    }

    /**
     * Writes at the 1-based position, growing the LOB as needed; answers the new length.
     */
    long write(byte[] locator, long pos, byte[] data) throws SQLException {
        byte[] content = content(locator);
        long id = ByteConverter.int8(locator, 2);
        if (isText(locator)) {
            StringBuilder text = new StringBuilder(new String(content, StandardCharsets.UTF_8));
            String added = new String(data, StandardCharsets.UTF_8);
            while (text.length() < pos - 1) {
                text.append(' ');
            }
            int from = (int) pos - 1;
            text.replace(from, Math.min(text.length(), from + added.length()), added);
            contents.put(id, text.toString().getBytes(StandardCharsets.UTF_8));
            return text.length();
        }
        int from = (int) pos - 1;
        byte[] grown = Arrays.copyOf(content, Math.max(content.length, from + data.length));
        System.arraycopy(data, 0, grown, from, data.length);
        contents.put(id, grown);
        return grown.length;
    }

    void free(byte[] locator) {
        contents.remove(ByteConverter.int8(locator, 2));
    }
}
