package com.velvano.shardingkey;

/**
 * 由ShardingKeyBuilder构建的分片键
 */
public interface ShardingKey {
}
