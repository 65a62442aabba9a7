/*
 * Shows one status update as a card above its comment list, loads comments through the parent
 * activity, and turns taps on the card, comments and likes into parent-activity requests or new
 * screens. onCreateView reads the focus flag from the arguments set by newInstance and wires the
 * scroll view so pull-to-refresh works only at the top. It then builds the card from the parent
 * activity's current status update and starts the first load. That shared status update object is
 * read for display and updated in place when comments are added or deleted, so its comment count
 * stays in step with the card. The protected overrides give the base fragment its page size,
 * messages, adapter, and the actions for paging, deleting and posting.
 */
package com.valrevex.android.activities.social.comments.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevex.android.R;
import com.valrevex.android.activities.social.comments.adapters.CommentAdapter;
import com.valrevex.android.activities.social.likes.LikersOverlayActivity;
import com.valrevex.android.groups.GroupDetailActivity;
import com.valrevex.android.groups.poll.PollActivity;
import com.valrevex.android.utilities.PlayStudyAidHelper;
import com.valrevex.android.utilities.activityfeed.AttemptViewHolder;
import com.valrevex.android.utilities.activityfeed.GroupShareViewHolder;
import com.valrevex.android.utilities.activityfeed.GroupsDiscussionViewHolder;
import com.valrevex.android.utilities.activityfeed.PublishedViewHolder;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.valrevex.android.utilities.activityfeed.StatusUpdateViewHolder;
import com.valrevex.android.views.social.LikeView;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.activityfeed.AttachedPoll;
import com.obdevan.android.library.model.activityfeed.AttemptStatusUpdate;
import com.obdevan.android.library.model.activityfeed.Comment;
import com.obdevan.android.library.model.activityfeed.GroupDiscussionStatusUpdate;
import com.obdevan.android.library.model.activityfeed.GroupShareStatusUpdate;
import com.obdevan.android.library.model.activityfeed.PublishedStatusUpdate;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.utilities.service.StudyAidService;
import com.obdevan.android.library.utilities.service.StudyAidServiceListener;
import com.obdevan.android.library.views.EllipsizingTextView;

