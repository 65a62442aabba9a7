package com.valrevex.android.utilities.activityfeed;

import android.util.LruCache;

/**
 * Process-wide link preview cache, keyed by a String.
 */
public class WebPostCache extends LruCache<String,WebPost> {

    static WebPostCache cache;

    /**
     * Lazy init is not synchronized, so it is meant for single-thread (UI) use. Two threads could
     * each create a cache.
     */
    public static WebPostCache getInstance() {
        if (cache == null) {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // The size is counted in KiB. For example, a 256 MiB heap gives 262144 / 8 = 32768
            // units, and sizeOf counts each entry by its image's KiB.
            final int cacheSize = maxMemory / 8; // 8th of the available memory for this memory cache.

            cache = new WebPostCache(cacheSize);
        }

        return cache;
    }

    private WebPostCache(int size) {
        super(size);
    }

    @Override
    protected int sizeOf(String key, WebPost webPost) {
        return webPost.image == null ? 1 : Math.max(1, webPost.image.getByteCount() / 1024);
    }

}
