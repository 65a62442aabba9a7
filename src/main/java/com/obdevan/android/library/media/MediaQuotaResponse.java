/*
 * Response body holding a success flag, a status string and the nested MediaQuota, which toString
 * prints through the quota's own toString.
 */
package com.obdevan.android.library.media;

public class MediaQuotaResponse {

    public boolean success;
    public String status;
    public MediaQuota quota;

    public String toString() {
        return "[MediaQuotaResponse:"
                + "success=" + success
                + ", status=" + status
                + ", quota=" + quota
                + "]";
    }

}
