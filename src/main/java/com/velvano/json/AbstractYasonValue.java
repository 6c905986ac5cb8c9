package com.velvano.json;

import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.ByteConverter;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A JSON value held in YASON, the driver's binary JSON form: a tag byte followed by its payload,
 * with lengths and counts as int4 (ByteConverter, big-endian).
 * <ul>
 * <li>0 null, 1 false, 2 true: no payload;</li>
 * <li>3 number: int4 length and the number's JSON text, as written;</li>
 * <li>4 string: int4 length and the UTF-8 bytes;</li>
 * <li>5 array: int4 count and the elements;</li>
 * <li>6 object: int4 member count and per member its name, as a string value, then its value.</li>
 * </ul>
 */
public abstract class AbstractYasonValue implements YasonValue {
    static final byte NULL = 0, FALSE = 1, TRUE = 2, NUMBER = 3, STRING = 4, ARRAY = 5, OBJECT = 6;
    private static final String[] LITERALS = {"null", "false", "true"};

    private final byte[] data;

    AbstractYasonValue(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getBinaryData() {
        return data;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        walk(data, 0, text);
        return text.toString();
    }

    /**
     * Decodes the one value that starts at offset.
     */
    public static YasonValue buildYasonValue(byte[] data, int offset) throws SQLException {
        try {
            return new Value(Arrays.copyOfRange(data, offset, walk(data, offset, null)));
        } catch (RuntimeException e) {
            throw SQLError.createSQLException("invalid YASON data", YasState.DATA_ERROR, e);
        }
    }

    /**
     * Steps over the value at off, appending its JSON text when text is not null; returns the
     * offset after the value.
     */
    private static int walk(byte[] data, int off, StringBuilder text) {
        byte tag = data[off++];
        switch (tag) {
            case NULL:
            case FALSE:
            case TRUE:
                if (text != null) {
                    text.append(LITERALS[tag]);
                }
                return off;
            case NUMBER:
            case STRING:
                int length = ByteConverter.int4(data, off);
                off += 4;
                if (text != null) {
                    String s = new String(data, off, length, StandardCharsets.UTF_8);
                    if (tag == NUMBER) {
                        text.append(s);
                    } else {
                        quote(text, s);
                    }
                }
                return off + length;
            case ARRAY:
            case OBJECT:
                int count = ByteConverter.int4(data, off);
                off += 4;
                append(text, tag == ARRAY ? "[" : "{");
                for (int i = 0; i < count; i++) {
                    append(text, i > 0 ? "," : "");
                    if (tag == OBJECT) {
                        off = walk(data, off, text);
                        append(text, ":");
                    }
                    off = walk(data, off, text);
                }
                append(text, tag == ARRAY ? "]" : "}");
                return off;
            default:
                throw new IllegalArgumentException("unknown YASON tag " + tag);
        }
    }

    private static void append(StringBuilder text, String s) {
        if (text != null) {
            text.append(s);
        }
    }

    /**
     * Appends s as a JSON string literal.
     */
    private static void quote(StringBuilder text, String s) {
        text.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int escape = "\"\\\b\f\n\r\t".indexOf(c);
            if (escape >= 0) {
                text.append('\\').append("\"\\bfnrt".charAt(escape));
            } else if (c < 0x20) {
                text.append(String.format("\\u%04x", (int) c));
            } else {
                text.append(c);
            }
        }
        text.append('"');
    }

    /**
     * The value class: the kind is the tag byte of the data.
     */
    static final class Value extends AbstractYasonValue {
        Value(byte[] data) {
            super(data);
        }
    }
}
