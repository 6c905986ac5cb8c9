package com.velvano.log;

import java.util.logging.Level;

/**
 * Thin facade over java.util.logging. trace formats its message only when the level is on, replacing
 * each {} mark by the next argument.
 */
public class Logger {
    private final java.util.logging.Logger delegate;

    Logger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    public boolean isTraceEnabled() {
        return delegate.isLoggable(Level.FINEST);
    }

    public void debug(String message) {
        delegate.fine(message);
    }

    public void trace(String format, Object... args) {
        if (!isTraceEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int from = 0;
        int mark;
        while ((mark = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, mark);
            sb.append(argIndex < args.length ? args[argIndex++] : "{}");
            from = mark + 2;
        }
        sb.append(format.substring(from));
        delegate.finest(sb.toString());
    }
}
