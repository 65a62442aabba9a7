// Stand-in for Shutterbug's com.applidium.shutterbug.cache.ImageCache (not served here): the
// shared cache of downloaded images, kept in memory (an eighth of the heap, counted in kilobytes)
// and as files under the app's cache directory, keyed by URL.
package com.applidium.shutterbug.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {

    private static final String TAG = "ImageCache";
    private static final String DIRECTORY_NAME = "shutterbug";

    private static ImageCache sharedImageCache;

    private final LruCache<String, Bitmap> memoryCache;
    private final File directory;

    private ImageCache(Context context) {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        directory = new File(context.getCacheDir(), DIRECTORY_NAME);
    }

    public static synchronized ImageCache getSharedImageCache(Context context) {
        if (sharedImageCache == null) {
            sharedImageCache = new ImageCache(context.getApplicationContext());
        }
        return sharedImageCache;
    }

    /** Returns the cached image for the URL, from memory or disk, or null. */
    public synchronized Bitmap get(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = fileFor(url);
        if (file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void put(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.w(TAG, "Cannot create " + directory);
            return;
        }
        try (OutputStream out = new FileOutputStream(fileFor(url))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "Cannot write the image of " + url, e);
        }
    }

    public synchronized void clear() {
        memoryCache.evictAll();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Log.w(TAG, "Cannot delete " + file);
                }
            }
        }
    }

    private File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(directory, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
