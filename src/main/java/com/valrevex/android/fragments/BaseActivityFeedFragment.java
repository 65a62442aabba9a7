/*
 * Shared base for fragments that show a paged feed of activity items in a RecyclerView and react
 * to taps on those items. A tap starts a service request or another screen, and the service
 * results come back through the listener methods here. Each result either opens a screen, reloads
 * the whole feed, or re-fetches one item and swaps it into the adapter by position. The
 * statusUpdates list, nextPageUrl and isLoadingResults are shared between the result handlers and
 * the scroll listener that asks for the next page. Subclasses supply paging, refresh, list display
 * and tracking labels, and configureRecyclerView and attachAdapters need the bound list view.
 */
package com.valrevex.android.fragments;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.Unbinder;

import com.valrevex.android.R;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.activities.social.AggregatedStatusUpdateActivity;
import com.valrevex.android.activities.social.comments.CommentsOverlayActivity;
import com.valrevex.android.activities.social.likes.LikersOverlayActivity;
import com.valrevex.android.courses.index.CourseIndexActivity;
import com.valrevex.android.groups.CreateDiscussionActivity;
import com.valrevex.android.groups.GroupDetailActivity;
import com.valrevex.android.groups.poll.PollActivity;
import com.valrevex.android.utilities.PlayStudyAidHelper;
import com.valrevex.android.utilities.activityfeed.ActivityFeedFilterAdapter;
import com.valrevex.android.utilities.activityfeed.StatusUpdateAdapter;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.valrevex.android.utilities.activityfeed.aggregated.ChildUpdateClickListener;
import com.valrevex.android.utilities.activityfeed.aggregated.ViewAllChildUpdatesClickListener;
import com.valrevex.android.utilities.courses.service.CourseService;
import com.valrevex.android.utilities.courses.service.CourseServiceListener;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.fragments.RefreshableFragment;
import com.obdevan.android.library.model.ActivityFeedItem;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.activityfeed.AggregatedStatusUpdate;
import com.obdevan.android.library.model.activityfeed.AttachedPoll;
import com.obdevan.android.library.model.activityfeed.AttachedResource;
import com.obdevan.android.library.model.activityfeed.AttemptStatusUpdate;
import com.obdevan.android.library.model.activityfeed.GroupDiscussionStatusUpdate;
import com.obdevan.android.library.model.activityfeed.GroupShareStatusUpdate;
import com.obdevan.android.library.model.activityfeed.LikeResponse;
import com.obdevan.android.library.model.activityfeed.PollChoice;
import com.obdevan.android.library.model.activityfeed.PollVote;
import com.obdevan.android.library.model.activityfeed.PublishedStatusUpdate;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.model.response.CommentsResponse;
import com.obdevan.android.library.model.response.GetSingleStatusUpdateResponse;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.RepliesResponse;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;
import com.obdevan.android.library.model.response.courses.CreateCourseCompletionMarkersResponse;
import com.obdevan.android.library.model.response.courses.GetCourseDetailResponse;
import com.obdevan.android.library.model.response.courses.GetCoursesResponse;
import com.obdevan.android.library.model.response.courses.UnenrollCourseReponse;
import com.obdevan.android.library.model.response.groups.VoteInPollResponse;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.profile.ProfileServiceListener;
import com.obdevan.android.library.utilities.service.StudyAidService;
import com.obdevan.android.library.utilities.service.StudyAidServiceListener;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateParam;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateService;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateServiceListener;

import java.util.ArrayList;

