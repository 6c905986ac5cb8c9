// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import com.velvano.jdbc.Field;
import com.velvano.jdbc.YasTypes;
import com.velvano.json.AbstractYasonValue;
import com.velvano.json.YasonFactory;
import com.velvano.json.YasonParser;
import com.velvano.protocol.Packet;
import com.velvano.util.ByteConverter;

import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.api.Interval;

/**
 * Wire forms of the stand-in server: values between H2's Java objects and the bytes the driver's
 * accessors read, and the fields and rows sections of a response.
 */
class Codec {
    /**
     * A result column or table column as the driver's Field carries it.
     */
    static class FieldDef {
        String name;
        int type;
        int precision;
        int scale;
        int flag = Field.FLAG_NULLABLE;
        String udtOwner;
        String udtName;

        FieldDef(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }

    static void writeFields(Packet p, List<FieldDef> fields) {
        p.writeShort(fields.size());
        for (FieldDef f : fields) {
            p.writeString(f.name);
            p.writeByte((byte) f.type);
            p.writeInt(f.precision);
            p.writeInt(f.scale);
            p.writeInt(f.precision);
            p.writeInt(f.flag);
            p.writeString(f.udtOwner);
            p.writeString(f.udtName);
        }
    }

    /**
     * Parameter fields carry no name or type; the driver sets the types it registers.
     */
    static void writeParamFields(Packet p, int count) {
        List<FieldDef> fields = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            fields.add(new FieldDef(":" + i, 26));
        }
        writeFields(p, fields);
    }

    static void writeRows(Packet p, List<byte[][]> rows, int cellCount) {
        p.writeInt(rows.size());
        p.writeShort(cellCount);
        for (byte[][] row : rows) {
            for (byte[] cell : row) {
                p.writeBytes(cell);
            }
        }
    }

    /**
     * The type code of an H2 column: a remembered driver-specific type first, else by its JDBC type.
     */
    static int typeOf(StandInServer server, String table, String column, int jdbcType) {
        Integer remembered = server.columnTypes.get(table + "." + column);
        if (remembered != null) {
            return remembered;
        }
        if ("_ROWID_".equals(column)) {
            return 32;
        }
        switch (jdbcType) {
            case Types.CHAR:
                return 24;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return 12;
            case Types.FLOAT:
                return 11;
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return 17;
            case Types.OTHER:
            case Types.JAVA_OBJECT:
                return 26;
            default:
                int code = YasTypes.getYasType(jdbcType);
                return code == 0 ? 26 : code;
        }
    }

