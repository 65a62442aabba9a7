// Stand-in for Shutterbug's com.applidium.shutterbug.cache.LruCache (not served here): a memory
// cache, handed on to android.util.LruCache.
package com.applidium.shutterbug.cache;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
