/*
 * Builds requests for status updates, comments, replies, likes, group discussions and poll votes,
 * sends them through the shared ApiClient instance, and routes each reply to the matching callback
 * on a StatusUpdateServiceListener. Each public method takes its URL from EnvironmentHelper and
 * may add a JSON body and a map of internal string parameters. It then passes a Handler from
 * getHandler that is tagged with a request code. That handler is the activity or the fragment
 * variant, chosen by the listener's type, and it holds the listener only weakly. It forwards
 * success, failure and error to two shared switch methods keyed by the request code. Those methods
 * drop the result when the listener is gone or is a fragment with no activity, and for likes,
 * unlikes and discussion creation they read values back from the Bundle to fill in the callback
 * arguments.
 */
package com.obdevan.android.library.utilities.statusupdate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.model.activityfeed.LikeResponse;
import com.obdevan.android.library.model.request.groups.CreateDiscussionRequest;
import com.obdevan.android.library.model.response.CommentsResponse;
import com.obdevan.android.library.model.response.GetSingleStatusUpdateResponse;
import com.obdevan.android.library.model.response.LikesResponse;
import com.obdevan.android.library.model.response.RepliesResponse;
import com.obdevan.android.library.model.response.StatusUpdateResponse;
import com.obdevan.android.library.model.response.groups.VoteInPollResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so callers use it without creating an
 * instance; no state is shared between calls, since everything a response needs travels in its
 * handler and Bundle.
 */
public abstract class StatusUpdateService {

	/**
	 * Keys for the internal parameter map; handleUnsuccessfulResponse reads these same keys from
	 * the Bundle, and any key that is absent leaves its callback argument at null or 0.
	 */
	private final static String API_CLIENT_LIKEABLE_TYPE_PARAMETER = "LIKEABLE_TYPE";
	private final static String API_CLIENT_STATUS_UPDATE_ID_PARAMETER = "STATUS_UPDATE_ID";
	private final static String API_CLIENT_COMMENT_ID_PARAMETER = "COMMENT_ID";
	private final static String API_CLIENT_REPLY_ID_PARAMETER = "REPLY_ID";
	private final static String API_CLIENT_LIKE_ID_PARAMETER = "LIKE_ID";

	// discussion extra parameters
	private final static String API_CLIENT_HAS_ATTACHED_IMAGE_PARAMETER = "HAS_ATTACHED_IMAGE";
	/**
	 * Read back in the CREATE_DISCUSSION_REQUEST_CODE branch of handleSuccessfulResponse to build
	 * the arguments of onCreateDiscussionSuccessful.
	 */
	private final static String API_CLIENT_HAS_ATTACHED_POLL_PARAMETER = "HAS_ATTACHED_POLL";
	private final static String API_CLIENT_ATTACHED_RESOURCE_ID = "ATTACHED_RESOURCE_ID";


	/**
	 * Request codes tag each handler so that the two handle methods can pick a callback; every
	 * value must stay distinct, because a duplicate would send two requests to the same branch,
	 * and a code with no case produces no callback at all.
	 */
	private static final int GET_STATUS_UPDATES_REQUEST_CODE = 0;
	private static final int GET_COMMENTS_REQUEST_CODE = 1;
	private static final int GET_COMMENT_REPLY_REQUEST_CODE = 2;
	private static final int GET_STATUS_UPDATE_LIKES_REQUEST_CODE = 3;
	private static final int GET_STATUS_UPDATE_LIKES_NEXT_PAGE_REQUEST_CODE = 4;
	private static final int GET_COMMENT_LIKES_REQUEST_CODE = 5;
	private static final int GET_COMMENT_LIKES_NEXT_PAGE_REQUEST_CODE = 6;
	private static final int GET_COMMENT_REPLY_LIKES_REQUEST_CODE = 7;
	private static final int GET_COMMENT_REPLY_LIKES_NEXT_PAGE_REQUEST_CODE = 8;
	private static final int POST_COMMENT_REQUEST_CODE = 9;
	private static final int POST_LIKE_REQUEST_CODE = 10;
	private static final int DELETE_LIKE_REQUEST_CODE = 11;
	private static final int DELETE_COMMENT_REQUEST_CODE = 12;

	// discussion requests
	private static final int CREATE_DISCUSSION_REQUEST_CODE = 13;
	private static final int UPDATE_DISCUSSION_REQUEST_CODE = 14;
	private static final int DELETE_DISCUSSION_REQUEST_CODE = 15;
	/**
	 * Belongs to status update paging despite sitting among the discussion codes; only its
	 * distinct value matters to the switches.
	 */
	private static final int GET_STATUS_UPDATES_NEXT_PAGE_REQUEST_CODE = 16;
	private static final int VOTE_IN_POLL_REQUEST_CODE = 17;
	private static final int GET_STATUS_UPDATE_REQUEST_CODE = 18;

