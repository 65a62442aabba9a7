// Stand-in for Shutterbug's com.applidium.shutterbug.utils.ShutterbugManager (not served here):
// gives an image from the shared ImageCache, or downloads it with ShutterbugDownloader, decodes
// and caches it. The listener is called on the main looper.
package com.applidium.shutterbug.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.applidium.shutterbug.cache.ImageCache;
import com.applidium.shutterbug.downloader.ShutterbugDownloader;

import java.io.InputStream;

public class ShutterbugManager {

    public interface ShutterbugManagerListener {

        void onImageSuccess(ShutterbugManager shutterbugManager, Bitmap bitmap, String url);

        void onImageFailure(ShutterbugManager shutterbugManager, String url);
    }

    private static ShutterbugManager sharedImageManager;

    private final ImageCache imageCache;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ShutterbugManager(Context context) {
        imageCache = ImageCache.getSharedImageCache(context);
    }

    public static synchronized ShutterbugManager getSharedImageManager(Context context) {
        if (sharedImageManager == null) {
            sharedImageManager = new ShutterbugManager(context.getApplicationContext());
        }
        return sharedImageManager;
    }

    public void download(final String url, final ShutterbugManagerListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap cached = imageCache.get(url);
                if (cached != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageSuccess(ShutterbugManager.this, cached, url);
                        }
                    });
                    return;
                }
                new ShutterbugDownloader(url, new DownloadListener(url, listener), new DownloadRequest(url)).start();
            }
        });
    }

    /** Decodes and caches a downloaded image off the main thread, then reports it. */
    private class DownloadListener implements ShutterbugDownloader.ShutterbugDownloaderListener {

        private final String url;
        private final ShutterbugManagerListener listener;

        DownloadListener(String url, ShutterbugManagerListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onImageDownloadSuccess(ShutterbugDownloader downloader, final InputStream inputStream,
                                           DownloadRequest downloadRequest) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        imageCache.put(url, bitmap);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                listener.onImageSuccess(ShutterbugManager.this, bitmap, url);
                            } else {
                                listener.onImageFailure(ShutterbugManager.this, url);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onImageDownloadFailure(ShutterbugDownloader downloader, DownloadRequest downloadRequest) {
            listener.onImageFailure(ShutterbugManager.this, url);
        }
    }
}
