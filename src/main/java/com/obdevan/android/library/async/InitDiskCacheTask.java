/*
 * Builds a JPEG disk image cache in the background while holding a shared lock object, then
 * installs it into the ImageCacher. It clears the cacher's starting flag and wakes every thread
 * waiting on that lock, so readers blocked until the cache exists can proceed. The cache name
 * comes from the first execute parameter.
 */
package com.obdevan.android.library.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obdevan.android.library.utilities.cache.ImageCacher;
import com.obdevan.android.library.utilities.cache.disk.image.DiskLruImageCache;

/**
 * Initialises the disk cache asynchronously.
 */
public class InitDiskCacheTask extends AsyncTask<String, Void, DiskLruImageCache>
{
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes.
     */
    private final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    private Object mDiskCacheLock;
    private boolean mDiskCacheStarting;
    /**
     * JPEG quality on a 0 to 100 scale used when images are written to disk.
     */
    private int mCompressQuality = 70;

    private ImageCacher imageCacher;

    public InitDiskCacheTask(ImageCacher imageCacher, Object object, boolean startingValue)
    {
        mDiskCacheLock = object;
        mDiskCacheStarting = startingValue;
        this.imageCacher = imageCacher;
    }

    @Override
    protected DiskLruImageCache doInBackground(String... params)
    {
        DiskLruImageCache cache = null;

        String uniqueName = params[0];

        // The lock must be the same object that waiting threads use; notifyAll is legal only while
        // holding its monitor, and setting the cache inside the block means woken threads see it.
        synchronized (mDiskCacheLock)
        {
            cache = new DiskLruImageCache(imageCacher.getContext(), uniqueName, DISK_CACHE_SIZE, Bitmap.CompressFormat.JPEG, mCompressQuality);
            imageCacher.setCache(cache);
            imageCacher.setStarting(false); // Finished initialization
            mDiskCacheLock.notifyAll(); // Wake any waiting threads
        }

        return cache;
    }
}