public abstract class BaseActivityFeedFragment extends RefreshableFragment implements StatusUpdateClickListener,
                                                                                      StatusUpdateServiceListener,
                                                                                      ProfileServiceListener,
                                                                                      StudyAidServiceListener,
                                                                                      ChildUpdateClickListener,
                                                                                      ViewAllChildUpdatesClickListener,
                                                                                      CourseServiceListener {
    /**
     * Page length: a full load that counts fewer items than this ends paging, and the scroll
     * listener only pages once at least this many items are present.
     */
    protected final int PAGE_SIZE = 20;

    /**
     * Backing list for the feed. A successful full load replaces it with a new list, and single
     * items are found in it by id or by equality when they are opened or updated.
     */
    protected ArrayList<ActivityFeedItem> statusUpdates = new ArrayList<>();
    protected
    @BindView(R.id.status_updates_list)
    RecyclerView statusUpdatesList;

    protected StatusUpdateAdapter adapter;
    /**
     * Reset to 0 on each refresh request; nothing else in this class reads it.
     */
    protected int firstItemPosition;
    /**
     * Scroll state saved on pause and restored on resume
     */
    protected Parcelable listState;
    /**
     * Created by configureRecyclerView; ScrollListener reads item counts and visible positions
     * from it.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Stops the next page from being requested twice. The scroll listener sets it, and this class
     * never clears it, so no further page load fires until it is reset elsewhere.
     */
    protected boolean isLoadingResults;

    /**
     * Link to the next page. It is null when the last full load counted fewer than PAGE_SIZE
     * items, and null stops paging.
     */
    protected String nextPageUrl;

    protected int previousSize;
    protected int newSize;
    /**
     * Id of a status update to re-fetch on the next onResume. A value of 0 means none, because
     * onResume acts only on positive values.
     */
    protected int itemToUpdateOnResume;

    protected Unbinder unbinder;

    /**
     * Scratch values written by the scroll listener; only totalItemCount feeds the paging test.
     */
    private int pastVisiblesItems;
    private int visibleItemCount;
    private int totalItemCount;

    public ArrayList<ActivityFeedItem> getStatusUpdates() {
        return statusUpdates;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll state so onResume can put the list back where it was.
        storeScrollPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();

        // Set when the comments overlay was opened. Re-fetching the item picks up changes made
        // there, and clearing the field stops the fetch from repeating on the next resume.
        if (itemToUpdateOnResume > 0) {
            getStatusUpdate(itemToUpdateOnResume);
            itemToUpdateOnResume = 0;
        }
    }

    @Override
    public void onGetStatusUpdateSuccessful(GetSingleStatusUpdateResponse response) {
        StatusUpdate itemToUpdate = response.getStatusUpdate();

        // The fresh copy replaces the matching entry in place; updateListItem finds it by
        // equality.
        updateListItem(itemToUpdate);
    }

    /**
     * A failed single-item fetch leaves the shown item unchanged.
     */
    @Override
    public void onGetStatusUpdateFailed() {

    }

    @Override
    public void onGetStatusUpdatesSuccessful(StatusUpdateResponse response) {
        Log.i(getClass().getSimpleName() + "onGetStatusUpatesSuccessful", "Request successful!");

        // A new list is built from the response, so earlier pages are dropped; updateList then has
        // to show it.
        statusUpdates = new ArrayList<>(response.getStatusUpdates());
        // For example, a response counting 20 items keeps its next link, while one counting 12
        // sets nextPageUrl to null and ends paging.
        nextPageUrl = response.getStatusUpdateCount() >= PAGE_SIZE ? response.getNext() : null;
        updateList();
    }

    @Override
    public void onGetStatusUpdatesFailed() {
        Log.w(getClass().getSimpleName() + ".onGetStatusUpdatesFailed", "Request failed!");

        // Only a short message is shown; the current list is kept.
        Toast.makeText(getContext(), R.string.status_update_get_updates_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetStatusUpdatesNextPageFailed() {

    }

    /**
     * Successful comment, reply and like list responses are only logged here and do not change the
     * feed.
     */
    @Override
    public void onGetCommentsSuccessful(CommentsResponse response) {
        Log.i(getClass().getSimpleName() + ".onGetCommentsSuccessful", "Request successful!");

    }

    @Override
    public void onGetCommentsFailed() {

        Log.w(getClass().getSimpleName() + ".onGetCommentsFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_get_comments_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetCommentRepliesSuccessful(RepliesResponse response) {
        Log.i(getClass().getSimpleName() + ".onGetCommentRepliesSuccessful", "Request successful!");
    }

    @Override
    public void onGetCommentRepliesFailed() {
        Log.w(getClass().getSimpleName() + ".onGetCommentRepliesFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_get_replies_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetStatusUpdateLikesSuccessful(LikesResponse response) {
        Log.i(getClass().getSimpleName() + "onGetStatusUpateLikesSuccessful", "Request successful!");
    }

    @Override
    public void onGetStatusUpdateLikesFailed() {
        Log.w(getClass().getSimpleName() + ".onGetStatusUpateLikesFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_get_likes_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetCommentLikesSuccessful(LikesResponse repsonse) {
        Log.i(getClass().getSimpleName() + ".onGetCommentLikesSuccessful", "Request successful!");
    }

    @Override
    public void onGetCommentLikesFailed() {
        Log.w(getClass().getSimpleName() + ".onGetCommentLikesFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_get_likes_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetCommentReplyLikesSuccessful(LikesResponse response) {
        Log.i(getClass().getSimpleName() + ".onGetCommentReplyLikesSuccessful", "Request successful!");
    }

    @Override
    public void onGetCommentReplyLikesFailed() {
        Log.w(getClass().getSimpleName() + "onGetCommentReplyLikesFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_get_likes_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCommentSuccessful() {
        Log.i(getClass().getSimpleName() + ".onCommentSuccessful", "Request successful!");
    }

    @Override
    public void onCommentFailed() {
        Log.w(getClass().getSimpleName() + ".onCommentFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_post_comment_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLikeSuccessful(LikeResponse response) {
        Log.i(getClass().getSimpleName() + "onLikeSuccessful", "Request successful!");

        // Re-fetches the liked status update so its new state comes from the server. The result
        // arrives in onGetStatusUpdateSuccessful and is swapped into the list.
        StatusUpdateService.getStatusUpdate(getContext(), this, response.getLike().getLikeableId());

        trackEvent("User", "Like", "Status Update");
    }

    @Override
    public void onUnlikeSuccessful(LikeResponse response) {
        Log.i(getClass().getSimpleName() + "onUnlikeSuccessful", "Request successful!");

        // Same re-fetch as after a like, but without the tracking event.
        StatusUpdateService.getStatusUpdate(getContext(), this, response.getLike().getLikeableId());
    }

    @Override
    public void onLikeFailed(String likeableType, int statusUpdateId, int commentId, int replyId) {
        Log.w(getClass().getSimpleName() + ".onLikeFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_like_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnlikeFailed(String likeableType, int statusUpdateId, int commentId, int replyId, int likeId) {
        Log.w(getClass().getSimpleName() + "onUnlikeFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_unlike_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteCommentSuccessful() {
        Log.i(getClass().getSimpleName() + ".onDeleteCommentSuccessful", "Request successful!");

        // Shows a confirmation only; the list is not reloaded here.
        Toast.makeText(getContext(), R.string.status_update_delete_comment_successful, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDeleteCommentFailed() {
        Log.w(getClass().getSimpleName() + ".onDeleteCommentsFailed", "Request failed!");

        Toast.makeText(getContext(), R.string.status_update_delete_comment_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateDiscussionSuccessful(boolean hasAttachedImage, boolean hasAttachedPoll, int attachedResourceId) {
        Log.i(getClass().getSimpleName() + ".onCreateDiscussionSuccessful", "Request successful!");
    }

    @Override
    public void onCreateDiscussionFailed() {
        Log.w(getClass().getSimpleName() + ".onCreateDiscussionFailed", "Request failed!");
    }

    @Override
    public void onDeleteDiscussionSuccessful() {
        Log.i(getClass().getSimpleName() + ".onDeleteDiscussionSuccessful", "Request successful!");
    }

    @Override
    public void onDeleteDiscussionFailed() {
        Log.w(getClass().getSimpleName() + ".onDeleteDiscussionFailed", "Request failed!");
    }

    @Override
    public void onUpdateDiscussionSuccessful() {
        // An edited discussion triggers a full reload of the feed rather than a single-item
        // update.
        onRefreshRequested();
        Log.w(getClass().getSimpleName() + ".onUpdateDiscussionSuccessful", "Request successful!");
    }

    @Override
    public void onUpdateDiscussionFailed() {
        Log.w(getClass().getSimpleName() + ".onUpdateDiscussionFailed", "Request failed!");
    }

    @Override
    public void onVoteInPollSuccessful(VoteInPollResponse response) {

    }

    @Override
    public void onVoteInPollFailed() {

    }

    /**
     * Loads the next page when the user scrolls down near the end. For example, with 20 items and
     * nextPageUrl set, once the last visible index reaches 10 (20 minus 10) and no load is
     * running, isLoadingResults is set and loadNextPage is called once.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls, where dy is positive, can trigger paging.
            if (dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                // More than PAGE_SIZE - 1 items means at least one full page is loaded, and a null
                // nextPageUrl means there are no more pages.
                if (totalItemCount > PAGE_SIZE - 1 && nextPageUrl != null) {
                    int lastInScreen = layoutManager.findLastVisibleItemPosition();
                    if (lastInScreen >= totalItemCount - 10 && !isLoadingResults) {
                        // The flag is set before the call so that later scroll events near the end
                        // do not start a second load.
                        isLoadingResults = true;
                        loadNextPage();
                    }
                }
            }
        }
    }

    @Override
    public void onCommentsClicked(int id) {
        launchCommentsOverlayActivity(id, false);

        //Set this so when we return from the comments activity we refresh the status update/item
        itemToUpdateOnResume = id;
    }

    @Override
    public void onLikesClicked(int id) {
        launchLikersOverlayActivity(id);

    }

    /**
     * Opens the likers list by id alone; unlike the comments overlay, it needs no matching item in
     * the feed.
     */
    private void launchLikersOverlayActivity(int id) {
        Intent intent = new Intent(getContext(), LikersOverlayActivity.class);
        intent.putExtra("STATUS_UPDATE_ID", id);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);

    }

    /**
     * Opens comments only when an item with this id is in statusUpdates; with no match, nothing
     * happens. The whole status update is passed along, and the result returns under the
     * show-comments request code.
     */
    protected void launchCommentsOverlayActivity(int id, boolean focusCommentEditText) {
        for (ActivityFeedItem activityFeedItem : statusUpdates) {
            if (activityFeedItem instanceof StatusUpdate
                    && ((StatusUpdate) activityFeedItem).getId() == id) {

                Intent commentsActivityIntent = new Intent(getParentActivity(), CommentsOverlayActivity.class);
                commentsActivityIntent.putExtra("STATUS_UPDATE", (StatusUpdate) activityFeedItem);
                commentsActivityIntent.putExtra("FOCUS_COMMENT_EDIT_TEXT", focusCommentEditText);
                startActivityForResult(commentsActivityIntent, Constants.ACTIVITY_REQUEST_CODE_SHOW_COMMENTS);
                getParentActivity().overridePendingTransition(R.anim.slide_up_fast_no_fade, 0);

                // Stops at the first match, so at most one overlay opens.
                break;
            }
        }
    }

    @Override
    public void onCommentClicked(int statusUpdateId) {
        launchCommentsOverlayActivity(statusUpdateId, true);

        //Set this so when we return from the comments activity we refresh the status update/item
        itemToUpdateOnResume = statusUpdateId;
    }

    @Override
    public void onUserClicked(int profileId) {
        // The tracking label travels with the request and comes back as origin in
        // onGetProfileSuccessful, which uses it for the tracking event.
        ProfileService.getProfile(getContext(), profileId, this, getViewStatusUpdateUserProfileTrackingLabel());
    }

    protected abstract String getViewStatusUpdateUserProfileTrackingLabel();

    @Override
    public void onAttachedResourceClicked(int studyAidId) {
        // The result arrives in onGetStudyAidSuccessful, which opens the study aid.
        StudyAidService.getStudyAid(getContext(), studyAidId, this, getViewStatusUpdateStudyAidTrackingLabel());
    }

    @Override
    public void onAttachedPollClicked(int position) {
        // position indexes statusUpdates directly, so the entry there must be a StatusUpdate or
        // the cast fails.
        StatusUpdate statusUpdate = (StatusUpdate) statusUpdates.get(position);
        AttachedPoll poll = statusUpdate.getAttachedPoll();

        Intent intent = new Intent(getContext(), PollActivity.class);
        intent.putExtra("STATUS_UPDATE_ID", statusUpdate.getId());
        intent.putExtra("POLL", poll);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @Override
    public void onLikeClicked(int statusUpdateId, int position) {
        // Saves the scroll state before the request so the position can be restored when the
        // fragment resumes.
        storeScrollPosition();
        StatusUpdateService.likeStatusUpdate(getParentActivity(), this, statusUpdateId);
    }

    @Override
    public void onUnlikeClicked(int statusUpdateId, int likeId, int position) {
        storeScrollPosition();
        StatusUpdateService.unlikeStatusUpdate(getParentActivity(), this, statusUpdateId, likeId);
    }

    @Override
    public void onGroupClicked(Group group) {
        trackEvent("User", "View Group", getViewStatusUpdateGroupTrackingLabel());
        Intent intent = new Intent(getParentActivity(), GroupDetailActivity.class);
        intent.putExtra("GROUP", group);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @Override
    public void onMenuItemClicked(int itemId, StatusUpdate update) {
        // Only the edit item is handled; any other id is ignored.
        switch (itemId) {
            case R.id.status_update_edit_menu_item:
                launchEditDiscussionActivity(update);
                break;
        }
    }

    @Override
    public void onCourseClicked(int courseId) {
        openCourse(courseId);
    }

    @Override
    public void onCreateCourseCompletionMarkersFailed(CreateCourseCompletionMarkersResponse response) {

    }

    @Override
    public void onCreateCourseCompletionMarkersSuccessful(CreateCourseCompletionMarkersResponse response) {

    }

    @Override
    public void onGetAvailableCoursesFailed() {

    }

    @Override
    public void onGetAvailableCoursesSuccessful(GetCoursesResponse response) {

    }

    @Override
    public void onGetCourseDetailFailed() {

    }

    @Override
    public void onGetCourseDetailSuccessful(GetCourseDetailResponse response) {
        // Runs after openCourse's detail request succeeds. It opens the course index with the
        // course, its completion markers and its progress at the time of opening.
        trackEvent("User", "View Course", getViewCourseTrackingLabel());

        Intent intent = new Intent(getActivity(), CourseIndexActivity.class);
        intent.putExtra("COURSE", response.getCourse());
        intent.putParcelableArrayListExtra("COURSE_COMPLETION_MARKERS", response.getCourseCompletionMarkers());
        intent.putExtra("ORIGINAL_PROGRESS", response.getCourse().getProgress());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    /**
     * Default label used in the course tracking event; a subclass may override it.
     */
    protected String getViewCourseTrackingLabel() {
        return "Activity Feed";
    }

    @Override
    public void onGetEnrolledCoursesFailed() {

    }

    @Override
    public void onGetEnrolledCoursesSuccessful(GetCoursesResponse response) {

    }

    @Override
    public void onUnenrollFromCourseFailed() {

    }

    @Override
    public void onUnenrollFromCourseSuccessful(UnenrollCourseReponse response) {

    }

    private void openCourse(int courseId) {
        CourseService.getCourseDetail(getActivity(), courseId, this);
    }

    protected abstract String getViewStatusUpdateGroupTrackingLabel();

    protected abstract String getViewStatusUpdateStudyAidTrackingLabel();

    @Override
    public void onGetProfileSuccessful(Profile profile, String origin) {
        // origin is the tracking label passed in onUserClicked.
        trackEvent("User", "View User Profile", origin);

        Intent intent = new Intent(getParentActivity(), ProfileActivity.class);
        intent.putExtra("PROFILE", profile);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @Override
    public void onGetProfileFailed() {
        Log.w(getClass().getSimpleName() + ".onGetProfileFailed", "Request failed!");
    }

    @Override
    public void onSendFriendInviteSuccessful(SendFriendInviteResponse response, int profileId, String origin) {

    }

    @Override
    public void onSendFriendInviteFailed(int profileId) {

    }

    protected abstract void loadNextPage();

    protected abstract void refreshList();

    protected abstract void updateList();

    /**
     * Does nothing before the view is bound. It casts the list's layout manager to
     * LinearLayoutManager, the type configureRecyclerView installs.
     */
    public void storeScrollPosition() {
        if (statusUpdatesList != null) {
            LinearLayoutManager manager = (LinearLayoutManager) statusUpdatesList.getLayoutManager();
            listState = manager.onSaveInstanceState();
        }
    }

    /**
     * Applies whatever was saved and then clears listState, so a saved position is used at most
     * once.
     */
    public void restoreScrollPosition() {
        if (statusUpdatesList != null) {
            LinearLayoutManager manager = (LinearLayoutManager) statusUpdatesList.getLayoutManager();
            manager.onRestoreInstanceState(listState);
        }
        listState = null;
    }

    public void resetScrollPosition() {
        if (statusUpdatesList != null) {
            ((LinearLayoutManager) statusUpdatesList.getLayoutManager()).scrollToPosition(0);
        }
    }

    @Override
    public BaseActivity getParentActivity() {
        // getActivity returns null while the fragment is detached, and onGetStudyAidSuccessful
        // checks for that.
        return (BaseActivity) getActivity();
    }

    /**
     * Retrieves a particular {@link StatusUpdate}.
     *
     * @param id The ID of the {@link StatusUpdate}
     */
    protected void getStatusUpdate(int id) {
        // The response is handled by onGetStatusUpdateSuccessful or onGetStatusUpdateFailed.
        StatusUpdateService.getStatusUpdate(getContext(), this, id);
    }

    /**
     * Requests {@link StatusUpdate} items from the status update service.
     *
     * @param sortColumn Specifies the property to sort the feed by
     * @param limit      The number of {@link StatusUpdate} items to include in this request.
     */
    protected void getStatusUpdates(StatusUpdateParam feedUserType, StatusUpdateParam sortColumn, int limit, StatusUpdateParam filterType,
                                    String minRelation, String userIdMinRelation, int[] activityTypesExcluded) {
        // Results come back through onGetStatusUpdatesSuccessful, which replaces the whole list.
        StatusUpdateService.getStatusUpdates(getContext(), this, feedUserType, sortColumn, limit, filterType,
                minRelation, String.valueOf(userIdMinRelation), activityTypesExcluded);
    }

    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return 0;
    }

    protected void handleVoteInPollActivityResult(Intent data) {
        // 0 is the default when the extra is missing, and it matches only an item whose id is 0.
        int statusUpdateId = data.getIntExtra("STATUS_UPDATE_ID", 0);
        PollVote vote = (PollVote) data.getParcelableExtra("POLL_VOTE");

        // Every status update with this id and an attached poll gets the vote recorded.
        for (ActivityFeedItem activityFeedItem : statusUpdates) {
            if (activityFeedItem instanceof StatusUpdate) {
                StatusUpdate statusUpdate = (StatusUpdate) activityFeedItem;
                if (statusUpdate.getId() == statusUpdateId && statusUpdate.getAttachedPoll() != null) {
                    statusUpdate.getAttachedPoll().setPollVote(vote);

                    for (PollChoice choice : statusUpdate.getAttachedPoll().getPollChoices()) {
                        if (choice.getId() == vote.getPollChoiceId()) {
                            // The chosen option's tally rises by one to match the new vote, so 4
                            // becomes 5, and the other choices stay as they were.
                            choice.setChoiceVotes(choice.getChoiceVotes() + 1);
                        }
                    }
                }
            }
        }
    }

    private void launchIntent(Intent intent) {
        getParentActivity().startActivity(intent);
    }

    @Override
    public void onGetStudyAidSuccessful(StudyAid studyAid, String origin, int containerId) {
        trackEvent("User", "View Study Aid", origin);

        // A detached fragment has no activity to start from. In that case nothing is launched, and
        // a non-fatal error naming the fragment and the study aid type is logged.
        if (getParentActivity() != null) {
            Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(getParentActivity(), studyAid);
            launchIntent(intent);
            getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
        } else {
            CrashlyticsHelper.logNonFatalException(getParentActivity(), new ObdeVanException(String.format(
                    "Context for %s was null and therefore could not be used to play a resource (type %s).",
                    getClass().getSimpleName(),
                    studyAid.getClass().getSimpleName())));
        }
    }

    @Override
    public void onGetStudyAidFailed() {

    }

    @Override
    public void onRefreshRequested() {
        // A refresh starts over from the first item before the subclass reloads.
        firstItemPosition = 0;
        refreshList();
    }


    @Override
    public void onChildUpdateClicked(StatusUpdate childUpdate) {
        // Only the three update types below supply a resource here. For any other type the
        // resource stays null and no request is made.
        if (childUpdate.hasResource()) {
            AttachedResource resource = null;
            if (childUpdate instanceof PublishedStatusUpdate) {
                resource = ((PublishedStatusUpdate) childUpdate).getParentResource();
            }
            else if (childUpdate instanceof AttemptStatusUpdate) {
                resource = ((AttemptStatusUpdate) childUpdate).getAttempt().getResource();
            }
            else if (childUpdate instanceof GroupShareStatusUpdate) {
                resource = ((GroupShareStatusUpdate) childUpdate).getParentResource();
            }

            if (resource != null) {
                StudyAidService.getStudyAid(getContext(), resource.getId(), this, getViewStatusUpdateStudyAidTrackingLabel());
            }
        }
    }

    @Override
    public void onViewAllChildUpdatesClick(AggregatedStatusUpdate aggregatedStatusUpdate) {
        Intent aggregatedStatusUpdateActivityIntent = new Intent(getParentActivity(), AggregatedStatusUpdateActivity.class);
        aggregatedStatusUpdateActivityIntent.putExtra("STATUS_UPDATE", aggregatedStatusUpdate);
        startActivity(aggregatedStatusUpdateActivityIntent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    /**
     * update must be a GroupDiscussionStatusUpdate, because its group id is read through a cast.
     * The edit result returns under the edit-discussion request code.
     */
    public void launchEditDiscussionActivity(StatusUpdate update) {
        Intent intent = new Intent(getContext(), CreateDiscussionActivity.class);
        intent.putExtra("GROUP_ID", ((GroupDiscussionStatusUpdate) update).getGroupId());
        intent.putExtra("STATUS_UPDATE", update);
        startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE_EDIT_DISCUSSION);
    }

    /**
     * Finds the first StatusUpdate equal to the fresh copy and hands the copy and its index to the
     * adapter; with no match, the list is left unchanged.
     */
    protected void updateListItem(StatusUpdate itemToUpdate) {
        int indexToUpdate = -1;
        for (ActivityFeedItem update : statusUpdates) {
            if (update instanceof StatusUpdate) {
                if (((StatusUpdate) update).equals(itemToUpdate)) {
                    // indexOf looks the entry up again by equality to get its position.
                    indexToUpdate = statusUpdates.indexOf(update);
                    break;
                }
            }
        }

        if (indexToUpdate > -1) {
            adapter.updateItem(itemToUpdate, indexToUpdate);
        }
    }

    /**
     * Must run after binding, since it uses statusUpdatesList. It also creates the layoutManager
     * that ScrollListener reads and attaches that listener.
     */
    protected void configureRecyclerView() {
        statusUpdatesList.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        statusUpdatesList.addOnScrollListener(new BaseActivityFeedFragment.ScrollListener());
        statusUpdatesList.setLayoutManager(layoutManager);
    }

    /**
     * Passes the current statusUpdates list and whether the activity holds the write-storage
     * permission, with this fragment acting as three of the adapter's listeners.
     */
    protected void attachAdapters() {
        adapter = new StatusUpdateAdapter(getContext(),
                statusUpdates,
                getParentActivity().hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"),
                this, this, this, null, null);

        statusUpdatesList.setAdapter(adapter);
    }

    /**
     * Shows a filter list under the anchor view v, which must be a TextView. Picking a row copies
     * its text onto v, passes the row id to getUpdatesFromFilterId and closes the popup.
     */
    protected void showDropDownMenu(View v, final int[] filters) {
        final ListPopupWindow popup = new ListPopupWindow(new ContextThemeWrapper(getContext(), R.style.quizPossibleAnswersPopupMenu));

        popup.setAnchorView(v);
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));
        ActivityFeedFilterAdapter adapter = new ActivityFeedFilterAdapter(getContext(), filters);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextView filterTextView = (TextView) view.findViewById(R.id.activity_feed_filter_item_text_view);
                ((TextView) v).setText(filterTextView.getText());

                getUpdatesFromFilterId((int) id);

                popup.dismiss();
            }
        });

        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_feed_filter_text_view_background));
        // The popup is as wide as its anchor.
        popup.setWidth(v.getWidth());
        popup.show();
        // The list view exists only once show() has run, so the divider is removed afterwards.
        popup.getListView().setDividerHeight(0);
    }

    /**
     * Filter hook that does nothing unless a subclass overrides it.
     */
    protected void getUpdatesFromFilterId(int filterId) {

    }
}
