/*
 * Wraps the ordered subkey array from the builder; getList returns that same array, not a copy.
 */
package com.velvano.shardingkey;

public class YasShardingKey implements ShardingKey {
    private ShardingKeyInfo[] list;

    protected YasShardingKey(ShardingKeyInfo[] list) {
        this.list = list;
    }

    public ShardingKeyInfo[] getList() {
        return list;
    }
}
