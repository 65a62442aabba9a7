/*
 * Plain holder for used and available quota figures, with a toString that prints both for logging.
 */
package com.obdevan.android.library.media;

public class MediaQuota {

    public long used;
    public long available;

    public String toString() {
        return "[MediaQuota:"
                + "used=" + used
                + ", available=" + available
                + "]";
    }

}
