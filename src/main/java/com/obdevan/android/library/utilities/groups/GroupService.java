/*
 * Issues group-related REST calls and routes each result back to a GroupServiceListener. These
 * cover memberships, invites, join requests, suggestions, resources, topics and courses. Each
 * public static method builds its URL with EnvironmentHelper and hands it to the ApiClient
 * singleton with a new GroupServiceRequestHandler tagged by a request code. When the call
 * completes, the handler switches on that code to parse the JSON into the matching response model
 * and invoke the matching success or failure callback. The join and first-page resource calls also
 * pass a parameter map whose keys the handler later reads from the Bundle it receives.
 */
package com.obdevan.android.library.utilities.groups;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.model.groups.GroupInvite;
import com.obdevan.android.library.model.groups.GroupMembership;
import com.obdevan.android.library.model.response.groups.GetGroupCoursesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupInvitesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupMembershipsResponse;
import com.obdevan.android.library.model.response.groups.GetGroupResourcesResponse;
import com.obdevan.android.library.model.response.groups.GetGroupTopicsResponse;
import com.obdevan.android.library.model.response.groups.GetSuggestedGroupsResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupService {

	/**
	 * Request codes are internal tags only. Each handler stores one, and both switch statements
	 * dispatch on it, so the values must stay distinct. The suggested-groups code and its
	 * next-page code lead to the same callbacks.
	 */
	private static final int GET_MEMBERSHIPS_REQUEST_CODE = 0;
	private static final int LEAVE_GROUP_REQUEST_CODE = 1;
	private static final int GET_INVITES_REQUEST_CODE = 2;
	private static final int ACCEPT_INVITE_REQUEST_CODE = 3;
	private static final int REJECT_INVITE_REQUEST_CODE = 4;
	private static final int REQUEST_TO_JOIN_GROUP_REQUEST_CODE = 5;
	private static final int GET_SUGGESTED_GROUPS_REQUEST_CODE = 6;
	private static final int GET_SUGGESTED_GROUPS_NEXT_PAGE_REQUEST_CODE = 7;
	private static final int GET_GROUP_RESOURCES_REQUEST_CODE = 8;
	private static final int GET_GROUP_RESOURCES_NEXT_PAGE_REQUEST_CODE = 9;
	private static final int GET_GROUP_TOPICS_REQUEST_CODE = 10;
	private static final int GET_GROUP_COURSES_REQUEST_CODE = 11;
	/**
	 * Keys of the internal parameter map. The handler reads these same keys from its Bundle, so
	 * the put side and the get side must both use these constants.
	 */
	private static final String API_CLIENT_TOPIC_ID_PARAMETER = "TOPIC_ID";
	private static final String API_CLIENT_GROUP_ID_PARAMETER = "GROUP_ID";

	public static void getMemberships(Context context, GroupServiceListener listener) {

		String url = EnvironmentHelper.getGroupMembershipsUrl();
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				new GroupServiceRequestHandler(GET_MEMBERSHIPS_REQUEST_CODE, new WeakReference<>(listener)));
	}

	/**
	 * Takes the membership id rather than the group id and sends a DELETE. The success callback
	 * carries no data.
	 */
	public static void leave(Context context, GroupServiceListener listener, int groupMembershipId) {

		String url = EnvironmentHelper.getGroupMembershipsDeleteUrl(groupMembershipId);
		ApiClient.getInstance().doCallWithNoBody(context, url, "DELETE", true, null,
				new GroupServiceRequestHandler(LEAVE_GROUP_REQUEST_CODE, new WeakReference<>(listener)));
	}

	/**
	 * status is passed unchanged to EnvironmentHelper to form the URL.
	 */
	public static void getInvites(Context context, GroupServiceListener listener, String status) {

		String url = EnvironmentHelper.getGroupInvitesUrl(status);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				new GroupServiceRequestHandler(GET_INVITES_REQUEST_CODE, new WeakReference<>(listener)));
	}

	/**
	 * Accept and reject both send a PUT with no body. They differ only in URL and request code,
	 * and the code decides whether the accept or reject callbacks fire.
	 */
	public static void acceptInvite(Context context, GroupServiceListener listener, int groupInviteId) {

		String url = EnvironmentHelper.getGroupInvitesAcceptUrl(groupInviteId);
		ApiClient.getInstance().doCallWithNoBody(context, url, "PUT", true, null,
				new GroupServiceRequestHandler(ACCEPT_INVITE_REQUEST_CODE, new WeakReference<>(listener)));
	}

	public static void rejectInvite(Context context, GroupServiceListener listener, int groupInviteId) {

		String url = EnvironmentHelper.getGroupInvitesRejectUrl(groupInviteId);
		ApiClient.getInstance().doCallWithNoBody(context, url, "PUT", true, null,
				new GroupServiceRequestHandler(REJECT_INVITE_REQUEST_CODE, new WeakReference<>(listener)));
	}

	public static void requestToJoinGroup(Context context, GroupServiceListener listener, int groupId) {

		String url = EnvironmentHelper.getRequestToJoinGroupUrl(groupId);
		// groupId is stored as a string so that, on failure, the handler can report which group it
		// was. For example, 42 is stored as "42", and Integer.valueOf turns it back into 42 for
		// onRequestToJoinGroupFailed.
		Map<String, String> internalParameters = new HashMap<>();
		internalParameters.put(API_CLIENT_GROUP_ID_PARAMETER, String.valueOf(groupId));
		ApiClient.getInstance().doCallWithNoBody(context, url, "POST", true, internalParameters,
				new GroupServiceRequestHandler(REQUEST_TO_JOIN_GROUP_REQUEST_CODE, new WeakReference<>(listener)));
	}

	public static void getSuggestedGroups(Context context, GroupServiceListener listener, int pageSize, int page) {

		// This method takes (pageSize, page), but the URL builder takes (page, pageSize), so the
		// order is swapped at this call.
		String url = EnvironmentHelper.getGroupSuggestionsUrl(page, pageSize);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				new GroupServiceRequestHandler(GET_SUGGESTED_GROUPS_REQUEST_CODE, new WeakReference<>(listener)));
	}

	public static void getSuggestedGroupsNextPage(Context context, GroupServiceListener listener, String nextPageUrl) {

		// The result is parsed as the same GetSuggestedGroupsResponse type and reported through
		// the same callbacks as the first page, so listeners cannot tell pages apart by callback.
		String url = EnvironmentHelper.buildFullUrl(nextPageUrl);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				new GroupServiceRequestHandler(GET_SUGGESTED_GROUPS_NEXT_PAGE_REQUEST_CODE, new WeakReference<>(listener)));
	}

	public static void getResources(Context context, GroupServiceListener listener, int groupId, int topicId, int pageSize) {

		String url = EnvironmentHelper.getGroupResourcesUrl(groupId, topicId, pageSize);
		// topicId goes both into the URL and into the parameter map. The map copy is what the
		// success callback hands back alongside the resources.
		Map<String, String> internalParameters = new HashMap<>();
		internalParameters.put(API_CLIENT_TOPIC_ID_PARAMETER, String.valueOf(topicId));
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, internalParameters,
				new GroupServiceRequestHandler(GET_GROUP_RESOURCES_REQUEST_CODE, new WeakReference<>(listener)));
	}

	public static void getResourcesNextPage(Context context, GroupServiceListener listener, String nextPageUrl) {

		// Next-page calls carry no topic parameter and report through separate callbacks that have
		// no topicId.
		String url = EnvironmentHelper.buildFullUrl(nextPageUrl);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				new GroupServiceRequestHandler(GET_GROUP_RESOURCES_NEXT_PAGE_REQUEST_CODE, new WeakReference<>(listener)));
	}

	public static void getTopics(Context context, GroupServiceListener listener, int groupId) {

		String url = EnvironmentHelper.getGroupTopicsUrl(groupId);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				new GroupServiceRequestHandler(GET_GROUP_TOPICS_REQUEST_CODE, new WeakReference<>(listener)));
	}

	public static void getGroupCourses(Context context, GroupServiceListener listener, int groupId) {

		String url = EnvironmentHelper.getGroupCoursesUrl(groupId);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				new GroupServiceRequestHandler(GET_GROUP_COURSES_REQUEST_CODE, new WeakReference<>(listener)));
	}

	/**
	 * Binds one request to its listener and translates the raw JSON outcome into a typed callback
	 * chosen by requestCode.
	 */
	private static class GroupServiceRequestHandler extends BaseFragmentHandler<Fragment> {

		/**
		 * Held weakly, so a pending request does not by itself keep the listener alive.
		 */
		private WeakReference<GroupServiceListener> listener;
		private int requestCode;

		public GroupServiceRequestHandler(int requestCode, WeakReference<GroupServiceListener> listener) {
			// The listener must be a Fragment. For any other type this cast throws
			// ClassCastException. Because the handler is built in the argument list, that happens
			// before ApiClient is called.
			super((Fragment) listener.get());
			this.listener = listener;
			this.requestCode = requestCode;
		}

		/**
		 * Each case builds its response model directly from the response JSON before calling back.
		 * A code not listed here falls through the switch with no callback.
		 */
		@Override
		protected void onSuccessfulResponse(Bundle bundle, JSONObject response) {

			if (listener != null) {
				switch (requestCode) {
					case GET_MEMBERSHIPS_REQUEST_CODE: {
						ArrayList<GroupMembership> groupMemberships = new GetGroupMembershipsResponse(response).getGroupMemberships();
						listener.get().onGetMembershipsResponseSuccessful(groupMemberships);
						break;
					}
					case LEAVE_GROUP_REQUEST_CODE: {
						listener.get().onLeaveGroupResponseSuccessful();
						break;
					}
					case GET_INVITES_REQUEST_CODE: {
						ArrayList<GroupInvite> groupInvites = new GetGroupInvitesResponse(response).getGroupInvites();
						listener.get().onGetInvitesResponseSuccessful(groupInvites);
						break;
					}
					case ACCEPT_INVITE_REQUEST_CODE: {
						listener.get().onAcceptInviteResponseSuccessful();
						break;
					}
					case REJECT_INVITE_REQUEST_CODE: {
						listener.get().onRejectInviteResponseSuccessful();
						break;
					}
					case REQUEST_TO_JOIN_GROUP_REQUEST_CODE: {
						RequestToJoinGroupResponse requestToJoinGroupResponse = new RequestToJoinGroupResponse(response);
						listener.get().onRequestToJoinGroupSuccessful(requestToJoinGroupResponse);
						break;
					}
					case GET_SUGGESTED_GROUPS_REQUEST_CODE: {
						GetSuggestedGroupsResponse getSuggestedGroupsResponse = new GetSuggestedGroupsResponse(response);
						listener.get().onGetSuggestedGroupsSuccessful(getSuggestedGroupsResponse);
						break;
					}
					// The next-page code shares onGetSuggestedGroupsSuccessful with the first
					// page.
					case GET_SUGGESTED_GROUPS_NEXT_PAGE_REQUEST_CODE: {
						GetSuggestedGroupsResponse getSuggestedGroupsResponse = new GetSuggestedGroupsResponse(response);
						listener.get().onGetSuggestedGroupsSuccessful(getSuggestedGroupsResponse);
						break;
					}
					case GET_GROUP_RESOURCES_REQUEST_CODE: {
						GetGroupResourcesResponse getGroupResourcesResponse = new GetGroupResourcesResponse(response);
						// Recovers the topic id that getResources stored. For example, "7" becomes
						// 7 and is passed along with the parsed resources.
						int topicId = Integer.valueOf(bundle.getString(API_CLIENT_TOPIC_ID_PARAMETER));
						listener.get().onGetGroupResourcesSuccessful(getGroupResourcesResponse, topicId);
						break;
					}
					case GET_GROUP_RESOURCES_NEXT_PAGE_REQUEST_CODE: {
						GetGroupResourcesResponse getNextGroupResourcesResponse = new GetGroupResourcesResponse(response);
						listener.get().onGetGroupResourcesNextPageSuccessful(getNextGroupResourcesResponse);
						break;
					}
					case GET_GROUP_TOPICS_REQUEST_CODE: {
						GetGroupTopicsResponse getGroupTopicsResponse = new GetGroupTopicsResponse(response);
						listener.get().onGetGroupTopicsSuccessful(getGroupTopicsResponse);
						break;
					}
					case GET_GROUP_COURSES_REQUEST_CODE: {
						GetGroupCoursesResponse getGroupCoursesResponse = new GetGroupCoursesResponse(response);
						listener.get().onGetGroupCoursesSuccessful(getGroupCoursesResponse);
						break;
					}
				}
			}
		}

		/**
		 * No response data reaches the failure callbacks except the group id for a failed join
		 * request.
		 */
		@Override
		protected void onUnsuccessfulResponse(Bundle bundle, JSONObject response) {
			if (listener != null) {
				switch (requestCode) {
					case GET_MEMBERSHIPS_REQUEST_CODE: {
						listener.get().onGetMembershipsResponseFailed();
						break;
					}
					case LEAVE_GROUP_REQUEST_CODE: {
						listener.get().onLeaveGroupResponseFailed();
						break;
					}
					case GET_INVITES_REQUEST_CODE: {
						listener.get().onGetInvitesResponseFailed();
						break;
					}
					case ACCEPT_INVITE_REQUEST_CODE: {
						listener.get().onAcceptInviteResponseFailed();
						break;
					}
					case REJECT_INVITE_REQUEST_CODE: {
						listener.get().onRejectInviteResponseFailed();
						break;
					}
					case REQUEST_TO_JOIN_GROUP_REQUEST_CODE: {
						// Reads the id that requestToJoinGroup put into its parameter map,
						// converting it from a string back to an int.
						int groupId = Integer.valueOf(bundle.getString(API_CLIENT_GROUP_ID_PARAMETER));
						listener.get().onRequestToJoinGroupFailed(groupId);
						break;
					}
					case GET_SUGGESTED_GROUPS_REQUEST_CODE: {
						listener.get().onGetSuggestedGroupsFailed();
						break;
					}
					// Next-page failures share onGetSuggestedGroupsFailed with the first page.
					case GET_SUGGESTED_GROUPS_NEXT_PAGE_REQUEST_CODE: {
						listener.get().onGetSuggestedGroupsFailed();
						break;
					}
					case GET_GROUP_RESOURCES_REQUEST_CODE: {
						listener.get().onGetGroupResourcesFailed();
						break;
					}
					case GET_GROUP_RESOURCES_NEXT_PAGE_REQUEST_CODE: {
						listener.get().onGetGroupResourcesNextPageFailed();
						break;
					}
					case GET_GROUP_TOPICS_REQUEST_CODE: {
						listener.get().onGetGroupTopicsFailed();
						break;
					}
					case GET_GROUP_COURSES_REQUEST_CODE: {
						listener.get().onGetGroupCoursesFailed();
						break;
					}
				}
			}
		}
	}
}
