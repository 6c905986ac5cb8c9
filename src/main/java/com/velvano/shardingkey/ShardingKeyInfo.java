/*
 * Pairs one subkey value with its SQLType; getJDBCType reports the type's vendor number, so a null
 * type throws there.
 */
package com.velvano.shardingkey;

import java.sql.SQLType;

/**
 * shardingKey中单个子键的信息
 */
public class ShardingKeyInfo {

    private Object value;

    private SQLType subkeyType;   // 不支持类型为null的子键

    public ShardingKeyInfo(Object val, SQLType type) {
        value = val;

        subkeyType = type;
    }

    public Object getValue() {
        return value;
    }

    public int getJDBCType() {
        return subkeyType.getVendorTypeNumber();
    }
}
