// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the database server: anonymous blocks `begin ... end;` and stored
 * procedures (`create [or replace] procedure`, run by `call p(...)` or from a block, in positional
 * or named notation). A block's markers are its variables, bound in order of appearance and named
 * `:0`, `:1` ...; a procedure's parameters are variables by name. H2 evaluates every expression and
 * query, with the variables bound as parameters.
 */
class Blocks implements SqlHandler {
    private static final Pattern CREATE = Pattern.compile(
            "(?is)\\s*create\\s+(?:or\\s+replace\\s+)?procedure\\s+([\\w$.]+)\\s*(?:\\((.*?)\\))?\\s*(?:is|as)\\s+(begin\\b.*)");
    private static final Pattern BLOCK = Pattern.compile("(?is)\\s*begin\\b(.*)\\bend\\s*;?\\s*");
    private static final Pattern CALL = Pattern.compile("(?is)\\s*(?:call\\s+)?([\\w$.]+)\\s*\\((.*)\\)\\s*;?\\s*");
    private static final Pattern OPEN = Pattern.compile("(?is)open\\s+(\\S+)\\s+for\\s+(.*)");
    private static final Pattern ASSIGN = Pattern.compile("(?s)([:\\w$]+)\\s*:=\\s*(.*)");
    private static final Pattern INTO = Pattern.compile("(?is)(select\\s.*?)\\binto\\s+(.*?)\\s+(from\\s.*)");
    private static final Pattern NAMED = Pattern.compile("(?s)\\s*(\\w+)\\s*=>(.*)");
    private static final Pattern PARAM = Pattern.compile("(?is)\\s*(\\w+)\\s+(?:(in\\s+out|in|out)\\s+)?.*");
    private static final Pattern NAME = Pattern.compile("(?<![\\w$:.]):?[\\w$]+");

    /**
     * A stored procedure: parameter names (upper case), whether each is IN and OUT, and its body.
     */
    private record Proc(List<String> names, boolean[] in, boolean[] out, String body) {
    }

    private final Map<String, Proc> procs = new ConcurrentHashMap<>();

    @Override
    public Result tryRun(ServerSession s, String sql, Param[] params, byte[][][] sets) throws SQLException {
        Matcher m = CREATE.matcher(sql);
        if (m.matches()) {
            List<String> names = new ArrayList<>();
            List<String> decls = m.group(2) == null ? new ArrayList<>() : split(m.group(2));
            boolean[] in = new boolean[decls.size()];
            boolean[] out = new boolean[decls.size()];
            for (int i = 0; i < in.length; i++) {
                Matcher p = PARAM.matcher(decls.get(i));
                if (!p.matches()) {
                    throw new SQLException("invalid parameter " + decls.get(i), "42000", 6550);
                }
                String mode = p.group(2) == null ? "IN" : p.group(2).toUpperCase();
                names.add(p.group(1).toUpperCase());
                in[i] = mode.startsWith("IN");
                out[i] = mode.endsWith("OUT");
            }
            Matcher body = BLOCK.matcher(m.group(3));
            if (!body.matches()) {
                throw new SQLException("invalid procedure body", "42000", 6550);
            }
            procs.put(m.group(1).toUpperCase(), new Proc(names, in, out, body.group(1)));
            return new Result((byte) 6);
        }
        int[] next = {0};
        String text = SqlText.mapCode(sql, code -> SqlText.MARKER.matcher(code).replaceAll(r -> ":" + next[0]++));
        Matcher block = BLOCK.matcher(text);
        Matcher call = CALL.matcher(text);
        if (!block.matches() && !(sql.trim().toLowerCase().startsWith("call") && call.matches()
                && procs.containsKey(call.group(1).toUpperCase()))) {
            return null;
        }
        Result result = new Result((byte) 6);
        for (int n = 0; n < Math.max(1, sets.length); n++) {
            Map<String, Object> env = new HashMap<>();
            for (int i = 0; i < params.length; i++) {
                env.put(":" + i, params[i].isIn() && sets.length > 0 ? Codec.decode(s, params[i].type, sets[n][i]) : null);
            }
            run(s, block.matches() ? block.group(1) : text, env, result);
            List<byte[]> outs = new ArrayList<>();
            for (int i = 0; i < params.length; i++) {
                if (params[i].isOut()) {
                    outs.add(Codec.encode(s, params[i].type, env.get(":" + i)));
                }
            }
            if (!outs.isEmpty()) {
                result.outRows.add(outs.toArray(new byte[0][]));
            }
        }
        return result;
    }

