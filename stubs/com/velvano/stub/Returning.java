// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the database server: `insert ... returning cols into ?, ...` (or `:n`
 * markers) runs as H2's `select cols from final table (insert ...)`, answering one out row of the
 * returned columns per inserted row, for generated keys.
 */
class Returning implements SqlHandler {
    private static final Pattern RETURNING = Pattern.compile("(?is)(insert\\s.*)\\sreturning\\s+(.+?)\\s+into\\s+[?:\\w\\s,]+");

    @Override
    public Result tryRun(ServerSession session, String sql, Param[] params, byte[][][] sets) throws SQLException {
        Matcher m = RETURNING.matcher(sql.trim());
        if (!m.matches()) {
            return null;
        }
        Result result = new Result((byte) 2);
        String select = "select " + m.group(2) + " from final table (" + m.group(1) + ")";
        try (PreparedStatement ps = session.h2.prepareStatement(SqlText.toH2(session.server, select))) {
            for (byte[][] set : sets.length == 0 ? new byte[1][params.length][] : sets) {
                int in = 0;
                int[] outTypes = new int[params.length];
                int outs = 0;
                for (int i = 0; i < params.length; i++) {
                    if (params[i].isIn()) {
                        ps.setObject(++in, Codec.decode(session, params[i].type, set[i]));
                    } else {
                        outTypes[outs++] = params[i].type;
                    }
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        byte[][] row = new byte[outs][];
                        for (int k = 0; k < outs; k++) {
                            row[k] = Codec.encode(session, outTypes[k], rs.getObject(k + 1));
                        }
                        result.outRows.add(row);
                        result.updateCount++;
                    }
                }
            }
        }
        return result;
    }
}
