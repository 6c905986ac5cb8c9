package com.velvano.json;

import java.io.Reader;

/**
 * Makes parsers of JSON text.
 */
public class YasonFactory {
    public YasonParser createJsonTextParser(Reader reader) {
        return new YasonParser(reader);
    }
}
