/*
 * Shows the user's activity feed as a paged list in which status updates are interleaved with
 * suggestion cards and, for non-premium users, adverts. Updates and suggestions are requested in
 * parallel, and their callbacks set the page and clear the loading flags. doMerge polls every 100
 * ms until both have arrived, then splices suggestions into the page, appends it to the
 * accumulated newUpdates, inserts ads and hands a copy to the adapter. Choosing a filter changes
 * the view mode and suggestion types and calls refreshList, which clears the accumulated state
 * before requesting again. Clicks on suggestion cards open profiles or study aids or send friend
 * invites or join requests, and after a successful request the card is swiped away.
 */
package com.valrevex.android.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrevex.android.R;
import com.valrevex.android.utilities.activityfeed.StatusUpdateAdapter;
import com.valrevex.android.utilities.activityfeed.suggested.DismissSuggestionListener;
import com.valrevex.android.utilities.activityfeed.suggested.IndividualFriendViewHolder;
import com.valrevex.android.utilities.activityfeed.suggested.IndividualGroupViewHolder;
import com.valrevex.android.utilities.activityfeed.suggested.SuggestedViewHolder;
import com.valrevex.android.utilities.activityfeed.suggested.SuggestionActivityClickListener;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.model.ActivityFeedItem;
import com.obdevan.android.library.model.Advert;
import com.obdevan.android.library.model.LoadMoreActivityFeedItem;
import com.obdevan.android.library.model.activityfeed.AggregatedStatusUpdate;
import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.request.groups.CreateDiscussionRequest;
import com.obdevan.android.library.model.request.groups.StatusUpdate;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupResourcesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupTopicsResponse;
import com.obdevan.android.library.model.response.groups.GetSuggestedGroupsResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;
import com.obdevan.android.library.model.suggestions.Suggestion;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.animation.AnimationHelper;
import com.obdevan.android.library.utilities.animation.AnimationType;
import com.obdevan.android.library.utilities.groups.GroupService;
import com.obdevan.android.library.utilities.groups.GroupServiceListener;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.obdevan.android.library.utilities.service.StudyAidService;
import com.obdevan.android.library.utilities.service.SuggestionService;
import com.obdevan.android.library.utilities.service.SuggestionServiceListener;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateParam;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateService;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityFeedFragment extends BaseActivityFeedFragment implements GroupServiceListener, SuggestionServiceListener, SuggestionActivityClickListener, DismissSuggestionListener {

    /**
     * Drop-down entries in display order; showFilters passes these string ids to the menu, and
     * getUpdatesFromFilterId maps the chosen id back to a view mode.
     */
    public static final int[] filters = {R.string.activity_feed_filter_all,
                                         R.string.activity_feed_filter_me,
                                         R.string.activity_feed_filter_friends,
                                         R.string.activity_feed_filter_groups};

    /**
     * Suggestion types requested for each filter; getSuggestions sends whichever array
     * selectedSuggestionTypes points at, and the "me" filter sends an empty array.
     */
    private static final String[] SUGGESTION_TYPES_ALL = new String[] {"study_aids", "groups", "friendship", "rating", "pin"};
    private static final String[] SUGGESTION_TYPES_ME = new String[] {};
    private static final String[] SUGGESTION_TYPES_FRIENDS = new String[] {"study_aids", "groups", "friendship", "rating", "pin"};
    private static final String[] SUGGESTION_TYPES_GROUP = new String[] {"groups"};

    /**
     * Index of the first suggestion in a non-empty page; with an interval of 5, each later
     * suggestion follows four feed items. For example, a 20-item page gets suggestions at 4, 9,
     * 14, 19 and 24 if the stack holds five.
     */
    private final int SUGGESTION_START_POSITION = 4;

    private final int SUGGESTION_INTERVAL = 5;
    private StatusUpdateParam viewMode = StatusUpdateParam.VIEW_MODE_ALL;

    private String[] selectedSuggestionTypes = SUGGESTION_TYPES_ALL;

    /**
     * Suggestions fetched but not yet placed. Merging pops from the top, so the most recently
     * added come out first, and loadNextPage refills the stack when five or fewer remain.
     */
    private Stack<Suggestion> suggestions = new Stack<>();
    /**
     * True from a suggestion request until its success or failure callback; doMerge waits while it
     * is set.
     */
    private boolean isLoadingSuggestions = false;
    /**
     * The page most recently returned by the server; null means no page has arrived since the last
     * refresh, which also holds doMerge back.
     */
    private ArrayList<ActivityFeedItem> currentPage;
    /**
     * Every merged item since the last refresh, suggestions and ads included; updateList copies it
     * into a new list for the adapter.
     */
    private ArrayList<ActivityFeedItem> newUpdates = new ArrayList<>();

    //Progress bar
    private ProgressBar progressBar;

    //Recycler view
    private RecyclerView recyclerView;
    private RelativeLayout emptyContentLayout;

    /**
     * Index in newUpdates of the last advert inserted. addAds continues its spacing from here
     * across pages, and refreshList resets it.
     */
    int lastAdPosition = Advert.ADVERT_FIRST_POSITION;

    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    protected AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    /**
     * Bound by the view binder, which routes debounced clicks on the filter text view here.
     */
    @OnClick(R.id.activity_feed_fragment_filter_text_view)
    void showFilters(View view) {
        showDropDownMenu(view, filters);
    }

    public static ActivityFeedFragment newInstance(String title, int position) {
        ActivityFeedFragment activityFeedFragment = new ActivityFeedFragment();
        Bundle args = new Bundle();
        // The title and tab position travel in the arguments bundle under the keys TITLE and
        // POSITION.
        args.putString("TITLE", title);
        args.putInt("POSITION", position);
        activityFeedFragment.setArguments(args);
        return activityFeedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests start before any view exists, so the first page can be loading while the
        // layout inflates.
        getUpdates();
        getSuggestions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The unbinder is released in onDestroyView, which also clears the filter view's click
        // listener.
        unbinder = ButterKnife.bind(this, rootView);
        configureRecyclerView();
        attachAdapters();

        // getUpdatesFromFilterId and updateList toggle these three views, so those methods rely on
        // this lookup having run.
        progressBar = (ProgressBar) rootView.findViewById(R.id.actvity_feed_fragment_progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.status_updates_list);
        emptyContentLayout = (RelativeLayout) rootView.findViewById(R.id.actvity_feed_fragment_no_content_layout);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * to be called on creation.
     * creates and assigns adapter to recycler view
     */
    @Override
    protected void attachAdapters() {
        // The fragment is passed as each of the five listeners, and the storage permission flag is
        // read once, when the adapter is created.
        adapter = new StatusUpdateAdapter(
                getContext(),
                statusUpdates,
                getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                this,
                this,
                this,
                this,
                this);
        statusUpdatesList.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A discussion from the create screen is sent to the server with this fragment as the
        // result listener.
        if (requestCode == Constants.ACTIVITY_REQUEST_CODE_CREATE_DISCUSSION && resultCode == Activity.RESULT_OK) {
            final CreateDiscussionRequest createDiscussionRequest = data.getParcelableExtra("CREATE_DISCUSSION_REQUEST_BODY");
            StatusUpdateService.createDiscussion(getContext(), this, createDiscussionRequest);
        } else if (requestCode == Constants.ACTIVITY_REQUEST_CODE_EDIT_DISCUSSION && resultCode == Activity.RESULT_OK) {
            // Editing rebuilds a create request from the edited update and its group id (0 if the
            // extra is absent), then updates the existing discussion by its id.
            StatusUpdate statusUpdate = data.getParcelableExtra("UPDATED STATUS UPDATE");
            com.obdevan.android.library.model.activityfeed.StatusUpdate existingChatUpdate = data.getParcelableExtra("STATUS_UPDATE");
            int groupId = data.getIntExtra("GROUP_ID", 0);
            CreateDiscussionRequest createDiscussionRequest = new CreateDiscussionRequest();
            createDiscussionRequest.setStatusUpdate(statusUpdate);
            createDiscussionRequest.setGroupId(groupId);
            StatusUpdateService.updateDiscussion(getContext(), this, createDiscussionRequest, existingChatUpdate.getId());
        } else if (requestCode == 1 && resultCode == 1) {
            handleVoteInPollActivityResult(data);
        } else if (requestCode == Constants.ACTIVITY_REQUEST_CODE_GROUP_DETAIL && resultCode == 1) {
            // Group detail triggers a refresh only with result code 1, while returning from
            // comments refreshes whatever the result.
            refreshList();
        } else if (requestCode == Constants.ACTIVITY_REQUEST_CODE_SHOW_COMMENTS){
            refreshList();
        }
    }

    private void getUpdates(){
        // Requests the first 20 updates of the current view mode, sorted by creation time; this
        // page size matches the 20-item threshold used to decide whether a next page exists.
        getStatusUpdates(viewMode, StatusUpdateParam.SORT_BY_CREATED_AT,20, StatusUpdateParam.FILTER_ACTIVITY, null, null, null);
    }

    @Override
    protected void getUpdatesFromFilterId(int stringId) {

        // An unknown id leaves the mode and suggestion types unchanged and skips tracking, but the
        // list is still reloaded below.
        String trackingLabel = null;
        switch(stringId) {
            case (R.string.activity_feed_filter_me): {
                viewMode = StatusUpdateParam.VIEW_MODE_YOU;
                selectedSuggestionTypes  = SUGGESTION_TYPES_ME;
                trackingLabel = "My Activity";
                break;
            }
            case (R.string.activity_feed_filter_friends): {
                viewMode = StatusUpdateParam.VIEW_MODE_FRIENDS;
                selectedSuggestionTypes  = SUGGESTION_TYPES_FRIENDS;
                trackingLabel = "Friends Activity";
                break;
            }
            case (R.string.activity_feed_filter_groups): {
                viewMode = StatusUpdateParam.VIEW_MODE_GROUPS;
                selectedSuggestionTypes  = SUGGESTION_TYPES_GROUP;
                trackingLabel = "Groups Activity";
                break;
            }
            case (R.string.activity_feed_filter_all): {
                viewMode = StatusUpdateParam.VIEW_MODE_ALL;
                selectedSuggestionTypes = SUGGESTION_TYPES_ALL;
                trackingLabel = "All Activity";
                break;
            }
            default:
                break;
        }

        if (!TextUtils.isEmpty(trackingLabel)) {
            trackEvent("User", "Change Activity Feed Filter", trackingLabel);
        }

        //Set progress view and hide RecyclerView
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyContentLayout.setVisibility(View.GONE);

        // Mode and suggestion types must be set before refreshList, because it requests both again
        // using the new values.
        resetScrollPosition();
        refreshList();
    }

    private void getSuggestions() {
        // Passes a count of 10 and the selected types; doMerge treats suggestions as pending until
        // a success or failure callback clears the flag.
        SuggestionService.getSuggestions(getContext(), this, 10, selectedSuggestionTypes);
        isLoadingSuggestions = true;
    }

    @Override
    protected void updateList() {

        // The adapter receives a new list rather than newUpdates itself; a trailing load-more item
        // is added only while a next page URL exists.
        ArrayList<ActivityFeedItem> newList = new ArrayList<>();
        newList.addAll(newUpdates);
        if (! TextUtils.isEmpty(nextPageUrl)) {
            newList.add(new LoadMoreActivityFeedItem());
        }
        adapter.updateList(newList);
        // Restores any scroll position stored before the request, then stops the refresh
        // indicators.
        restoreScrollPosition();
        cancelLoadingIndicators();


        //Hide progress bar on load
        progressBar.setVisibility(View.GONE);

        //Set recycler view visibility based on item count
        if(adapter.getItemCount() == 0){
            recyclerView.setVisibility(View.GONE);
            emptyContentLayout.setVisibility(View.VISIBLE);
        }else {
            emptyContentLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadNextPage() {
        // Without a next page URL this does nothing. Otherwise it tops up suggestions when five or
        // fewer remain, so the incoming page has some to interleave, and then requests the page.
        if (! TextUtils.isEmpty(nextPageUrl)) {
            if (suggestions.size() <= 5) {
                getSuggestions();
            }
            StatusUpdateService.getStatusUpdates(getContext(), this, nextPageUrl);
        }
    }

    @Override
    public void onGetStatusUpdatesNextPageSuccessful(StatusUpdateResponse statusUpdateResponse) {
        // A page shorter than 20 counts as the last one, so the next URL is dropped; for example,
        // 14 items set nextPageUrl to null and updateList adds no load-more row.
        nextPageUrl = statusUpdateResponse.getStatusUpdateCount() < 20 ? null : statusUpdateResponse.getNext();
        currentPage = statusUpdateResponse.getStatusUpdates();
        isLoadingResults = false;
        // Setting currentPage and clearing isLoadingResults lets doMerge proceed once suggestions
        // have also arrived.
        doMerge();

        // Only next-page loads are tracked; apart from this event, the first-page callback below
        // is identical.
        trackEvent("User", "Load More Activities", "Activity Feed");
    }

    @Override
    public void onGetStatusUpdatesSuccessful(StatusUpdateResponse statusUpdateResponse) {
        nextPageUrl = statusUpdateResponse.getStatusUpdateCount() < 20 ? null : statusUpdateResponse.getNext();
        currentPage = statusUpdateResponse.getStatusUpdates();
        isLoadingResults = false;
        doMerge();
    }

    @Override
    public void onGetStatusUpdateLikesNextPageSuccessful(LikesResponse likesResponse) {

    }

    @Override
    public void onGetStatusUpdateLikesNextPageFailed() {

    }

    @Override
    public void onGetCommentLikesNextPageSuccessful(LikesResponse likesResponse) {

    }

    @Override
    public void onGetCommentLikesNextPageFailed() {

    }

    @Override
    public void onGetCommentReplyLikesNextPageSuccessful(LikesResponse likesResponse) {

    }

    @Override
    public void onGetCommentReplyLikesNextPageFailed() {

    }

    @Override
    public void onGetSuggestionsSuccessful(ArrayList<Suggestion> suggestions) {
        // Appended on top of any suggestions still unused from earlier requests.
        this.suggestions.addAll(suggestions);
        isLoadingSuggestions = false;
    }

    @Override
    public void onViewAllChildUpdatesClick(AggregatedStatusUpdate aggregatedStatusUpdate) {
        super.onViewAllChildUpdatesClick(aggregatedStatusUpdate);

        trackEvent("User", "View Aggregated Activities", "Activity Feed");
    }

    /**
     * Combines the current page with suggestions and ads and redraws the list, but only when
     * neither request is outstanding and a page exists; until then it re-posts itself on the view
     * every 100 ms.
     */
    private void doMerge() {

        Log.i(this.getClass().getSimpleName(), "doMerge() called");

        // Wait until both the updates and the suggestions have arrived
        if (isLoadingResults || isLoadingSuggestions || this.currentPage == null) {
            // Retries need a view to post to; without one, this call returns without merging and
            // schedules no retry.
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doMerge();
                    }
                }, 100);
            }
            return;
        }

        List<ActivityFeedItem> newItems = mergeUpdatesAndSuggestions();

        // The merged page goes after everything already shown, so later pages extend the feed.
        newUpdates.addAll((ArrayList<ActivityFeedItem>)newItems);

        // Ads are added only for non-premium users, after the new page is appended, so the spacing
        // covers the whole accumulated list.
        if (! Globals.isUserPremium()) {
            addAds();
        }

        updateList();


    }

    /**
     * Inserts an Advert every ADVERT_SPACING positions, starting one spacing after lastAdPosition.
     * Each insert shifts later items by one and grows the list, and the loop bound is re-read on
     * every pass, so the ads land at fixed indices in the final list. Only positions below the
     * current size get an ad, and the next page resumes from the last one placed.
     */
    private void addAds() {

        int startPoint = lastAdPosition + Advert.ADVERT_SPACING;

        for (int i = startPoint; i < newUpdates.size(); i = i + Advert.ADVERT_SPACING) {
            newUpdates.add(i, new Advert());
            lastAdPosition =  i;
        }
    }

    /**
     * Places suggestions into currentPage in place and returns it. A non-empty page gets one at
     * index 4 and at every fifth index after it while the stack has any; the bound is re-read, so
     * a slot at the very end of the grown page is still filled. An empty or missing page is
     * replaced by a new list of up to two suggestions, so a feed with no updates still shows
     * something.
     */
    private List<ActivityFeedItem> mergeUpdatesAndSuggestions() {

        if (currentPage != null && currentPage.size() > 0) {
            for (int i = SUGGESTION_START_POSITION; i <= currentPage.size(); i=i+SUGGESTION_INTERVAL) {
                if (suggestions.size() > 0) {
                    currentPage.add(i,suggestions.pop());
                }
            }
        } else {
            currentPage = new ArrayList<>();
            if (suggestions.size() > 0) {
                int numberOfSuggestions = suggestions.size() == 1 ? 1 : 2;
                for (int i = 0; i < numberOfSuggestions; i++) {
                    currentPage.add(i, suggestions.pop());
                }
            }
        }

        return currentPage;
    }

    @Override
    public void onGetSuggestionsFailed() {
        Log.w(this.getClass().getSimpleName() + ".onGetSuggestionsFailed", "Request failed!");
        // Clearing the flag on failure lets doMerge go ahead without new suggestions instead of
        // polling forever.
        isLoadingSuggestions = false;
    }

    @Override
    public void onDismissSuggestionSuccessful(String suggestionType) {
        Log.v(this.getClass().getSimpleName() + ".onDismissSuggestionSuccessful", "Request succesful!");

        // Tracked only after the server confirms the dismissal; the label is null for a type the
        // helper does not recognise.
        trackEvent("User", "Dismiss Suggestion", getDismissSuggestionTrackingLabel(suggestionType));
    }

    @Override
    public void onDismissSuggestionFailed() {
        Log.w(this.getClass().getSimpleName() + ".onDismissSuggestionsFailed", "Request failed!");
    }

    @Override
    public BaseActivity getParentActivity() {
        // The cast fails unless the hosting activity is a BaseActivity.
        return (BaseActivity) getActivity();
    }

    @Override
    protected void refreshList() {
        // Clears the accumulated items and the ad position and sets currentPage to null so that
        // doMerge waits for the fresh page. Suggestions still in the stack are kept, and both
        // requests are sent again.
        newUpdates.clear();
        this.currentPage = null;
        lastAdPosition = Advert.ADVERT_FIRST_POSITION;
        getUpdates();
        getSuggestions();
    }

    @Override
    public void onGetMembershipsResponseSuccessful(ArrayList<GroupMembership> membershipsResponse) {

    }

    @Override
    public void onGetMembershipsResponseFailed() {

    }

    @Override
    public void onGetInvitesResponseSuccessful(ArrayList<GroupInvite> invitesResponse) {

    }

    @Override
    public void onGetInvitesResponseFailed() {

    }

    @Override
    public void onLeaveGroupResponseSuccessful() {

    }

    @Override
    public void onLeaveGroupResponseFailed() {

    }

    @Override
    public void onAcceptInviteResponseSuccessful() {

    }

    @Override
    public void onAcceptInviteResponseFailed() {

    }

    @Override
    public void onRejectInviteResponseSuccessful() {

    }

    @Override
    public void onRejectInviteResponseFailed() {

    }

    @Override
    public void onRequestToJoinGroupSuccessful(RequestToJoinGroupResponse requestToJoinGroupResponse) {

    }

    @Override
    public void onRequestToJoinGroupFailed(int groupId) {

    }

    @Override
    public void onGetSuggestedGroupsSuccessful(GetSuggestedGroupsResponse getSuggestedGroupsResponse) {

    }

    @Override
    public void onGetSuggestedGroupsFailed() {

    }

    @Override
    public void onGetGroupResourcesSuccessful(GetGroupResourcesResponse getGroupResourcesResponse, int topicId) {

    }

    @Override
    public void onGetGroupResourcesFailed() {

    }

    @Override
    public void onGetGroupResourcesNextPageSuccessful(GetGroupResourcesResponse getGroupResourcesResponse) {

    }

    @Override
    public void onGetGroupResourcesNextPageFailed() {

    }

    @Override
    public void onGetGroupTopicsSuccessful(GetGroupTopicsResponse getGroupTopicsResponse) {

    }

    @Override
    public void onGetGroupTopicsFailed() {

    }

    @Override
    public void onGetGroupCoursesSuccessful(GetGroupCoursesResponse getGroupCoursesResponse) {

    }

    @Override
    public void onGetGroupCoursesFailed() {

    }

    @Override
    public void onLikeClicked(int statusUpdateId, int position) {
        // Stores the scroll position before the request, so restoreScrollPosition, which
        // updateList calls, can return to it.
        storeScrollPosition();
        StatusUpdateService.likeStatusUpdate(getParentActivity(), this, statusUpdateId);

    }

    @Override
    public void onUnlikeClicked(int statusUpdateId, int likeId, int position) {
        storeScrollPosition();
        StatusUpdateService.unlikeStatusUpdate(getParentActivity(), this, statusUpdateId, likeId);
    }

    public void getMemberships(){
        GroupService.getMemberships(getContext(), this);
    }

    @Override
    public void onSendFriendInviteSuccessful(SendFriendInviteResponse response, final int profileId, String origin) {
        super.onSendFriendInviteSuccessful(response, profileId, origin);

        trackEvent("User", "Send Friend Invite", origin);

        // Refreshes the invites held by the profile service; no listener is passed.
        ProfileService.requestInvites(getParentActivity(), null);

        // The suggestion row is found by a tag built from the profile id; if the row is not in the
        // list, nothing is animated.
        final View itemView = statusUpdatesList.findViewWithTag(IndividualFriendViewHolder.getItemViewTag(profileId));
        if (itemView != null) {
            final Button inviteButton = (Button) itemView.findViewById(R.id.suggested_friend_list_item_invite_button);

            final TextView inviteSentTextView = (TextView) itemView.findViewById(R.id.suggested_friend_list_item_invite_sent_text_view);
            // The invite button fades to invisible while the "sent" text appears in its place.
            AnimationHelper.toggleViewVisibility (getContext(), inviteButton, View.INVISIBLE, AnimationType.FADE);
            inviteSentTextView.setVisibility(View.VISIBLE);

            // One second later, the row is swiped right through its card's touch helper callback,
            // with true as the last argument. The containing item is looked up again because the
            // row may no longer be attached by then.
            itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = layoutManager.findContainingItemView(itemView);
                    if (view != null) {
                        SuggestedViewHolder viewHolder = (SuggestedViewHolder) view.getTag();
                        IndividualFriendViewHolder itemViewHolder = (IndividualFriendViewHolder) inviteButton.getTag();
                        viewHolder.getItemTouchHelperCallback().onSwiped(itemViewHolder, ItemTouchHelper.RIGHT, true);
                    }
                }
            }, 1000);

        }
    }

    @Override
    public void onSendFriendInviteFailed(int friendUserId) {
        super.onSendFriendInviteFailed(friendUserId);
        // The user sees a toast, and the row's invite button is enabled again so the invite can be
        // retried.
        DialogHelper.showToast(getParentActivity(), R.string.profile_send_invite_failed_message);

        final View itemView = statusUpdatesList.findViewWithTag(IndividualFriendViewHolder.getItemViewTag(friendUserId));
        if (itemView != null) {
            final Button inviteButton = (Button) itemView.findViewById(R.id.suggested_friend_list_item_invite_button);
            inviteButton.setEnabled(true);
        }
    }

    @Override
    public void onSuggestedResourceClick(int studyAidId) {
        // Each suggestion click passes an origin label to the service call: "Suggestion", or a
        // separate label for existing friends.
        StudyAidService.getStudyAid(getContext(), studyAidId, this, "Suggestion");
    }

    @Override
    public void onSuggestedFriendshipClick(int profileId) {
        ProfileService.getProfile(getParentActivity(), profileId, this, "Suggestion");
    }

    @Override
    public void onExistingFriendClick(int friendUserId) {
        ProfileService.getProfile(getParentActivity(), friendUserId, this, "Existing Friend In Suggestion");
    }

    @Override
    public void onInviteSuggestedFriendButtonClick(int profileId) {
        ProfileService.sendFriendInvite(getParentActivity(), profileId, this, "Suggestion");
    }

    @Override
    public void onRequestToJoinButtonClick(final int groupId) {
        // Sends the group id both in the request path and as a group_id body field.
        ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(getContext());
        JsonObject params = new JsonObject();
        params.addProperty("group_id", groupId);
        Call<RequestToJoinGroupResponse> call = obdeVanService.requestToJoinGroup(groupId, params);
        call.enqueue(new Callback<RequestToJoinGroupResponse>() {
            @Override
            public void onResponse(Call<RequestToJoinGroupResponse> call, Response<RequestToJoinGroupResponse> response) {
                // Only a successful HTTP status updates the row; other statuses cause no visible
                // change, while network errors go to onFailure.
                if (response.isSuccessful()) {
                    trackEvent("User", "Request To Join Group", "Suggestion");

                    // The row is located by the group id returned in the response body, not by the
                    // captured groupId.
                    final View itemView = statusUpdatesList.findViewWithTag(IndividualGroupViewHolder.getItemViewTag(response.body().getRequestToJoinGroup().getGroupId()));
                    if (itemView != null) {
                        final Button requestToJoinButton = (Button) itemView.findViewById(R.id.suggested_group_list_item_request_to_join_button);
                        final TextView requestToJoinSentTextView = (TextView) itemView.findViewById(R.id.suggested_group_list_item_request_sent_text_view);

                        // The button fades out over 500 ms, and the sent text starts at zero alpha
                        // and fades in over 750 ms after a 500 ms delay. The card is swiped away
                        // only when that fade finishes, if the row is still in the list.
                        requestToJoinButton.animate().alpha(0f).setDuration(500);
                        requestToJoinSentTextView.setAlpha(0f);
                        requestToJoinSentTextView.setVisibility(View.VISIBLE);
                        requestToJoinSentTextView
                                .animate()
                                .alpha(1.0f)
                                .setStartDelay(500)
                                .setDuration(750)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        View view = layoutManager.findContainingItemView(itemView);
                                        if (view != null) {
                                            SuggestedViewHolder viewHolder = (SuggestedViewHolder) view.getTag();
                                            IndividualGroupViewHolder itemViewHolder = (IndividualGroupViewHolder) requestToJoinButton.getTag();
                                            viewHolder.getItemTouchHelperCallback().onSwiped(itemViewHolder, ItemTouchHelper.RIGHT, true);
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(Call<RequestToJoinGroupResponse> call, Throwable t) {
                // A failed call shows a toast and re-enables the row's request button if the row
                // is still in the list.
                DialogHelper.showToast(getParentActivity(), R.string.suggestions_group_request_to_join_failed_message);

                final View itemView = statusUpdatesList.findViewWithTag(IndividualGroupViewHolder.getItemViewTag(groupId));
                if (itemView != null) {
                    final Button requestToJoinButton = (Button) itemView.findViewById(R.id.suggested_group_list_item_request_to_join_button);
                    requestToJoinButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onSuggestionDismissed(int suggestionId, String type, int position, boolean removeEmptyCard, String listType, boolean programmatic) {
        // Only user-initiated dismissals are reported to the server
        if (!programmatic) {
            SuggestionService.dismissSuggestion(getParentActivity(), this, type, suggestionId, listType);
        }
        // When the card has no items left, the adapter removes the whole item; otherwise the item
        // at that position is only rebound.
        if (removeEmptyCard) {
            View view = layoutManager.findViewByPosition(position);
            adapter.dismissItem(view, position);
        } else {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_activity_feed;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.activity_feed_fragment_swipe_refresh_layout;
    }

    /**
     * All three view-tracking labels name this screen.
     */
    @Override
    protected String getViewStatusUpdateUserProfileTrackingLabel() {
        return "Activity Feed";
    }

    @Override
    protected String getViewStatusUpdateStudyAidTrackingLabel() {
        return "Activity Feed";
    }

    @Override
    protected String getViewStatusUpdateGroupTrackingLabel() {
        return "Activity Feed";
    }

    /**
     * Compares case-insensitively against the suggestion type constants; any other type yields
     * null.
     */
    private String getDismissSuggestionTrackingLabel(String suggestionType) {

        String label = null;
        if (suggestionType.equalsIgnoreCase(Suggestion.SUGGESTION_TYPE_STUDY_AID)) {
            label = "Study Aid (Profile)";
        } else if (suggestionType.equalsIgnoreCase(Suggestion.SUGGESTION_TYPE_PIN)) {
            label = "Study Aid (Pin)";
        } else if (suggestionType.equalsIgnoreCase(Suggestion.SUGGESTION_TYPE_RATING)) {
            label = "Study Aid (Rating)";
        } else if (suggestionType.equalsIgnoreCase(Suggestion.SUGGESTION_TYPE_FRIENDSHIP)) {
            label = "Friend";
        } else if (suggestionType.equalsIgnoreCase(Suggestion.SUGGESTION_TYPE_GROUPS)) {
            label = "Group";
        }

        return label;
    }
}
