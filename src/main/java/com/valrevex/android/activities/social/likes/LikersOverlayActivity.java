/*
 * Shows who liked a status update, a comment or a comment reply as a paged, pull-to-refresh list
 * with friends first. Each refresh first asks ProfileService for the user's invites, and only when
 * that completes requests the first page of likes, whose kind is chosen from the intent's three
 * ids. Loaded likes are turned into likers, tagged and ordered by invite state from
 * Globals.invites, and shown through a LikerAdapter that is created once and then given new items.
 * Scrolling near the end requests the next page by URL, and allowLoading blocks overlapping
 * requests. Tapping a row opens that profile, while the add-friend button sends an invite and then
 * refreshes.
 */
package com.valrevex.android.activities.social.likes;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.ProfileActivity;
import com.valrevex.android.utilities.BaseProfileAdapter;
import com.obdevan.android.library.common.BaseOverlayActivity;
import com.obdevan.android.library.model.Invite;
import com.obdevan.android.library.model.InviteType;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.activityfeed.Like;
import com.obdevan.android.library.model.activityfeed.LikeResponse;
import com.obdevan.android.library.model.activityfeed.Liker;
import com.obdevan.android.library.model.response.CommentsResponse;
import com.obdevan.android.library.model.response.GetSingleStatusUpdateResponse;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.RepliesResponse;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;
import com.obdevan.android.library.model.response.groups.VoteInPollResponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.profile.InvitesUpdateListener;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.obdevan.android.library.utilities.profile.ProfileServiceListener;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateService;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LikersOverlayActivity extends BaseOverlayActivity implements StatusUpdateServiceListener, InvitesUpdateListener, AddFriendButtonClickListener, AdapterView.OnItemClickListener, ProfileServiceListener {

    /**
     * Optional extras; a missing one reads as 0, which selects the status-update or comment case
     * in the branching below.
     */
    public static final String INTENT_EXTRA_COMMENT_ID = "COMMENT_ID";
    public static final String INTENT_EXTRA_COMMENT_REPLY_ID = "COMMENT_REPLY_ID";

    /**
     * Keys of the map built by getInviteMap, used only inside this class.
     */
    private final String INVITE_FRIENDS_KEY = "FRIENDS";
    private final String INVITE_PENDING_KEY = "PENDING";
    private final String INVITE_SENT_KEY = "SENT";
    /**
     * Likes asked for in a first-page request; a next page returning fewer than this is taken as
     * the last, and lists shorter than this never page on scroll.
     */
    private final int PAGE_SIZE = 20;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView profileListView;
    private ProgressBar progressBar;
    private TextView messageTextView;

    private BaseProfileAdapter likerAdapter;
    private ArrayList<Liker> likers;
    private ArrayList<Like> likes;
    /**
     * Next-page URL from the latest response, passed as-is to the next-page requests.
     */
    private String nextPageUrl;
    private int commentId;
    private int replyId;
    /**
     * Required intent value; with commentId and replyId it picks what is loaded: a positive
     * replyId means reply likes, else a positive commentId means comment likes, else status-update
     * likes when this is positive.
     */
    private int statusUpdateId;
    /**
     * Cleared while a like request is in flight so repeated scroll events do not issue duplicate
     * requests; set again on success, on failure, or when a next page comes back full.
     */
    private boolean allowLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.likers_activity_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_primary, R.color.grey_default);
        progressBar = (ProgressBar) findViewById(R.id.likers_activity_progress_bar);
        // The spinner shows, and the list and message stay hidden, until the first load answers.
        progressBar.setVisibility(View.VISIBLE);
        profileListView = (ListView) findViewById(R.id.likers_activity_profile_list_view);
        profileListView.setOnScrollListener(new LikersScrollListener());
        profileListView.setVisibility(View.GONE);
        messageTextView = (TextView) findViewById(R.id.likers_activity_message_text_view);
        messageTextView.setVisibility(View.GONE);
        // Starts the invites-then-likes chain at once instead of waiting for a pull.
        onRefreshRequested();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screenName = null;
        // Same branching as the like requests, so the tracked name matches the list shown; with
        // every id 0 no screen is tracked.
        if (statusUpdateId > 0 && commentId == 0) {
            screenName = "Likes Screen (Status Update)";
        } else if (commentId > 0 && replyId == 0) {
            screenName = "Likes Screen (Comment)";
        } else if (replyId > 0) {
            screenName = "Likes Screen (Reply)";
        }
        if (!TextUtils.isEmpty(screenName)) {
            trackScreen(screenName);
        }
    }

    @Override
    protected void getParametersFromIntent(Intent intent) {
        super.getParametersFromIntent(intent);
        // hasExtra is checked because getIntExtra alone cannot tell a missing id from 0.
        if (!intent.hasExtra("STATUS_UPDATE_ID")) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.",
                    "STATUS_UPDATE_ID", getClass().getSimpleName()));
        }
        statusUpdateId = intent.getIntExtra("STATUS_UPDATE_ID", 0);
        commentId = intent.getIntExtra(INTENT_EXTRA_COMMENT_ID, 0);
        replyId = intent.getIntExtra(INTENT_EXTRA_COMMENT_REPLY_ID, 0);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_likers;
    }

    private void onRefreshRequested() {
        // Likes are not requested here; onInvitesUpdateComplete requests them, so likes are sorted
        // only after the invite request has completed.
        ProfileService.requestInvites(this, this);
    }

    private void handleNextPageResponse(LikesResponse response) {
        // A full page suggests more may follow: 20 likes back keeps paging on, while 12 ends it.
        allowLoading = response.getLikes().size() >= PAGE_SIZE;
        // The new page is appended to the accumulated likes and the whole list is re-sorted, so a
        // liker from a later page may land above earlier rows.
        likes.addAll(response.getLikes());
        onLikesLoaded(likes, response.getNext());
    }

    /**
     * Shared by first-page and next-page results: it replaces the stored likes, rebuilds the
     * sorted likers, and either creates the adapter or feeds it the new list. A first-page result
     * therefore drops pages loaded before, which is how a refresh resets paging.
     */
    private void onLikesLoaded(ArrayList<Like> likes, String nextPageUrl) {
        cancelLoadingIndicators();
        progressBar.setVisibility(View.GONE);
        if (likes != null && likes.size() > 0) {
            messageTextView.setVisibility(View.GONE);
            this.likes = likes;
            likers = sortLikers(likes);
            this.nextPageUrl = nextPageUrl;
            if (likerAdapter == null) {
                // Created on the first data only; the storage permission flag is read once here,
                // and this activity is passed as listener so button taps reach
                // onAddFriendButtonClicked.
                likerAdapter = new LikerAdapter(this, likers, hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE), this);
                profileListView.setAdapter(likerAdapter);
                profileListView.setOnItemClickListener(this);
            } else {
                likerAdapter.setItems(likers);
                likerAdapter.notifyDataSetChanged();
            }
            profileListView.setVisibility(View.VISIBLE);
        } else {
            // Null or empty likes hide the list and show the failure text.
            profileListView.setVisibility(View.GONE);
            messageTextView.setText(R.string.likers_failed_to_load_likers_message);
            messageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves an already shown list in place and shows the message only when nothing is listed;
     * loading is re-enabled so a later scroll or pull can retry.
     */
    private void onGetLikesFailed() {
        cancelLoadingIndicators();
        if (profileListView.getVisibility() != View.VISIBLE) {
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        allowLoading = true;
    }

    // Orders likers as friends, pending invites, sent invites, then everyone else
    private ArrayList<Liker> sortLikers(ArrayList<Like> likes) {
        // Built fresh on each sort from Globals.invites, so tags follow the latest invite data.
        Map<String, ArrayList<Integer>> inviteMap = getInviteMap();
        ArrayList<Liker> nonFriends = new ArrayList<>();
        ArrayList<Liker> nonFriendsPending = new ArrayList<>();
        ArrayList<Liker> nonFriendsSent = new ArrayList<>();
        ArrayList<Liker> friends = new ArrayList<>();
        for (Like like : likes) {
            Liker liker = like.getLiker();
            // Checks run in this order, so an id found under several keys counts as friend, then
            // pending, then sent; the liker itself is tagged, which LikerAdapter reads to pick its
            // button or label.
            if (inviteMap.get(INVITE_FRIENDS_KEY).contains(liker.getProfileId())) {
                liker.setInviteType(InviteType.FRIEND);
                friends.add(liker);
            } else if (inviteMap.get(INVITE_PENDING_KEY).contains(liker.getProfileId())) {
                liker.setInviteType(InviteType.PENDING);
                nonFriendsPending.add(liker);
            } else if (inviteMap.get(INVITE_SENT_KEY).contains(liker.getProfileId())) {
                liker.setInviteType(InviteType.SENT);
                nonFriendsSent.add(liker);
            } else {
                // No tag is set here, so the liker keeps whatever invite type it came with.
                nonFriends.add(liker);
            }
        }
        ArrayList<Liker> sortedLikers = new ArrayList<>();
        sortedLikers.addAll(friends);
        sortedLikers.addAll(nonFriendsPending);
        sortedLikers.addAll(nonFriendsSent);
        sortedLikers.addAll(nonFriends);
        return sortedLikers;
    }

    /**
     * Groups other users' ids by relation to the current user. An accepted invite files the other
     * party as a friend, and an open invite the user sent files its target as sent. An open invite
     * from someone else files its sender as pending. Example: with current id 5, an open invite
     * from 9 to 5 puts 9 under PENDING.
     */
    private Map<String, ArrayList<Integer>> getInviteMap() {
        Map<String, ArrayList<Integer>> inviteMap = new HashMap<>();
        inviteMap.put(INVITE_FRIENDS_KEY, new ArrayList<Integer>());
        inviteMap.put(INVITE_PENDING_KEY, new ArrayList<Integer>());
        inviteMap.put(INVITE_SENT_KEY, new ArrayList<Integer>());
        int currentUserProfileId = Globals.profile.getId();
        for (Invite invite : Globals.invites) {
            if (invite.isAccepted()) {
                inviteMap.get(INVITE_FRIENDS_KEY).add(invite.getUserProfileId() != currentUserProfileId ? invite.getUserProfileId() : invite.getUserTargetProfileId());
            } else if (invite.getUserProfileId() == currentUserProfileId) {
                inviteMap.get(INVITE_SENT_KEY).add(invite.getUserTargetProfileId());
            } else {
                inviteMap.get(INVITE_PENDING_KEY).add(invite.getUserProfileId());
            }
        }
        return inviteMap;
    }

    private void cancelLoadingIndicators() {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Follows nextPageUrl with the same case branching as the first request; the result arrives in
     * one of the NextPage callbacks.
     */
    private void requestMoreLikers() {
        allowLoading = false;
        if (statusUpdateId > 0 && commentId == 0) {
            StatusUpdateService.getLikes(this, this, nextPageUrl);
        } else if (commentId > 0 && replyId == 0) {
            StatusUpdateService.getCommentLikes(this, this, nextPageUrl);
        } else if (replyId > 0) {
            StatusUpdateService.getReplyLikes(this, this, nextPageUrl);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Disabled until the profile lookup answers and for one more second after, so repeated
        // taps do not open several profiles.
        profileListView.setEnabled(false);
        // position indexes likers, the sorted list given to the adapter.
        Liker selectedLiker = likers.get(position);
        ProfileService.getProfile(LikersOverlayActivity.this, selectedLiker.getProfileId(), this);
    }

    /**
     * Status update, comment, discussion and poll results are not acted on here; only the
     * like-list and like-page callbacks below change the screen.
     */
    @Override
    public void onGetStatusUpdateSuccessful(GetSingleStatusUpdateResponse response) {

    }

    @Override
    public void onGetStatusUpdateFailed() {

    }

    @Override
    public void onGetStatusUpdatesSuccessful(StatusUpdateResponse response) {

    }

    @Override
    public void onGetStatusUpdatesFailed() {

    }

    @Override
    public void onGetCommentsSuccessful(CommentsResponse response) {

    }

    @Override
    public void onGetCommentsFailed() {

    }

    @Override
    public void onGetCommentRepliesSuccessful(RepliesResponse response) {

    }

    @Override
    public void onGetCommentRepliesFailed() {

    }

    @Override
    public void onGetStatusUpdateLikesSuccessful(LikesResponse response) {
        // First-page results reopen paging whatever their size; only a short next page closes it.
        allowLoading = true;
        onLikesLoaded(response.getLikes(), response.getNext());
    }

    @Override
    public void onGetStatusUpdateLikesFailed() {
        onGetLikesFailed();
    }

    @Override
    public void onGetStatusUpdateLikesNextPageSuccessful(LikesResponse response) {
        handleNextPageResponse(response);
    }

    @Override
    public void onGetStatusUpdateLikesNextPageFailed() {
        onGetLikesFailed();
    }

    @Override
    public void onGetCommentLikesSuccessful(LikesResponse response) {
        allowLoading = true;
        onLikesLoaded(response.getLikes(), response.getNext());
    }

    @Override
    public void onGetCommentLikesFailed() {
        onGetLikesFailed();
    }

    @Override
    public void onGetCommentLikesNextPageSuccessful(LikesResponse response) {
        handleNextPageResponse(response);
    }

    @Override
    public void onGetCommentLikesNextPageFailed() {
        onGetLikesFailed();
    }

    @Override
    public void onGetCommentReplyLikesSuccessful(LikesResponse response) {
        allowLoading = true;
        onLikesLoaded(response.getLikes(), response.getNext());
    }

    @Override
    public void onGetCommentReplyLikesFailed() {
        onGetLikesFailed();
    }

    @Override
    public void onGetCommentReplyLikesNextPageSuccessful(LikesResponse response) {
        handleNextPageResponse(response);
    }

    @Override
    public void onGetCommentReplyLikesNextPageFailed() {
        onGetLikesFailed();
    }

    @Override
    public void onCommentSuccessful() {

    }

    @Override
    public void onCommentFailed() {

    }

    @Override
    public void onLikeSuccessful(LikeResponse response) {

    }

    @Override
    public void onLikeFailed(String likeableType, int statusUpdateId, int commentId, int replyId) {

    }

    @Override
    public void onUnlikeSuccessful(LikeResponse response) {

    }

    @Override
    public void onUnlikeFailed(String likeableType, int statusUpdateId, int commentId, int replyId, int likeId) {

    }

    @Override
    public void onDeleteCommentSuccessful() {

    }

    @Override
    public void onDeleteCommentFailed() {

    }

    @Override
    public void onCreateDiscussionSuccessful(boolean hasAttachedImage, boolean hasAttachedPoll, int attachedResourceId) {

    }

    @Override
    public void onCreateDiscussionFailed() {

    }

    @Override
    public void onDeleteDiscussionSuccessful() {

    }

    @Override
    public void onDeleteDiscussionFailed() {

    }

    @Override
    public void onUpdateDiscussionSuccessful() {

    }

    @Override
    public void onUpdateDiscussionFailed() {

    }

    @Override
    public void onGetStatusUpdatesNextPageSuccessful(StatusUpdateResponse response) {

    }

    @Override
    public void onGetStatusUpdatesNextPageFailed() {

    }

    @Override
    public void onVoteInPollSuccessful(VoteInPollResponse response) {

    }

    @Override
    public void onVoteInPollFailed() {

    }

    @Override
    public void onAddFriendButtonClicked(int profileId) {
        // On success the whole list is reloaded so the new invite shows as sent.
        ProfileService.sendFriendInvite(this, profileId, this);
    }

    @Override
    public void onInvitesUpdateComplete() {
        // Blocks scroll paging until the first page arrives.
        allowLoading = false;
        if (statusUpdateId > 0 && commentId == 0) {
            // First pages are requested by id and PAGE_SIZE; later pages go by the returned URL
            // instead.
            StatusUpdateService.getLikes(this, this, statusUpdateId, PAGE_SIZE);
        } else if (commentId > 0 && replyId == 0) {
            StatusUpdateService.getCommentLikes(this, this, statusUpdateId, commentId, PAGE_SIZE);
        } else if (replyId > 0) {
            StatusUpdateService.getReplyLikes(this, this, statusUpdateId, commentId, replyId, PAGE_SIZE);
        }
    }

    @Override
    public void onInvitesUpdateFailed(String message) {
        // Only the spinners stop and no likes are requested, so an existing list stays and a first
        // load leaves the screen empty.
        cancelLoadingIndicators();
    }

    @Override
    public void onInvitesUpdateFinished() {

    }

    @Override
    public void onGetProfileSuccessful(Profile profile, String origin) {
        trackEvent("User", "View User Profile", "Likes");
        Intent profileActivityIntent = new Intent(LikersOverlayActivity.this, ProfileActivity.class);
        profileActivityIntent.putExtra("PROFILE", profile);
        startActivity(profileActivityIntent);
        overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
        // Re-enables the list after the profile screen is started.
        afterGetProfileFinished();
    }

    @Override
    public void onGetProfileFailed() {
        afterGetProfileFinished();
    }

    @Override
    public void onSendFriendInviteSuccessful(SendFriendInviteResponse response, int profileId, String origin) {
        trackEvent("User", "Send Friend Invite", "Likes");
        DialogHelper.showShortToast(LikersOverlayActivity.this, R.string.profile_invite_sent_message);
        // Refetches invites and the first page so the invited liker moves into the sent group;
        // later pages loaded before are dropped.
        onRefreshRequested();
    }

    @Override
    public void onSendFriendInviteFailed(int profileId) {
        DialogHelper.showToast(LikersOverlayActivity.this, R.string.profile_send_invite_failed_message);
    }

    private void afterGetProfileFinished() {
        // The one-second delay keeps taps blocked while the profile screen is opening.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                profileListView.setEnabled(true);
            }
        }, 1000);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Waits half a second before reloading; the refresh spinner is stopped by whichever
            // callback ends the chain.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefreshRequested();
                }
            }, 500);
        }
    };

    private class LikersScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Lists shorter than a full page never request more.
            if (totalItemCount > PAGE_SIZE - 1) {
                // Request the next page when the list is five items from its end
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Any position at or past the trigger point counts; with 40 items, the request
                // fires once the visible end reaches item 35.
                if ((lastInScreen >= totalItemCount - 5) && allowLoading) {
                    requestMoreLikers();
                }
            }
        }

    }
}
