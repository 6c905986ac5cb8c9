package com.velvano.jdbc;

/**
 * Protocol versions a server reports at login; the number orders them.
 */
public enum ConnectVersion {
    VER10(10), VER12(12);

    private final int value;

    ConnectVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The version of the number the server sent; numbers above the newest known read as the newest.
     */
    public static ConnectVersion valueOf(int value) {
        ConnectVersion found = VER10;
        for (ConnectVersion version : values()) {
            if (version.value <= value) {
                found = version;
            }
        }
        return found;
    }
}
