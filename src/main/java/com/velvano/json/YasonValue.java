package com.velvano.json;

/**
 * A JSON value; its binary form is YASON (see AbstractYasonValue).
 */
public interface YasonValue {
    /**
     * The JSON text: object members in their order, strings escaped.
     */
    String toString();

    /**
     * The YASON bytes of the value.
     */
    byte[] getBinaryData();
}
