package com.obdevan.android.library.utilities.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.applidium.shutterbug.cache.ImageCache;
import com.applidium.shutterbug.cache.LruCache;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.cache.disk.image.DiskLruImageCache;
import com.obdevan.android.library.utilities.file.FileHelper;

import java.io.File;

/**
 * Static helpers shared by the memory and disk image caches.
 */
public class CacheHelper {

    /**
     * Returns false instead of throwing. A failure at any step skips the remaining steps, so the
     * response cache may stay uninstalled.
     */
    public static boolean clearCache(Context context) {
        try {
            // clear ObdeVan response cache
            ApiClient.deleteCache();

            // clear other cached data in the cache directory
            try {
                File cache = FileHelper.getAppCacheDirectory(context);
                if (cache != null && cache.isDirectory()) {
                    FileHelper.deleteDirectory(cache);
                }
            } catch (Exception e1) {
                // Rethrown so the outer catch logs it and returns false.
                throw new ObdeVanException(String.format("Error when deleting cache directory: %s.", e1.getMessage()));
            }

            //clear the shared image cache
            ImageCache.getSharedImageCache(context).clear();

            //install the cacher again
            ApiClient.installCache(context);

            return true;
        } catch (Exception e) {
            Log.e("CacheHelper.clearCache", e.toString());
            CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("CacheHelper.clearCache", e));
            return false;
        }
    }

    public static LruCache createMemoryCache() {
        //Note: Use a Lru MemCache to cache downloaded images

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for the memory cache.
        int cacheSize = maxMemory / 8;

        return new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static void addBitmapToDiskCache(DiskLruImageCache diskCache, Object diskCacheLock, String key, Bitmap value) {
        addBitmapToCache(null, diskCache, diskCacheLock, key, value);
    }

    /**
     * mCache may be null to skip the memory cache, but diskCacheLock must not be null. The disk
     * lookup and write share one lock so two threads cannot both write the same key.
     */
    public static void addBitmapToCache(LruCache mCache, DiskLruImageCache diskCache, Object diskCacheLock, String key, Bitmap value) {
        // Add to memory cache

        // If memory cache is available, add to it (as long as it's not already been added)
        if (mCache != null && getBitmapFromMemoryCache(mCache, key) == null) {
            mCache.put(key, value);
        }

        synchronized (diskCacheLock) {
            // The disk cache is keyed by the cleaned key, so reads must clean the key the same
            // way.
            String cleanKey = CacheHelper.cleanKey(key);

            // Add to disk cache if exists and it's not already been added
            if (diskCache != null && diskCache.getBitmap(cleanKey) == null) {
                diskCache.put(cleanKey, value);
            }
        }
    }

    public static Bitmap getBitmapFromCache(DiskLruImageCache mDiskCache, Object diskCacheLock, boolean isStarting, LruCache mCache, String key) {
        Bitmap bitmap = getBitmapFromMemoryCache(mCache, key);

        // Get it from disk if not in memory
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = getBitmapFromDiskCache(mDiskCache, diskCacheLock, isStarting, key);
            if (bitmap != null) {
                Log.w(CacheHelper.class.getSimpleName(), "Read image from disk cache");
            }
        } else {
            Log.w(CacheHelper.class.getSimpleName(), "Read image from memory cache");
        }
        return bitmap;
    }

    /**
     * mCache must not be null here, even though addBitmapToCache allows a null memory cache.
     */
    public static Bitmap getBitmapFromMemoryCache(LruCache mCache, String key) {
        Log.w(CacheHelper.class.getSimpleName(), "Checking memory cache for image...");
        return (Bitmap) mCache.get(key);
    }

    public static Bitmap getBitmapFromDiskCache(DiskLruImageCache mDiskCache, Object diskCacheLock, boolean isStarting, String key) {
        Log.w(CacheHelper.class.getSimpleName(), "Checking disk cache for image...");
        synchronized (diskCacheLock) {
            // While the disk cache is still being started from a background thread, the cache
            // passed in is not ready, so waiting could not find the image; nothing is read.
            if (isStarting) {
                return null;
            }

            Bitmap bitmap = null;
            if (mDiskCache != null) {
                Log.w(CacheHelper.class.getSimpleName(), "Reading image from disk cache");
                String cleanKey = CacheHelper.cleanKey(key);
                Log.e("formattedKey", cleanKey);
                bitmap = mDiskCache.getBitmap(cleanKey);
            }
            return bitmap;
        }
    }

    /**
     * Strips every character other than lowercase letters, digits, underscores and hyphens from the key,
     * then appends a hex hash of the original key.
     */
    private static String cleanKey(String originalKey) {
        return originalKey.replaceAll("[^a-z0-9_-]", "") + "-" + Integer.toHexString(originalKey.hashCode());
    }
}
