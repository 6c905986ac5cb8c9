package com.velvano.util;

import java.text.MessageFormat;

/**
 * Message texts. A pattern with arguments is filled with MessageFormat; without arguments it is
 * returned as given.
 */
public class Messages {
    public static String get(String pattern, Object... args) {
        if (args == null || args.length == 0) {
            return pattern;
        }
        return MessageFormat.format(pattern, args);
    }
}
