/*
 * Shows one group's activity feed and lets the user post, edit and leave. onCreate reads the group
 * id from the arguments and requests both the user's memberships and the first page of 20 updates.
 * The memberships callback stores the membership id and the group's featured update and sets
 * membershipResponseReceived. updateList retries every 100 ms until that flag is set, then hides
 * group names, pins the featured update, inserts adverts for non-premium users, appends a
 * load-more item and swaps in the empty layout when nothing is left. refreshList clears the flag
 * and the advert position and repeats both requests.
 */
package com.valrevex.android.groups;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrevex.android.R;
import com.valrevex.android.fragments.BaseActivityFeedFragment;
import com.valrevex.android.utilities.activityfeed.StatusUpdateClickListener;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.Constants;
import com.obdevan.android.library.model.ActivityFeedItem;
import com.obdevan.android.library.model.Advert;
import com.obdevan.android.library.model.LoadMoreActivityFeedItem;
import com.obdevan.android.library.model.activityfeed.AggregatedStatusUpdate;
import com.obdevan.android.library.model.activityfeed.StatusUpdate;
import com.obdevan.android.library.model.groups.Group;
import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.request.groups.CreateDiscussionRequest;
import com.obdevan.android.library.model.response.CommentsResponse;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.RepliesResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupResourcesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupTopicsResponse;
import com.obdevan.android.library.model.response.groups.GetSuggestedGroupsResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;
import com.obdevan.android.library.model.response.groups.VoteInPollResponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.groups.GroupService;
import com.obdevan.android.library.utilities.groups.GroupServiceListener;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateParam;
import com.obdevan.android.library.utilities.statusupdate.StatusUpdateService;

import java.util.ArrayList;

