/*
 * Holds one picked file's content Uri, name and size. The constructor sets all three, the public
 * fields can still be changed afterwards, and toString prints them.
 */
package com.obdevan.android.library.media;

import android.net.Uri;

public class MediaUpload {

    public Uri mediaUri;
    public String fileName;
    public long fileSize;

    public MediaUpload(Uri mediaUri, String fileName, long fileSize) {
        this.mediaUri = mediaUri;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String toString() {
        return "[MediaUpload:"
                + "mediaUri=" + mediaUri
                + ", fileName=" + fileName
                + ", fileSize=" + fileSize
                + "]";
    }

}
