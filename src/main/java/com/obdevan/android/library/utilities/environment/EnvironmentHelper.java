/*
 * Keeps the current server environment and its settings in static fields and turns API paths into
 * absolute URLs on that environment's base URL. configureEnvironment must run before the URL
 * builders are used: until then the base URL is empty and every URL starts with a bare slash. It
 * takes the environment from its argument or from preferences and loads the base URL and
 * credentials from string resources, or the saved custom URL. It resets the Retrofit services when
 * the environment or base URL changed. Every get...Url builder joins a relative path to the base
 * URL through url(), percent-encoding string query values and writing numbers and booleans as they
 * are.
 */
package com.obdevan.android.library.utilities.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;

/**
 * Holds the environment the app talks to and builds the absolute URLs of the server calls.
 * The chosen environment (and the base URL of the CUSTOM one) is kept in preferences. Base URLs,
 * Basic auth credentials and API keys of the fixed environments are settings: they are read from
 * string resources of the app ("<environment>_base_url", "<environment>_username",
 * "<environment>_password", "google_api_service_id", "google_api_secret",
 * "youtube_developer_key") and are empty when not set.
 */
public class EnvironmentHelper {

    /**
     * One preferences file holds both the environment name and the custom base URL.
     */
    private static final String PREFERENCES_NAME = "environment";
    private static final String ENVIRONMENT_KEY = "environment";
    private static final String CUSTOM_BASE_URL_KEY = "custom_base_url";

    private static final Environment DEFAULT_ENVIRONMENT = Environment.PRODUCTION;

    /**
     * Public and mutable; it reflects the last configureEnvironment call and decides which
     * credential getters return values.
     */
    public static Environment ENVIRONMENT = DEFAULT_ENVIRONMENT;

    /**
     * Kept without trailing slashes, so url() can add exactly one.
     */
    private static String baseUrl = "";
    /**
     * Credentials of the current environment only; empty for CUSTOM and before the first
     * configureEnvironment call.
     */
    private static String username = "";
    private static String password = "";
    private static String googleApiServiceId = "";
    private static String googleApiSecret = "";
    private static String youTubeDeveloperKey = "";

