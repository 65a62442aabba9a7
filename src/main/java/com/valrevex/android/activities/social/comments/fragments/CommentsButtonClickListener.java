/*
 * Callback for a tap on a comments button, given that comment.
 */
package com.valrevex.android.activities.social.comments.fragments;

import com.obdevan.android.library.model.activityfeed.Comment;

public interface CommentsButtonClickListener
{
    void onCommentsButtonClick(Comment comment);
}
