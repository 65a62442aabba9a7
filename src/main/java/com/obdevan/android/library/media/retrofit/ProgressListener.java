/*
 * Callback that receives a running byte count and the total content length.
 */
package com.obdevan.android.library.media.retrofit;

public interface ProgressListener {
    public void update(long bytesRead, long contentLength);

}