public class GroupDetailFragment extends BaseActivityFeedFragment
    implements GroupServiceListener, StatusUpdateClickListener {

  private RecyclerView recyclerView;

  private ProgressBar progressBar;
  private FrameLayout mainFrame;
  private RelativeLayout emptyContentLayout;
  View rootView;

  /**
   * The position of the last advert added to the status updates
   * collection. Set to first position when the activity feed is refreshed.
   */
  int lastAdPosition = Advert.ADVERT_FIRST_POSITION;

  /**
   * Read from the arguments in onCreate and sent with the create-discussion intent.
   */
  private int groupId;
  /**
   * newInstance puts no GROUP_MEMBERSHIP_ID key, so Bundle.getInt gives 0 here until
   * onGetMembershipsResponseSuccessful finds the matching membership; onLeaveGroupClicked sends
   * whatever value is held at that moment.
   */
  private int groupMembershipId;

  /**
   * Taken from the matching membership's group; while it is null, updateList pins nothing at the
   * top.
   */
  private StatusUpdate groupFeaturedUpdate;
  /**
   * Gate for updateList. It is set on both success and failure of the memberships request, so a
   * failed call does not hold the list back, and refreshList clears it.
   */
  private boolean membershipResponseReceived;


  @OnClick(R.id.fab)
  void onClick(View v) {
    launchCreateDiscussionActivity();
  }

  /**
   * Only the group name, later used as the action bar title, and the group id are passed; onCreate
   * reads both back.
   */
  public static GroupDetailFragment newInstance(Group group) {
    GroupDetailFragment fragment = new GroupDetailFragment();
    Bundle args = new Bundle();
    args.putString("TITLE", group.getName());
    args.putInt("GROUP_ID", group.getId());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    groupId = getArguments().getInt("GROUP_ID");
    groupMembershipId = getArguments().getInt("GROUP_MEMBERSHIP_ID");

    // Both requests go out together. Whichever returns first, updateList shows nothing until the
    // memberships answer has set membershipResponseReceived.
    getMemberships();
    getUpdates();
    UIUtils.configureActionBar(getParentActivity(), getArguments().getString("TITLE"));

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // unbinder is inherited. Binding here attaches the fab click handler, and onDestroyView
    // releases it.
    unbinder = ButterKnife.bind(this, rootView);
    configureRecyclerView();
    attachAdapters();

    progressBar = (ProgressBar) rootView.findViewById(R.id.group_activity_fragment_progress_bar);
    mainFrame = (FrameLayout) rootView.findViewById(R.id.group_activity_fragment_main_frame);
    emptyContentLayout = (RelativeLayout) rootView
        .findViewById(R.id.group_activity_fragment_no_content_layout);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.status_updates_list);
    getParentActivity().setSnackbarView(rootView.findViewById(R.id.fab));

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  public void launchCreateDiscussionActivity() {
    // onActivityResult reads the group id from the result extras, not from this field.
    Intent intent = new Intent(getContext(), CreateDiscussionActivity.class);
    intent.putExtra("GROUP_ID", groupId);
    startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE_CREATE_DISCUSSION);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // -1 is Activity.RESULT_OK. The new discussion comes back as a request-model StatusUpdate and
    // is posted through StatusUpdateService, with this fragment as the listener.
    if (requestCode == Constants.ACTIVITY_REQUEST_CODE_CREATE_DISCUSSION && resultCode == -1) {
      com.obdevan.android.library.model.request.groups.StatusUpdate statusUpdate = data
          .getParcelableExtra("STATUS_UPDATE");
      // A missing GROUP_ID extra yields 0 here, not the field value.
      int groupId = data.getIntExtra("GROUP_ID", 0);
      CreateDiscussionRequest params = new CreateDiscussionRequest();
      params.setStatusUpdate(statusUpdate);
      params.setGroupId(groupId);
      StatusUpdateService.createDiscussion(getContext(), this, params);
    } else if (requestCode == Constants.ACTIVITY_REQUEST_CODE_EDIT_DISCUSSION && resultCode == -1) {
      com.obdevan.android.library.model.request.groups.StatusUpdate statusUpdate = data
          .getParcelableExtra("UPDATED STATUS UPDATE");
      StatusUpdate original = data.getParcelableExtra("STATUS_UPDATE");
      int groupId = data.getIntExtra("GROUP_ID", 0);
      CreateDiscussionRequest params = new CreateDiscussionRequest();
      params.setStatusUpdate(statusUpdate);
      params.setGroupId(groupId);
      StatusUpdateService.updateDiscussion(getContext(), this, params, original.getId());
    } else if (requestCode == 1 && resultCode == 1) {
      handleVoteInPollActivityResult(data);
    }
  }

  private void getUpdates() {
    // Asks for 20 activity items of this group only, sorted by creation time. The 20 matches the
    // last-page threshold in onGetStatusUpdatesNextPageSuccessful.
    getStatusUpdates(StatusUpdateParam.VIEW_MODE_SINGLE_GROUP, StatusUpdateParam.SORT_BY_CREATED_AT,
        20, StatusUpdateParam.FILTER_ACTIVITY, null,
        String.valueOf(groupId), null);
  }

  public void onLeaveGroupClicked() {
    DialogHelper.showDialogWithOptions(getContext(), R.string.groups_confirm_leave_dialog_title,
        R.string.groups_confirm_leave_dialog_message, R.string.yes, R.string.no,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Sends groupMembershipId, not groupId. The outcome arrives in
            // onLeaveGroupResponseSuccessful or onLeaveGroupResponseFailed.
            GroupService.leave(getContext(), GroupDetailFragment.this, groupMembershipId);
          }
        }, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
  }

  private void addAds() {
    // Starts one spacing past the last advert and steps by the spacing, and the bound is rechecked
    // as each insert grows the list. Example with a spacing of 10, lastAdPosition 0 and 25 items:
    // inserts at 10 (size 26) and 20 (size 27), stops at 30, and leaves lastAdPosition at 20.
    int newPosition = lastAdPosition + Advert.ADVERT_SPACING;
    for (int i = newPosition; i < statusUpdates.size(); i += Advert.ADVERT_SPACING) {
      statusUpdates.add(i, new Advert());
      lastAdPosition = i;
    }
  }

  @Override
  protected void updateList() {
    if (membershipResponseReceived) {

      // Group names are hidden because every item comes from the single-group request.
      for (ActivityFeedItem statusUpdate : statusUpdates) {
        if (statusUpdate instanceof StatusUpdate) {
          ((StatusUpdate) statusUpdate).setShowGroupName(false);
        }
      }

      if (groupFeaturedUpdate != null
          && (statusUpdates.isEmpty() || statusUpdates.get(0) != groupFeaturedUpdate)) {
        // The featured update is put at the top unless it is already there from an earlier call,
        // as when a further page has been appended.
        statusUpdates.add(0, groupFeaturedUpdate);
      }

      // Adverts are inserted after the featured update, so the featured item at index 0 is counted
      // in their positions.
      if (!Globals.isUserPremium()) {
        addAds();
      }

      // The placeholder always goes last; onGetStatusUpdatesNextPageSuccessful removes it before
      // adding the next page.
      if (!TextUtils.isEmpty(nextPageUrl)) {
        statusUpdates.add(new LoadMoreActivityFeedItem());
      }

      adapter.updateList(statusUpdates);
      restoreScrollPosition();
      cancelLoadingIndicators();
      progressBar.setVisibility(View.GONE);

      // The check is made on the adapter after it has taken the rebuilt list, so a featured update
      // on its own is enough to show the list instead of the empty layout.
      if (adapter.getItemCount() == 0) {
        mainFrame.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyContentLayout.setVisibility(View.VISIBLE);
      } else {
        emptyContentLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        mainFrame.setVisibility(View.VISIBLE);
      }
    } else {
      // Wait for the memberships response before showing the list
      if (getView() != null) {
        // Polls every 100 ms until the memberships answer arrives. If getView() is null, no retry
        // is queued and this update is dropped.
        getView().postDelayed(new Runnable() {
          @Override
          public void run() {
            updateList();
          }
        }, 100);
      }
    }
  }

  @Override
  protected void loadNextPage() {
    // A null or empty nextPageUrl marks the last page, so nothing is requested.
    if (!TextUtils.isEmpty(nextPageUrl)) {
      StatusUpdateService.getStatusUpdates(getContext(), this, nextPageUrl);
    }
  }

  @Override
  protected String getViewStatusUpdateUserProfileTrackingLabel() {
    return "Group Detail";
  }

  @Override
  protected String getViewStatusUpdateStudyAidTrackingLabel() {
    return "Group Detail";
  }

  @Override
  protected String getViewStatusUpdateGroupTrackingLabel() {
    return null;
  }

  @Override
  public void onGetStatusUpdatesNextPageSuccessful(StatusUpdateResponse response) {
    // A page with fewer than 20 items is taken as the last one. For example, 14 items set
    // nextPageUrl to null, so updateList adds no load-more item and loadNextPage stops requesting.
    nextPageUrl =
        (response.getStatusUpdateCount() >= 20) ? response
            .getNext() : null;
    // The last item is the load-more placeholder. loadNextPage only sends a request while
    // nextPageUrl is set, and updateList appends the placeholder under that same condition.
    statusUpdates.remove(statusUpdates.size() - 1);
    statusUpdates.addAll(response.getStatusUpdates());
    updateList();
    isLoadingResults = false;
    trackEvent("User", "Load More Activities", "Group Detail");
  }

  @Override
  public void onGetCommentsSuccessful(CommentsResponse response) {
    Log
        .i(getClass().getSimpleName() + "onGetCommentsSuccessful",
            "Request successful!");
  }

  @Override
  public void onGetCommentRepliesSuccessful(RepliesResponse response) {
    Log
        .i(getClass().getSimpleName() + "onGetCommentRepliesSuccessful",
            "Request successful!");
  }

  @Override
  public void onGetStatusUpdateLikesSuccessful(LikesResponse response) {
    Log
        .i(getClass().getSimpleName() + "onGetStatusUpateLikesSuccessful",
            "Request successful!");
  }

  /**
   * These empty handlers mean this screen takes no action on those listener events.
   */
  @Override
  public void onGetStatusUpdateLikesNextPageSuccessful(LikesResponse response) {

  }

  @Override
  public void onGetStatusUpdateLikesNextPageFailed() {

  }

  @Override
  public void onGetCommentLikesSuccessful(LikesResponse repsonse) {
    Log
        .i(getClass().getSimpleName() + "onGetCommentLikesSuccessful",
            "Request successful!");
  }

  @Override
  public void onGetCommentLikesNextPageSuccessful(LikesResponse response) {

  }

  @Override
  public void onGetCommentLikesNextPageFailed() {

  }

  @Override
  public void onGetCommentReplyLikesSuccessful(LikesResponse response) {
    Log
        .i(getClass().getSimpleName() + "onGetCommentReplyLikesSuccessful",
            "Request successful!");
  }

  @Override
  public void onGetCommentReplyLikesFailed() {
    Log
        .w(getClass().getSimpleName() + "onGetCommentReplyLikesFailed",
            "Request failed!");
  }

  @Override
  public void onGetCommentReplyLikesNextPageSuccessful(LikesResponse response) {

  }

  @Override
  public void onGetCommentReplyLikesNextPageFailed() {

  }

  @Override
  public void onCommentSuccessful() {
    Log
        .i(getClass().getSimpleName() + "onCommentSuccessful",
            "Request successful!");
  }

  @Override
  public void onCommentFailed() {
    Log
        .w(getClass().getSimpleName() + "onCommentFailed",
            "Request failed!");
  }

  @Override
  public void onDeleteCommentSuccessful() {
    Log
        .i(getClass().getSimpleName() + "onDeleteCommentSuccessful",
            "Request successful!");
  }

  @Override
  public void onCreateDiscussionSuccessful(boolean hasAttachedImage, boolean hasAttachedPoll,
      int attachedResourceId) {
    Log
        .i(getClass().getSimpleName() + "onCreateDiscussionSuccessful",
            "Request successful!");
    // Each attachment is tracked as its own event. A resource counts as attached only when its id
    // is above 0.
    trackEvent("User", "Create Discussion", null);
    if (hasAttachedImage) {
      trackEvent("User", "Attach Image To Discussion", null);
    }

    if (hasAttachedPoll) {
      trackEvent("User", "Attach Poll To Discussion", null);
    }

    if (attachedResourceId > 0) {
      trackEvent("User", "Attach Resource To Discussion", null);
    }

    onRefreshRequested();
  }

  @Override
  public void onUpdateDiscussionSuccessful() {
    super.onUpdateDiscussionSuccessful();
    trackEvent("User", "Edit Discussion", null);
  }

  @Override
  public void onVoteInPollSuccessful(VoteInPollResponse response) {

  }

  @Override
  public void onVoteInPollFailed() {

  }

  @Override
  public BaseActivity getParentActivity() {
    // The host activity must be a BaseActivity, or this cast fails.
    return (BaseActivity) getActivity();
  }

  @Override
  public void onViewAllChildUpdatesClick(AggregatedStatusUpdate aggregatedStatusUpdate) {
    super.onViewAllChildUpdatesClick(aggregatedStatusUpdate);
    trackEvent("User", "View Aggregated Activities", "Group Detail");
  }

  @Override
  protected void refreshList() {
    // Clearing the flag makes updateList wait for the fresh memberships answer. Resetting
    // lastAdPosition lets addAds place adverts from the start of the rebuilt list.
    membershipResponseReceived = false;
    lastAdPosition = Advert.ADVERT_FIRST_POSITION;
    getMemberships();
    getUpdates();
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.fragment_group_activity;
  }

  @Override
  protected int getSwipeRefreshLayoutId() {
    return R.id.group_detail_fragment_swipe_refresh_layout;
  }

  /**
   * This fragment takes no action on the group list, resource, topic, course, invite and join
   * callbacks.
   */
  @Override
  public void onGroupClicked(Group group) {
  }

  @Override
  public void onGetGroupResourcesSuccessful(GetGroupResourcesResponse response, int topicId) {}

  @Override
  public void onGetGroupResourcesFailed() {}

  @Override
  public void onGetGroupResourcesNextPageSuccessful(GetGroupResourcesResponse response) {}

  @Override
  public void onGetGroupResourcesNextPageFailed() {}

  @Override
  public void onGetGroupTopicsSuccessful(GetGroupTopicsResponse response) {}

  @Override
  public void onGetGroupTopicsFailed() {}

  @Override
  public void onGetGroupCoursesSuccessful(GetGroupCoursesResponse response) {}

  @Override
  public void onGetGroupCoursesFailed() {}

  @Override
  public void onGetMembershipsResponseSuccessful(ArrayList<GroupMembership> memberships) {
    // The flag is set before the search, so updateList proceeds even when no membership matches;
    // in that case groupMembershipId and groupFeaturedUpdate keep their earlier values.
    membershipResponseReceived = true;
    for(GroupMembership membership : memberships){
      // The first membership for this group wins, and the loop stops there.
      if(membership.getGroupId() == groupId){
        groupMembershipId = membership.getId();
        groupFeaturedUpdate = membership.getGroup().getFeaturedStatusUpdate();
        break;
      }
    }
  }

  @Override
  public void onGetMembershipsResponseFailed() {
    // This unblocks updateList so the feed still shows; any featured update stored earlier is
    // kept.
    membershipResponseReceived = true;
  }

  @Override
  public void onGetInvitesResponseSuccessful(ArrayList<GroupInvite> invites) {}

  @Override
  public void onGetInvitesResponseFailed() {}

  @Override
  public void onLeaveGroupResponseSuccessful() {
    trackEvent("User", "Leave Group", null);
    // Sets result code 1 on the host activity before closing it through onBackPressed.
    getActivity().setResult(1);
    getParentActivity().onBackPressed();
  }

  @Override
  public void onLeaveGroupResponseFailed() {
    Toast.makeText(getContext(), R.string.groups_leave_group_failed, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onAcceptInviteResponseSuccessful() {}

  @Override
  public void onAcceptInviteResponseFailed() {}

  @Override
  public void onRejectInviteResponseSuccessful() {}

  @Override
  public void onRejectInviteResponseFailed() {}

  @Override
  public void onRequestToJoinGroupSuccessful(RequestToJoinGroupResponse response) {}

  @Override
  public void onRequestToJoinGroupFailed(int groupId) {}

  @Override
  public void onGetSuggestedGroupsSuccessful(GetSuggestedGroupsResponse response) {}

  @Override
  public void onGetSuggestedGroupsFailed() {}

  public void getMemberships() {
    // Passes this fragment as the listener, so the answer arrives in
    // onGetMembershipsResponseSuccessful or onGetMembershipsResponseFailed.
    GroupService.getMemberships(getContext(), this);
  }

}
