package com.obdevan.android.library.media.retrofit.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that the endpoint will call back with download progress changes so that we can update
 * your UI.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DownloadProgress {
    /** Header sent by retrofit to identify a request is listening for Download progress updates */
    String HEADER = "X-DProgress";
}
