/*
 * Offers three download routes that report through ImageDownloadListener. The first loads with
 * Picasso, resized and center-cropped, into a Target. The second uses Shutterbug's shared manager.
 * The third streams the image with ShutterbugDownloader and writes it to disk on a background
 * AsyncTask. In the first two routes, successful bitmaps pass through the afterDownload hook,
 * which subclasses override to change them. The static pendingTargets set is shared by all
 * instances and threads.
 */
package com.obdevan.android.library.utilities.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.applidium.shutterbug.downloader.ShutterbugDownloader;
import com.applidium.shutterbug.utils.DownloadRequest;
import com.applidium.shutterbug.utils.ShutterbugManager;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.file.FileHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageDownloader {

    /**
     * Holds each Picasso Target until onBitmapLoaded or onBitmapFailed removes it; a target whose
     * load never calls back stays here.
     */
    private static final Set<Target> pendingTargets = Collections.synchronizedSet(new HashSet<Target>());

    public void downloadImage(final Context context, final String url, final ImageDownloadListener listener,
                              int maxWidth, int maxHeight)
    {
        ImageView imageView = new ImageView(context);
        imageView.setMaxWidth(maxWidth);
        imageView.setMaxHeight(maxHeight);

        // Picasso keeps only a weak reference to a Target, so pendingTargets holds this one until
        // a callback runs.
        Target target = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removing the target first frees it even if afterDownload or the listener throws.
                pendingTargets.remove(this);
                if (bitmap != null) {
                    bitmap = afterDownload(context, bitmap);
                    listener.onImageDownloadSuccess(bitmap);
                }
                else
                {
                    listener.onImageDownloadFailure("Bitmap was null.");
                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                pendingTargets.remove(this);
                String message = String.format("Download from %s failed", url);
                Log.d("ImageDownloader.downloadImage", message);
                listener.onImageDownloadFailure(message);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        // Added before into() so that a callback running during into() still finds the target to
        // remove.
        pendingTargets.add(target);
        Picasso picasso = Globals.getPicasso(context);
        // resize plus centerCrop fills the whole box and trims the overflow, e.g. a 400x300 source
        // into 100x100 scales by max(0.25, 0.333) to about 133x100, then crops the middle 100
        // columns.
        picasso.load(url)
                .resize(maxWidth, maxHeight)
                .centerCrop()
                .into(target);

    }

    /**
     * Downloads at full size with no resizing; unlike downloadAndManuallyCacheImage, this method
     * requires a non-null listener.
     */
    public void downloadImage(final Context context, final String url, final ImageDownloadListener listener)
    {
        Log.d("ImageDownloader.downloadImage", String.format("Downloading image from %s.", url));
        ShutterbugManager.getSharedImageManager(context)
                .download(url, new ShutterbugManager.ShutterbugManagerListener() {
                    @Override
                    public void onImageSuccess(ShutterbugManager shutterbugManager, Bitmap bitmap,
                                               String s) {
                        if(bitmap != null)
                        {
                            bitmap = afterDownload(context, bitmap);
                            Log.d("ImageDownloader.downloadImage", String.format("Download from %s successful.", url));
                            listener.onImageDownloadSuccess(bitmap);
                        }
                        else
                        {
                            listener.onImageDownloadFailure("Bitmap was null.");
                        }
                    }

                    @Override
                    public void onImageFailure(ShutterbugManager shutterbugManager, String s) {
                        Log.d("ImageDownloader.downloadImage", String.format("Download from %s failed: %s.", url, s));
                        // The listener gets Shutterbug's own failure text unchanged.
                        listener.onImageDownloadFailure(s);
                    }
                });
    }

    /**
     * Writes the raw stream to directoryPath/fileName without decoding it, so afterDownload is not
     * applied; listener may be null.
     */
    public void downloadAndManuallyCacheImage(final Context context, String url, final String directoryPath, final String fileName, final ImageDownloadListener listener)
    {
        ShutterbugDownloader downloader = new ShutterbugDownloader(url,
                new ShutterbugDownloader.ShutterbugDownloaderListener() {
                    @Override
                    public void onImageDownloadSuccess(ShutterbugDownloader shutterbugDownloader,
                                                       InputStream inputStream,
                                                       DownloadRequest downloadRequest) {
                        // A new task is needed for each download because an AsyncTask instance can
                        // only execute once; THREAD_POOL_EXECUTOR lets several writes run in
                        // parallel instead of one after another.
                        new WriteImageToFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                context, inputStream, directoryPath, fileName, listener);
                    }

                    @Override
                    public void onImageDownloadFailure(ShutterbugDownloader shutterbugDownloader,
                                                       DownloadRequest downloadRequest) {
                        if(listener != null)
                        {
                            listener.onImageDownloadFailure("Download failed.");
                        }
                    }
                },
                null);

        downloader.start();
    }

    /**
     * Default hook returns the bitmap unchanged; subclasses override it to transform bitmaps
     * before the listener sees them.
     */
    protected Bitmap afterDownload(Context context, Bitmap bitmap)
    {
        return bitmap;
    }

    /**
     * Expects five positional params in exactly the order passed in downloadAndManuallyCacheImage:
     * context, stream, directory, file name, listener.
     */
    private class WriteImageToFileTask extends AsyncTask<Object, Void, String>
    {
        private Context context;
        private ImageDownloadListener listener;

        @Override
        protected String doInBackground(Object[] params) {
            String filePath = null;

            context = (Context)params[0];
            InputStream inputStream = (InputStream)params[1];
            String directoryPath = (String)params[2];
            String fileName = (String)params[3];
            listener = (ImageDownloadListener)params[4];

            try
            {
                FileHelper.writeToFile(inputStream, directoryPath, fileName);
                // Success is reported with the bare file name, not the directory path joined to
                // it.
                filePath = fileName;
            }
            catch (Exception ex)
            {
                // The failure is reported to the listener in onPostExecute
                Log.e("ImageDownloader.WriteImageToFileTask", ex.toString());
                CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("ImageDownloader.WriteImageToFileTask:"+directoryPath+":"+fileName, ex));
            }

            // Still null if the write threw, which onPostExecute treats as failure.
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath)
        {
            // Runs on the main thread after doInBackground, which has already set listener.
            if(listener != null)
            {
                // isEmpty treats both null and "" as failure, so an empty fileName is reported as
                // a failed write even when writeToFile returned normally.
                if(!TextUtils.isEmpty(filePath))
                {
                    listener.onImageDownloadSuccess(filePath);
                }
                else
                {
                    listener.onImageDownloadFailure("Failed to write image to disk.");
                }
            }
        }
    }
}
