/*
 * Receives taps from status update cards, each identified by its update id. User and group taps
 * carry the profile id or the group itself, and onMenuItemClicked passes the chosen menu string
 * resource id along with the update.
 */
package com.valrevex.android.utilities.activityfeed;

import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.groups.Group;

public interface StatusUpdateClickListener {
    void onAttachedPollClicked(int statusUpdateId);
    void onAttachedResourceClicked(int statusUpdateId);
    void onLikesClicked(int statusUpdateId);
    void onCommentsClicked(int statusUpdateId);
    void onLikeClicked(int statusUpdateId, int likeId);
    void onUnlikeClicked(int statusUpdateId, int likeId, int userId);
    void onCommentClicked(int statusUpdateId);
    void onCourseClicked(int statusUpdateId);
    void onUserClicked(int userProfileId);
    void onGroupClicked(Group group);
    void onMenuItemClicked(int menuStringId, StatusUpdate statusUpdate);
}
