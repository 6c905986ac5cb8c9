// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import com.velvano.core.DataType;

import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's SQL rewrites for H2, applied outside quotes and comments: `:n` and `:name`
 * markers become `?`, identifiers ending in `#` are quoted, ROWID becomes H2's _ROWID_, and the
 * driver-specific column types of CREATE TABLE become H2 types, their codes remembered.
 */
class SqlText {
    /** A parameter marker, `?` or `:n`. */
    static final Pattern MARKER = Pattern.compile("\\?|(?<![:\\w]):\\w+");
    private static final Pattern HASH_NAME = Pattern.compile("\\b([A-Za-z_][\\w$]*#)");
    private static final Pattern ROWID = Pattern.compile("(?i)(?<![\\w$])ROWID(?![\\w$])");
    private static final Pattern CREATE_TABLE = Pattern.compile(
            "(?is)\\s*create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?(?:[\\w$]+\\.)?([\\w$]+).*");
    private static final Pattern COLUMN_TYPE = Pattern.compile("(?i)([(,]\\s*)([A-Za-z_][\\w$]*)\\s+(UTINYINT|USMALLINT"
            + "|UINT|JSON|XMLTYPE|VECTOR(?:\\s*\\([^)]*\\))?|INTERVAL\\s+YEAR(?:\\s*\\(\\d+\\))?\\s+TO\\s+MONTH|TIME(?!\\s*\\())(?![\\w$])");
    /** The type codes to remember, by the type's first word; H2 keeps its own INTERVAL YEAR TO MONTH. */
    private static final Map<String, Integer> CODES = Map.of("UTINYINT", 6, "USMALLINT", 7, "UINT", 8,
            "INTERVAL", 19, "JSON", 35, "XMLTYPE", 39, "VECTOR", DataType.VECTOR);
    /** JSON is kept as its text, TIME with microseconds. */
    private static final Map<String, String> H2_TYPES = Map.of("UTINYINT", "SMALLINT", "USMALLINT", "INT",
            "UINT", "BIGINT", "JSON", "VARCHAR", "XMLTYPE", "CLOB", "VECTOR", "VARBINARY", "TIME", "TIME(6)");

    /**
     * Applies the rewrite to every part of the SQL outside quoted text and comments.
     */
    static String mapCode(String sql, UnaryOperator<String> rewrite) {
        StringBuilder out = new StringBuilder();
        StringBuilder code = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            int end = -1;
            if (c == '\'' || c == '"') {
                end = sql.indexOf(c, i + 1);
                while (end > 0 && end + 1 < sql.length() && sql.charAt(end + 1) == c) {
                    end = sql.indexOf(c, end + 2);
                }
            } else if (sql.startsWith("--", i)) {
                end = sql.indexOf('\n', i);
            } else if (sql.startsWith("/*", i)) {
                end = sql.indexOf("*/", i);
                end = end < 0 ? -1 : end + 1;
            } else {
                code.append(c);
                i++;
                continue;
            }
            end = end < 0 ? sql.length() - 1 : end;
            out.append(rewrite.apply(code.toString())).append(sql, i, end + 1);
            code.setLength(0);
            i = end + 1;
        }
        return out.append(rewrite.apply(code.toString())).toString();
    }

    /**
     * The number of parameter markers, `?` or `:n`, outside quotes and comments.
     */
    static int countMarkers(String sql) {
        int[] count = new int[1];
        mapCode(sql, code -> {
            count[0] += MARKER.matcher(code).results().count();
            return code;
        });
        return count[0];
    }

    static String toH2(StandInServer server, String sql) {
        Matcher create = CREATE_TABLE.matcher(sql);
        String table = create.matches() ? create.group(1).toUpperCase() : null;
        if (table != null) {
            server.columnTypes.keySet().removeIf(key -> key.startsWith(table + "."));
        }
        return mapCode(sql, code -> {
            if (table != null) {
                code = COLUMN_TYPE.matcher(code).replaceAll(m -> {
                    String word = m.group(3).split("[\\s(]")[0].toUpperCase();
                    if (CODES.containsKey(word)) {
                        server.columnTypes.put(table + "." + m.group(2).toUpperCase(), CODES.get(word));
                    }
                    return Matcher.quoteReplacement(m.group(1) + m.group(2) + " " + H2_TYPES.getOrDefault(word, m.group(3)));
                });
                code = server.catalog.columns(table, code);
            }
            code = MARKER.matcher(code).replaceAll("?");
            code = HASH_NAME.matcher(code).replaceAll(m -> Matcher.quoteReplacement("\"" + m.group(1).toUpperCase() + "\""));
            code = ROWID.matcher(code).replaceAll("_ROWID_");
            return code;
        });
    }
}