    static List<FieldDef> fieldsOf(StandInServer server, ResultSetMetaData md) throws SQLException {
        List<FieldDef> fields = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String label = md.getColumnLabel(i);
            FieldDef f = new FieldDef("_ROWID_".equals(label) ? "ROWID" : label,
                    typeOf(server, md.getTableName(i), md.getColumnName(i), md.getColumnType(i)));
            server.catalog.describe(f, md.getTableName(i), md.getColumnName(i));
            f.precision = md.getPrecision(i);
            f.scale = md.getScale(i);
            f.flag = (md.isNullable(i) == ResultSetMetaData.columnNoNulls ? 0 : Field.FLAG_NULLABLE)
                    | (md.isAutoIncrement(i) ? Field.FLAG_AUTO_INCREMENT : 0);
            fields.add(f);
        }
        return fields;
    }

    static List<byte[][]> rowsOf(ServerSession session, ResultSet rs, List<FieldDef> fields) throws SQLException {
        List<byte[][]> rows = new ArrayList<>();
        while (rs.next()) {
            byte[][] row = new byte[fields.size()][];
            for (int i = 0; i < row.length; i++) {
                int type = fields.get(i).type;
                row[i] = encode(session, type, type == 15 ? rs.getObject(i + 1, LocalTime.class) : rs.getObject(i + 1));
            }
            rows.add(row);
        }
        return rows;
    }

    /** The low bytes of the value, big-endian. */
    private static byte[] fixed(int size, long value) {
        byte[] b = new byte[8];
        ByteConverter.int8(b, 0, value);
        return Arrays.copyOfRange(b, 8 - size, 8);
    }

    static long micros(LocalDateTime ldt) {
        return ldt.toEpochSecond(ZoneOffset.UTC) * 1000000L + ldt.getNano() / 1000;
    }

    static LocalDateTime dateTime(long micros) {
        return LocalDateTime.ofEpochSecond(Math.floorDiv(micros, 1000000L),
                (int) Math.floorMod(micros, 1000000L) * 1000, ZoneOffset.UTC);
    }

    private static String text(Object value) throws SQLException {
        if (value instanceof java.sql.Clob) {
            java.sql.Clob clob = (java.sql.Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        return value.toString();
    }

    private static byte[] bytes(Object value) throws SQLException {
        if (value instanceof java.sql.Blob) {
            java.sql.Blob blob = (java.sql.Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        return value instanceof byte[] ? (byte[]) value : text(value).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The wire bytes of an H2 value under the type code; null for SQL NULL.
     */
    static byte[] encode(ServerSession session, int type, Object value) throws SQLException {
        if (value == null) {
            return null;
        }
        switch (type) {
            case 1:
                return new byte[] {(byte) (Boolean.TRUE.equals(value) ? 1 : 0)};
            case 2:
            case 6:
                return fixed(1, ((Number) value).longValue());
            case 3:
            case 7:
                return fixed(2, ((Number) value).longValue());
            case 4:
            case 8:
                return fixed(4, ((Number) value).longValue());
            case 19:
                Interval interval = (Interval) value;
                return fixed(4, interval.getYears() * 12 + interval.getMonths());
            case 5:
            case 20:
            case 32:
                return fixed(8, ((Number) value).longValue());
            case 10:
                return fixed(4, Float.floatToIntBits(((Number) value).floatValue()));
            case 11:
                return fixed(8, Double.doubleToLongBits(((Number) value).doubleValue()));
            case 12:
                byte[] buf = new byte[18];
                BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
                return Arrays.copyOf(buf, ByteConverter.bigDecimalToBytes(buf, 0, number));
            case 13:
            case 16:
            case 17:
            case 18:
                LocalDateTime ldt = value instanceof java.sql.Date ? ((java.sql.Date) value).toLocalDate().atStartOfDay()
                        : value instanceof LocalDate ? ((LocalDate) value).atStartOfDay()
                        : value instanceof OffsetDateTime ? ((OffsetDateTime) value).toLocalDateTime()
                        : value instanceof java.sql.Timestamp ? ((java.sql.Timestamp) value).toLocalDateTime()
                        : (LocalDateTime) value;
                return fixed(8, micros(ldt));
            case 15:
                LocalTime time = value instanceof java.sql.Time ? ((java.sql.Time) value).toLocalTime() : (LocalTime) value;
                return fixed(8, time.toNanoOfDay() / 1000);
            case 29:
            case 33:
            case 39:
                return session.server.lobs.store(type == 39 ? 29 : type, false, text(value).getBytes(StandardCharsets.UTF_8));
            case 30:
                return session.server.lobs.store(30, false, bytes(value));
            case 35:
                // JSON text kept in H2 goes out as a temporary BLOB of its YASON form
                YasonParser parser = new YasonFactory().createJsonTextParser(new StringReader(text(value)));
                parser.next();
                return session.server.lobs.store(30, true, parser.getValue().getBinaryData());
            case 24:
            case 25:
            case 26:
            case 27:
                return text(value).getBytes(StandardCharsets.UTF_8);
            case 36:
                // object bytes as stored; XMLTYPE text as a SYS.XMLTYPE struct
                return value instanceof byte[] ? (byte[]) value : session.server.catalog.xml(text(value));
            default:
                return bytes(value);
        }
    }

    /**
     * The Java object H2 takes for a parameter's wire bytes under its type code.
     */
    static Object decode(ServerSession session, int type, byte[] v) throws SQLException {
        if (v == null) {
            return null;
        }
        switch (type) {
            case 1:
                return v[0] != 0;
            case 2:
                return (int) v[0];
            case 6:
                return v[0] & 0xFF;
            case 3:
                return (int) ByteConverter.int2(v, 0);
            case 7:
                return ByteConverter.uint2(v, 0);
            case 4:
            case 19:
                return ByteConverter.int4(v, 0);
            case 8:
                return ByteConverter.uint4(v, 0);
            case 5:
            case 20:
            case 32:
                return ByteConverter.int8(v, 0);
            case 10:
                return ByteConverter.float4(v, 0);
            case 11:
                return ByteConverter.float8(v, 0);
            case 12:
                return ByteConverter.bytesToBigDecimal(v, 0, v.length);
            case 13:
            case 16:
            case 17:
            case 18:
                return dateTime(ByteConverter.int8(v, 0));
            case 15:
                return LocalTime.ofNanoOfDay(Math.floorMod(ByteConverter.int8(v, 0), 86400000000L) * 1000);
            case 29:
            case 33:
            case 39:
                return new String(session.server.lobs.content(v), StandardCharsets.UTF_8);
            case 30:
                return session.server.lobs.content(v);
            case 35:
                return AbstractYasonValue.buildYasonValue(session.server.lobs.content(v), 0).toString();
            case 24:
            case 25:
            case 26:
            case 27:
                return new String(v, StandardCharsets.UTF_8);
            case 36:
            case 37:
            case 38:
                return session.server.catalog.keep(v);
            default:
                return v;
        }
    }
}
