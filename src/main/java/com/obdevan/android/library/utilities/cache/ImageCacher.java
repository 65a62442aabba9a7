/*
 * Contract for an object that owns an image disk cache and memory cache, exposing the cache, its
 * lock and the starting flag that CacheHelper's lookups take, plus readiness and caching
 * callbacks.
 */
package com.obdevan.android.library.utilities.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.applidium.shutterbug.cache.LruCache;
import com.obdevan.android.library.utilities.cache.disk.image.DiskLruImageCache;

public interface ImageCacher {
    void setStarting(boolean starting);

    DiskLruImageCache getDiskCache();

    Object getDiskCacheLock();

    boolean isStarting();

    void setCache(DiskLruImageCache diskCache);

    void diskCacheReady();

    Context getContext();

    void beforeImageCached(Bitmap bitmap, String key, int placeholderId);

    void onImageCached(String targetUrl);

    LruCache getMemoryCache();
}