    /**
     * Runs the statements of a body in turn: cursor opens, assignments, select-into, procedure
     * calls, plain queries (implicit result sets) and any other SQL (its count is added).
     */
    private void run(ServerSession s, String body, Map<String, Object> env, Result result) throws SQLException {
        for (String st : SqlText.mapCode(body, code -> code.replace(';', '\0')).split("\0")) {
            Matcher m;
            if (st.isBlank()) {
                continue;
            } else if ((m = OPEN.matcher(st.trim())).matches()) {
                env.put(key(m.group(1)), query(s, m.group(2), env).cursor());
            } else if ((m = ASSIGN.matcher(st.trim())).matches()) {
                env.put(key(m.group(1)), eval(s, m.group(2), env));
            } else if ((m = INTO.matcher(st.trim())).matches()) {
                Object[] row = first(s, m.group(1) + " " + m.group(3), env);
                String[] vars = m.group(2).split(",");
                for (int i = 0; i < vars.length; i++) {
                    env.put(key(vars[i]), row[i]);
                }
            } else if ((m = CALL.matcher(st)).matches() && procs.containsKey(m.group(1).toUpperCase())) {
                call(s, procs.get(m.group(1).toUpperCase()), m.group(2), env, result);
            } else if (ServerSession.kind(st) == 1) {
                result.implicits.add(query(s, st, env));
            } else {
                try (PreparedStatement ps = prepare(s, st, env)) {
                    result.updateCount += Math.max(0, ps.executeUpdate());
                }
            }
        }
    }

    /**
     * Binds the arguments to the procedure's parameters, by position or by `name => expr`, runs
     * its body and assigns the OUT values back to the argument variables.
     */
    private void call(ServerSession s, Proc proc, String args, Map<String, Object> env, Result result)
            throws SQLException {
        String[] exprs = new String[proc.names().size()];
        List<String> list = args.isBlank() ? new ArrayList<>() : split(args);
        for (int i = 0; i < list.size(); i++) {
            Matcher m = NAMED.matcher(list.get(i));
            int at = m.matches() ? proc.names().indexOf(m.group(1).toUpperCase()) : i;
            if (at < 0 || at >= exprs.length) {
                throw new SQLException("wrong number or types of arguments in call", "42000", 6550);
            }
            exprs[at] = m.matches() ? m.group(2) : list.get(i);
        }
        Map<String, Object> local = new HashMap<>();
        for (int i = 0; i < exprs.length; i++) {
            local.put(proc.names().get(i), proc.in()[i] && exprs[i] != null ? eval(s, exprs[i], env) : null);
        }
        run(s, proc.body(), local, result);
        for (int i = 0; i < exprs.length; i++) {
            if (proc.out()[i] && exprs[i] != null) {
                env.put(key(exprs[i]), local.get(proc.names().get(i)));
            }
        }
    }

    private static String key(String name) {
        return name.trim().toUpperCase();
    }

    /**
     * A variable's value, or what H2 makes of the expression.
     */
    private Object eval(ServerSession s, String expr, Map<String, Object> env) throws SQLException {
        String key = key(expr);
        return env.containsKey(key) ? env.get(key) : first(s, "select " + expr, env)[0];
    }

    /**
     * The SQL for H2 with each variable it names replaced by a marker bound to its value.
     */
    private PreparedStatement prepare(ServerSession s, String sql, Map<String, Object> env) throws SQLException {
        List<Object> values = new ArrayList<>();
        String marked = SqlText.mapCode(sql, code -> NAME.matcher(code).replaceAll(m -> {
            if (!env.containsKey(key(m.group()))) {
                return Matcher.quoteReplacement(m.group());
            }
            values.add(env.get(key(m.group())));
            return "?";
        }));
        return Catalog.prepare(s.h2, s.server, marked, values.toArray());
    }

    private Result query(ServerSession s, String sql, Map<String, Object> env) throws SQLException {
        try (PreparedStatement ps = prepare(s, sql, env); ResultSet rs = ps.executeQuery()) {
            return new Result((byte) 1).read(s, rs);
        }
    }

    private Object[] first(ServerSession s, String sql, Map<String, Object> env) throws SQLException {
        List<Object[]> rows = Catalog.rows(prepare(s, sql, env));
        if (rows.isEmpty()) {
            throw new SQLException("no data found", "02000", 1403);
        }
        return rows.get(0);
    }

    /**
     * Splits at the commas outside parentheses and quotes.
     */
    private static List<String> split(String s) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int from = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            quoted ^= c == '\'';
            depth += quoted ? 0 : c == '(' ? 1 : c == ')' ? -1 : 0;
            if (!quoted && depth == 0 && c == ',') {
                parts.add(s.substring(from, i));
                from = i + 1;
            }
        }
        parts.add(s.substring(from));
        return parts;
    }
}
