package com.velvano.util;

import java.sql.Timestamp;

/**
 * Timestamp read from a TIMESTAMP WITH TIME ZONE value; it is written back as that type.
 */
public class YasTimestamp extends Timestamp {
    public YasTimestamp(long time) {
        super(time);
    }
}
