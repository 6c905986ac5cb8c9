// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import java.sql.SQLException;

/**
 * A feature of the stand-in server that runs some SQL itself instead of handing it to H2.
 */
interface SqlHandler {
    /**
     * The result of the SQL, or null when this handler does not take it.
     */
    Result tryRun(ServerSession session, String sql, Param[] params, byte[][][] sets) throws SQLException;
}
