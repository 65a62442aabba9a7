/*
 * Holds a media listing result: a success flag, a status, a next value and the list of Media.
 * toString renders the whole result in one bracketed line.
 */
package com.obdevan.android.library.model.media;

import com.obdevan.android.library.model.Media;

import java.util.ArrayList;

public class MediaResponse {
    public boolean success;
    public String status;
    public String next;
    public ArrayList<Media> media;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("[MediaResponse:success="+success+", status="+status);
        stringBuilder.append(", next="+next);
        stringBuilder.append(", media=[");
        // A null list prints as empty brackets. Items are appended back to back, with no separator
        // between them.
        if(media!=null)
            for(Media one:media)
                stringBuilder.append(one);
        stringBuilder.append("]]");

        return stringBuilder.toString();

    }
}
