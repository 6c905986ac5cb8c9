package com.velvano.udt;

import com.velvano.Session;
import com.velvano.jdbc.Field;
import com.velvano.jdbc.ResultSetImpl;
import com.velvano.jdbc.RowData;

import java.util.Map;

public class YasArrayDataResultSet extends ResultSetImpl {
    public YasArrayDataResultSet(Session session, Field[] fields, RowData rows, Map map, YasArray array) {
        super(null, session, fields, rows, 0, 0, 0, 0, 0);
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
