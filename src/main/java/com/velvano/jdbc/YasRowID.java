package com.velvano.jdbc;

import com.velvano.util.Utils;

import java.sql.RowId;
import java.util.Arrays;

/**
 * A ROWID value: the server's rowid bytes. Its text is their hex form; two rowids are equal when
 * their bytes are.
 */
public class YasRowID implements RowId {
    private final byte[] bytes;

    public YasRowID(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getRowIdBytes() {
        return bytes;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return Utils.toHexString(bytes);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof YasRowID && Arrays.equals(bytes, ((YasRowID) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
