package com.velvano.json;

import java.io.Reader;

public class YasonFactory {
    public YasonParser createJsonTextParser(Reader reader) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