	/**
	 * Fetches one status update by id; on success the JSON is parsed as a
	 * GetSingleStatusUpdateResponse rather than the list type the feed methods use.
	 */
	public static void getStatusUpdate(Context context, StatusUpdateServiceListener listener, int statusUpdateId) {
		String url = EnvironmentHelper.getStatusUpdateUrl(statusUpdateId);
		// A null internal parameter map means the Bundle carries no keys for the callbacks to
		// read, which is fine here because neither GET_STATUS_UPDATE branch reads the Bundle.
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_STATUS_UPDATE_REQUEST_CODE, listener));
	}

	/**
	 * Fetches the feed with whatever default query EnvironmentHelper builds, and shares its
	 * request code and callbacks with the filtered overload below.
	 */
	public static void getStatusUpdates(Context context, StatusUpdateServiceListener listener) {
		String url = EnvironmentHelper.getStatusUpdatesUrl();
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_STATUS_UPDATES_REQUEST_CODE, listener));
	}

	/**
	 * Null enum arguments fall back to defaults: viewMode becomes VIEW_MODE_ALL, sortColumn
	 * becomes SORT_BY_CREATED_AT and filterBy becomes FILTER_ACTIVITY; beforeId, groupId and
	 * excludeActivities go to the URL builder unchanged, null included.
	 */
	public static void getStatusUpdates(Context context, StatusUpdateServiceListener listener,
										StatusUpdateParam viewMode, StatusUpdateParam sortColumn, int limit, StatusUpdateParam filterBy, String beforeId,
										String groupId, int[] excludeActivities) {
		if (viewMode == null) {
			viewMode = StatusUpdateParam.VIEW_MODE_ALL;
		}

		if (sortColumn == null) {
			sortColumn = StatusUpdateParam.SORT_BY_CREATED_AT;
		}

		String viewModeParameter = viewMode.getText();
		String sortColumnParameter = sortColumn.getText();

		String limitParameter;
		// Limits below 5 are replaced by the DEFAULT_LIMIT text, so limit 3 or 0 sends the
		// default, while limit 5 sends "5" and limit 20 sends "20".
		if (limit < 5) {
			// ignore the value send by parameter as <limit> because is lower than the threshold
			limitParameter = StatusUpdateParam.DEFAULT_LIMIT.getText();
		} else {
			limitParameter = String.valueOf(limit);
		}

		if (filterBy == null) {
			filterBy = StatusUpdateParam.FILTER_ACTIVITY;
		}

		String filterByParameter = filterBy.getText();

		// Uses GET_STATUS_UPDATES_REQUEST_CODE, so the result reaches onGetStatusUpdatesSuccessful
		// just like the no-argument overload, not the next-page callback.
		String url = EnvironmentHelper.getStatusUpdatesUrl(viewModeParameter, sortColumnParameter, limitParameter, filterByParameter, beforeId, groupId, excludeActivities);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_STATUS_UPDATES_REQUEST_CODE, listener));
	}

	/**
	 * The server-supplied next page path is expanded by buildFullUrl; the separate next-page code
	 * sends the result to onGetStatusUpdatesNextPageSuccessful so that the caller can tell paging
	 * apart from a fresh load.
	 */
	public static void getStatusUpdates(Context context, StatusUpdateServiceListener listener, String nextPageUrl) {
		String url = EnvironmentHelper.buildFullUrl(nextPageUrl);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_STATUS_UPDATES_NEXT_PAGE_REQUEST_CODE, listener));
	}

	/**
	 * Same limit threshold as the feed: limit 4 sends the default and limit 10 sends "10"; id and
	 * beforeId are passed to the URL builder as given.
	 */
	public static void getComments(Context context, StatusUpdateServiceListener listener, int id, int beforeId, int limit) {
		String limitParameter;

		if (limit < 5) {
			// ignore the value send by parameter as <limit> because is lower than the threshold
			limitParameter = StatusUpdateParam.DEFAULT_LIMIT.getText();
		} else {
			limitParameter = String.valueOf(limit);
		}

		String url = EnvironmentHelper.getStatusUpdateCommentsUrl(id, beforeId, limitParameter);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_COMMENTS_REQUEST_CODE, listener));
	}

	/**
	 * Unlike the feed and likes, the comments next page reuses GET_COMMENTS_REQUEST_CODE, so first
	 * and later pages both arrive at onGetCommentsSuccessful and the caller must keep track of
	 * which one it asked for.
	 */
	public static void getComments(Context context, StatusUpdateServiceListener listener, String nextPageUrl) {
		String url = EnvironmentHelper.buildFullUrl(nextPageUrl);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_COMMENTS_REQUEST_CODE, listener));
	}

	/**
	 * Applies the same under-5 limit rule before building the replies URL for one comment of one
	 * status update.
	 */
	public static void getReplies(Context context, StatusUpdateServiceListener listener, int statusUpdateId,
								  int commentId, int limit) {
		String limitParameter;

		if (limit < 5) {
			// ignore the value send by parameter as <limit> because is lower than the threshold
			limitParameter = StatusUpdateParam.DEFAULT_LIMIT.getText();
		} else {
			limitParameter = String.valueOf(limit);
		}

		String url = EnvironmentHelper.getStatusUpdatesCommentRepliesUrl(statusUpdateId, commentId, limitParameter);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_COMMENT_REPLY_REQUEST_CODE, listener));
	}

	/**
	 * Reuses GET_COMMENT_REPLY_REQUEST_CODE, so next-page replies also arrive at
	 * onGetCommentRepliesSuccessful.
	 */
	public static void getReplies(Context context, StatusUpdateServiceListener listener, String nextPageUrl) {
		String url = EnvironmentHelper.buildFullUrl(nextPageUrl);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_COMMENT_REPLY_REQUEST_CODE, listener));
	}

	/**
	 * Posts a nested body {"comment": {"body": ..., "parent_id": ...}} with parent_id sent as a
	 * string, so parentId 42 becomes "42" and 0 becomes "0".
	 */
	public static void comment(Context context, StatusUpdateServiceListener listener, int id, String comment, int parentId) {
		JsonObject commentBody = new JsonObject();
		commentBody.addProperty("body", comment);
		commentBody.addProperty("parent_id", String.valueOf(parentId));

		JsonObject requestBody = new JsonObject();
		requestBody.add("comment", commentBody);

		String url = EnvironmentHelper.getStatusUpdateCommentsUrl(id);
		// The success branch for POST_COMMENT ignores the response JSON and calls
		// onCommentSuccessful with no arguments.
		ApiClient.getInstance().doCallWithJsonBody(context, url, "POST", true, requestBody, null,
				getHandler(context, POST_COMMENT_REQUEST_CODE, listener));
	}

	/**
	 * Deletes by status update and comment id; both callbacks take no arguments, so the caller
	 * must remember which comment was removed.
	 */
	public static void deleteComment(Context context, StatusUpdateServiceListener listener,
									 int statusUpdateId, int commentId) {
		String url = EnvironmentHelper.getStatusUpdateDeleteCommentUrl(statusUpdateId, commentId);
		ApiClient.getInstance().doCallWithNoBody(context, url, "DELETE", true, null,
				getHandler(context, DELETE_COMMENT_REQUEST_CODE, listener));
	}

	/**
	 * The limit goes straight into the URL here, with no under-5 replacement, unlike comments and
	 * replies.
	 */
	public static void getLikes(Context context, StatusUpdateServiceListener listener, int statusUpdateId, int limit) {
		String url = EnvironmentHelper.getStatusUpdatesLikesWithLimitUrl(statusUpdateId, limit);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_STATUS_UPDATE_LIKES_REQUEST_CODE, listener));
	}

	/**
	 * The separate next-page code sends results to onGetStatusUpdateLikesNextPageSuccessful
	 * instead of the first-page callback.
	 */
	public static void getLikes(Context context, StatusUpdateServiceListener listener, String nextPageUrl) {
		String url = EnvironmentHelper.buildFullUrl(nextPageUrl);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_STATUS_UPDATE_LIKES_NEXT_PAGE_REQUEST_CODE, listener));
	}
	/**
	 * Comment likes follow the same first-page and next-page split as status update likes, with
	 * their own pair of codes.
	 */
	public static void getCommentLikes(Context context, StatusUpdateServiceListener listener, int statusUpdateId, int commentId, int limit) {
		String url = EnvironmentHelper.getStatusUpdatesCommentLikesWithLimitUrl(statusUpdateId, commentId, limit);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_COMMENT_LIKES_REQUEST_CODE, listener));
	}

	public static void getCommentLikes(Context context, StatusUpdateServiceListener listener, String nextPageUrl) {
		String url = EnvironmentHelper.buildFullUrl(nextPageUrl);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_COMMENT_LIKES_NEXT_PAGE_REQUEST_CODE, listener));
	}
	/**
	 * Reply likes need all three ids in the URL and also pass the limit without a threshold.
	 */
	public static void getReplyLikes(Context context, StatusUpdateServiceListener listener, int statusUpdateId, int commentId, int replyId, int limit) {
		String url = EnvironmentHelper.getStatusUpdatesCommentReplyLikesWithLimitUrl(statusUpdateId, commentId, replyId, limit);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_COMMENT_REPLY_LIKES_REQUEST_CODE, listener));
	}

	public static void getReplyLikes(Context context, StatusUpdateServiceListener listener, String nextPageUrl) {
		String url = EnvironmentHelper.buildFullUrl(nextPageUrl);
		ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null,
				getHandler(context, GET_COMMENT_REPLY_LIKES_NEXT_PAGE_REQUEST_CODE, listener));
	}
	/**
	 * The internal parameters are not sent as a body; they record what was liked so that
	 * onLikeFailed can report it, while the success path parses a LikeResponse from the JSON
	 * instead.
	 */
	public static void likeStatusUpdate(Context context, StatusUpdateServiceListener listener, int id) {
		String url = EnvironmentHelper.getStatusUpdatesLikesUrl(id);

		Map<String, String> internalParameters = new HashMap<>();
		internalParameters.put(API_CLIENT_LIKEABLE_TYPE_PARAMETER, "StatusUpdates::StatusUpdate");
		internalParameters.put(API_CLIENT_STATUS_UPDATE_ID_PARAMETER, String.valueOf(id));
		ApiClient.getInstance().doCallWithNoBody(context, url, "POST", true, internalParameters,
				getHandler(context, POST_LIKE_REQUEST_CODE, listener));
	}

	/**
	 * Adds LIKE_ID on top of the like fields, so onUnlikeFailed can also report which like was
	 * being removed.
	 */
	public static void unlikeStatusUpdate(Context context, StatusUpdateServiceListener listener, int statusUpdateId,
										  int likeId) {
		String url = EnvironmentHelper.getStatusUpdatesLikesUrl(statusUpdateId, likeId);

		Map<String, String> internalParameters = new HashMap<>();
		internalParameters.put(API_CLIENT_LIKEABLE_TYPE_PARAMETER, "StatusUpdates::StatusUpdate");
		internalParameters.put(API_CLIENT_STATUS_UPDATE_ID_PARAMETER, String.valueOf(statusUpdateId));
		internalParameters.put(API_CLIENT_LIKE_ID_PARAMETER, String.valueOf(likeId));
		ApiClient.getInstance().doCallWithNoBody(context, url, "DELETE", true, internalParameters,
				getHandler(context, DELETE_LIKE_REQUEST_CODE, listener));
	}

	/**
	 * Shares POST_LIKE_REQUEST_CODE with the other like methods; no REPLY_ID is put, so a failure
	 * reports replyId 0.
	 */
	public static void likeComment(Context context, StatusUpdateServiceListener listener, int statusUpdateId, int commentId) {
		String url = EnvironmentHelper.getStatusUpdatesCommentLikesUrl(statusUpdateId, commentId);

		Map<String, String> internalParameters = new HashMap<>();
		internalParameters.put(API_CLIENT_LIKEABLE_TYPE_PARAMETER, "Comment");
		internalParameters.put(API_CLIENT_STATUS_UPDATE_ID_PARAMETER, String.valueOf(statusUpdateId));
		internalParameters.put(API_CLIENT_COMMENT_ID_PARAMETER, String.valueOf(commentId));
		ApiClient.getInstance().doCallWithNoBody(context, url, "POST", true, internalParameters,
				getHandler(context, POST_LIKE_REQUEST_CODE, listener));
	}

	public static void unlikeComment(Context context, StatusUpdateServiceListener listener, int statusUpdateId,
									 int commentId, int likeId) {
		String url = EnvironmentHelper.getStatusUpdatesCommentLikesUrl(statusUpdateId, commentId, likeId);

		Map<String, String> internalParameters = new HashMap<>();
		internalParameters.put(API_CLIENT_LIKEABLE_TYPE_PARAMETER, "Comment");
		internalParameters.put(API_CLIENT_STATUS_UPDATE_ID_PARAMETER, String.valueOf(statusUpdateId));
		internalParameters.put(API_CLIENT_COMMENT_ID_PARAMETER, String.valueOf(commentId));
		internalParameters.put(API_CLIENT_LIKE_ID_PARAMETER, String.valueOf(likeId));
		ApiClient.getInstance().doCallWithNoBody(context, url, "DELETE", true, internalParameters,
				getHandler(context, DELETE_LIKE_REQUEST_CODE, listener));
	}

	/**
	 * Replies use the same "Comment" likeable type as comments, so in onLikeFailed a non-zero
	 * replyId is what separates a reply like from a comment like.
	 */
	public static void likeReply(Context context, StatusUpdateServiceListener listener, int statusUpdateId,
								 int commentId, int replyId) {
		String url = EnvironmentHelper.getStatusUpdatesCommentReplyLikesUrl(statusUpdateId, commentId, replyId);

		Map<String, String> internalParameters = new HashMap<>();
		internalParameters.put(API_CLIENT_LIKEABLE_TYPE_PARAMETER, "Comment");
		internalParameters.put(API_CLIENT_STATUS_UPDATE_ID_PARAMETER, String.valueOf(statusUpdateId));
		internalParameters.put(API_CLIENT_COMMENT_ID_PARAMETER, String.valueOf(commentId));
		internalParameters.put(API_CLIENT_REPLY_ID_PARAMETER, String.valueOf(replyId));
		ApiClient.getInstance().doCallWithNoBody(context, url, "POST", true, internalParameters,
				getHandler(context, POST_LIKE_REQUEST_CODE, listener));
	}

	/**
	 * Puts all five keys, so a failure returns every id that was used to build the URL.
	 */
	public static void unlikeReply(Context context, StatusUpdateServiceListener listener, int statusUpdateId,
								   int commentId, int replyId, int likeId) {
		String url = EnvironmentHelper.getStatusUpdatesCommentReplyLikesUrl(statusUpdateId, commentId, replyId,
				likeId);

		Map<String, String> internalParameters = new HashMap<>();
		internalParameters.put(API_CLIENT_LIKEABLE_TYPE_PARAMETER, "Comment");
		internalParameters.put(API_CLIENT_STATUS_UPDATE_ID_PARAMETER, String.valueOf(statusUpdateId));
		internalParameters.put(API_CLIENT_COMMENT_ID_PARAMETER, String.valueOf(commentId));
		internalParameters.put(API_CLIENT_REPLY_ID_PARAMETER, String.valueOf(replyId));
		internalParameters.put(API_CLIENT_LIKE_ID_PARAMETER, String.valueOf(likeId));
		ApiClient.getInstance().doCallWithNoBody(context, url, "DELETE", true, internalParameters,
				getHandler(context, DELETE_LIKE_REQUEST_CODE, listener));
	}

	// Discussions
	public static void createDiscussion(Context context, StatusUpdateServiceListener listener, CreateDiscussionRequest requestBody) {
		// LOWER_CASE_WITH_UNDERSCORES maps camelCase field names to snake_case keys, for example a
		// field mediaId to "media_id".
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		Gson gson = gsonBuilder.create();
		JsonObject params = gson.toJsonTree(requestBody).getAsJsonObject();
		// Logged before the media_id adjustment below, so the log still shows "0" where the body
		// will send null.
		Log.i("params = ", params.toString());
		// Gson skips null fields by default, so a missing value gives null here and the check is
		// skipped; only a top-level media_id key is examined.
		if(params.get("media_id")!=null){

			// Compared as a string, so a numeric 0 (getAsString gives "0") is replaced by JSON
			// null and the request sends "media_id": null instead of 0.
			if("0".equals(params.get("media_id").getAsString()))
				params.add("media_id", JsonNull.INSTANCE);
		}

		// The booleans travel as "true" or "false" strings, and handleSuccessfulResponse turns
		// them back into booleans with Boolean.valueOf.
		Map<String, String> internalParameters = new HashMap<>();
		// Requires getStatusUpdate() to be non-null, or this line throws before any request is
		// sent.
		internalParameters.put(API_CLIENT_HAS_ATTACHED_IMAGE_PARAMETER, String.valueOf(requestBody.getStatusUpdate().getAttachedImagesAttributes() != null));
		internalParameters.put(API_CLIENT_HAS_ATTACHED_POLL_PARAMETER, String.valueOf(requestBody.getStatusUpdate().getPollAttributes() != null));
		// The stored id may be null, which a HashMap allows; the success branch turns a null id
		// into 0.
		internalParameters.put(API_CLIENT_ATTACHED_RESOURCE_ID, requestBody.getStatusUpdate().getAttachedResourceId() != null ? requestBody.getStatusUpdate().getAttachedResourceId() : null);
		// The group id picks the discussions URL, so requestBody must carry the group the
		// discussion belongs to.
		String url = EnvironmentHelper.getCreateGroupDiscussionUrl(requestBody.getGroupId());
		ApiClient.getInstance().doCallWithJsonBody(context, url, "POST", true, params,
				internalParameters, getHandler(context, CREATE_DISCUSSION_REQUEST_CODE, listener));
	}

	/**
	 * Serialises with the same snake_case policy as createDiscussion, then edits the nested
	 * status_update object before sending it with PUT.
	 */
	public static void updateDiscussion(Context context, StatusUpdateServiceListener listener, CreateDiscussionRequest requestBody, int discussionId) {

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		Gson gson = gsonBuilder.create();
		JsonObject params = gson.toJsonTree(requestBody).getAsJsonObject();

		// When the poll is marked for destruction with "1", the choices list is stripped, so only
		// the poll fields go out; this relies on Gson having written poll_attributes, which holds
		// because getPollAttributes() is non-null.
		if (requestBody.getStatusUpdate().getPollAttributes() != null && "1".equals(requestBody.getStatusUpdate().getPollAttributes().getDestroy())) {
			JsonObject statusUpate = params.get("status_update").getAsJsonObject();
			JsonObject pollAttributes = statusUpate.get("poll_attributes").getAsJsonObject();
			pollAttributes.remove("poll_choices_attributes");
			statusUpate.add("poll_attributes", pollAttributes);
			params.add("status_update", statusUpate);
		}
		// Assumes the JSON has a status_update object; if it is absent, get returns null and
		// getAsJsonObject throws.
		JsonObject statusUpate = params.get("status_update").getAsJsonObject();
		// Here media_id is looked up inside status_update, whereas createDiscussion checks it at
		// the top level; "0" becomes JSON null the same way.
		if(statusUpate.get("media_id")!=null){

			if("0".equals(statusUpate.get("media_id").getAsString())){
				statusUpate.add("media_id", JsonNull.INSTANCE);
				params.add("status_update", statusUpate);
			}
		}
		// Logged after both adjustments, so the log matches the body that is sent.
		Log.i("params = ", params.toString());
		String url = EnvironmentHelper.getUpdateGroupDiscussionUrl(requestBody.getGroupId(), discussionId);
		// No internal parameters are passed, and the success callback takes no arguments, so
		// nothing from the Bundle is needed.
		ApiClient.getInstance().doCallWithJsonBody(context, url, "PUT", true, params,
				 null, getHandler(context, UPDATE_DISCUSSION_REQUEST_CODE, listener));
	}

	/**
	 * The body is made with a default Gson, so its keys keep the Java field names rather than the
	 * snake_case used by create and update.
	 */
	public static void deleteDiscussion(Context context, StatusUpdateServiceListener listener, CreateDiscussionRequest requestBody, int discussionId) {
		String url = EnvironmentHelper.getDeleteGroupDiscussionUrl(requestBody.getGroupId(), discussionId);
		ApiClient.getInstance().doCallWithJsonBody(context, url, "DELETE", true, new Gson().toJsonTree(requestBody).getAsJsonObject(), null, getHandler(context, DELETE_DISCUSSION_REQUEST_CODE, listener));
	}

	/**
	 * Both ids go in the URL and no body is sent; a success is parsed into a VoteInPollResponse.
	 */
	public static void voteInPoll(Context context, StatusUpdateServiceListener listener, int pollId, int pollChoiceId) {
		String url = EnvironmentHelper.getVoteInPollUrl(pollId, pollChoiceId);
		ApiClient.getInstance().doCallWithNoBody(context, url, "POST", true, null, getHandler(context, VOTE_IN_POLL_REQUEST_CODE, listener));
	}

	/**
	 * The listener must be a BaseActivity or a BaseFragment: anything else goes to the fragment
	 * branch, whose constructor cast then throws ClassCastException.
	 */
	private static Handler getHandler(Context context, int requestCode, StatusUpdateServiceListener listener) {
		Handler handler;
		if (listener instanceof BaseActivity) {
			handler = new StatusUpdateServiceRequestActivityHandler(requestCode, new WeakReference<>(listener));
		} else {
			handler = new StatusUpdateServiceRequestFragmentHandler(requestCode, new WeakReference<>(listener));
		}
		return handler;
	}

	/**
	 * Hands the fragment to BaseFragmentHandler and keeps its own weak reference typed as the
	 * listener, so callbacks need no cast; requestCode is fixed per request and picks the
	 * callback.
	 */
	private static class StatusUpdateServiceRequestFragmentHandler extends BaseFragmentHandler<BaseFragment> {

		private WeakReference<StatusUpdateServiceListener> listener;
		private int requestCode;

		public StatusUpdateServiceRequestFragmentHandler(int requestCode, WeakReference<StatusUpdateServiceListener> listener) {
			// listener.get() is still non-null here because the caller holds a strong reference
			// while the request is being built.
			super((BaseFragment) listener.get());
			this.listener = listener;
			this.requestCode = requestCode;
		}

		@Override
		protected void onSuccessfulResponse(Bundle bundle, JSONObject json) {
			// By the time a response arrives the weak reference may have been cleared, giving
			// null, which the shared handle methods turn into a silent return.
			handleSuccessfulResponse(listener.get(), requestCode, bundle, json);
		}

		@Override
		protected void onUnsuccessfulResponse(Bundle bundle, JSONObject json) {
			handleUnsuccessfulResponse(listener.get(), requestCode, bundle, json);
		}

		@Override
		protected void onError(Bundle bundle) {
			// A transport error passes null JSON to the failure path; none of the failure
			// callbacks read the JSON, so errors and unsuccessful responses look the same to the
			// listener.
			handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
		}
	}

	/**
	 * Mirrors the fragment handler for activity listeners, forwarding to the same two shared
	 * methods so that both kinds get identical routing.
	 */
	private static class StatusUpdateServiceRequestActivityHandler extends BaseActivityHandler<BaseActivity> {

		private WeakReference<StatusUpdateServiceListener> listener;
		private int requestCode;

		public StatusUpdateServiceRequestActivityHandler(int requestCode,
														 WeakReference<StatusUpdateServiceListener> listener) {
			// getHandler only builds this handler when the listener is an instance of
			// BaseActivity, so this cast always holds.
			super((BaseActivity) listener.get());
			this.listener = listener;
			this.requestCode = requestCode;
		}

		@Override
		protected void onSuccessfulResponse(Bundle bundle, JSONObject json) {
			handleSuccessfulResponse(listener.get(), requestCode, bundle, json);
		}

		@Override
		protected void onUnsuccessfulResponse(Bundle bundle, JSONObject json) {
			handleUnsuccessfulResponse(listener.get(), requestCode, bundle, json);
		}

		@Override
		protected void onError(Bundle bundle) {
			handleUnsuccessfulResponse(listener.get(), requestCode, bundle, null);
		}
	}

	/**
	 * Get the data received and calls the correspondent callback
	 * Since activity and fragments using the same logic, we can handle the successful response in a single method
	 */
	private static void handleSuccessfulResponse(StatusUpdateServiceListener listener, int requestCode,
												 Bundle bundle, JSONObject json) {
		// Neither a success nor a failure callback runs when the listener was collected or is a
		// fragment detached from its activity, so the caller receives nothing at all.
		if (listener == null || isListenerContextNull(listener)) {
			return;
		}

		// A request code with no case falls through without any callback.
		switch (requestCode) {
			case GET_STATUS_UPDATES_REQUEST_CODE:
				// First pages and next pages both parse into StatusUpdateResponse; only the
				// callback differs.
				StatusUpdateResponse multipleStatusUpdateResponse = new StatusUpdateResponse(json);
				listener.onGetStatusUpdatesSuccessful(multipleStatusUpdateResponse);
				break;

			case GET_STATUS_UPDATES_NEXT_PAGE_REQUEST_CODE:
				StatusUpdateResponse nextPageResponse = new StatusUpdateResponse(json);
				listener.onGetStatusUpdatesNextPageSuccessful(nextPageResponse);
				break;

			case GET_STATUS_UPDATE_REQUEST_CODE:
				GetSingleStatusUpdateResponse singleStatusUpdateResponse = new GetSingleStatusUpdateResponse(json);
				listener.onGetStatusUpdateSuccessful(singleStatusUpdateResponse);
				break;

			case GET_COMMENTS_REQUEST_CODE:
				CommentsResponse commentsResponse = new CommentsResponse(json);
				listener.onGetCommentsSuccessful(commentsResponse);
				break;

			case GET_COMMENT_REPLY_REQUEST_CODE:
				RepliesResponse repliesResponse = new RepliesResponse(json);
				listener.onGetCommentRepliesSuccessful(repliesResponse);
				break;

			case GET_STATUS_UPDATE_LIKES_REQUEST_CODE:
				LikesResponse likesResponse = new LikesResponse(json);
				listener.onGetStatusUpdateLikesSuccessful(likesResponse);
				break;

			case GET_STATUS_UPDATE_LIKES_NEXT_PAGE_REQUEST_CODE:
				LikesResponse likesNextPageResponse = new LikesResponse(json);
				listener.onGetStatusUpdateLikesNextPageSuccessful(likesNextPageResponse);
				break;

			case GET_COMMENT_LIKES_REQUEST_CODE:
				LikesResponse commentLikesResponse = new LikesResponse(json);
				listener.onGetCommentLikesSuccessful(commentLikesResponse);
				break;

			case GET_COMMENT_LIKES_NEXT_PAGE_REQUEST_CODE:
				LikesResponse commentLikesNextPageResponse = new LikesResponse(json);
				listener.onGetCommentLikesNextPageSuccessful(commentLikesNextPageResponse);
				break;

			case GET_COMMENT_REPLY_LIKES_REQUEST_CODE:
				LikesResponse replyLikesResponse = new LikesResponse(json);
				listener.onGetCommentReplyLikesSuccessful(replyLikesResponse);
				break;

			case GET_COMMENT_REPLY_LIKES_NEXT_PAGE_REQUEST_CODE:
				LikesResponse replyLikesNextPageResponse = new LikesResponse(json);
				listener.onGetCommentReplyLikesNextPageSuccessful(replyLikesNextPageResponse);
				break;

			// The response body is not parsed for a posted comment.
			case POST_COMMENT_REQUEST_CODE:
				listener.onCommentSuccessful();
				break;

			// One branch serves status update, comment and reply likes; the LikeResponse parsed
			// from the JSON is what tells them apart on success.
			case POST_LIKE_REQUEST_CODE:
				LikeResponse likeResponse = new LikeResponse(json);
				listener.onLikeSuccessful(likeResponse);
				break;

			case DELETE_LIKE_REQUEST_CODE:
				LikeResponse unlikeResponse = new LikeResponse(json);
				listener.onUnlikeSuccessful(unlikeResponse);
				break;

			case DELETE_COMMENT_REQUEST_CODE:
				listener.onDeleteCommentSuccessful();
				break;

			// These values come from the Bundle, filled from the internal parameters set in
			// createDiscussion, not from the response JSON.
			case CREATE_DISCUSSION_REQUEST_CODE:
				boolean hasAttachedImage = false;
				boolean hasAttachedPoll = false;
				String attachedResourceId = null;
				int attachedResourceIdParsed = 0;

				if (bundle.containsKey(API_CLIENT_HAS_ATTACHED_IMAGE_PARAMETER)) {
					// Boolean.valueOf gives true only for "true" (ignoring case); any other
					// string, or null, gives false.
					hasAttachedImage = Boolean.valueOf(bundle.getString(API_CLIENT_HAS_ATTACHED_IMAGE_PARAMETER));
				}


				if (bundle.containsKey(API_CLIENT_HAS_ATTACHED_POLL_PARAMETER)) {
					hasAttachedPoll = Boolean.valueOf(bundle.getString(API_CLIENT_HAS_ATTACHED_POLL_PARAMETER));
				}


				if (bundle.containsKey(API_CLIENT_ATTACHED_RESOURCE_ID)) {
					attachedResourceId = bundle.getString(API_CLIENT_ATTACHED_RESOURCE_ID);
				}

				// A stored "17" becomes 17 and a null id becomes 0; a non-numeric string would
				// make Integer.valueOf throw NumberFormatException.
				attachedResourceIdParsed = attachedResourceId != null ? Integer.valueOf(attachedResourceId) : 0;

				listener.onCreateDiscussionSuccessful(hasAttachedImage, hasAttachedPoll, attachedResourceIdParsed);
				break;

			case UPDATE_DISCUSSION_REQUEST_CODE:
				listener.onUpdateDiscussionSuccessful();
				break;

			case DELETE_DISCUSSION_REQUEST_CODE:
				listener.onDeleteDiscussionSuccessful();
				break;

			case VOTE_IN_POLL_REQUEST_CODE:
				// The poll vote result is parsed from the JSON and passed on as a
				// VoteInPollResponse.
				VoteInPollResponse voteInPollResponse = new VoteInPollResponse(json);
				listener.onVoteInPollSuccessful(voteInPollResponse);
				break;
		}
	}

	private static void handleUnsuccessfulResponse(StatusUpdateServiceListener listener, int requestCode,
												   Bundle bundle, JSONObject json) {
		// The same guard as on success, so a failure for a dead or detached listener is dropped as
		// well.
		if (listener == null || isListenerContextNull(listener)) {
			return;
		}

		switch (requestCode) {
			case GET_STATUS_UPDATES_REQUEST_CODE:
				listener.onGetStatusUpdatesFailed();
				break;

			case GET_STATUS_UPDATES_NEXT_PAGE_REQUEST_CODE:
				listener.onGetStatusUpdatesNextPageFailed();
				break;

			case GET_STATUS_UPDATE_REQUEST_CODE:
				listener.onGetStatusUpdateFailed();
				break;

			case GET_COMMENTS_REQUEST_CODE:
				listener.onGetCommentsFailed();
				break;

			case GET_COMMENT_REPLY_REQUEST_CODE:
				listener.onGetCommentRepliesFailed();
				break;

			case GET_STATUS_UPDATE_LIKES_REQUEST_CODE:
				listener.onGetStatusUpdateLikesFailed();
				break;

			case GET_STATUS_UPDATE_LIKES_NEXT_PAGE_REQUEST_CODE:
				listener.onGetStatusUpdateLikesNextPageFailed();
				break;

			case GET_COMMENT_LIKES_REQUEST_CODE:
				listener.onGetCommentLikesFailed();
				break;

			case GET_COMMENT_LIKES_NEXT_PAGE_REQUEST_CODE:
				listener.onGetCommentLikesNextPageFailed();
				break;

			case GET_COMMENT_REPLY_LIKES_REQUEST_CODE:
				listener.onGetCommentReplyLikesFailed();
				break;

			case GET_COMMENT_REPLY_LIKES_NEXT_PAGE_REQUEST_CODE:
				listener.onGetCommentReplyLikesNextPageFailed();
				break;

			case POST_COMMENT_REQUEST_CODE:
				listener.onCommentFailed();
				break;

			// Rebuilds the arguments from the Bundle with 0 for missing ids; for example,
			// likeComment with ids 5 and 9 that fails gives onLikeFailed("Comment", 5, 9, 0).
			case POST_LIKE_REQUEST_CODE:
				String likeableType = null;
				int statusUpdateId = 0;
				int commentId = 0;
				int replyId = 0;

				if (bundle.containsKey(API_CLIENT_LIKEABLE_TYPE_PARAMETER)) {
					likeableType = bundle.getString(API_CLIENT_LIKEABLE_TYPE_PARAMETER);
				}

				if (bundle.containsKey(API_CLIENT_STATUS_UPDATE_ID_PARAMETER)) {
					statusUpdateId = Integer.valueOf(bundle.getString(API_CLIENT_STATUS_UPDATE_ID_PARAMETER));
				}

				if (bundle.containsKey(API_CLIENT_COMMENT_ID_PARAMETER)) {
					commentId = Integer.valueOf(bundle.getString(API_CLIENT_COMMENT_ID_PARAMETER));
				}

				if (bundle.containsKey(API_CLIENT_REPLY_ID_PARAMETER)) {
					replyId = Integer.valueOf(bundle.getString(API_CLIENT_REPLY_ID_PARAMETER));
				}

				listener.onLikeFailed(likeableType, statusUpdateId, commentId, replyId);
				break;

			// The same rebuild with LIKE_ID added; for example, unlikeStatusUpdate with ids 5 and
			// 3 that fails gives onUnlikeFailed("StatusUpdates::StatusUpdate", 5, 0, 0, 3).
			case DELETE_LIKE_REQUEST_CODE:
				String unlikeableType = null;
				int unlikeStatusUpdateId = 0;
				int unlikeCommentId = 0;
				int unlikeReplyId = 0;
				int likeId = 0;

				if (bundle.containsKey(API_CLIENT_LIKEABLE_TYPE_PARAMETER)) {
					unlikeableType = bundle.getString(API_CLIENT_LIKEABLE_TYPE_PARAMETER);
				}

				if (bundle.containsKey(API_CLIENT_STATUS_UPDATE_ID_PARAMETER)) {
					unlikeStatusUpdateId = Integer.valueOf(bundle.getString(API_CLIENT_STATUS_UPDATE_ID_PARAMETER));
				}

				if (bundle.containsKey(API_CLIENT_COMMENT_ID_PARAMETER)) {
					unlikeCommentId = Integer.valueOf(bundle.getString(API_CLIENT_COMMENT_ID_PARAMETER));
				}

				if (bundle.containsKey(API_CLIENT_REPLY_ID_PARAMETER)) {
					unlikeReplyId = Integer.valueOf(bundle.getString(API_CLIENT_REPLY_ID_PARAMETER));
				}

				if (bundle.containsKey(API_CLIENT_LIKE_ID_PARAMETER)) {
					likeId = Integer.valueOf(bundle.getString(API_CLIENT_LIKE_ID_PARAMETER));
				}

				listener.onUnlikeFailed(unlikeableType, unlikeStatusUpdateId, unlikeCommentId, unlikeReplyId,
						likeId);
				break;

			case DELETE_COMMENT_REQUEST_CODE:
				listener.onDeleteCommentFailed();
				break;

			case CREATE_DISCUSSION_REQUEST_CODE:
				listener.onCreateDiscussionFailed();
				break;

			case UPDATE_DISCUSSION_REQUEST_CODE:
				listener.onUpdateDiscussionFailed();
				break;

			case DELETE_DISCUSSION_REQUEST_CODE:
				listener.onDeleteDiscussionFailed();
				break;

			case VOTE_IN_POLL_REQUEST_CODE:
				listener.onVoteInPollFailed();
				break;
		}
	}

	/**
	 * True only for a support Fragment whose getActivity() is null; activity listeners and other
	 * types always return false, so they are never filtered here.
	 */
	private static boolean isListenerContextNull(StatusUpdateServiceListener listener) {
		return listener instanceof Fragment && ((Fragment) listener).getActivity() == null;
	}
}
