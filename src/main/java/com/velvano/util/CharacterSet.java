package com.velvano.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Maps the server's character set ids to Java charsets. Unknown ids read as UTF-8.
 */
public class CharacterSet {
    public static final short UTF8 = 1;
    public static final short GBK = 2;
    public static final short ISO_8859_1 = 3;

    public static Charset getCharSet(short id) {
        switch (id) {
            case GBK:
                return Charset.forName("GBK");
            case ISO_8859_1:
                return StandardCharsets.ISO_8859_1;
            default:
                return StandardCharsets.UTF_8;
        }
    }
}
