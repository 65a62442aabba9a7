/*
 * Gathers the app's shared string and integer constants in one place, so every screen, service and
 * data layer refers to the same text and codes. They include JSON property names and values
 * exchanged with the server, Bundle keys for intent extras and fragment arguments, broadcast
 * action names, activity and permission request codes, preference file, table and column names,
 * analytics text, and a few web view and URL settings. Nothing here holds state or runs code; each
 * value matters only because sender and receiver both read it from here, so changing a value
 * changes every place that uses it at once.
 */
package com.obdevan.android.library.common;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns makes the framework's _ID and _COUNT column names reachable as
 * Constants._ID and Constants._COUNT beside the table and field names below. The annotation
 * silences lint warnings about members that are never referenced or could have narrower
 * visibility, which a class of this size would otherwise raise.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Constants implements BaseColumns {

    // -- SHAPE NAMES ---------------------------
    public static final String SHAPE_NAME_TRIANGLE = "triangle";
    // Shape identifiers are lowercase with underscores; any lookup keyed on them must use this
    // exact text, since a match compares the value, not the constant name.
    public static final String SHAPE_NAME_RECTANGLE = "rectangle";
    public static final String SHAPE_NAME_ROUNDED_RECTANGLE = "rounded_rectangle";
    public static final String SHAPE_NAME_DIAMOND = "diamond";
    public static final String SHAPE_NAME_PENTAGON = "pentagon";
    public static final String SHAPE_NAME_HEXAGON = "hexagon";
    public static final String SHAPE_NAME_ELLIPSE = "ellipse";
    public static final String SHAPE_NAME_STAR = "star";
    public static final String SHAPE_NAME_SPEECH_BUBBLE_ROUND = "speech_bubble_round";
    public static final String SHAPE_NAME_SPEECH_BUBBLE_ROUNDED_OBLONG = "speech_bubble_rounded_oblong";
    public static final String SHAPE_NAME_THINK_BUBBLE = "think_bubble";
    // -- SHAPE NAMES --------------------------


    // -- JSON PROPERTY NAMES -----------------
    public static final String JSON_ID_PROPERTY_NAME = "id";
    public static final String JSON_AUTHOR_ID_PROPERTY_NAME = "author_id";
    public static final String JSON_SUCCESS_PROPERTY_NAME = "success";
    public static final String JSON_ERRORS_PROPERTY_NAME = "errors";
    public static final String JSON_ERROR_QUOTA_LIMIT_PROPERTY_NAME = "quota_limit";
    public static final String JSON_STUDY_AID_PROPERTY_NAME = "study_aid";
    public static final String JSON_SUBJECT_ID_PROPERTY_NAME = "subject_id";
    // The key is the text "study_aid_type", not "type", so a lookup written with the plain TYPE
    // constant further down would find nothing.
    public static final String JSON_TYPE_PROPERTY_NAME = "study_aid_type";
    public static final String JSON_MESSAGE_PROPERTY_NAME = "message";
    public static final String JSON_STATUS_PROPERTY_NAME = "status";
    public static final String JSON_MIN_SUPPORTED_VERSION_PROPERTY_NAME = "min_supported_version";
    // Holds the same text as JSON_PUSH_NOTIFICATION_PLATFORM_ANDROID but is a separate constant,
    // so changing one leaves the other as it is.
    public static final String JSON_VERSION_ANDROID_PROPERTY = "android";
    // Unlike its neighbours this is a property value, not a name: it is the text to compare the
    // content of a message property against.
    public static final String JSON_MESSAGE_VALUE_ITEM_NOT_FOUND = "item not found";
    public static final String JSON_JOB_ID_PROPERTY_NAME = "job_id";
    public static final String JSON_PURCHASE_TOKEN_PROPERTY_NAME = "purchase_token";
    public static final String JSON_PUSH_NOTIFICATION_TOKEN = "token";
    public static final String JSON_PUSH_NOTIFICATION_PLATFORM = "platform";
    public static final String JSON_PUSH_NOTIFICATION_PLATFORM_ANDROID = "android";
    public static final String JSON_TARGET_PROFILE_ID_PROPERTY_NAME = "target_profile_id";
    public static final String JSON_GROUP_INVITES_PROPERTY = "group_invites";
    public static final String JSON_GROUP_INVITE_PROPERTY = "group_invite";
    public static final String JSON_GROUP_MEMBERSHIPS_PROPERTY = "group_memberships";
    public static final String JSON_GROUP_MEMBERSHIP_PROPERTY = "group_membership";
    public static final String JSON_INVITE_ACTION_PROPERTY = "invite_action";

    // "none" is a status value rather than a key, and the "accept" value just below is likewise a
    // value to send under the invite_action property.
    public static final String JSON_STATUS_PROPERTY_NONE = "none";
    // -- JSON PROPERTY NAMES ------------------

    // -- JSON CONDITIONS --------------------
    public static final String JSON_ACCEPT_INVITE_ACTION = "accept";
    // -- JSON CONDITIONS ---------------------


    // -- INTENT EXTRAS KEYS ------------------
    public static final String INTENT_EXTRA_IN_APP_PRODUCT_ID = "IN_APP_PRODUCT_ID";
    // Intent extras are stored in a Bundle under the string value, so the activity that puts an
    // extra and the one that reads it must both use the same constant; two constants with
    // different text never meet.
    public static final String INTENT_EXTRA_PLAYED_DURATION = "PLAYED_DURATION";
    public static final String INTENT_EXTRA_CREDENTIALS = "CREDENTIALS";
    public static final String INTENT_EXTRA_TAGS = "TAGS";
    public static final String INTENT_EXTRA_TITLE = "TITLE";
    public static final String INTENT_EXTRA_DESCRIPTION = "DESCRIPTION";
    // This key is lowercase and contains spaces; Bundle keys accept any string, so it works, but
    // any code writing the key out by hand must copy it exactly.
    public static final String INTENT_EXTRA_LAUNCH_CREATE_FLAG = "launch create flag";
    public static final String INTENT_EXTRA_UPGRADE_TRIGGER = "UPGRADE_TRIGGER";
    public static final String INTENT_EXTRA_CREATE_DISCUSSION_REQUEST_BODY = "CREATE_DISCUSSION_REQUEST_BODY";
    public static final String INTENT_EXTRA_IS_QUIZ = "INTENT_EXTRA_IS_QUIZ";
    public static final String INTENT_EXTRA_STUDY_AID_OBJECT = "STUDY_AID_OBJECT";
    public static final String INTENT_EXTRA_PROFILE = "PROFILE";
    public static final String INTENT_EXTRA_POLL = "POLL";
    public static final String INTENT_EXTRA_OVERALL_TIME_TAKEN = "OVERALL_TIME_TAKEN";
    // INTENT_EXTRA_MEDIA_TYPES holds the text "INTENT_EXTRA_MIME_TYPES" while the next constant
    // holds "INTENT_EXTRA_MEDIA_MIME_TYPES", so the two address different entries even though
    // their names look alike.
    public static final String INTENT_EXTRA_MEDIA_TYPES = "INTENT_EXTRA_MIME_TYPES";
    public static final String INTENT_EXTRA_MEDIA_MIME_TYPES = "INTENT_EXTRA_MEDIA_MIME_TYPES";
    public static final String INTENT_EXTRA_STATUS_UPDATE = "STATUS_UPDATE";
    public static final String INTENT_EXTRA_STATUS_UPDATE_ID = "STATUS_UPDATE_ID";
    // Holds "UPDATED STATUS UPDATE", which differs from the "STATUS_UPDATE" key above, so a status
    // update put under one cannot be read back with the other.
    public static final String INTENT_EXTRA_UPDATED_STATUS_UPDATE = "UPDATED STATUS UPDATE";
    public static final String INTENT_EXTRA_STUDY_AID_ORIGIN = "STUDY_AID_ORIGIN";
    public static final String INTENT_EXTRA_VIDEO_URL = "VIDEO_URL";
    public static final String INTENT_EXTRA_SELECTED_INDEX = "SELECTED_INDEX";
    public static final String INTENT_EXTRA_RELATED_RESOURCES = "RELATED_RESOURCES";
    public static final String INTENT_EXTRA_TOPIC_NAME = "TOPIC_NAME";
    public static final String INTENT_EXTRA_SUBJECT_NAME = "SUBJECT_NAME";
    public static final String INTENT_EXTRA_TOPIC_ID = "TOPIC_ID";
    public static final String INTENT_EXTRA_STUDY_AID_TITLE = "STUDY_AID_TITLE";
    public static final String INTENT_EXTRA_STUDY_AID_DESCRIPTION = "STUDY_AID_DESCRIPTION";
    public static final String INTENT_EXTRA_STUDY_AID_TAGS = "STUDY_AID_TAGS";
    public static final String INTENT_EXTRA_STUDY_AID_ID = "STUDY_AID_ID";
    public static final String INTENT_EXTRA_STUDY_AID_LISTING_OBJECT = "STUDY_AID_LISTING_OBJECT";
    public static final String INTENT_EXTRA_STUDY_AID_LISTING_LIST = "STUDY_AID_LISTING_LIST";
    public static final String INTENT_EXTRA_STUDY_AID_COPYABLE = "STUDY_AID_COPYABLE";
    public static final String INTENT_EXTRA_STUDY_AID_VISIBILITY = "STUDY_AID_VISIBILITY";
    // Holds "PARENT_SUBJECT", whereas FRAGMENT_ARGUMENT_PARENT_SUBJECT_ID holds
    // "PARENT_SUBJECT_ID"; passing an activity's extras straight on as fragment arguments would
    // therefore not carry this value across under the fragment key.
    public static final String INTENT_EXTRA_PARENT_SUBJECT_ID = "PARENT_SUBJECT";
    public static final String INTENT_EXTRA_GROUP = "GROUP";
    public static final String INTENT_EXTRA_GROUP_ID = "GROUP_ID";
    public static final String INTENT_EXTRA_GROUP_MEMBERSHIP_ID = "GROUP_MEMBERSHIP_ID";
    public static final String INTENT_EXTRA_SUBJECT_ID = "SUBJECT_ID";
    public static final String INTENT_EXTRA_TIMER_TYPE = "TIMER_TYPE";
    public static final String INTENT_EXTRA_COURSE_ITEM_COMPLETED = "COURSE_ITEM_COMPLETED";
    public static final String INTENT_EXTRA_COURSE = "COURSE";
    public static final String INTENT_EXTRA_COURSE_ID = "COURSE_ID";
    // The constant is named for a module but its text is "COURSE_ITEM", so readers must use this
    // constant rather than a key built from the name.
    public static final String INTENT_EXTRA_COURSE_MODULE = "COURSE_ITEM";
    public static final String INTENT_EXTRA_COURSE_ITEM_ID = "COURSE_ITEM_ID";
    public static final String INTENT_EXTRA_PIN_MODE = "PIN_MODE";
    // The only key in this block without the INTENT_ prefix; its text matches its name.
    public static final String EXTRA_LINK_MEDIA = "EXTRA_LINK_MEDIA";
    // -- INTENT EXTRAS KEYS ------------------


    // -- FRAGMENT ARGUMENTS KEYS ------------------
    public static final String FRAGMENT_ARGUMENT_TOPIC = "TOPIC";
    // Fragment arguments live in a different Bundle from an activity's extras, so several keys
    // here reuse the text of intent keys (for example "TITLE" and "GROUP") without clashing.
    public static final String FRAGMENT_ARGUMENT_SUBJECT = "SUBJECT";
    public static final String FRAGMENT_ARGUMENT_STUDY_AID_LISTING_OBJECT = "STUDY_AID_LISTING_OBJECT";
    public static final String FRAGMENT_ARGUMENT_NOTE_CONFIG = "NOTE_CONFIG";
    public static final String FRAGMENT_ARGUMENT_STUDY_AID_LISTING_LIST = "STUDY_AID_LISTING_LIST";
    public static final String FRAGMENT_ARGUMENT_STUDY_AID_TYPE = "STUDY_AID_TYPE";
    public static final String FRAGMENT_ARGUMENT_GROUP = "GROUP";
    public static final String FRAGMENT_ARGUMENT_POLL = "POLL";
    public static final String FRAGMENT_ARGUMENT_IS_CURRENT_USER = "IS_CURRENT_USER";
    public static final String FRAGMENT_ARGUMENT_TITLE = "TITLE";
    public static final String FRAGMENT_ARGUMENT_STUDY_AID_DESCRIPTION = "STUDY_AID_DESCRIPTION";
    public static final String FRAGMENT_ARGUMENT_STATUS_UPDATE = "STATUS_UPDATE";
    public static final String FRAGMENT_ARGUMENT_STUDY_AID_ID = "STUDY_AID_ID";
    public static final String FRAGMENT_ARGUMENT_STUDY_AID_ORIGIN = "STUDY_AID_ORIGIN";
    public static final String FRAGMENT_ARGUMENT_PROFILE = "PROFILE";
    public static final String FRAGMENT_ARGUMENT_POSITION = "POSITION";
    public static final String FRAGMENT_ARGUMENT_NOTE_PAGE = "NOTE_PAGE";
    // Holds "PARENT_SUBJECT_ID", not the "PARENT_SUBJECT" text used for the matching intent extra.
    public static final String FRAGMENT_ARGUMENT_PARENT_SUBJECT_ID = "PARENT_SUBJECT_ID";
    public static final String FRAGMENT_ARGUMENT_GROUP_ID = "GROUP_ID";
    public static final String FRAGMENT_ARGUMENT_GROUP_MEMBERSHIP_ID = "GROUP_MEMBERSHIP_ID";
    public static final String FRAGMENT_ARGUMENT_UPDATE_STUDY_AID_META_HANDLER = "UPDATE_STUDY_AID_META_HANDLER";
    public static final String FRAGMENT_ARGUMENT_INVITES = "INVITES";
    // Lowercase, unlike the other argument keys in this block; the case is part of the key, so it
    // must be read back with this same constant.
    public static final String ARG_RESTORE_TABS = "restore_tabs";
    // -- FRAGMENT ARGUMENTS KEYS ------------------


    // -- BROADCAST INTENT ACTIONS -----------------
    public static final String INTENT_ACTION_SUBJECT_ADDED_BROADCAST = "SUBJECT_ADDED_BROADCAST";
    // Broadcast actions are bare strings with no package prefix; an IntentFilter matches only when
    // its action text equals the broadcast's exactly, so sender and receiver must share these
    // constants.
    public static final String INTENT_ACTION_TOPIC_ADDED_BROADCAST = "TOPIC_ADDED_BROADCAST";
    public static final String INTENT_ACTION_STUDY_AID_UPDATED_BROADCAST = "STUDY_AID_UPDATED_BROADCAST";
    public static final String INTENT_ACTION_STUDY_AID_UPLOAD_SUCCESSFUL_BROADCAST = "STUDY_AID_UPLOAD_SUCCESSFUL_BROADCAST";
    public static final String INTENT_ACTION_STUDY_AID_UPLOAD_FAILED_BROADCAST = "STUDY_AID_UPLOAD_FAILED_BROADCAST";
    // The constant is named for a library refresh but its text is
    // "MEDIA_UPLOAD_COMPLETE_BROADCAST"; receivers filter on that text.
    public static final String INTENT_ACTION_MEDIA_REFRESH_LIBRARY = "MEDIA_UPLOAD_COMPLETE_BROADCAST";
    public static final String INTENT_ACTION_PROFILE_UPDATED_BROADCAST = "PROFILE_UPDATED_BROADCAST";
    public static final String INTENT_ACTION_SUBJECTS_UPDATED_BROADCAST = "SUBJECTS_UPDATED_BROADCAST";
    public static final String INTENT_ACTION_UPGRADE_SUCCEEDED_BROADCAST = "UPGRADE_SUCCEEDED_BROADCAST";
    public static final String INTENT_ACTION_UPGRADE_CANCELLED_BROADCAST = "UPGRADE_CANCELLED_BROADCAST";
    public static final String INTENT_ACTION_RESOURCE_DOWNLOAD_COMPLETE_BROADCAST = "RESOURCE_DOWNLOAD_COMPLETE_BROADCAST";
    public static final String INTENT_ACTION_RELOAD_MENU_BROADCAST = "RELOAD_MENU_BROADCAST";
    // -- BROADCAST INTENT ACTIONS -----------------


    // -- ACTIVITY REQUEST CODES -------------------
    public static final int ACTIVITY_REQUEST_CODE_SHOW_UPGRADE_SCREEN = 1001;
    // Request codes come back in onActivityResult so the caller can tell which launch finished.
    // Every value in this block stays below 65536, which keeps them inside the lower 16 bits that
    // FragmentActivity accepts for request codes; for example 9001 fits easily.
    public static final int ACTIVITY_REQUEST_CODE_ADD_POLL = 1010;
    public static final int ACTIVITY_REQUEST_CODE_EDIT_POLL = 1011;
    public static final int ACTIVITY_REQUEST_CODE_CREATE_EDIT_STUDY_AID = 2002;
    public static final int ACTIVITY_REQUEST_CODE_GROUP_DETAIL = 2010;
    public static final int ACTIVITY_REQUEST_CODE_ADD_SUBJECT_TOPIC = 3001;
    public static final int ACTIVITY_REQUEST_CODE_INDEX_ACTIVITY = 3010;
    public static final int ACTIVITY_REQUEST_CODE_CHOOSE_PIN_LOCATION = 4001;
    public static final int ACTIVITY_REQUEST_CODE_SHOW_LIKERS = 5001;
    public static final int ACTIVITY_REQUEST_CODE_CREATE_DISCUSSION = 6001;
    public static final int ACTIVITY_REQUEST_CODE_EDIT_DISCUSSION = 6002;
    public static final int ACTIVITY_REQUEST_CODE_SHOW_COMMENTS = 7001;
    public static final int ACTIVITY_REQUEST_CODE_LAUNCH_GALLERY_INTENT = 8001;
    public static final int ACTIVITY_REQUEST_CODE_LAUNCH_GALLERY_INTENT_KITKAT = 8002;
    public static final int ACTIVITY_REQUEST_CODE_ADD_RESOURCE = 9001;
    // -- ACTIVITY REQUEST CODES -------------------


    // -- ACTIVITY RESULT CODES -----------------
    public static final int ACTIVITY_RESULT_CODE_UPGRADE_SCREEN_CANCELLED = 1001;
    // Result codes reuse numbers that also appear as request codes (1001 and 2002 both occur in
    // each block). Android delivers requestCode and resultCode as separate arguments, so these
    // overlaps do not collide as long as each constant is compared only with its own argument.
    public static final int ACTIVITY_RESULT_CODE_UPGRADE_STARTED = 1002;
    public static final int ACTIVITY_RESULT_CODE_CREATE_STUDY_AID = 2001;
    public static final int ACTIVITY_RESULT_CODE_EDIT_STUDY_AID = 2002;
    public static final int ACTIVITY_RESULT_CODE_SUBJECT_ADDED = 3001;
    public static final int ACTIVITY_RESULT_CODE_TOPIC_ADDED = 3002;
    public static final int ACTIVITY_RESULT_CODE_PIN_LOCATION_SELECTED = 4001;
    // -- ACTIVITY RESULT CODES -----------------


    // -- OTHER REQUEST CODES ----------------
    public static final int PERMISSION_REQUEST_CODE_GET_ACCOUNTS = 1;
    // Permission request codes are returned to onRequestPermissionsResult; they are small and
    // separate from the activity request codes above, which are checked in a different callback.
    public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 2;
    public static final int GP_REQUEST_CODE = 9002;
    public static final int RC_SIGN_IN = 9001;
    // -- OTHER REQUEST CODES ----------------


    // -- PROVIDER CODES ---------------------
    public static final int EMAIL_PROVIDER_CODE = 1;
    // The integer codes 1 to 3 and the provider name strings are separate sets; only the social
    // providers have a name string, and the email provider has a code only.
    public static final int FACEBOOK_PROVIDER_CODE = 2;
    public static final int GOOGLE_PROVIDER_CODE = 3;
    public static final String FACEBOOK_PROVIDER_NAME = "facebook";
    public static final String GOOGLE_PROVIDER_NAME = "google_oauth2";
    // -- PROVIDER CODES ---------------------


    // -- SHARED PREFERENCES FILE NAMES --------------
    public static final String APP_PREFERENCES_NAME = "app_preferences";
    // These values name SharedPreferences files, so data written under one name is invisible to
    // code that opens another; renaming a value would start a new, empty file and leave the old
    // data behind.
    public static final String PURCHASES_PREFERENCES_NAME = "purchases";
    public static final String CREDENTIALS_PREFERENCES_NAME = "credentials";
    public static final String CONFIRMATION_CREDENTIALS_PREFERENCES_NAME = "confirmation_credentials";
    public static final String PREFERENCE_CONSUMPTION_APP_PROMPT_SHOWN = "consumption_app_prompt_shown";

    // -- SHARED PREFERENCES FILE NAMES ---------------

    // -- DATABASE AND TABLE NAMES -------------------
    public static final String DB_TABLE_STUDY_AID = "study_aids";
    // Table names used in SQL, in lowercase with underscores; changing one requires a database
    // migration, or existing installs keep the old table.
    public static final String DB_TABLE_EMBEDS = "embeds";
    public static final String DB_TABLE_IMAGE_CACHE = "image_cache";
    // -- DATABASE AND TABLE NAMES --------------------

    // -- DATABASE FIELDS ----------------------------
    public static final String DB_EMBEDDED_STUDY_AID_ID = "embedded_study_aid_id";
    // Column names for the tables above; together with _ID inherited from BaseColumns they make up
    // the shared schema vocabulary.
    public static final String DB_STUDY_AID_ID = "study_aid_id";
    public static final String DB_POSITION = "position";
    public static final String DB_IS_EMBED = "is_embed";
    public static final String DB_URL = "url";
    public static final String DB_JSON = "json";
    public static final String DB_IMAGE_BLOB = "image";
    public static final String DATE_TIME = "date_time";
    // -- DATABASE FIELDS END ------------------------


    // -- MESSAGE MODEL KEYS --------------------------------
    public static final String MESSAGE_INTERNAL_ERROR_KEY = "INTERNAL_ERROR";
    // Keys for results passed around inside the app, separate from the JSON property names above
    // even where the text matches, as with "errors" and "success".
    public static final String MESSAGE_ERROR_KEY = "error";
    public static final String MESSAGE_ERRORS_KEY = "errors";
    public static final String MESSAGE_RESPONSE_KEY = "response";
    public static final String MESSAGE_SUCCESS_KEY = "success";
    // This key is camelCase, unlike the lowercase keys around it; the exact text is what matches.
    public static final String MESSAGE_HTTP_RESPONSE_CODE_KEY = "httpResponseCode";
    // Named for file input and output, but its text is "studyAids", so the stored entry goes under
    // that text.
    public static final String MESSAGE_FILE_IO_RESPONSE_KEY = "studyAids";
    // -- MESSAGE MODEL KEYS --------------------------------


    // -- MATH JAX ------------------
    public static final String MATH_JAX = "<script type='text/javascript' src='latex/mathjax/MathJax.js?config=TeX-AMS_HTML-full.js'>";
    // -- MATH JAX ------------------

    // -- GOOGLE ANALYTICS ----------
    public static final String GA_ACTION = "GA_ACTION";
    // GA_ACTION and GA_LABEL hold identifier-style text, unlike the human-readable category,
    // action and label values below that appear as they are in analytics reports.
    public static final String GA_LABEL = "GA_LABEL";
    // Analytics categories group the events below; their text is what reports show, so editing a
    // value splits past and future data under two different names.
    public static final String GA_CATEGORY_SHARE_STUDY_AID = "Share Study Aid";
    public static final String GA_CATEGORY_SHARE_APP = "Share App";
    public static final String GA_CATEGORY_OFFLINE_USE = "Offline use";
    public static final String GA_CATEGORY_NOTIFICATIONS = "Notifications";
    public static final String GA_CATEGORY_USER = "User";
    public static final String GA_CATEGORY_SYSTEM = "System";

    // Pairs with the installed and not-installed labels further down; the action names the check
    // and the label records its outcome.
    public static final String GA_ACTION_CHECK_CONSUMPTION_APP_INSTALLED = "Check If Consumption App Is Installed";


    // Event actions, combined with a category above and optionally a label below when an event is
    // sent.
    public static final String GA_ACTION_PLAY = "Play";
    public static final String GA_ACTION_SEARCH = "Search";
    public static final String GA_ACTION_EDIT_META_DATA = "Edit Meta Data";
    public static final String GA_ACTION_EDIT_SUBJECT = "Edit Subject";
    public static final String GA_ACTION_EDIT_TOPIC = "Edit Topic";
    public static final String GA_ACTION_DELETE = "Delete";
    public static final String GA_ACTION_DELETE_TOPIC = "Delete Topic";
    public static final String GA_ACTION_DELETE_SUBJECT = "Delete Subject";
    public static final String GA_ACTION_CREATE = "Create";
    public static final String GA_ACTION_ADD_TOPIC = "Add Topic";
    public static final String GA_ACTION_ADD_SUBJECT = "Add Subject";
    public static final String GA_ACTION_PIN = "Pin";
    public static final String GA_ACTION_UNPIN = "Unpin";
    public static final String GA_ACTION_STUDY_AID_DOWNLOADED = "Save for offline use";
    public static final String GA_ACTION_STUDY_AID_DOWNLOAD_REMOVED = "Removed download";
    public static final String GA_ACTION_UPGRADE_STARTED = "Upgrade Started";
    public static final String GA_ACTION_UPGRADE_TRIGGERED = "Upgrade Triggered";
    public static final String GA_ACTION_UPGRADE_SUCCESSFUL = "Upgrade Successful";
    // Two cancellation actions separate a user leaving during payment from one leaving at the
    // prompt, so reports can count each on its own.
    public static final String GA_ACTION_UPGRADE_CANCELLED_IN_PAYMENT = "Upgrade Cancelled (Payment)";
    public static final String GA_ACTION_UPGRADE_CANCELLED_IN_PROMPT = "Upgrade Cancelled (Prompt)";
    public static final String GA_ACTION_UPGRADE_FAILED = "Upgrade Failed";
    public static final String GA_ACTION_OPEN_CREATION_APP = "Creation App launched from consumption";
    public static final String GA_ACTION_NOTIFICATION_RECEIVED = "Received Notification";

    // Notification lifecycle actions: raised, cancelled and blocked, beside the received and
    // opened actions defined elsewhere in this class.
    public static final String GA_ACTION_NOTIFICATION_RAISED = "Raised Notification";
    public static final String GA_ACTION_NOTIFICATION_CANCELLED = "Cancel Notification";
    public static final String GA_ACTION_NOTIFICATION_BLOCKED = "Block Notification";


    // Sign-up user types and the choose-type step as sent to analytics; the sign-up and log-in
    // actions follow.
    public static final String GA_EDUCATOR_SIGNUP = "Educator Signup";
    public static final String GA_PROFESSIONAL_SIGNUP = "Professional Signup";
    public static final String GA_STUDENT_SIGNUP = "Student Signup";
    public static final String GA_USER_TYPE = "Choose User Type";
    public static final String GA_ACTION_SIGN_UP = "Sign Up";
    public static final String GA_ACTION_LOGIN = "Log In";

    // Screen names reported when a screen is shown; each is fixed text except the onboarding
    // pattern below.
    public static final String GA_SCREEN_LOG_IN = "Log In Screen";
    public static final String GA_SCREEN_SIGN_UP = "Sign Up Screen";
    public static final String GA_SCREEN_RESET_PASSWORD = "Reset Password Screen";
    public static final String GA_SCREEN_NOTIFICATION_SETTINGS = "Notification Settings Screen";
    public static final String GA_SCREEN_SEARCH = "Search Screen";
    public static final String GA_SCREEN_TERMS_AND_CONDITIONS = "Terms and Conditions Screen";
    public static final String GA_SCREEN_MIND_MAP = "Mind Map Screen";

    public static final String GA_SCREEN_SETTINGS = "Settings Screen";
    public static final String GA_SCREEN_HOME = "Home Screen";
    public static final String GA_SCREEN_QUIZ = "Quiz Screen";
    // Contains a %s placeholder and is sent literally unless formatted first; for example
    // String.format(GA_SCREEN_ONBOARDING, GA_CHOOSE_LEVELS) produces "Onboarding - Choose Levels
    // Screen".
    public static final String GA_SCREEN_ONBOARDING = "Onboarding - %s Screen";
    public static final String GA_YOUR_DETAILS = "Edit Your Details";
    public static final String GA_CHOOSE_YOUR_COUNTRY = "Choose Your Country";
    public static final String GA_CHOOSE_LEVELS = "Choose Levels";
    public static final String GA_CHOOSE_INTERESTS = "Choose Interests";
    public static final String GA_CHOOSE_SUBJECTS = "Choose Subjects";

    // Both pin screens share the "Pin - " prefix, so reports sort them together.
    public static final String GA_SCREEN_PIN_CHOOSE_SUBJECT = "Pin - Choose Subject Screen";
    public static final String GA_SCREEN_PIN_CHOOSE_TOPIC = "Pin - Choose Topic Screen";
    public static final String GA_SCREEN_CREATE = "Create Dialog";

    public static final String GA_SCREEN_UPGRADE = "Upgrade Screen";

    // Labels recording where an upgrade prompt was triggered from, one per feature or place that
    // can raise it.
    public static final String GA_LABEL_UPGRADE_TRIGGER_IN_APP_AD = "In App Advert";
    public static final String GA_LABEL_UPGRADE_TRIGGER_SETTINGS = "Settings";
    public static final String GA_LABEL_UPGRADE_TRIGGER_CREATE_SUBJECT = "Create Subject";
    public static final String GA_LABEL_UPGRADE_TRIGGER_CREATE_STUDY_AID = "Create Study Aid";
    public static final String GA_LABEL_UPGRADE_TRIGGER_UPLOAD_MEDIA = "Upload Media";
    public static final String GA_LABEL_UPGRADE_TRIGGER_PROHIBIT_COPIES = "Prohibit Copies";
    public static final String GA_LABEL_UPGRADE_TRIGGER_PIN_STUDY_AID = "Pin Study Aid";
    public static final String GA_LABEL_UPGRADE_TRIGGER_CLONE_STUDY_AID = "Clone Study Aid";
    public static final String GA_LABEL_UPGRADE_TRIGGER_MAKE_STUDY_AID_PRIVATE = "Make Study Aid Private";
    public static final String GA_LABEL_CONSUMPTION_APP_INSTALLED = "Consumption App Installed";
    public static final String GA_LABEL_CONSUMPTION_APP_NOT_INSTALLED = "Consumption App Not Installed";
    // These two carry the same text as the consumption-app labels just above, so a report cannot
    // tell them apart by label text alone, only by the action they are sent with.
    public static final String GA_LABEL_PLAY_STUDY_AID_CONSUMPTION_APP_INSTALLED = "Consumption App Installed";
    public static final String GA_LABEL_PLAY_STUDY_AID_CONSUMPTION_APP_NOT_INSTALLED = "Consumption App Not Installed";
    public static final String GA_LABEL_CANCEL_NOTIFICATION_FROM_OUTSIDE_APP = "Cancel Notification Outside App";
    public static final String GA_LABEL_FROM_NOTIFICATION = "Notification";
    public static final String GA_LABEL_NOTIFICATIONS_DISABLED = "Notifications disabled";
    // An action constant placed among the labels; its GA_ACTION_ prefix, not its position, shows
    // its role.
    public static final String GA_ACTION_NOTIFICATION_OPENED = "Opened Notification";

    // -- GOOGLE ANALYTICS ---------

    // -- PAYMENT --------------------------------
    public static final String GA_ACTION_PAYMENT_SUCCESSFUL = "Payment Successful";
    // Payment success is an action, while the sign-up-complete text sits beside it in the same
    // block.
    public static final String GA_SIGNUP_COMPLETE = "Sign up complete";
    // -- PAYMENT -----------------------------

    public static final String ERROR_NON_PRIVATE_QUOTA = "non_private_quota";

    // -- NOTIFICATION SETTINGS -----------------------------------
    public static final String GA_ACTION_OPEN_NOTIFICATION_SETTINGS = "Open Notification Settings";
    // Each notification setting has its own action text, so toggling a setting can be counted
    // separately per notification kind.
    public static final String GA_ACTION_STATUS_LIKED_NOTIFICATIONS = "Enable Status Liked Notifications";
    public static final String GA_ACTION_COMMENT_LIKED_NOTIFICATIONS = "Enable Comment Liked Notifications";
    public static final String GA_ACTION_ALL_NOTIFICATIONS = "Enable All Notifications";
    public static final String GA_ACTION_FRIEND_ACCEPTED_NOTIFICATIONS = "Enable Friend Accepted Notifications";
    public static final String GA_ACTION_FRIEND_REQUEST_NOTIFICATIONS = "Enable Friend Request Notifications";
    public static final String GA_ACTION_GROUP_REQUEST_ACCEPTED_NOTIFICATIONS = "Enable Group Request Accepted Notifications";
    public static final String GA_ACTION_DISCUSSION_COMMENT_NOTIFICATIONS = "Enable Discussion Comment Notifications";

    // Settings for how a notification is delivered (do not disturb, vibrate, sound), as distinct
    // from which notifications are enabled above.
    public static final String GA_ACTION_DO_NOT_DISTURB_NOTIFICATION = "Enable Do Not Disturb on Notification";
    public static final String GA_ACTION_VIBRATE_ON_NOTIFICATION = "Enable Vibrate on Notification";
    public static final String GA_ACTION_PLAY_SOUND_ON_NOTIFICATION = "Enable Play Sound on Notification";

    // -- NOTIFICATION SETTINGS ------------------------------------

    public static final String NOTE_IMAGE_CACHE_DIRECTORY_NAME = "note_images";
    // Plain directory names with no path separators, so each can be joined to a parent cache
    // directory, for example new File(parent, SLIDE_IMAGE_CACHE_DIRECTORY_NAME).
    public static final String SLIDE_IMAGE_CACHE_DIRECTORY_NAME = "slide_images";
    public static final String SLIDE_FILES_CACHE_DIRECTORY_NAME = "slide_files";

    public static final String FLASHCARD_IMAGE_CACHE_DIRECTORY_NAME = "flashcard_images";
    // Parameter names for the API client, written in uppercase, unlike the lowercase JSON property
    // names.
    public static final String API_CLIENT_PIN_MODE_PARAMETER = "PIN_MODE";
    public static final String API_CLIENT_INVITE_TYPE_PARAMETER = "INVITE_TYPE";
    public static final String API_CLIENT_GET_INVITES_PARAMETER = "GET_INVITES";
    public static final String LOCALE = "locale";
    // A status value compared against server responses, separate from the "quota_limit" error key
    // and the "non_private_quota" error value above.
    public static final String RESPONSE_STATUS_QUOTA_REACHED = "quota_reached";
    // Full application package names; a package lookup succeeds only when the text matches the
    // installed app's package name exactly.
    public static final String PACKAGE_NAME_FLASHCARDS_APP = "com.obdevan.android.flashcards";
    public static final String PACKAGE_NAME_SLIDES_APP = "com.obdevan.android.slides";
    public static final String PACKAGE_NAME_MINDMAP_APP = "com.obdevan.android.mindmaps";
    public static final String PACKAGE_NAME_QUIZZES_APP = "com.obdevan.android.quizzes";
    public static final String PACKAGE_NAME_CONSUMPTION_APP = "com.valrevex.android";
    public static final String CONSUMPTION_APP_PACKAGE_NAME = "com.valrevex.android";
    // Labels telling where a notification or message surfaced: the status bar or an in-app
    // snackbar.
    public static final String GA_LABEL_STATUS_BAR = "Status Bar";
    public static final String GA_LABEL_SNACKBAR = "Snackbar";

    // -- CREATION APP -------------------------------------
    public static final String GA_LABEL_CREATE_STUDY_AID_APP_INSTALLED = "Creation App Installed";
    // Installed and not-installed labels come in pairs, one pair per creation app plus a general
    // pair, so each check can report either outcome.
    public static final String GA_LABEL_CREATE_STUDY_AID_APP_NOT_INSTALLED = "Creation App Not Installed";
    public static final String GA_LABEL_CREATE_STUDY_AID_FLASHCARDS_APP_INSTALLED = "Flashcards App Installed";
    public static final String GA_LABEL_CREATE_STUDY_AID_FLASHCARDS_APP_NOT_INSTALLED = "Flashcards App Not Installed";
    public static final String GA_LABEL_CREATE_STUDY_AID_SLIDES_APP_INSTALLED = "Slides App Installed";
    public static final String GA_LABEL_CREATE_STUDY_AID_SLIDES_APP_NOT_INSTALLED = "Slides App Not Installed";
    public static final String GA_LABEL_CREATE_STUDY_AID_MINDMAP_APP_INSTALLED = "Mindmap App Installed";
    public static final String GA_LABEL_CREATE_STUDY_AID_MINDMAP_APP_NOT_INSTALLED = "Mindmap App Not Installed";
    public static final String GA_LABEL_CREATE_STUDY_AID_QUIZZES_APP_INSTALLED = "Quizzes App Installed";
    public static final String GA_LABEL_CREATE_STUDY_AID_QUIZZES_APP_NOT_INSTALLED = "Quizzes App Not Installed";
    // -- CREATION APP --------------------------------


    // Difference between the big and small web view scales
    public static final float WEBVIEW_SCALE_DIFFERENCE = 0.39999998f;
    // The difference constant equals WEBVIEW_SCALE_BIG minus WEBVIEW_SCALE_SMALL worked out in
    // float arithmetic: 0.6f is stored as about 0.60000002, so 1.0f - 0.6f gives 0.39999998f
    // rather than exactly 0.4. Changing either scale without updating the difference leaves the
    // three values out of step.
    public static final float WEBVIEW_SCALE_BIG = 1.0f;
    public static final float WEBVIEW_SCALE_SMALL = 0.6f;

    // Plan names as text; a comparison must match this exact lowercase text, including the
    // underscore in "premium_plus".
    public static final String PLAN_PREMIUM = "premium";
    public static final String PLAN_PREMIUM_PLUS = "premium_plus";
    public static final String PLAN_ADMIN = "admin";
    public static final String PLAN_INSTITUTION = "institution";

    // Holds the text "authentication-token", hyphenated, unlike the underscore style used for the
    // JSON keys.
    public static final String TOKEN_KEY = "authentication-token";
    public static final String AVATAR_DOWNLOAD_LISTENER_KEY = "DOWNLOAD_LISTENER_KEY";
    public static final String AVATAR_URL_KEY = "AVATAR_URL";
    // Query parameter name added to an avatar URL to ask for a particular size.
    public static final String AVATAR_URL_SIZE_QUERY_PARAMETER = "size";

    // Font identifiers, with "default" as the baseline name; code that maps names to typefaces
    // must list each of these values.
    public static final String FONT_NAME_DEFAULT = "default";
    public static final String FONT_NAME_SERIF_ONE = "serif_one";
    public static final String FONT_NAME_SLAB_SERIF = "slab_serif";
    public static final String FONT_NAME_SANS_ONE = "sans_one";
    public static final String FONT_NAME_SANS_TWO = "sans_two";
    public static final String FONT_NAME_SANS_THREE = "sans_three";
    public static final String FONT_NAME_SANS_FOUR = "sans_four";
    public static final String FONT_NAME_HANDWRITTEN_ONE = "handwritten_one";
    public static final String FONT_NAME_HANDWRITTEN_TWO = "handwritten_two";

    // HttpURLConnection.setRequestMethod takes method names in uppercase exactly as written here.
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    public static final String HTTP_PUT = "PUT";
    public static final String HTTP_DELETE = "DELETE";
    // HTTP header names match regardless of case, but this constant keeps the usual capitalised
    // form.
    public static final String HTTP_HEADER_LOCATION = "Location";

    // Fixed names given as string literals, so they do not change if any class is renamed; any
    // lookup by these names matches only this exact text.
    public static final String FRAGMENT_NAME_STUDY_AIDS = "ResourcesFragment";
    public static final String FRAGMENT_NAME_TOPICS = "TopicsFragment";
    public static final String FRAGMENT_NAME_HOME = "HomeFragment";

    // -- PAGINATION ----------------------------------------
    public static final String LIMIT = "limit";
    // Pagination query parameter names; LIMIT, PAGE and TYPE all hold plain lowercase words.
    public static final String PAGE = "page";
    public static final String TYPE = "type";
    // -- PAGINATION ----------------------------------------

    public static final String MIN_SUPPORTED_API_VERSION = "188";
    // Each site base address ends with a slash, so a path can be appended directly without adding
    // one.
    public static final String SITE_VIMEO = "https://vimeo.com/";
    public static final String SITE_YOUTUBE = "https://www.youtube.com/";
    public static final String SITE_SOUNDCLOUD = "https://soundcloud.com/";
    public static final String SITE_SLIDESHARE = "http://www.slideshare.net/";

}
