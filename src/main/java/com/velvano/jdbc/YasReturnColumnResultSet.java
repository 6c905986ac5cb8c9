package com.velvano.jdbc;

import java.sql.ResultSet;

/**
 * The generated keys of a statement: the rows its INSERT returned, in the key fields.
 */
public class YasReturnColumnResultSet extends ResultSetImpl {
    /**
     * An empty set: no columns and no rows.
     */
    public YasReturnColumnResultSet(StatementImpl statement) {
        this(statement, new Field[0], null);
    }

    public YasReturnColumnResultSet(StatementImpl statement, Field[] fields, RowData rows) {
        super(statement, null, fields, rows, 0, 0, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY,
                ResultSet.HOLD_CURSORS_OVER_COMMIT);
    }

    /**
     * Appends the keys of one more inserted row.
     */
    public void addRow(Row row) {
        rows.addRow(row);
    }
}
