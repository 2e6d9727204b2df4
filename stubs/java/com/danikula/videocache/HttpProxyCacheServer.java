// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache): here a plain
// pass-through; videos play straight from their own url and nothing is cached.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    /**
     * Starts no local proxy server here, unlike AndroidVideoCache's constructor.
     */
    public HttpProxyCacheServer(Context context) {
    }

    /** The url to play: the given url itself. */
    public String getProxyUrl(String url) {
        return url;
    }
}
