/*
 * Holds the builder's settings and, in build, flattens the two sharding keys into one list of key
 * parts for the subclass's getConnection. The setters return this for chaining and may be called
 * in any order before build. The user name and password reach subclasses only through getUserName
 * and getPassword.
 */
package com.velvano.shardingkey;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* *
 * Connection builder.
 **/
public abstract class ConnectionBuilderImpl implements ConnectionBuilder {
    private String userName;
    private String password;
    private YasShardingKey shardingKey;
    private YasShardingKey superShardingKey;


    public ConnectionBuilderImpl(String user, String password) {
        this.userName = user;
        this.password = password;
    }

    @Override
    public ConnectionBuilder user(String username) {
        this.userName = username;
        return this;
    }

    @Override
    public ConnectionBuilder password(String password) {
        this.password = password;
        return this;
    }

    @Override
    public ConnectionBuilder shardingKey(ShardingKey shardingKey) {
        // The cast admits only YasShardingKey instances. Any other ShardingKey implementation
        // raises ClassCastException, while null clears the key.
        this.shardingKey = (YasShardingKey) shardingKey;
        return this;
    }

    @Override
    public ConnectionBuilder superShardingKey(ShardingKey superShardingKey) {
        this.superShardingKey = (YasShardingKey) superShardingKey;
        return this;
    }

    @Override
    public Connection build() throws SQLException {
        // Super key parts come first, then the key's own parts. With a super key of [A] and a key
        // of [B, C] the list is [A, B, C]. With neither key set, the list is empty.
        List shardingKeys = new ArrayList();
        if (this.superShardingKey != null) {
            shardingKeys.addAll(Arrays.asList(this.superShardingKey.getList()));
        }
        if (this.shardingKey != null) {
            shardingKeys.addAll(Arrays.asList(this.shardingKey.getList()));
        }
        return getConnection(shardingKeys);
    }

    /**
     * Subclasses open the connection from the combined key parts and the stored credentials.
     */
    protected abstract Connection getConnection(List shardingKeys) throws SQLException;

    protected String getUserName() {
        return this.userName;
    }

    protected String getPassword() {
        return this.password;
    }
}
