// Stand-in for OkGo's cache mode (com.lzy.okgo.cache.CacheMode). No response cache is kept here, so
// requests always ask the network.
package com.lzy.okgo.cache;

/**
 * OkGo's enum also has DEFAULT and cache-reading modes.
 */
public enum CacheMode {
    NO_CACHE
}
