/*
 * Reads JSON text from a Reader one value per next() call and encodes each into YASON bytes by
 * recursive descent. parseValue chooses the kind from the first non-space character,
 * parseContainer recurses into it for members, and readString decodes string escapes. All input
 * passes through a one-character lookahead in peeked, shared by peek, read and skipSpace, so a
 * character can be inspected before it is consumed. getValue returns what the latest next()
 * produced, or null once the text has ended.
 */
package com.velvano.json;

import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.ByteConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * Reads the JSON values of a text one by one, each encoded into YASON (see AbstractYasonValue).
 * Values may be separated by white space; malformed text is refused.
 */
public class YasonParser {
    /**
     * JSON number grammar: "-0.5e+3" matches, but "01", "1." and "+1" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
    /**
     * Not -1, because -1 is the reader's end-of-text result, and peeked must tell "nothing cached"
     * apart from "end reached".
     */
    private static final int NONE = -2;

    private final Reader reader;
    private int peeked = NONE;
    private YasonValue value;

    YasonParser(Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads the next value of the text; false at the end of the text.
     */
    public boolean next() throws SQLException {
        try {
            // Only white space left means the text has ended; getValue then returns null.
            if (skipSpace() < 0) {
                value = null;
                return false;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            parseValue(out);
            value = new AbstractYasonValue.Value(out.toByteArray());
            return true;
        } catch (IOException e) {
            throw SQLError.createSQLException(e.getMessage(), YasState.IO_ERROR, e);
        }
    }

    /**
     * The value read by the last next().
     */
    public YasonValue getValue() {
        return value;
    }

    private int peek() throws IOException {
        if (peeked == NONE) {
            peeked = reader.read();
        }
        return peeked;
    }

    private int read() throws IOException {
        int c = peek();
        peeked = NONE;
        return c;
    }

    /**
     * Skips white space and returns the next character, unread (-1 at the end).
     */
    private int skipSpace() throws IOException {
        // At the end of the text peek() gives -1, which indexOf never finds, so the loop stops.
        while (" \t\r\n".indexOf(peek()) >= 0) {
            read();
        }
        return peek();
    }

    private void expect(char c) throws IOException, SQLException {
        if (skipSpace() != c) {
            throw malformed();
        }
        read();
    }

    private static SQLException malformed() {
        return SQLError.createSQLException("malformed JSON text", YasState.DATA_ERROR);
    }

    private void parseValue(ByteArrayOutputStream out) throws IOException, SQLException {
        int c = skipSpace();
        if (c == '{' || c == '[') {
            read();
            parseContainer(out, c == '{' ? AbstractYasonValue.OBJECT : AbstractYasonValue.ARRAY, c == '{' ? '}' : ']');
        } else if (c == '"') {
            read();
            writeText(out, AbstractYasonValue.STRING, readString());
        } else if (c == 't' || c == 'f' || c == 'n') {
            // The first letter was only peeked, so the loop reads it again and compares the whole
            // word.
            String literal = c == 't' ? "true" : c == 'f' ? "false" : "null";
            for (int i = 0; i < literal.length(); i++) {
                if (read() != literal.charAt(i)) {
                    throw malformed();
                }
            }
            out.write(c == 't' ? AbstractYasonValue.TRUE : c == 'f' ? AbstractYasonValue.FALSE : AbstractYasonValue.NULL);
        } else {
            StringBuilder number = new StringBuilder();
            // Collects every character that can occur in a number, then checks the whole run at
            // once; an unexpected character or the end of the text leaves an empty run, which
            // fails the match.
            while ("+-.0123456789eE".indexOf(peek()) >= 0) {
                number.append((char) read());
            }
            if (!NUMBER.matcher(number).matches()) {
                throw malformed();
            }
            // The number is kept as written, so "1.50" keeps its trailing zero.
            writeText(out, AbstractYasonValue.NUMBER, number.toString());
        }
    }

    /**
     * Reads the members of an array or object up to its closing character, the opening one
     * already read, and writes the container.
     */
    private void parseContainer(ByteArrayOutputStream out, byte tag, char close) throws IOException, SQLException {
        // Members go to a separate buffer because their count must be written before them.
        ByteArrayOutputStream members = new ByteArrayOutputStream();
        int count = 0;
        if (skipSpace() == close) {
            read();
        } else {
            int c;
            do {
                if (tag == AbstractYasonValue.OBJECT) {
                    expect('"');
                    writeText(members, AbstractYasonValue.STRING, readString());
                    expect(':');
                }
                parseValue(members);
                count++;
                // Reads the separator or the closer; at the end of the text c is -1, which is not
                // the closing character, so the text is malformed.
                c = skipSpace();
                read();
            } while (c == ',');
            if (c != close) {
                throw malformed();
            }
        }
        out.write(tag);
        writeInt(out, count);
        members.writeTo(out);
    }

    /**
     * Reads a string literal up to its closing quote, the opening one already read.
     */
    private String readString() throws IOException, SQLException {
        StringBuilder s = new StringBuilder();
        // The end of the text (-1) is below 0x20, so an unterminated string is refused rather than
        // looping forever.
        for (int c = read(); c != '"'; c = read()) {
            if (c < 0x20) {
                throw malformed();
            }
            if (c == '\\') {
                c = read();
                if (c == 'u') {
                    c = 0;
                    for (int i = 0; i < 4; i++) {
                        int digit = Character.digit(read(), 16);
                        if (digit < 0) {
                            throw malformed();
                        }
                        c = c * 16 + digit;
                    }
                } else {
                    // The escape letter's index picks the character at the same index in the
                    // second string: 'n' is at index 6, which gives '\n'.
                    int escape = "\"\\/bfnrt".indexOf(c);
                    if (escape < 0) {
                        throw malformed();
                    }
                    c = "\"\\/\b\f\n\r\t".charAt(escape);
                }
            }
            s.append((char) c);
        }
        return s.toString();
    }

    private static void writeText(ByteArrayOutputStream out, byte tag, String text) {
        // The length written is the UTF-8 byte count, not the char count, so "é" gives 2.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(tag);
        writeInt(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        byte[] b = new byte[4];
        ByteConverter.int4(b, 0, value);
        out.write(b, 0, 4);
    }
}