    /**
     * Selects the environment; null selects the one saved in preferences (or the default). A
     * change of base URL drops the cached Retrofit services so they are rebuilt for it.
     */
    public static void configureEnvironment(Context context, Environment environment) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, 0);

        // A null argument restores the saved choice without writing anything; a saved name no
        // longer in the enum is logged and the default is used.
        if (environment == null) {
            environment = DEFAULT_ENVIRONMENT;
            String savedEnvironment = preferences.getString(ENVIRONMENT_KEY, null);
            if (savedEnvironment != null) {
                try {
                    environment = Environment.valueOf(savedEnvironment);
                } catch (IllegalArgumentException ex) {
                    Log.e("EnvironmentHelper.configureEnvironment", "Unknown saved environment " + savedEnvironment);
                }
            }
        } else {
            // An explicit choice is saved, so a later call with null comes back to it.
            preferences.edit().putString(ENVIRONMENT_KEY, environment.name()).apply();
        }

        String newBaseUrl;
        // The lowercase enum name prefixes the resource names: STAGING reads staging_base_url,
        // staging_username and staging_password.
        String prefix = environment.name().toLowerCase(java.util.Locale.US);
        // CUSTOM takes its base URL from preferences and has no credentials.
        if (environment == Environment.CUSTOM) {
            newBaseUrl = preferences.getString(CUSTOM_BASE_URL_KEY, "");
            username = "";
            password = "";
        } else {
            newBaseUrl = getSetting(context, prefix + "_base_url");
            username = getSetting(context, prefix + "_username");
            password = getSetting(context, prefix + "_password");
        }
        // The API keys do not depend on the environment and are reloaded on every call, changed or
        // not.
        googleApiServiceId = getSetting(context, "google_api_service_id");
        googleApiSecret = getSetting(context, "google_api_secret");
        youTubeDeveloperKey = getSetting(context, "youtube_developer_key");

        // A base URL ending in one or more slashes loses them, so url() yields the base plus
        // /api/v1/tokens with a single slash between.
        newBaseUrl = trimTrailingSlashes(newBaseUrl);
        // Compared before the fields are overwritten; when neither the environment nor the URL
        // changed, the Retrofit services are left in place.
        boolean changed = ENVIRONMENT != environment || !baseUrl.equals(newBaseUrl);

        ENVIRONMENT = environment;
        baseUrl = newBaseUrl;

        if (changed) {
            Log.d("EnvironmentHelper.configureEnvironment", String.format("Environment %s, base URL %s.", environment, baseUrl));
            ServiceGenerator.reset();
        }
    }

    /**
     * Saves the base URL of the CUSTOM environment and switches to it.
     */
    public static void setCustomEnvironment(Context context, String customBaseUrl) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
        // Whitespace around the URL and trailing slashes are stripped before saving; null saves an
        // empty URL, which leaves every built URL starting with a bare slash.
        preferences.edit()
                .putString(CUSTOM_BASE_URL_KEY, trimTrailingSlashes(customBaseUrl == null ? "" : customBaseUrl.trim()))
                .putString(ENVIRONMENT_KEY, Environment.CUSTOM.name())
                .apply();

        // apply() updates the in-memory preferences at once, so configureEnvironment reads back
        // the URL just saved even before it reaches disk.
        configureEnvironment(context, Environment.CUSTOM);
    }

    /**
     * The name of the saved environment, or of the default one when none was chosen.
     */
    public static String getEnvironmentPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
        // Returns the stored string as is, without checking that it names an existing environment.
        return preferences.getString(ENVIRONMENT_KEY, DEFAULT_ENVIRONMENT.name());
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Expands a path handed back by the server (e.g. the "next" page) to an absolute URL.
     */
    public static String buildFullUrl(String path) {
        // Null gives the base URL itself.
        if (path == null) {
            return baseUrl;
        }
        // Absolute URLs, such as full next-page links, are returned unchanged.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A leading slash is added only when missing: items?page=2 and /items?page=2 both become
        // the base URL plus /items?page=2.
        return baseUrl + (path.startsWith("/") ? path : "/" + path);
    }

    // Settings

    public static String getDemoUsername() {
        // username holds whichever fixed environment was loaded last, so each credential getter
        // checks that it is the matching one and otherwise gives an empty string.
        return ENVIRONMENT == Environment.DEMO ? username : "";
    }

    public static String getDemoPassword() {
        return ENVIRONMENT == Environment.DEMO ? password : "";
    }

    public static String getStagingUsername() {
        return ENVIRONMENT == Environment.STAGING ? username : "";
    }

    public static String getStagingPassword() {
        return ENVIRONMENT == Environment.STAGING ? password : "";
    }

    public static String getIntegrationUsername() {
        return ENVIRONMENT == Environment.INTEGRATION ? username : "";
    }

    public static String getIntegrationPassword() {
        return ENVIRONMENT == Environment.INTEGRATION ? password : "";
    }

    /**
     * Loaded by configureEnvironment; empty before the first call or when the resource is not
     * defined.
     */
    public static String getGoogleApiServiceId() {
        return googleApiServiceId;
    }

    public static String getGoogleApiSecret() {
        return googleApiSecret;
    }

    public static String getYouTubeDeveloperKey() {
        return youTubeDeveloperKey;
    }

    // Auth, account, onboarding

    public static String getAuthenticationUrl() {
        return url("api/v1/tokens");
    }

    public static String getRegistrationUrl() {
        return url("api/v1/users");
    }

    public static String getResetPasswordUrl() {
        return url("api/v1/users/password");
    }

    /**
     * Exchanges a Google server auth code for Google tokens (form body as Google's token endpoint).
     */
    public static String getGoogleTokenUrl() {
        return url("api/v1/google/token");
    }

    public static String getApiVersionUrl() {
        return url("api/v1/version");
    }

    public static String getOnboardingStepUrl(int step) {
        // The step is an int, so it goes into the query without encoding.
        return url("api/v1/profile/onboarding?step=" + step);
    }

    public static String getUserTypesUrl(String countryCode) {
        // A null country code gives an empty country_code value rather than the text null.
        return url("api/v1/user_types?country_code=" + encode(countryCode));
    }

    // Profile, friends, invites

    public static String getProfileUrl() {
        return url("api/v1/profile");
    }

    public static String getProfilesUrl(int profileId) {
        return url("api/v1/profiles/" + profileId);
    }

    public static String getCurrentUserInvitesUrl() {
        return url("api/v1/profile/invites");
    }

    public static String getCurrentUserInvitesUrl(boolean includePending) {
        // The boolean is written as true or false.
        return url("api/v1/profile/invites?include_pending=" + includePending);
    }

    public static String getCurrentUserInviteUrl(int inviteId) {
        return url("api/v1/profile/invites/" + inviteId);
    }

    public static String getOtherUserInvitesUrl(int profileId) {
        return url("api/v1/profiles/" + profileId + "/invites");
    }

    // Subjects, topics (folders), study aids

    public static String getSubjectsUrl() {
        return url("api/v1/subjects");
    }

    public static String getSubjectUrl(int subjectId) {
        return url("api/v1/subjects/" + subjectId);
    }

    public static String getFoldersUrl(int subjectId) {
        return url("api/v1/subjects/" + subjectId + "/folders");
    }

    public static String getFolderUrl(int subjectId, int folderId) {
        return url("api/v1/subjects/" + subjectId + "/folders/" + folderId);
    }

    public static String getLastCreatedStudyAidUrl(int subjectId) {
        return url("api/v1/subjects/" + subjectId + "/last_created_study_aid");
    }

    public static String getStudyAidsUrl() {
        return url("api/v1/study_aids");
    }

    public static String getStudyAidsUrl(String type, boolean includePinned, boolean onlyCopyAndEditable) {
        // A null type gives an empty type value; the two booleans are written as true or false.
        return url("api/v1/study_aids?type=" + encode(type)
                + "&include_pinned=" + includePinned
                + "&copy_and_editable=" + onlyCopyAndEditable);
    }

    public static String getStudyAidUrl(int studyAidId) {
        return url("api/v1/study_aids/" + studyAidId);
    }

    public static String getMoveStudyAidUrl(int studyAidId) {
        return url("api/v1/study_aids/" + studyAidId + "/move");
    }

    public static String getCloneStudyAidUrl(int studyAidId) {
        return url("api/v1/study_aids/" + studyAidId + "/clone");
    }

    public static String getRateStudyAidUrl(int studyAidId) {
        return url("api/v1/study_aids/" + studyAidId + "/rating");
    }

    public static String getStudyAidsBySameAuthorUrl(int studyAidId) {
        return url("api/v1/study_aids/" + studyAidId + "/by_same_author");
    }

    public static String getRelatedStudyAidsUrl(int studyAidId) {
        return url("api/v1/study_aids/" + studyAidId + "/related");
    }

    public static String getDelayedJobStatusUrl(int jobId) {
        return url("api/v1/delayed_jobs/" + jobId);
    }

    // Search, featured, recent, suggestions

    public static String getSearchUrl(String filter, String query, int page, boolean onlyCopyAndEditable) {
        // Filter and query are both percent-encoded, so a query such as a b&c arrives as a%20b%26c
        // instead of splitting into another parameter.
        return url("api/v1/search?type=" + encode(filter)
                + "&q=" + encode(query)
                + "&page=" + page
                + "&copy_and_editable=" + onlyCopyAndEditable);
    }

    public static String getFeaturedUrl() {
        return url("api/v1/study_aids/featured");
    }

    public static String getRecentUrl() {
        return url("api/v1/study_aids/recent");
    }

    public static String getSuggestionsUrl(int limit, String... types) {
        // Each type adds its own types[] parameter: limit 5 with types quiz and deck gives
        // suggestions?limit=5&types[]=quiz&types[]=deck. A null array or no types leaves just the
        // limit.
        StringBuilder path = new StringBuilder("api/v1/suggestions?limit=").append(limit);
        if (types != null) {
            for (String type : types) {
                path.append("&types[]=").append(encode(type));
            }
        }
        return url(path.toString());
    }

    public static String getSuggestionsDismissalUrl() {
        return url("api/v1/suggestions/dismiss");
    }

    // Activity feed, comments, likes

    public static String getStatusUpdatesUrl() {
        return url("api/v1/status_updates");
    }

    public static String getStatusUpdatesUrl(String viewMode, String sortColumn, String limit, String filterBy,
                                             String beforeId, String groupId, int[] excludeActivities) {
        // The four leading parameters are always written, empty when null.
        StringBuilder path = new StringBuilder("api/v1/status_updates?view_mode=").append(encode(viewMode))
                .append("&sort_column=").append(encode(sortColumn))
                .append("&limit=").append(encode(limit))
                .append("&filter_by=").append(encode(filterBy));
        // Optional ids are left out when empty or equal to the literal text null.
        if (isPresent(beforeId)) {
            path.append("&before_id=").append(encode(beforeId));
        }
        if (isPresent(groupId)) {
            path.append("&group_id=").append(encode(groupId));
        }
        if (excludeActivities != null) {
            // Each excluded activity becomes a repeated exclude_activities[] parameter, in array
            // order.
            for (int activityId : excludeActivities) {
                path.append("&exclude_activities[]=").append(activityId);
            }
        }
        return url(path.toString());
    }

    public static String getStatusUpdateUrl(int statusUpdateId) {
        return url("api/v1/status_updates/" + statusUpdateId);
    }

    public static String getStatusUpdateCommentsUrl(int statusUpdateId) {
        // Built from statusUpdatePath, so every comment and like URL shares the same status update
        // prefix.
        return url(statusUpdatePath(statusUpdateId) + "/comments");
    }

    public static String getStatusUpdateCommentsUrl(int statusUpdateId, int beforeId, String limit) {
        String path = statusUpdatePath(statusUpdateId) + "/comments?limit=" + encode(limit);
        // A before id of zero or less means no paging cursor and is omitted.
        if (beforeId > 0) {
            path += "&before_id=" + beforeId;
        }
        return url(path);
    }

    public static String getStatusUpdateDeleteCommentUrl(int statusUpdateId, int commentId) {
        return url(commentPath(statusUpdateId, commentId));
    }

    public static String getStatusUpdatesCommentRepliesUrl(int statusUpdateId, int commentId, String limit) {
        return url(commentPath(statusUpdateId, commentId) + "/replies?limit=" + encode(limit));
    }

    public static String getStatusUpdatesLikesUrl(int statusUpdateId) {
        return url(statusUpdatePath(statusUpdateId) + "/likes");
    }

    public static String getStatusUpdatesLikesUrl(int statusUpdateId, int likeId) {
        return url(statusUpdatePath(statusUpdateId) + "/likes/" + likeId);
    }

    public static String getStatusUpdatesLikesWithLimitUrl(int statusUpdateId, int limit) {
        return url(statusUpdatePath(statusUpdateId) + "/likes?limit=" + limit);
    }

    public static String getStatusUpdatesCommentLikesUrl(int statusUpdateId, int commentId) {
        return url(commentPath(statusUpdateId, commentId) + "/likes");
    }

    public static String getStatusUpdatesCommentLikesUrl(int statusUpdateId, int commentId, int likeId) {
        return url(commentPath(statusUpdateId, commentId) + "/likes/" + likeId);
    }

    public static String getStatusUpdatesCommentLikesWithLimitUrl(int statusUpdateId, int commentId, int limit) {
        return url(commentPath(statusUpdateId, commentId) + "/likes?limit=" + limit);
    }

    public static String getStatusUpdatesCommentReplyLikesUrl(int statusUpdateId, int commentId, int replyId) {
        return url(replyPath(statusUpdateId, commentId, replyId) + "/likes");
    }

    public static String getStatusUpdatesCommentReplyLikesUrl(int statusUpdateId, int commentId, int replyId, int likeId) {
        return url(replyPath(statusUpdateId, commentId, replyId) + "/likes/" + likeId);
    }

    public static String getStatusUpdatesCommentReplyLikesWithLimitUrl(int statusUpdateId, int commentId, int replyId, int limit) {
        return url(replyPath(statusUpdateId, commentId, replyId) + "/likes?limit=" + limit);
    }

    // Discussions, polls

    public static String getCreateGroupDiscussionUrl(int groupId) {
        return url("api/v1/groups/" + groupId + "/discussions");
    }

    public static String getUpdateGroupDiscussionUrl(int groupId, int discussionId) {
        return url("api/v1/groups/" + groupId + "/discussions/" + discussionId);
    }

    public static String getDeleteGroupDiscussionUrl(int groupId, int discussionId) {
        // Gives the same URL as getUpdateGroupDiscussionUrl.
        return url("api/v1/groups/" + groupId + "/discussions/" + discussionId);
    }

    public static String getVoteInPollUrl(int pollId, int pollChoiceId) {
        return url("api/v1/polls/" + pollId + "/poll_choices/" + pollChoiceId + "/vote");
    }

    // Groups

    public static String getGroupMembershipsUrl() {
        return url("api/v1/group_memberships");
    }

    public static String getGroupMembershipsDeleteUrl(int groupMembershipId) {
        return url("api/v1/group_memberships/" + groupMembershipId);
    }

    public static String getGroupInvitesUrl(String status) {
        return url("api/v1/group_invites?status=" + encode(status));
    }

    public static String getGroupInvitesAcceptUrl(int groupInviteId) {
        return url("api/v1/group_invites/" + groupInviteId + "/accept");
    }

    public static String getGroupInvitesRejectUrl(int groupInviteId) {
        return url("api/v1/group_invites/" + groupInviteId + "/reject");
    }

    public static String getRequestToJoinGroupUrl(int groupId) {
        return url("api/v1/groups/" + groupId + "/group_requests");
    }

    public static String getGroupSuggestionsUrl(int page, int pageSize) {
        return url("api/v1/groups/suggestions?page=" + page + "&per_page=" + pageSize);
    }

    public static String getGroupResourcesUrl(int groupId, int topicId, int pageSize) {
        // Topic id and page size go in unchecked, including zero or negative values.
        return url("api/v1/groups/" + groupId + "/study_aids?group_topic_id=" + topicId + "&limit=" + pageSize);
    }

    public static String getGroupTopicsUrl(int groupId) {
        return url("api/v1/groups/" + groupId + "/group_topics");
    }

    public static String getGroupCoursesUrl(int groupId) {
        return url("api/v1/groups/" + groupId + "/courses");
    }

    // Courses

    public static String getEnrolledCoursesUrl() {
        return url("api/v1/courses");
    }

    public static String getAvailableCoursesUrl() {
        // Same path as getEnrolledCoursesUrl, told apart only by the assigned=true query.
        return url("api/v1/courses?assigned=true");
    }

    public static String getCourseDetailUrl(int courseId) {
        return url("api/v1/courses/" + courseId);
    }

    public static String getUnenrollFromCourseUrl(int courseId) {
        return url("api/v1/courses/" + courseId + "/enrollment");
    }

    public static String getCourseCompletionMarkerUrl(int courseId) {
        return url("api/v1/courses/" + courseId + "/create_completion_markers");
    }

    public static String getCreateCompletionMarkersUrl() {
        return url("api/v1/completion_markers/batch_create");
    }

    public static String getDestroyCompletionMarkersUrl() {
        return url("api/v1/completion_markers/batch_destroy");
    }

    // Quizzes, flashcards, payments, misc

    public static String getAssessQuizUrl(int quizId) {
        return url("api/v1/quizzes/" + quizId + "/assess");
    }

    public static String getAssessFlashcardUrl(int flashcardDeckId) {
        return url("api/v1/flash_card_decks/" + flashcardDeckId + "/assess");
    }

    public static String getPaymentsUrl() {
        return url("api/v1/payments");
    }

    public static String getSlideThemesCssUrl() {
        return url("assets/pages/slides/slide_themes.css");
    }

    /**
     * Comment and reply paths are built on top of this one, giving nested paths such as
     * api/v1/status_updates/7/comments/3/replies/9.
     */
    private static String statusUpdatePath(int statusUpdateId) {
        return "api/v1/status_updates/" + statusUpdateId;
    }

    private static String commentPath(int statusUpdateId, int commentId) {
        return statusUpdatePath(statusUpdateId) + "/comments/" + commentId;
    }

    private static String replyPath(int statusUpdateId, int commentId, int replyId) {
        return commentPath(statusUpdateId, commentId) + "/replies/" + replyId;
    }

    private static String url(String path) {
        // Paths passed here start without a slash, so the result has exactly one between base and
        // path.
        return baseUrl + "/" + path;
    }

    private static boolean isPresent(String value) {
        // The literal text null counts as absent, just like an empty string.
        return !TextUtils.isEmpty(value) && !"null".equals(value);
    }

    private static String encode(String value) {
        // Uri.encode percent-encodes everything except letters, digits and a few unreserved marks;
        // null encodes to an empty string.
        return value == null ? "" : Uri.encode(value);
    }

    private static String trimTrailingSlashes(String url) {
        // Strips any number of slashes: x// becomes x, and an empty string stays empty.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String getSetting(Context context, String name) {
        // getIdentifier returns 0 when the app defines no string resource of that name, which
        // gives an empty setting instead of an exception.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
