/*
 * Holds per-session routing state for a distributed deployment: a hash key, a route cache with the
 * version copied from it, a data node address and the chunk being accessed. Both the RouteCache
 * constructor and setRouteCache copy the cache version into routeVersion, so the two stay paired;
 * both call the cache, so passing null throws. Fields start at -1 or null until set.
 */
package com.velvano.shardingkey;

/**
 * session sharddingkey 在分布式架构下记录当前dn的路由信息
 *
 *
 */
public class SessionShardingKeyInfo {
    private long routeVersion = -1;
    private long hashKey = -1;

    private RouteCache routeCache = null;

    private String dnAddr = null;

    // 当前访问的chunkId, <0 说明访问的非分布式表
    private int accessingChunkId = -1;

    /**
     * Leaves routeVersion at -1 and routeCache null; only the hash key is set.
     */
    public SessionShardingKeyInfo(long hashKey) {
        this.hashKey = hashKey;
    }

    public SessionShardingKeyInfo(RouteCache routeCache) {
        this.routeCache = routeCache;
        this.routeVersion = routeCache.getCacheVersion();
    }

    public long getRouteVersion() {
        return routeVersion;
    }

    public void setRouteVersion(long routeVersion) {
        this.routeVersion = routeVersion;
    }

    public long getHashKey() {
        return hashKey;
    }

    public void setHashKey(long hashKey) {
        this.hashKey = hashKey;
    }

    public RouteCache getRouteCache() {
        return routeCache;
    }

    public void setRouteCache(RouteCache routeCache) {
        this.routeCache = routeCache;
        this.routeVersion = routeCache.getCacheVersion();
    }

    public String getDnAddr() {
        return dnAddr;
    }

    public void setDnAddr(String dnAddr) {
        this.dnAddr = dnAddr;
    }

    public int getAccessingChunkId() {
        return accessingChunkId;
    }

    public void setAccessingChunkId(int accessingChunkId) {
        this.accessingChunkId = accessingChunkId;
    }
}
