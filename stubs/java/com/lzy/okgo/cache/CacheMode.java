// Stand-in for OkGo 3.x (not served): how a request uses the response cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only; nothing is read or stored. */
    NO_CACHE,
    /** Answers onCacheSuccess from the stored body first, then calls the network and stores its body. */
    FIRST_CACHE_THEN_REQUEST
}
