/*
 * Holds an XA transaction branch id in three final fields and gives it value equality, so ids
 * built from the same format id and byte contents match in hash-based maps and sets.
 */
package com.velvano.xa;

import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * A transaction branch id: format id, global transaction id and branch qualifier. Two ids are
 * equal when all three are.
 */
public class YasXid implements Xid {
    private final int formatId;
    private final byte[] gtrid;
    private final byte[] bqual;

    public YasXid(int formatId, byte[] gtrid, byte[] bqual) {
        this.formatId = formatId;
        this.gtrid = gtrid;
        this.bqual = bqual;
    }

    @Override
    public byte[] getBranchQualifier() {
        return bqual;
    }

    @Override
    public int getFormatId() {
        return formatId;
    }

    @Override
    public byte[] getGlobalTransactionId() {
        return gtrid;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof YasXid)) {
            return false;
        }
        YasXid that = (YasXid) other;
        // Arrays.equals compares contents: two ids whose gtrid arrays are separate objects holding
        // {1, 2} are equal, and two null arrays also count as equal.
        return formatId == that.formatId && Arrays.equals(gtrid, that.gtrid) && Arrays.equals(bqual, that.bqual);
    }

    @Override
    public int hashCode() {
        return (formatId * 31 + Arrays.hashCode(gtrid)) * 31 + Arrays.hashCode(bqual);
    }
}
