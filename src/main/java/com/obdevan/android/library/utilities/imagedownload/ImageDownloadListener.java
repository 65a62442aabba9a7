/*
 * Callbacks for downloads: a decoded bitmap, a file name written to disk, or a failure message.
 */
package com.obdevan.android.library.utilities.imagedownload;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
    public void onImageDownloadSuccess(Bitmap bitmap);
    public void onImageDownloadSuccess(String filePath);
    public void onImageDownloadFailure(String message);
}
