package com.velvano.udt;

import com.velvano.Session;
import com.velvano.jdbc.Field;
import com.velvano.jdbc.ResultSetImpl;
import com.velvano.jdbc.RowData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * The rows of YasArray.getResultSet: INDEX, the 1-based element position, and VALUE, the element.
 * A UDT element is decoded by the VALUE field's owner.name, which is the name under which the
 * session caches array.getElementDescriptor(), and getObject applies the map given here.
 */
public class YasArrayDataResultSet extends ResultSetImpl {
    private final Map map;

    public YasArrayDataResultSet(Session session, Field[] fields, RowData rows, Map map, YasArray array) {
        super(null, session, named(fields), rows, 0, 0, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY,
                ResultSet.HOLD_CURSORS_OVER_COMMIT);
        this.map = map;
    }

    private static Field[] named(Field[] fields) {
        if (fields[0].getName() == null) {
            fields[0].setName("INDEX");
        }
        if (fields[1].getName() == null) {
            fields[1].setName("VALUE");
        }
        return fields;
    }

    @Override
    public Object getObject(int column) throws SQLException {
        return map == null ? super.getObject(column) : super.getObject(column, map);
    }
}
