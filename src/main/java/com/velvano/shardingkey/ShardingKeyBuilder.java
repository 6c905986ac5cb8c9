/*
 * Declares a fluent builder: each subkey call adds one typed value in call order, and build turns
 * the collected values into a ShardingKey.
 */
package com.velvano.shardingkey;

import java.sql.SQLException;
import java.sql.SQLType;

/**
 * 构建ShardingKey
 */
public interface ShardingKeyBuilder {
    ShardingKeyBuilder subkey(Object val, SQLType type);   // 不会对传入的值有效性做校验

    ShardingKey build() throws SQLException;
}
