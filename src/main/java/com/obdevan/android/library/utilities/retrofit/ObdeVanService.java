/*
 * Declares the Retrofit endpoints the app calls on its backend: media listing, upload and editing,
 * alerts, push notification settings and device registration, profiles and invites, courses and
 * other content, onboarding, quiz and flashcard assessment, and group join requests. Retrofit
 * turns each method into a Call whose body is converted to the named response type, or left as a
 * raw ResponseBody for the caller to parse. ServiceGenerator binds this one interface to two
 * clients, one that sends user identity headers and one that does not, so the client a caller
 * picks decides which headers go out.
 */
package com.obdevan.android.library.utilities.retrofit;

import com.obdevan.android.library.media.AWSResponse;
import com.obdevan.android.library.media.MediaQuotaResponse;
import com.obdevan.android.library.media.MediaUpdateResponse;
import com.obdevan.android.library.media.retrofit.ProgressListener;
import com.obdevan.android.library.media.retrofit.annotation.UploadProgress;
import com.obdevan.android.library.model.SubjectResponse;
import com.obdevan.android.library.model.Token;
import com.obdevan.android.library.model.alerts.AlertResponse;
import com.obdevan.android.library.model.alerts.AlertsMarkAsReadResponse;
import com.obdevan.android.library.model.alerts.GetAlertUnreadResponse;
import com.obdevan.android.library.model.alerts.PushNotificationConfigResponse;
import com.obdevan.android.library.model.alerts.RegisterDeviceForPushNotificationsResponse;
import com.obdevan.android.library.model.media.MediaResponse;
import com.obdevan.android.library.model.request.onboarding.UpdateOnboardingRequest;
import com.obdevan.android.library.model.response.GetInvitesResponse;
import com.obdevan.android.library.model.response.GetProfileResponse;
import com.obdevan.android.library.model.response.groups.RequestToJoinGroupResponse;
import com.obdevan.android.library.model.response.onboarding.UpdateOnboardingResponse;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ObdeVanService {

	/**
	 * Every query value is a string sent as given; Retrofit leaves out a parameter whose argument
	 * is null, so a null page sends only type, limit and locale.
	 */
	@GET( "api/v1/media" )
	Call<MediaResponse> getMedia( @Query( "type" ) String type,
			@Query( "limit" ) String limit, @Query( "locale" ) String locale,
			@Query( "page" ) String page
	);

	@Multipart
	@POST
	Call<ResponseBody> uploadMedia( @Url String url,
			@Part( "utf8" ) RequestBody utf8,
			@Part( "key" ) RequestBody key,
			@Part( "acl" ) RequestBody acl,
			@Part( "policy" ) RequestBody policy,
			@Part( "signature" ) RequestBody signature,
			@Part( "AWSAccessKeyId" ) RequestBody awsAccessKeyId,
			@Part() MultipartBody.Part file,
			@UploadProgress @Header( "X-UProgress" ) ProgressListener progressListener );

	@GET( "api/v1/media/new" )
	Call<AWSResponse> getAWSDetails();

	@POST( "api/v1/media" )
	Call<MediaUpdateResponse> addMedia( @Body() JsonObject body );

	/**
	 * The id is put into the path, so mediaId 42 requests api/v1/media/42.
	 */
	@PUT( "api/v1/media/{id}" )
	Call<MediaUpdateResponse> updateMedia( @Path( "id" ) int mediaId,
			@Body() JsonObject body );

	@DELETE( "api/v1/media/{id}" )
	Call<ResponseBody> deleteMedia( @Path( "id" ) int mediaId );

	/**
	 * Overloads the query-based getMedia; a single int argument selects this one.
	 */
	@GET( "api/v1/media/{id}" )
	Call<MediaUpdateResponse> getMedia( @Path( "id" ) int mediaId );

	/**
	 * Integer rather than int lets limit be null, in which case Retrofit drops that parameter.
	 */
	@GET( "api/v1/alert/actions" )
	Call<AlertResponse> getAlerts( @Query( "date_time" ) String dateTime, @Query( "limit" ) Integer limit, @Query( "locale" ) String locale );

	@POST( "api/v1/alert/actions/mark_as_read" )
	Call<AlertsMarkAsReadResponse> markAlertsAsRead(@Body JsonObject object);

	@GET( "api/v1/alert/actions/unread" )
	Call<GetAlertUnreadResponse> getUnreadAlerts();

	/**
	 * The leading slash makes Retrofit resolve this against the host root and discard any path in
	 * the base URL, unlike relative paths such as api/v1/media, which are appended to it.
	 */
	@GET( "/api/v1/subjects" )
	Call<SubjectResponse> getSubjects();

	/**
	 * Used by the authenticator in ServiceGenerator on its own client, so a 401 here reaches the
	 * authenticator again, which then gives up.
	 */
	@POST( "api/v1/tokens" )
	Call<Token> refreshToken( @Body JsonObject params );

	@GET( "api/v1/push_notification_config" )
	Call<PushNotificationConfigResponse> getPushNotificationConfig();

	@POST("api/v1/devices")
	Call<RegisterDeviceForPushNotificationsResponse> registerForPushNotifications(@Body() JsonObject params);

	@PUT( "api/v1/push_notification_config" )
	Call<PushNotificationConfigResponse> writePushNotificationConfig( @Body JsonObject body );

	@GET( "api/v1/profile/invites" )
	Call<GetInvitesResponse> getInvites( @Query( "include_pending" ) boolean includePending );

	/**
	 * Root-relative like getSubjects, so any path in the base URL is dropped here.
	 */
	@GET( "/api/v1/profiles/{id}/invites" )
	Call<GetInvitesResponse> getOtherUserInvites( @Path( "id" ) int id );

	@GET( "api/v1/profile" )
	Call<GetProfileResponse> getProfile();

	@GET( "api/v1/profiles/{id}" )
	Call<GetProfileResponse> getProfile( @Path( "id" ) int otherId );

	@HTTP( method = "DELETE", path = "api/v1/device/remove", hasBody = true )
	Call<ResponseBody> unregisterForPushNotifications(@Body JsonObject params);

	/**
	 * The query string is fixed in the path, so every call sends assigned=true.
	 */
	@GET( "api/v1/courses?assigned=true" )
	Call<ResponseBody> getAssignedCourses();

	@GET( "api/v1/courses/{id}" )
	Call<ResponseBody> getCourse( @Path( "id" ) int courseId );

	@GET( "api/v1/study_aids/{id}" )
	Call<ResponseBody> getStudyAid( @Path( "id" ) int studyAidId );

	@GET( "api/v1/status_updates/{id}" )
	Call<ResponseBody> getStatusUpdate( @Path( "id" ) int statusUpdateId );

	@GET( "api/v1/groups/{id}" )
	Call<ResponseBody> getGroup( @Path( "id" ) int groupId );

	@PUT( "api/v1/profile/onboarding" )
	Call<UpdateOnboardingResponse> updateOnboardingStep( @Body UpdateOnboardingRequest request );

	@HTTP( method = "DELETE", path = "api/v1/completion_markers/batch_destroy", hasBody = true )
	Call<ResponseBody> destroyCompletionMarkers( @Body JsonObject params );

	@POST( "api/v1/quizzes/{id}/assess" )
	Call<ResponseBody> assessQuiz( @Path( "id" ) int quizId, @Body JsonObject params );

	@POST( "api/v1/flash_card_decks/{id}/assess" )
	Call<ResponseBody> assessFlashcards( @Path( "id" ) int deckId, @Body JsonObject params );

	/**
	 * Lies outside api/v1 and is returned raw, since it is CSS rather than JSON.
	 */
	@GET( "assets/pages/slides/slide_themes.css" )
	Call<ResponseBody> getThemesCss();

	@GET( "api/v1/media/quota" )
	Call<MediaQuotaResponse> getMediaQuota();

	@POST("api/v1/courses/{id}/create_completion_markers")
	Call<ResponseBody> createCourseCompletionMarkers(@Path("id") int id, @Body JsonObject params);

	/**
	 * Root-relative path, resolved against the host root like getSubjects.
	 */
	@POST("/api/v1/groups/{id}/group_requests")
	Call<RequestToJoinGroupResponse> requestToJoinGroup(@Path("id") int id, @Body() JsonObject params);
}
