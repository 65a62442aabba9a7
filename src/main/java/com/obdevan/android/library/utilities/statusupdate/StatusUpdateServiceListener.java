/*
 * Callback contract for status-update operations. Every operation has a success and a failure
 * method, with separate pairs for first-page and next-page loads of lists. Most success methods
 * carry a parsed response object.
 */
package com.obdevan.android.library.utilities.statusupdate;

import com.obdevan.android.library.model.activityfeed.LikeResponse;
import com.obdevan.android.library.model.response.CommentsResponse;
import com.obdevan.android.library.model.response.GetSingleStatusUpdateResponse;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.RepliesResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;
import com.obdevan.android.library.model.response.groups.VoteInPollResponse;

public interface StatusUpdateServiceListener {

    //GET STATUS UPDATES
    void onGetStatusUpdatesSuccessful(StatusUpdateResponse response);

    /**
     * Failure callbacks take no arguments, except those for like and unlike, so the cause of a
     * failure is not passed to the implementer.
     */
    void onGetStatusUpdatesFailed();

    /**
     * Keeping next-page results apart from first-page results lets an implementer tell an initial
     * load from a paged continuation.
     */
    void onGetStatusUpdatesNextPageSuccessful(StatusUpdateResponse response);

    void onGetStatusUpdatesNextPageFailed();

    //GET SINGLE STATUS UPDATE
    void onGetStatusUpdateSuccessful(GetSingleStatusUpdateResponse response);

    void onGetStatusUpdateFailed();

    void onGetStatusUpdateLikesSuccessful(LikesResponse response);

    void onGetStatusUpdateLikesFailed();

    void onGetStatusUpdateLikesNextPageSuccessful(LikesResponse response);

    void onGetStatusUpdateLikesNextPageFailed();

    //COMMENTS
    void onGetCommentsSuccessful(CommentsResponse response);

    void onGetCommentsFailed();

    void onGetCommentReplyLikesSuccessful(LikesResponse response);

    void onGetCommentReplyLikesNextPageSuccessful(LikesResponse response);

    void onGetCommentReplyLikesNextPageFailed();

    void onGetCommentReplyLikesFailed();

    void onGetCommentRepliesSuccessful(RepliesResponse response);

    void onGetCommentRepliesFailed();

    void onGetCommentLikesSuccessful(LikesResponse response);

    void onGetCommentLikesNextPageSuccessful(LikesResponse response);

    void onGetCommentLikesNextPageFailed();

    void onGetCommentLikesFailed();

    void onLikeSuccessful(LikeResponse response);

    /**
     * Instead of a response, this reports the target's type, id, activity id and source id, so the
     * failure can be matched to the item the like was meant for.
     */
    void onLikeFailed(String type, int id, int activityId, int sourceId);

    void onUnlikeSuccessful(LikeResponse response);

    /**
     * Carries the same identifiers as a failed like, plus likeId for the existing like the unlike
     * request concerned.
     */
    void onUnlikeFailed(String type, int id, int activityId, int sourceId, int likeId);

    void onCommentSuccessful();

    void onCommentFailed();

    void onDeleteCommentSuccessful();

    void onDeleteCommentFailed();

    //CRUD DISCUSSIONS
    void onCreateDiscussionSuccessful(boolean status, boolean goto_discussion, int newStatusUpdateId);

    void onCreateDiscussionFailed();

    void onUpdateDiscussionSuccessful();

    void onUpdateDiscussionFailed();

    void onDeleteDiscussionSuccessful();

    void onDeleteDiscussionFailed();

    void onVoteInPollSuccessful(VoteInPollResponse response);

    void onVoteInPollFailed();


}