public class CommentsFragment extends BaseCommentsFragment<CommentAdapter> implements StatusUpdateClickListener, CommentsButtonClickListener,
        StudyAidServiceListener {

    /**
     * Argument key under which newInstance stores the focus flag; onCreateView throws if the key
     * is absent.
     */
    private static final String FRAGMENT_ARGUMENT_FOCUS_COMMENT_EDIT_TEXT = "FOCUS_COMMENT_EDIT_TEXT";

    /**
     * Smallest number of comments asked for on a refresh; also reported to the base fragment
     * through getPageSize.
     */
    private final int PAGE_SIZE = 20;

    /**
     * Container in the inflated layout that receives the status update card, or is hidden when the
     * update's type has no matching card.
     */
    private ViewGroup statusUpdateLayout;
    private ScrollView scrollView;
    /**
     * Whether the comment input should take focus; loaded from the arguments in onCreateView and
     * read or changed by the base fragment through the two focus overrides.
     */
    private boolean focusOnCommentEditText = false;

    /**
     * The supported way to create the fragment, since onCreateView rejects arguments without the
     * focus flag.
     */
    public static CommentsFragment newInstance(boolean focusOnCommentEditText) {
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(FRAGMENT_ARGUMENT_FOCUS_COMMENT_EDIT_TEXT, focusOnCommentEditText);
        commentsFragment.setArguments(arguments);
        return commentsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // A fragment not built by newInstance fails here instead of falling back to getBoolean's
        // default of false.
        if (!getArguments().containsKey(FRAGMENT_ARGUMENT_FOCUS_COMMENT_EDIT_TEXT)) {
            throw new IllegalArgumentException(String.format("%s must be passed to %s.", FRAGMENT_ARGUMENT_FOCUS_COMMENT_EDIT_TEXT, getClass()
                    .getSimpleName()));
        }

        focusOnCommentEditText = getArguments().getBoolean(FRAGMENT_ARGUMENT_FOCUS_COMMENT_EDIT_TEXT);

        scrollView = (ScrollView) rootView.findViewById(R.id.comments_fragment_scroll_view);

        // Pull-to-refresh is allowed only while the scroll view is at its very top, so dragging
        // down inside scrolled content scrolls it rather than starting a refresh.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                getSwipeRefreshLayout().setEnabled(scrollView.getScrollY() == 0);
            }
        });

        // Looked up before populateStatusUpdateLayout, which adds the card into this container.
        statusUpdateLayout = (ViewGroup) rootView.findViewById(R.id.comments_fragment_status_update_layout);
        populateStatusUpdateLayout();

        // Starts the first comment load as soon as the view is built.
        onRefreshRequested();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Comments Screen");
    }

    /**
     * Refetches at least one page but never fewer comments than are already shown, so a refresh
     * keeps everything loaded so far: with no comments or 12 loaded it asks for 20, with 35 loaded
     * it asks for 35.
     */
    @Override
    public void onRefreshRequested() {
        super.onRefreshRequested();
        getParentActivity().requestComments(getStatusUpdateId(), getAllComments() == null || getAllComments().size() <= PAGE_SIZE ? PAGE_SIZE : getAllComments().size());
    }

    /**
     * Builds a new adapter over the current comment list, with the storage permission state, and
     * with this fragment filling all four listener arguments.
     */
    @Override
    protected CommentAdapter getCommentAdapter() {
        return new CommentAdapter(
                getParentActivity(),
                getStatusUpdateId(),
                getAllComments(),
                getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                this,
                this,
                this,
                this);
    }

    @Override
    public void onUserClicked(int authorId) {
        getParentActivity().requestProfile(authorId, "Status Update In Comments");
    }

    /**
     * Opens the group's detail screen for a result, passing the whole Group as the GROUP extra.
     */
    @Override
    public void onGroupClicked(Group group) {
        trackEvent("User", "View Group", "Status Update In Comments");
        Intent intent = new Intent(getContext(), GroupDetailActivity.class);
        intent.putExtra("GROUP", group);
        startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE_GROUP_DETAIL);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @Override
    public void onCourseClicked(int courseId) {
    }

    /**
     * Only starts the study aid lookup; the screen opens later in onGetStudyAidSuccessful, because
     * this fragment is passed as the service listener.
     */
    @Override
    public void onAttachedResourceClicked(int attachedResourceId) {
        StudyAidService.getStudyAid(getContext(), attachedResourceId, this);
    }

    /**
     * The poll and its status update id come from the parent activity's current status update
     * rather than from pollId; the result returns under request code 1.
     */
    @Override
    public void onAttachedPollClicked(int pollId) {

        StatusUpdate statusUpdate = getParentActivity().getStatusUpdate();

        AttachedPoll attachedPoll = statusUpdate.getAttachedPoll();

        Intent intent = new Intent(getContext(), PollActivity.class);
        intent.putExtra("STATUS_UPDATE_ID", statusUpdate.getId());
        intent.putExtra("POLL", attachedPoll);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @Override
    public void onCommentClicked(int position) {
        //NO-OP
    }

    @Override
    public void onCommentsClicked(int statusUpdateId) {
        //NO-OP
    }

    /**
     * Opens the likers overlay, sending the received value as the STATUS_UPDATE_ID extra.
     */
    @Override
    public void onLikesClicked(int position) {
        Intent intent = new Intent(getContext(), LikersOverlayActivity.class);
        intent.putExtra("STATUS_UPDATE_ID", position);
        startActivity(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.fade_out_slow);
    }

    @Override
    public void onMenuItemClicked(int menuId, StatusUpdate statusUpdatePosition) {
        //NO-OP
    }

    /**
     * Likes the card's status update through the parent activity; neither argument is passed on.
     */
    @Override
    public void onLikeClicked(int likeId, int position) {
        getParentActivity().likeStatusUpdate();
    }

    /**
     * Like toggle for a comment: turning it on likes the comment by its likeable id, and turning
     * it off unlikes it using that id plus the last argument.
     */
    @Override
    public void onToggle(LikeView likeView, boolean toggledOn, int notUsed, int getId_likeable_id, int notUsed2, int getId_id) {
        if (toggledOn) {
            getParentActivity().likeComment(getId_likeable_id);
        } else {
            getParentActivity().unlikeComment(getId_likeable_id, getId_id);
        }
    }

    /**
     * Unlikes the card's status update using unlikeId; the other two arguments are not used.
     */
    @Override
    public void onUnlikeClicked(int likeId, int unlikeId, int position) {
        getParentActivity().unlikeStatusUpdate(unlikeId);
    }

    /**
     * Opens the likers overlay for one comment: the argument is sent as COMMENT_ID, while the
     * status update id comes from the fragment.
     */
    @Override
    public void onLikeCountClick(int statusUpdateId) {
        Intent likersActivityIntent = new Intent(getParentActivity(), LikersOverlayActivity.class);
        likersActivityIntent.putExtra("STATUS_UPDATE_ID", getStatusUpdateId());
        likersActivityIntent.putExtra("COMMENT_ID", statusUpdateId);
        startActivity(likersActivityIntent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    /**
     * Replaces this screen with the replies of the tapped comment through the parent activity,
     * tagged with the replies fragment's simple class name.
     */
    @Override
    public void onCommentsButtonClick(Comment comment) {
        BaseCommentsFragment repliesFragment = RepliesFragment.newInstance(comment);
        getParentActivity().switchContent(repliesFragment, repliesFragment.getClass().getSimpleName(), true);
    }

    @Override
    protected String getViewUserProfileTrackingLabel() {
        return "Comment";
    }

    /**
     * Adds one to the shared status update's comment count, so 4 becomes 5. The new count is shown
     * on the card's count view if the card has one, and is written back before the base class
     * handles the success.
     */
    @Override
    public void onCommentSuccessful() {
        trackEvent("User", "Comment", null);
        int currentCommentCount = getParentActivity().getStatusUpdate().getCommentCount();
        int newCommentCount = ++currentCommentCount;
        TextView commentsCountTextView = (TextView) statusUpdateLayout.findViewById(R.id.status_update_comments_text_view);
        if (commentsCountTextView != null) {
            commentsCountTextView.setText(String.format(
                    getString(R.string.status_update_comments_count),
                    newCommentCount));
        }
        getParentActivity().getStatusUpdate().setCommentCount(newCommentCount);
        super.onCommentSuccessful();
    }

    /**
     * Subtracts one from the shared comment count and mirrors it on the card. Below 1 the count
     * text is cleared, so deleting the only comment leaves an empty label rather than a zero.
     */
    @Override
    public void onDeleteCommentSuccessful() {
        trackEvent("User", "Delete Comment", null);
        TextView commentsCountTextView = (TextView) statusUpdateLayout.findViewById(R.id.status_update_comments_text_view);
        int currentCommentCount = getParentActivity().getStatusUpdate().getCommentCount();
        int newCommentCount = --currentCommentCount;
        if (commentsCountTextView != null) {
            if (newCommentCount < 1) {
                commentsCountTextView.setText("");
            } else {
                commentsCountTextView.setText(String.format(
                        getString(R.string.status_update_comments_count),
                        newCommentCount));
            }
        }
        getParentActivity().getStatusUpdate().setCommentCount(newCommentCount);
        super.onDeleteCommentSuccessful();
    }

    /**
     * A like on the status update itself only updates the card's LikeView with the new like id;
     * every other likeable type is treated as a comment and handed to the base class.
     */
    @Override
    public void onLikeEvent(String likeableType, int statusUpdateId, int likeId, boolean like) {
        if (likeableType.equals("StatusUpdates::StatusUpdate")) {
            LikeView statusUpdateLikeView = (LikeView) statusUpdateLayout.findViewById(R.id.status_update_like_view);
            statusUpdateLikeView.setLikeId(likeId);
            trackEvent("User", "Like", "Status Update");
        } else {
            super.onLikeEvent(likeableType, statusUpdateId, likeId, like);
            trackEvent("User", "Like", "Comment");
        }
    }

    /**
     * Paging goes through the parent activity with the next-page URL supplied by the caller.
     */
    @Override
    protected void requestMore(String nextPageUrl) {
        getParentActivity().requestMoreComments(nextPageUrl);
    }

    /**
     * Deletion is scoped to this fragment's status update.
     */
    @Override
    protected void deleteComment(int commentId) {
        getParentActivity().deleteComment(getStatusUpdateId(), commentId);
    }

    @Override
    protected int getLoadFailedMessageResourceId() {
        return R.string.comments_failed_to_load_comments_message;
    }

    @Override
    protected int getNoCommentsMessageResourceId() {
        return R.string.comments_no_comments_message;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Posting goes through the parent activity with only the text; no status update id is passed
     * from here.
     */
    @Override
    protected void afterCommentValidated(String comment) {
        getParentActivity().postComment(comment);
    }

    @Override
    protected boolean shouldFocusOnCommentEditText() {
        return focusOnCommentEditText;
    }

    @Override
    protected void setFocusOnCommentEditText(boolean focusOnCommentEditText) {
        this.focusOnCommentEditText = focusOnCommentEditText;
    }

    /**
     * Builds the card for the parent activity's current status update. The content layout and view
     * holder are chosen by the update's runtime type, checked in a fixed order with the first
     * match winning. An update of any other type gets no card, and the container is hidden.
     */
    private void populateStatusUpdateLayout() {
        StatusUpdateViewHolder statusUpdateViewHolder = null;

        // Inflated without a parent so that it can be added to statusUpdateLayout once it is
        // filled.
        View cardView = LayoutInflater.from(getParentActivity()).inflate(R.layout.status_update_card_view, null, false);

        FrameLayout contentLayout = (FrameLayout) cardView.findViewById(R.id.status_update_content_layout);

        if (getParentActivity().getStatusUpdate() instanceof GroupDiscussionStatusUpdate) {
            contentLayout.addView(LayoutInflater.from(getParentActivity()).inflate(R.layout.status_update_group_discussion_layout, null, false));
            statusUpdateViewHolder = new GroupsDiscussionViewHolder(cardView);
        } else if (getParentActivity().getStatusUpdate() instanceof GroupShareStatusUpdate) {
            contentLayout.addView(LayoutInflater.from(getParentActivity()).inflate(R.layout.status_update_group_share_layout, null, false));
            statusUpdateViewHolder = new GroupShareViewHolder(cardView);
        } else if (getParentActivity().getStatusUpdate() instanceof PublishedStatusUpdate) {
            contentLayout.addView(LayoutInflater.from(getParentActivity()).inflate(R.layout.status_update_published_layout, null, false));
            statusUpdateViewHolder = new PublishedViewHolder(cardView);
        } else if (getParentActivity().getStatusUpdate() instanceof AttemptStatusUpdate) {
            contentLayout.addView(LayoutInflater.from(getParentActivity()).inflate(R.layout.status_update_attempt_layout, null, false));
            statusUpdateViewHolder = new AttemptViewHolder(cardView);
        }

        // initialise is called on the card before the body listener and setData use the holder's
        // views.
        if (statusUpdateViewHolder != null) {
            statusUpdateViewHolder.initialise(cardView);

            // Tapping a shortened discussion body removes its ellipsis to show the full text; a
            // tap on a body that is already full does nothing.
            if (statusUpdateViewHolder instanceof GroupsDiscussionViewHolder) {
                GroupsDiscussionViewHolder groupsDiscussionViewHolder = (GroupsDiscussionViewHolder) statusUpdateViewHolder;
                groupsDiscussionViewHolder.bodyTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((EllipsizingTextView) v).isEllipsized()) {
                            ((EllipsizingTextView) v).removeEllipsis();
                        }
                    }
                });
            }

            // The card is filled from the same shared status update that the comment count
            // handlers later update.
            statusUpdateViewHolder.setData(getParentActivity(),
                    getParentActivity().getStatusUpdate(),
                    getParentActivity().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    this,
                    0);
            statusUpdateLayout.addView(cardView);
            statusUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            statusUpdateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reached after the lookup started in onAttachedResourceClicked succeeds; builds the player
     * intent for the study aid and starts it from the parent activity.
     */
    @Override
    public void onGetStudyAidSuccessful(StudyAid studyAid, String from, int notUsed) {
        trackEvent("User", "View Study Aid", "Comments");
        Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(getContext(), studyAid);
        launchIntent(intent);
        getParentActivity().overridePendingTransition(R.anim.slide_in_right_no_fade, R.anim.slide_out_left_no_fade);
    }

    @Override
    public void onGetStudyAidFailed() {

    }

    private void launchIntent(Intent intent) {
        getParentActivity().startActivity(intent);
    }

}
