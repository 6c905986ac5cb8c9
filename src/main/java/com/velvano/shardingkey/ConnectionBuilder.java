/*
 * Fluent builder that collects credentials plus an optional sharding key and super sharding key,
 * then opens a Connection in build.
 */
package com.velvano.shardingkey;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionBuilder {

    ConnectionBuilder user(String username);


    ConnectionBuilder password(String password);


    ConnectionBuilder shardingKey(ShardingKey shardingKey);


    ConnectionBuilder superShardingKey(ShardingKey superShardingKey);


    Connection build() throws SQLException;
}
