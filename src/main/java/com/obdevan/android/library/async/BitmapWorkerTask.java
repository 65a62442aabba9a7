/*
 * Loads a bitmap for a URI on a background thread through BitmapUtils, then on the UI thread hands
 * it to the ImageCacher's beforeImageCached hook and adds it to that cacher's memory and disk
 * caches. The context and cacher are held only weakly, so either can be collected while the task
 * runs. If the context is gone, no load happens and null is delivered.
 */
package com.obdevan.android.library.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obdevan.android.library.utilities.BitmapUtils;
import com.obdevan.android.library.utilities.cache.CacheHelper;
import com.obdevan.android.library.utilities.cache.ImageCacher;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>
{
    private final WeakReference<Context> contextWeakReference;
    private final WeakReference<ImageCacher> imageCacher;

    private int id = -1;

    private String imageUri = null;

    public BitmapWorkerTask(ImageCacher imageCacher, Context context, int id)
    {
        // Use a WeakReference to ensure the Context can be garbage collected
        contextWeakReference = new WeakReference<>(context);
        this.imageCacher = new WeakReference<>(imageCacher);
        this.id = id;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params)
    {
        // Kept in a field because onPostExecute receives only the bitmap and still needs the URI
        // as the cache key.
        imageUri = params[0];

        Context context = contextWeakReference.get();
        if (context == null)
            return null;

        return BitmapUtils.getBitmap(context, imageCacher.get(), imageUri);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // The hook runs even for a null bitmap, and before the bitmap is cached.
        beforeImageCached(bitmap, imageUri, getImageViewId());

        ImageCacher cacher = imageCacher.get();
        // Nothing is cached when loading failed or the cacher has been collected.
        if (bitmap != null && cacher != null)
            CacheHelper.addBitmapToCache(cacher.getMemoryCache(), cacher.getDiskCache(), cacher.getDiskCacheLock(), imageUri, bitmap);
    }

    protected int getImageViewId()
    {
        return id;
    }

    protected void beforeImageCached(Bitmap bitmap, String data, int id)
    {
        ImageCacher cacher = imageCacher.get();
        if (cacher != null)
            cacher.beforeImageCached(bitmap, data, id);
    }
}
