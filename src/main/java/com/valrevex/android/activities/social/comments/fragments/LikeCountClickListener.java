/*
 * Callback for a tap on a like count, receiving an item id.
 */
package com.valrevex.android.activities.social.comments.fragments;

public interface LikeCountClickListener {
    void onLikeCountClick(int id);
}
