/*
 * Checks user-defined types (objects, varrays and nested tables) through JDBC against `server`,
 * logged in as hr. `types` creates every type and the tables `udt_tab` and `xml_tab` once. Tests
 * write rows to `udt_tab` with `insert`, each under its own id, and read them back with `select`,
 * passing an optional type map. `Point` and `Item` are `SQLData` mappings read in attribute order.
 * The other tests inspect type descriptors, the bytes of a serialized struct, array slicing, OUT
 * parameters, XMLTYPE attributes and JSON attributes.
 */
package com.velvano.udt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvano.Session;
import com.velvano.StandInTestBase;
import com.velvano.jdbc.YasConnection;
import com.velvano.json.YasonFactory;
import com.velvano.json.YasonParser;
import com.velvano.util.ByteConverter;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UdtTest extends StandInTestBase {
    /** Reads POINT_T. */
    static class Point implements SQLData {
        /**
         * Filled by `readSQL` in the attribute order x, then y.
         */
        int x;
        int y;

        @Override
        public String getSQLTypeName() {
            return "point_t";
        }

        @Override
        public void readSQL(SQLInput in, String typeName) throws SQLException {
            x = in.readInt();
            y = in.readInt();
        }

        @Override
        public void writeSQL(SQLOutput out) {
        }
    }

    /** ITEM_T, each attribute read by its own reader. */
    static class Item implements SQLData {
        /**
         * Nine slots, in the order `readSQL` fills them: name, n, w, whether w was null, d, ts, r,
         * seg and tags.
         */
        Object[] values;

        @Override
        public String getSQLTypeName() {
            return "hr.item_t";
        }

        @Override
        public void readSQL(SQLInput in, String typeName) throws SQLException {
            // `wasNull` comes right after `readBigDecimal`, so slot 3 records whether attribute w
            // was null.
            values = new Object[] {in.readString(), in.readInt(), in.readBigDecimal(), in.wasNull(), in.readDate(),
                in.readTimestamp(), in.readBytes(), in.readObject(), in.readArray()};
        }

        @Override
        public void writeSQL(SQLOutput out) throws SQLException {
            // Writes the eight attributes in declared order and skips slot 3, which holds the null
            // flag rather than an attribute.
            out.writeString((String) values[0]);
            out.writeInt((Integer) values[1]);
            out.writeBigDecimal((BigDecimal) values[2]);
            out.writeDate((Date) values[4]);
            out.writeTimestamp((Timestamp) values[5]);
            out.writeBytes((byte[]) values[6]);
            out.writeStruct((Struct) values[7]);
            out.writeArray((Array) values[8]);
        }
    }

    @BeforeAll
    static void types() throws SQLException {
        try (Connection conn = hr(); Statement st = conn.createStatement()) {
            st.execute("create type point_t as object (x int, y int)");
            st.execute("create type line_t as object (a point_t, b point_t)");
            st.execute("create type tags_t as varray(5) of varchar(20)");
            // The element type is qualified with the hr schema, while the other types are named
            // without one.
            st.execute("create type points_t as table of hr.point_t");
            st.execute("create type item_t as object (name varchar(20), n int, w number, d date, ts timestamp,"
                    + " r raw(8), seg line_t, tags tags_t)");
            st.execute("create type ver_t as object (a int)");
            st.execute("create type note_t as object (s varchar(300), doc xmltype)");
            st.execute("create type doc_t as object (j json)");
            st.execute("create table udt_tab(id int, it item_t, ln line_t, pts points_t, tags tags_t, v ver_t, nt note_t, dt doc_t)");
            st.execute("create table xml_tab(id int, doc xmltype)");
            st.execute("insert into xml_tab values (1, '<a>x</a>')");
        }
    }

    private static Connection hr() throws SQLException {
        return DriverManager.getConnection(url(server), "hr", "hr");
    }

    private static Struct point(Connection conn, int x, int y) throws SQLException {
        return conn.createStruct("point_t", new Object[] {x, y});
    }

    private static Object select(Connection conn, String column, int id, Map<String, Class<?>> map) throws SQLException {
        // The id goes straight into the SQL, and the test fails unless that id has a row.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select " + column + " from udt_tab where id = " + id)) {
            assertTrue(rs.next());
            return rs.getObject(1, map);
        }
    }

    private static void insert(Connection conn, String columns, Object... values) throws SQLException {
        // Builds one placeholder per value. Example: three values give "(?, ?, ?)".
        try (PreparedStatement ps = conn.prepareStatement("insert into udt_tab(" + columns + ") values (?" + ", ?".repeat(values.length - 1) + ")")) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    @Test
    void typeDescriptors() throws SQLException {
        try (Connection conn = hr()) {
            Session session = ((YasConnection) conn).getSession();
            // An unqualified name resolves in the hr schema to HR.ITEM_T, and its attribute
            // descriptors are loaded with it.
            YasTypeDescriptor item = YasTypeDescriptor.getInstance(session, "item_t");
            assertEquals("HR.ITEM_T", item.getFullTypeName());
            assertEquals(Arrays.asList(26, 4, 12, 13, 16, 28, 36, 37), item.getAttrTypes());
            // Index 6 is the seg attribute of type line_t, and attribute 1 of line_t is b, of type
            // point_t.
            assertEquals("HR.LINE_T", item.getAttrDescriptor(6).getFullTypeName());
            assertEquals("HR.POINT_T", item.getAttrDescriptor(6).getAttrDescriptor(1).getFullTypeName());
            YasTypeDescriptor points = YasTypeDescriptor.getInstance(session, "\"HR\".points_t");
            assertEquals("HR.POINT_T", points.getElementDescriptor().getFullTypeName());
            // Quoted, unquoted and space-padded spellings all resolve to the same cached
            // descriptor object.
            assertSame(item, YasTypeDescriptor.getInstance(session, " \"HR\".\"ITEM_T\" "));
            SQLException e = assertThrows(SQLException.class, () -> YasTypeDescriptor.getInstance(session, "no_such_t"));
            assertEquals("Unable to resolve type no_such_t", e.getMessage());

            // a value of the type replaced since it was cached reloads it
            long toid = YasTypeDescriptor.getInstance(session, "ver_t").getToid();
            try (Connection other = hr(); Statement st = other.createStatement()) {
                st.execute("create or replace type ver_t as object (a int, b varchar(10))");
                insert(other, "id, v", 5, other.createStruct("ver_t", new Object[] {1, "b"}));
            }
            // The row read back has the replaced type's two attributes, and the cached descriptor
            // now has a new toid.
            assertArrayEquals(new Object[] {1, "b"}, ((Struct) select(conn, "v", 5, null)).getAttributes());
            assertNotEquals(toid, YasTypeDescriptor.getInstance(session, "ver_t").getToid());
        }
    }

    @Test
    void structs() throws SQLException {
        try (Connection conn = hr()) {
            // The second point of the line is null, so it is written as a null attribute.
            insert(conn, "id, ln", 1, conn.createStruct("line_t", new Object[] {point(conn, 1, 2), null}));
            Struct line = (Struct) select(conn, "ln", 1, null);
            assertEquals("HR.LINE_T", line.getSQLTypeName());
            assertArrayEquals(new Object[] {1, 2}, ((Struct) line.getAttributes()[0]).getAttributes());
            assertNull(line.getAttributes()[1]);
            // The map key "point_t" has neither the schema nor the case of HR.POINT_T, yet it maps
            // the attribute to `Point`; the null attribute stays null.
            Object[] mapped = line.getAttributes(Map.of("point_t", Point.class));
            assertEquals(2, ((Point) mapped[0]).y);
            assertNull(mapped[1]);
        }
    }

    @Test
    void sqlData() throws SQLException {
        try (Connection conn = hr()) {
            Item item = new Item();
            // w is null, so the flag `readSQL` reads back in slot 3 is true.
            item.values = new Object[] {"it", 7, null, true, Date.valueOf("2024-01-02"), Timestamp.valueOf("2024-01-02 03:04:05.123456"),
                new byte[] {1, 2}, conn.createStruct("line_t", new Object[] {point(conn, 3, 4), point(conn, 5, 6)}),
                conn.createArrayOf("tags_t", new Object[] {"t1", null})};
            insert(conn, "id, it", 2, item);
            Item back = (Item) select(conn, "it", 2, Map.of("ITEM_T", Item.class));
            // Only the first seven slots are compared by value. The struct and the array come back
            // as new objects, so they are checked through their attributes and elements instead.
            assertArrayEquals(Arrays.copyOf(item.values, 7), Arrays.copyOf(back.values, 7));
            // Attribute b of the line is point (5, 6), and its attribute 1 is y, which is 6.
            assertEquals(6, ((Struct) ((Struct) back.values[7]).getAttributes()[1]).getAttributes()[1]);
            // The varray keeps its null element.
            assertArrayEquals(new Object[] {"t1", null}, (Object[]) ((Array) back.values[8]).getArray());
        }
    }

    @Test
    void arrays() throws SQLException {
        try (Connection conn = hr()) {
            insert(conn, "id, tags, pts", 3, conn.createArrayOf("tags_t", new Object[] {"a", "b", "c", "d", "e"}),
                    conn.createArrayOf("points_t", new Object[] {point(conn, 1, 2), point(conn, 3, 4)}));
            ResultSet row = conn.createStatement().executeQuery("select tags from udt_tab where id = 3");
            assertTrue(row.next());
            Array tags = row.getArray("TAGS");
            assertArrayEquals(new Object[] {"a", "b", "c", "d", "e"}, (Object[]) tags.getArray());
            // Positions are 1-based, and a count past the end is cut short: starting at 4 with
            // count 10 gives only d and e.
            assertArrayEquals(new Object[] {"d", "e"}, (Object[]) tags.getArray(4, 10));
            // A start past the last element gives an empty array rather than an error.
            assertEquals(0, ((Object[]) tags.getArray(9, 1)).length);
            assertEquals(Types.VARCHAR, tags.getBaseType());
            assertEquals("VARCHAR", tags.getBaseTypeName());
            // Each row carries the element's 1-based INDEX and its VALUE. Starting at 2 with count
            // 2 gives rows 2 and 3, and the second row is index 3, "c".
            for (ResultSet rs : new ResultSet[] {tags.getResultSet(2, 2), tags.getResultSet(2, 2, Map.of())}) {
                assertTrue(rs.next() && rs.next());
                assertEquals(3, rs.getInt("INDEX"));
                assertEquals("c", rs.getString("VALUE"));
                assertFalse(rs.next());
            }
            // Position 0 and a negative count are both refused.
            assertThrows(SQLException.class, () -> tags.getArray(0, 1));
            assertThrows(SQLException.class, () -> tags.getResultSet(1, -1));

            Array points = (Array) select(conn, "pts", 3, null);
            assertEquals(Types.STRUCT, points.getBaseType());
            assertEquals("HR.POINT_T", points.getBaseTypeName());
            Map<String, Class<?>> map = Map.of("POINT_T", Point.class);
            // Element 2 is point (3, 4). Slicing from 2 with count 1 gives that same point, so its
            // y is 4.
            assertEquals(3, ((Point) ((Object[]) points.getArray(map))[1]).x);
            assertEquals(4, ((Point) ((Object[]) points.getArray(2, 1, map))[0]).y);
            // Row 9 puts a null first in the nested table; mapping keeps that null and still maps
            // the point after it.
            insert(conn, "id, pts", 9, conn.createArrayOf("points_t", new Object[] {null, point(conn, 3, 4)}));
            Object[] gaps = (Object[]) ((Array) select(conn, "pts", 9, null)).getArray(map);
            assertNull(gaps[0]);
            assertEquals(4, ((Point) gaps[1]).y);
            ResultSet rs = points.getResultSet();
            assertTrue(rs.next());
            assertEquals(2, ((Struct) rs.getObject("VALUE")).getAttributes()[1]);
            rs = points.getResultSet(map);
            assertTrue(rs.next());
            // Column 2 of the result set is VALUE, mapped here to `Point`.
            assertEquals(1, ((Point) rs.getObject(2)).x);

            // After `free`, reading the array either way throws.
            tags.free();
            assertThrows(SQLException.class, tags::getArray);
            assertThrows(SQLException.class, tags::getResultSet);
        }
    }

    @Test
    void outParameters() throws SQLException {
        try (Connection conn = hr()) {
            insert(conn, "id, ln, pts", 4, conn.createStruct("line_t", new Object[] {point(conn, 1, 2), point(conn, 3, 4)}),
                    conn.createArrayOf("points_t", new Object[] {point(conn, 5, 6)}));
            try (CallableStatement cs = conn.prepareCall("begin select ln, pts into :1, :2 from udt_tab where id = :3; end;")) {
                // The type name is given unqualified for the struct and with its schema for the
                // array.
                cs.registerOutParameter(1, Types.STRUCT, "line_t");
                cs.registerOutParameter(2, Types.ARRAY, "hr.points_t");
                cs.setInt(3, 4);
                cs.execute();
                // Attribute b of the line is point (3, 4), whose x is 3.
                assertEquals(3, ((Struct) ((Struct) cs.getObject(1)).getAttributes()[1]).getAttributes()[0]);
                assertEquals(6, ((Struct) ((Object[]) cs.getArray(2).getArray())[0]).getAttributes()[1]);
            }
            try (CallableStatement cs = conn.prepareCall("begin select doc into :1 from xml_tab where id = 1; end;")) {
                cs.registerOutParameter(1, Types.SQLXML);
                cs.execute();
                assertEquals("<a>x</a>", cs.getSQLXML(1).getString());
            }
        }
    }

    /** YasUdtSerializer: a 253-byte string reads back; a String XMLTYPE attribute encodes. */
    @Test
    void longStringsAndStringXmlAttributes() throws SQLException {
        try (Connection conn = hr()) {
            String text = "x".repeat(253);
            Struct note = conn.createStruct("note_t", new Object[] {text, "<a/>"});
            insert(conn, "id, nt", 6, note);
            // The 8-byte value at offset 287 (20 + 256 + 1 + 10) of the serialized struct must
            // equal the toid of SYS.XMLTYPE.
            assertEquals(text, ((Struct) select(conn, "nt", 6, null)).getAttributes()[0]);
            // header, string (3 + 253 bytes), XMLTYPE struct (length byte, 10 bytes, toid)
            assertEquals(YasTypeDescriptor.getInstance(((YasConnection) conn).getSession(), "SYS.XMLTYPE").getToid(),
                    ByteConverter.int8(((YasStruct) note).getSerialData(), 20 + 256 + 1 + 10));
        }
    }

    /** A struct's XMLTYPE attribute, written as a String or an SQLXML, reads back with its text. */
    @Test
    void xmlAttributes() throws SQLException {
        try (Connection conn = hr()) {
            SQLXML xml = conn.createSQLXML();
            xml.setString("<p>b</p>");
            insert(conn, "id, nt", 7, conn.createStruct("note_t", new Object[] {"a", "<p>a</p>"}));
            insert(conn, "id, nt", 8, conn.createStruct("note_t", new Object[] {"b", xml}));
            // Both rows come back as `SQLXML`, whether the attribute was written as a String or as
            // an `SQLXML`.
            assertEquals("<p>a</p>", ((SQLXML) ((Struct) select(conn, "nt", 7, null)).getAttributes()[1]).getString());
            assertEquals("<p>b</p>", ((SQLXML) ((Struct) select(conn, "nt", 8, null)).getAttributes()[1]).getString());
        }
    }

    /** A JSON attribute written as a YASON stream longer than one 2048-byte chunk reads back whole. */
    @Test
    void jsonStreamAttributes() throws Exception {
        try (Connection conn = hr()) {
            // 5000 characters make the YASON data longer than a single 2048-byte chunk.
            String text = "[\"" + "j".repeat(5000) + "\"]";
            YasonParser parser = new YasonFactory().createJsonTextParser(new StringReader(text));
            // `next` moves the parser onto the array, so that `getValue` returns its binary YASON
            // encoding.
            parser.next();
            insert(conn, "id, dt", 10, conn.createStruct("doc_t", new Object[] {new ByteArrayInputStream(parser.getValue().getBinaryData())}));
            assertEquals(text, ((Struct) select(conn, "dt", 10, null)).getAttributes()[0].toString());
        }
    }
}
