/*
 * Collects subkeys in call order and passes them as an array to a YasShardingKey on build.
 */
package com.velvano.shardingkey;

import java.sql.SQLException;
import java.sql.SQLType;
import java.util.ArrayList;
import java.util.List;

public class ShardingKeyBuilderImpl implements ShardingKeyBuilder {
    private List list = new ArrayList();

    @Override
    public ShardingKeyBuilder subkey(Object val, SQLType type) {
        list.add(new ShardingKeyInfo(val, type));

        return this;
    }

    @Override
    public ShardingKey build() throws SQLException {
        ShardingKey key = new YasShardingKey((ShardingKeyInfo[]) list.toArray(new ShardingKeyInfo[0]));
        // Clearing after the copy lets the same builder start a fresh key, while the built key
        // keeps its own array.
        list.clear();

        return key;
    }
}
