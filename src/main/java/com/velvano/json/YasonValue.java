package com.velvano.json;

public interface YasonValue {
    String toString();

    byte[] getBinaryData();
}
