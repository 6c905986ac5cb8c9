package com.velvano.util;

import com.velvano.core.SqlKind;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * What the driver needs to know of a SQL text: its kind, whether a SELECT reads one table only (so
 * that ROWID can be added to its select list), and for an INSERT its table and whether it can add
 * several rows. The text is scanned into words and symbols with their parenthesis depth; comments
 * and string literals are skipped, and a quoted or dotted name is one word.
 */
public class YasSQL {
    private static final Set REFUSED = new HashSet(Arrays.asList("DISTINCT", "UNIQUE", "GROUP", "HAVING", "UNION",
            "INTERSECT", "MINUS", "EXCEPT", "JOIN"));
    private static final Set AGGREGATES = new HashSet(Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX", "LISTAGG",
            "STDDEV", "VARIANCE", "MEDIAN"));
    private static final Set FROM_END = new HashSet(Arrays.asList("WHERE", "ORDER", "CONNECT", "START", "FOR",
            "LIMIT", "OFFSET", "FETCH"));

    private String sql;
    private final List tokens = new ArrayList();
    private SqlKind sqlKind;
    /**
     * The parenthesis depth of the statement's first word; "top level" means this depth.
     */
    private int base;
    private int fromIndex;
    private boolean singleTable;
    private String insertTable;
    private boolean multiRowInsert;

    private static final class Token {
        final String text;
        final String upper;
        final int start;
        final int depth;
        final boolean word;

        Token(String text, int start, int depth, boolean word) {
            this.text = text;
            this.upper = text.toUpperCase(Locale.ROOT);
            this.start = start;
            this.depth = depth;
            this.word = word;
        }
    }

    public YasSQL(String sql) {
        parseSQL(sql);
    }

    /**
     * Parses a new text into this object; a null text is of kind OTHER.
     */
    public void parseSQL(String sql) {
        this.sql = sql;
        tokens.clear();
        fromIndex = -1;
        singleTable = false;
        insertTable = null;
        multiRowInsert = false;
        if (sql != null) {
            tokenize(sql);
        }
        // The kind is the first word after any opening parentheses.
        int first = 0;
        while (first < tokens.size() && token(first).text.equals("(")) {
            first++;
        }
        base = first;
        String head = first < tokens.size() && token(first).word ? token(first).upper : "";
        if (head.equals("SELECT") || head.equals("WITH")) {
            sqlKind = SqlKind.SELECT;
            singleTable = head.equals("SELECT") && readsSingleTable(first);
        } else if (head.equals("INSERT") || head.equals("UPDATE") || head.equals("DELETE") || head.equals("MERGE")) {
            sqlKind = SqlKind.valueOf(head);
            if (sqlKind == SqlKind.INSERT) {
                parseInsert(first);
            }
        } else {
            sqlKind = SqlKind.OTHER;
        }
    }

    private Token token(int index) {
        return (Token) tokens.get(index);
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.' || c == '"';
    }

    private void tokenize(String s) {
        int depth = 0;
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (s.startsWith("--", i)) {
                int end = s.indexOf('\n', i);
                i = end < 0 ? n : end + 1;
            } else if (s.startsWith("/*", i)) {
                int end = s.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
            } else if (c == '\'') {
                // A doubled quote inside a literal reads as two literals side by side.
                int end = s.indexOf('\'', i + 1);
                tokens.add(new Token("'", i, depth, false));
                i = end < 0 ? n : end + 1;
            } else if (isNameChar(c)) {
                int start = i;
                while (i < n && isNameChar(s.charAt(i))) {
                    if (s.charAt(i) == '"') {
                        int end = s.indexOf('"', i + 1);
                        i = end < 0 ? n : end + 1;
                    } else {
                        i++;
                    }
                }
                tokens.add(new Token(s.substring(start, i), start, depth, true));
            } else {
                if (c == ')') {
                    depth--;
                }
                tokens.add(new Token(String.valueOf(c), i, depth, false));
                if (c == '(') {
                    depth++;
                }
                i++;
            }
        }
    }

    /**
     * The index of the first top-level word from the given index on, -1 when there is none.
     */
    private int indexOfWord(String upper, int from) {
        for (int k = Math.max(from, 0); k < tokens.size(); k++) {
            Token t = token(k);
            if (t.depth == base && t.word && t.upper.equals(upper)) {
                return k;
            }
        }
        return -1;
    }

    /**
     * True for a SELECT with a top-level FROM naming one table: no join, comma-separated list or
     * subquery there, and no DISTINCT, GROUP BY, set operator or aggregate function in the select
     * list.
     */
    private boolean readsSingleTable(int first) {
        fromIndex = indexOfWord("FROM", first + 1);
        if (fromIndex < 0) {
            return false;
        }
        for (int k = first + 1; k < tokens.size(); k++) {
            Token t = token(k);
            // a word outside the parentheses around the SELECT joins it to something else
            if (t.word && (t.depth < base || t.depth == base && REFUSED.contains(t.upper))) {
                return false;
            }
            if (t.word && k < fromIndex && AGGREGATES.contains(t.upper) && k + 1 < tokens.size()
                    && token(k + 1).text.equals("(")) {
                return false;
            }
        }
        for (int k = fromIndex + 1; k < tokens.size(); k++) {
            Token t = token(k);
            if (t.depth != base) {
                continue;
            }
            if (t.word && FROM_END.contains(t.upper)) {
                break;
            }
            if (t.text.equals(",") || t.text.equals("(")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The table is the name after INTO, as written. Several rows come from an INSERT ... SELECT or
     * from more than one VALUES tuple.
     */
    private void parseInsert(int first) {
        int into = indexOfWord("INTO", first + 1);
        if (into >= 0 && into + 1 < tokens.size() && token(into + 1).word) {
            insertTable = token(into + 1).text;
        }
        int values = indexOfWord("VALUES", into + 1);
        int tuples = 0;
        for (int k = first + 1; k < tokens.size(); k++) {
            Token t = token(k);
            if (values < 0 && t.word && t.upper.equals("SELECT")) {
                multiRowInsert = true;
            }
            if (values >= 0 && k > values && t.depth == base && t.text.equals("(")) {
                tuples++;
            }
        }
        multiRowInsert |= tuples > 1;
    }

    public boolean isSELECT() {
        return sqlKind == SqlKind.SELECT;
    }

    public boolean isHasDML() {
        return sqlKind.isDML();
    }

    public SqlKind getSqlKind() {
        return sqlKind;
    }

    public boolean canUpdatable() {
        return singleTable;
    }

    public boolean canScrollSensitive() {
        return singleTable;
    }

    /**
     * The table that a single-table SELECT reads, as written; null for other statements.
     */
    public String getSelectTable() {
        return singleTable ? token(fromIndex + 1).text : null;
    }

    /**
     * A single-table SELECT without what follows its FROM clause (WHERE, ORDER BY, ...), so that a
     * condition of its own can follow.
     */
    public String getSelectFrom() {
        for (int k = fromIndex + 1; k < tokens.size(); k++) {
            Token t = token(k);
            if (t.depth == base && t.word && FROM_END.contains(t.upper)) {
                return sql.substring(0, t.start);
            }
        }
        return sql;
    }

    /**
     * The table of an INSERT as written, null for other statements.
     */
    public String getInsertTable() {
        return insertTable;
    }

    /**
     * True for an INSERT that can add several rows.
     */
    public boolean isMultiRowInsert() {
        return multiRowInsert;
    }

    /**
     * The text with ", ROWID" added at the end of the top-level select list, before its FROM; the
     * text unchanged when it has no such FROM.
     */
    public String getRowIDAppendSQL(Connection connection) throws SQLException {
        if (!isSELECT() || fromIndex < 0) {
            return sql;
        }
        int from = token(fromIndex).start;
        int end = from;
        while (end > 0 && Character.isWhitespace(sql.charAt(end - 1))) {
            end--;
        }
        return sql.substring(0, end) + ", ROWID " + sql.substring(from);
    }
}
