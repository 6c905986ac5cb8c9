package com.velvano;

/**
 * Server error codes the driver acts on.
 */
public class YasConstants {
    /** The route a session used is out of date. */
    public static final int ROUTE_VERSION_EXPIRED = 6001;
    /** The data of the key is no longer on the node asked. */
    public static final int ROUTE_CHUNK_MOVED = 6002;
    /** The node asked is not in the route. */
    public static final int ROUTE_NODE_INVALID = 6003;

    public static boolean isNeedRefreshRoute(int errorCode) {
        return errorCode == ROUTE_VERSION_EXPIRED || errorCode == ROUTE_CHUNK_MOVED
                || errorCode == ROUTE_NODE_INVALID;
    }
}
