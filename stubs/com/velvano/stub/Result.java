// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import com.velvano.SessionImpl;
import com.velvano.protocol.Packet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What one execute answers: kind, result fields and rows, update count, out rows, implicit result
 * sets and per-set batch errors; write() lays it out as SessionImpl.readExecuteResult reads it.
 */
class Result {
    byte sqlKind;
    List<Codec.FieldDef> fields = new ArrayList<>();
    List<byte[][]> rows = new ArrayList<>();
    long updateCount;
    List<byte[][]> outRows = new ArrayList<>();
    List<Result> implicits = new ArrayList<>();
    List<Object[]> batchErrors = new ArrayList<>();

    Result(byte sqlKind) {
        this.sqlKind = sqlKind;
    }

    /**
     * Takes the fields and rows of a query's result.
     */
    Result read(ServerSession s, ResultSet rs) throws SQLException {
        fields = Codec.fieldsOf(s.server, rs.getMetaData());
        rows = Codec.rowsOf(s, rs, fields);
        return this;
    }

    private void writeRowSet(Packet p) {
        Codec.writeFields(p, fields);
        Codec.writeRows(p, rows, fields.size());
    }

    /**
     * The fields and rows as a cursor value.
     */
    byte[] cursor() {
        Packet p = new Packet(64, SessionImpl.PROTOCOL_CHARSET);
        writeRowSet(p);
        return p.getBuffer();
    }

    void write(Packet p, short stmtId, int paramCount) {
        p.writeShort(stmtId);
        p.writeByte(sqlKind);
        Codec.writeParamFields(p, paramCount);
        writeRowSet(p);
        p.writeLong(updateCount);
        Codec.writeRows(p, outRows, outRows.isEmpty() ? 0 : outRows.get(0).length);
        p.writeInt(implicits.size());
        for (Result implicit : implicits) {
            implicit.writeRowSet(p);
        }
        p.writeInt(batchErrors.size());
        for (Object[] error : batchErrors) {
            p.writeInt((Integer) error[0]);
            p.writeString((String) error[1]);
        }
    }
}
