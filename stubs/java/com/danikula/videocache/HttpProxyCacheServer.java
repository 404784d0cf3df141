package com.danikula.videocache;

import android.content.Context;

/**
 * Stand-in for AndroidVideoCache's caching proxy (not served here): it caches nothing and hands the
 * URL on unchanged, so the player streams straight from the storage host.
 */
public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
