/*
 * Callbacks GroupService uses to report results, with one success and one failure method per
 * operation. Implementations must also be Fragments, because GroupService's handler casts the
 * listener to Fragment. The handler calls the method of the pair that matches the request's code.
 */
package com.obdevan.android.library.utilities.groups;

import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupResourcesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupTopicsResponse;
import com.obdevan.android.library.model.response.groups.GetSuggestedGroupsResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;

import java.util.ArrayList;

public interface GroupServiceListener {

	/**
	 * The list is built by GetGroupMembershipsResponse from the raw response JSON.
	 */
	void onGetMembershipsResponseSuccessful(ArrayList<GroupMembership> groupMemberships);

	void onGetMembershipsResponseFailed();

	void onLeaveGroupResponseSuccessful();

	void onLeaveGroupResponseFailed();

	void onGetInvitesResponseSuccessful(ArrayList<GroupInvite> groupInvites);

	void onGetInvitesResponseFailed();

	void onAcceptInviteResponseSuccessful();

	void onAcceptInviteResponseFailed();

	void onRejectInviteResponseSuccessful();

	void onRejectInviteResponseFailed();

	/**
	 * groupId is the id that was passed to requestToJoinGroup, recovered from that request's
	 * parameters.
	 */
	void onRequestToJoinGroupFailed(int groupId);

	void onRequestToJoinGroupSuccessful(RequestToJoinGroupResponse groupInvite);

	void onGetSuggestedGroupsFailed();

	/**
	 * Also receives next-page results of suggested groups, parsed into the same response type.
	 */
	void onGetSuggestedGroupsSuccessful(GetSuggestedGroupsResponse getSuggestedGroupsResponse);

	void onGetGroupResourcesFailed();

	/**
	 * topicId echoes the topicId given to getResources. Next-page results arrive through
	 * onGetGroupResourcesNextPageSuccessful instead, without a topic.
	 */
	void onGetGroupResourcesSuccessful(GetGroupResourcesResponse getGroupResourcesResponse, int topicId);

	void onGetGroupResourcesNextPageFailed();

	void onGetGroupResourcesNextPageSuccessful(GetGroupResourcesResponse getGroupResourcesResponse);

	void onGetGroupTopicsFailed();

	void onGetGroupTopicsSuccessful(GetGroupTopicsResponse getGroupTopicsResponse);

	void onGetGroupCoursesFailed();

	void onGetGroupCoursesSuccessful(GetGroupCoursesResponse getGroupCoursesResponse);
}
