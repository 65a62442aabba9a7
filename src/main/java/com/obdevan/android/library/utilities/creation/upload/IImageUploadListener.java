/*
 * Callback for reporting a failed image upload; UploadManager implements it.
 */
package com.obdevan.android.library.utilities.creation.upload;

public interface  IImageUploadListener {
    void onImageUploadFailed();
}
