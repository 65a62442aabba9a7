/*
 * Response body for the addMedia and getMedia calls in MediaUploadActivity: a success flag, a
 * status string and the Media record the server returned.
 */
package com.obdevan.android.library.media;

import com.obdevan.android.library.model.Media;

public class MediaUpdateResponse {
    public boolean success;
    public String status;
    public Media media;

    public String toString() {
        return "[AlertResponse:"
                + "success=" + success
                + ", status=" + status
                + ", media=" + media
                + "]]";
    }

}
