/*
 * Holds fixed string constants for analytics reporting, split by the existing comments into screen
 * names, action names and labels, with no methods and no mutable state. Each value is a
 * compile-time constant, so the Java compiler copies the literal into every class that reads it,
 * and an edited value only reaches a caller once that caller is recompiled. Many values repeat
 * across constants, so a value alone does not always show which constant produced it.
 */
package com.valrevex.android.common;

/**
 * No constructor is declared, so the default public one exists, but every member is static and no
 * instance is needed to read any of them.
 */
public class Constants {

    // -------- Google Analytics ----------

    // Screens
    public static final String GA_SCREEN_INDEX = "Index Screen";
    /**
     * The GA_SCREEN_ values are all distinct from one another, so each maps back to one constant;
     * a suffix in parentheses, as in the quiz and likes entries below, splits one screen into
     * variants.
     */
    public static final String GA_SCREEN_FEATURED = "Featured Screen";
    public static final String GA_SCREEN_ACTIVITY_FEED = "Activity Feed Screen";
    public static final String GA_SCREEN_RECENTLY_VIEWED = "Recently Viewed Screen";
    public static final String GA_SCREEN_SUBJECTS = "Subjects Screen";
    public static final String GA_SCREEN_TOPICS = "Topics Screen";
    public static final String GA_SCREEN_PREVIEW = "Preview Screen";
    public static final String GA_SCREEN_STUDY_AIDS_IN_TOPIC = "Study Aids in Topic Screen";
    public static final String GA_SCREEN_COURSE_INDEX = "Course Index Screen";
    public static final String GA_SCREEN_COURSE_HEADING = "Course Heading Screen";
    public static final String GA_SCREEN_SLIDE_SET = "Slide Set Screen";
    public static final String GA_SCREEN_SLIDE_INDEX = "Slide Index Screen";
    public static final String GA_SCREEN_NOTE = "Note Screen";
    public static final String GA_SCREEN_NOTE_INDEX = "Note Index Screen";
    public static final String GA_SCREEN_FLASH_CARD = "Flash Card Screen";
    public static final String GA_SCREEN_FLASH_CARD_RESULT = "Flash Card Result Screen";
    /**
     * The parenthesised text is part of the literal, so any comparison must include it exactly,
     * and only the review variant of the quiz screen has a constant here.
     */
    public static final String GA_SCREEN_QUIZ_REVIEW = "Quiz Screen (Review)";
    public static final String GA_SCREEN_QUIZ_RESULT = "Quiz Result Screen";
    public static final String GA_SCREEN_COMMENTS = "Comments Screen";
    public static final String GA_SCREEN_REPLIES = "Replies Screen";
    public static final String GA_SCREEN_DO_POLL_SCREEN = "Do Poll Screen";
    public static final String GA_SCREEN_POLL_RESULTS_SCREEN = "Poll Results Screen";
    public static final String GA_SCREEN_LIKERS_COMMENT = "Likes Screen (Comment)";
    public static final String GA_SCREEN_LIKERS_REPLY = "Likes Screen (Reply)";
    public static final String GA_SCREEN_LIKERS_STATUS_UPDATE = "Likes Screen (Status Update)";
    public static final String GA_SCREEN_PROFILE_CURRENT_USER = "Profile Screen (Current User)";
    public static final String GA_SCREEN_PROFILE_OTHER_USER = "Profile Screen (Other User)";
    public static final String GA_SCREEN_INVITES = "Invites Screen";
    public static final String GA_SCREEN_DISCOVER_GROUPS = "Discover Groups Screen";
    public static final String GA_SCREEN_GROUPS = "Groups Screen";
    /**
     * The three group detail tab values share the text "Group Detail Screen" and differ only in
     * the parenthesised tab name, so a prefix check on that text matches all three.
     */
    public static final String GA_SCREEN_GROUP_DETAIL_ACTIVITY_TAB = "Group Detail Screen (Activity Tab)";
    public static final String GA_SCREEN_GROUP_DETAIL_COURSES_TAB= "Group Detail Screen (Courses Tab)";
    public static final String GA_SCREEN_GROUP_DETAIL_RESOURCES_TAB = "Group Detail Screen (Resources Tab)";
    public static final String GA_SCREEN_PROFILE_DASHBOARD = "Profile Dashboard";
    public static final String GA_SCREEN_ATTACH_RESOURCE_SCREEN = "Attach Resource To Discussion Screen";
    public static final String GA_SCREEN_CHOOSE_POLL_END_DATE = "Choose Poll End Date Screen";
    /**
     * This value and the next equal GA_ACTION_CREATE_DISCUSSION and GA_ACTION_EDIT_DISCUSSION;
     * constant strings are interned, so both pairs are the same String objects and neither equals
     * nor == can tell the screen from the action.
     */
    public static final String GA_SCREEN_CREATE_DISCUSSION = "Create Discussion";
    public static final String GA_SCREEN_EDIT_DISCUSSION = "Edit Discussion";
    public static final String GA_SCREEN_CREATE_POLL = "Create Poll Screen";
    public static final String GA_SCREEN_MY_COURSES_ENROLLED_TAB = "My Courses Screen (Enrolled Tab)";
    public static final String GA_SCREEN_MY_COURSES_ASSIGNED_TAB = "My Courses Screen (Assigned Tab)";


    // Screens with the QA_ prefix
    public static final String QA_SCREEN_EDIT_POLL = "Edit Poll Screen";

    // Actions
    public static final String GA_ACTION_LOAD_MORE_ACTIVITIES = "Load More Activities";
    /**
     * Each GA_ACTION_ value differs from every other action value, unlike the labels further down,
     * so an action string always maps back to exactly one action constant.
     */
    public static final String GA_ACTION_CHANGE_ACTIVITY_FEED_FILTER = "Change Activity Feed Filter";
    public static final String GA_ACTION_VIEW_GROUP = "View Group";
    public static final String GA_ACTION_VIEW_STUDY_AID = "View Study Aid";
    public static final String GA_ACTION_VIEW_COURSE = "View Course";
    public static final String GA_ACTION_VIEW_AGGREGATED_ACTIVITIES = "View Aggregated Activities";
    public static final String GA_ACTION_VIEW_USER_PROFILE = "View User Profile";
    public static final String GA_ACTION_DISMISS_SUGGESTION = "Dismiss Suggestion";
    public static final String GA_ACTION_SEND_FRIEND_INVITE = "Send Friend Invite";
    public static final String GA_ACTION_CONFIRM_FRIEND_INVITE = "Confirm Friend Invite";
    public static final String GA_ACTION_DELETE_FRIEND_INVITE = "Delete Friend Invite";
    public static final String GA_ACTION_CANCEL_FRIEND_INVITE = "Cancel Friend Invite";
    public static final String GA_ACTION_CONFIRM_GROUP_INVITE = "Confirm Group Invite";
    public static final String GA_ACTION_DELETE_GROUP_INVITE = "Delete Group Invite";
    public static final String GA_ACTION_REQUEST_TO_JOIN_GROUP = "Request To Join Group";
    public static final String GA_ACTION_LEAVE_GROUP = "Leave Group";
    public static final String GA_ACTION_ATTACH_RESOURCE_TO_DISCUSSION = "Attach Resource To Discussion";
    public static final String GA_ACTION_ATTACH_IMAGE_TO_DISCUSSION = "Attach Image To Discussion";
    public static final String GA_ACTION_ATTACH_POLL_TO_DISCUSSION = "Attach Poll To Discussion";
    public static final String GA_ACTION_CREATE_DISCUSSION = "Create Discussion";
    public static final String GA_ACTION_EDIT_DISCUSSION = "Edit Discussion";
    public static final String GA_ACTION_VIEW_COMMENT = "View Comment";
    public static final String GA_ACTION_COMPLETE_COURSE = "Complete Course";
    public static final String GA_ACTION_COMPLETE_COURSE_ITEM = "Complete Course Item";
    public static final String GA_ACTION_UNENROLL_FROM_COURSE = "Unenroll From Course";
    public static final String GA_ACTION_LIKE = "Like";
    /**
     * These two values equal GA_LABEL_LIKE_COMMENT and GA_LABEL_LIKE_REPLY, so the same text can
     * appear once as an action and once as a label.
     */
    public static final String GA_ACTION_COMMENT = "Comment";
    public static final String GA_ACTION_REPLY = "Reply";
    public static final String GA_ACTION_ADD_POLL_CHOICE = "Add Poll Choice";
    public static final String GA_ACTION_DELETE_POLL_CHOICE = "Delete Poll Choice";
    /**
     * The hyphen in "Re-order" is part of the value, so text built or matched as "Reorder" will
     * not equal it.
     */
    public static final String GA_ACTION_REORDER_POLL_CHOICE = "Re-order Poll Choice";
    public static final String GA_ACTION_DELETE_COMMENT = "Delete Comment";
    public static final String GA_ACTION_DELETE_REPLY = "Delete Reply";
    public static final String GA_ACTION_VOTE_IN_POLL = "Vote In Poll";
    public static final String GA_ACTION_REMOVE_FRIEND = "Remove Friend";

    // Labels
    public static final String GA_LABEL_ACTIVITY_FEED_FILTER_MY= "My Activity";
    /**
     * Each activity feed filter label ends in "Activity"; with the one above, the four cover the
     * my, friends, groups and all choices.
     */
    public static final String GA_LABEL_ACTIVITY_FEED_FILTER_FRIENDS = "Friends Activity";
    public static final String GA_LABEL_ACTIVITY_FEED_FILTER_GROUPS = "Groups Activity";
    public static final String GA_LABEL_ACTIVITY_FEED_FILTER_ALL = "All Activity";
    /**
     * "Suggestion", "Profile", "Likes" and "Invites" recur in the view user profile labels below,
     * so a label value only picks out one case when read together with its action.
     */
    public static final String GA_LABEL_FRIEND_INVITE_FROM_SUGGESTION = "Suggestion";
    public static final String GA_LABEL_FRIEND_INVITE_FROM_PROFILE = "Profile";
    public static final String GA_LABEL_FRIEND_INVITE_FROM_LIKERS = "Likes";
    public static final String GA_LABEL_FRIEND_INVITE_FROM_INVITES = "Invites";
    public static final String GA_LABEL_GROUP_INVITE_FROM_GROUPS = "Groups";
    /**
     * "Activity Feed" is the value of six label constants in this block and "Group Detail" of
     * five, so a switch over label strings cannot give each of them its own case, since duplicate
     * case labels do not compile.
     */
    public static final String GA_LABEL_LOAD_MORE_ACTIVITIES_FROM_ACTIVITY_FEED = "Activity Feed";
    public static final String GA_LABEL_LOAD_MORE_ACTIVITIES_FROM_GROUP_DETAIL = "Group Detail";
    public static final String GA_LABEL_VIEW_GROUP_FROM_ACTIVITY_FEED = "Activity Feed";
    public static final String GA_LABEL_VIEW_GROUP_FROM_NOTIFICATION = "Notification";
    /**
     * This value is "Status Update In Comments", the same as
     * GA_LABEL_VIEW_USER_PROFILE_FROM_COMMENT_UPDATE, whereas
     * GA_LABEL_VIEW_STUDY_AID_FROM_COMMENTS is plain "Comments".
     */
    public static final String GA_LABEL_VIEW_GROUP_FROM_COMMENTS = "Status Update In Comments";
    public static final String GA_LABEL_VIEW_GROUP_FROM_GROUPS = "Groups";
    /**
     * Its value is "My Courses", equal to GA_LABEL_VIEW_COURSE_FROM_MY_COURSES, even though the
     * name ends in COURSES alone.
     */
    public static final String GA_LABEL_VIEW_GROUP_FROM_COURSES = "My Courses";
    public static final String GA_LABEL_VIEW_GROUP_FROM_AGGREGATED_STATUS_UPDATE = "Aggregated Status Update";
    public static final String GA_LABEL_VIEW_COURSE_FROM_ACTIVITY_FEED = "Activity Feed";
    public static final String GA_LABEL_VIEW_COURSE_FROM_GROUP_DETAIL = "Group Detail";
    public static final String GA_LABEL_VIEW_COURSE_FROM_MY_COURSES = "My Courses";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_ACTIVITY_FEED = "Activity Feed";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_INVITES = "Invites";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_LIKERS = "Likes";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_REPLY = "Reply";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_COMMENT = "Comment";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_RESOURCE_PREVIEW = "Resource Preview";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_NOTIFICATION = "Notification";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_GROUP_DETAIL = "Group Detail";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_COMMENT_UPDATE = "Status Update In Comments";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_SUGGESTION = "Suggestion";
    /**
     * Unlike most labels in this group, this value is not shared with any other constant.
     */
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_EXISTING_FRIEND_IN_SUGGESTION = "Existing Friend In Suggestion";
    public static final String GA_LABEL_VIEW_USER_PROFILE_FROM_AGGREGATED_STATUS_UPDATE = "Aggregated Status Update";
    public static final String GA_LABEL_VIEW_STUDY_AID_FROM_PREVIEW = "Preview";
    public static final String GA_LABEL_VIEW_STUDY_AID_FROM_SUGGESTION = "Suggestion";
    public static final String GA_LABEL_VIEW_STUDY_AID_FROM_COURSE = "Course";
    public static final String GA_LABEL_VIEW_STUDY_AID_FROM_COMMENTS = "Comments";
    public static final String GA_LABEL_VIEW_STUDY_AID_FROM_ACTIVITY_FEED = "Activity Feed";
    public static final String GA_LABEL_VIEW_STUDY_AID_FROM_GROUP_DETAIL = "Group Detail";
    /**
     * "Aggregated Status Update" is shared by the view group, view user profile and view study aid
     * labels, although this constant's name ends in AGGREGATED_UPDATE rather than
     * AGGREGATED_STATUS_UPDATE.
     */
    public static final String GA_LABEL_VIEW_STUDY_AID_FROM_AGGREGATED_UPDATE = "Aggregated Status Update";
    public static final String GA_LABEL_VIEW_AGGREGATED_ACTIVITIES_FROM_ACTIVITY_FEED = "Activity Feed";
    public static final String GA_LABEL_VIEW_AGGREGATED_ACTIVITIES_FROM_GROUP_DETAIL = "Group Detail";
    /**
     * Dismiss suggestion labels hold a kind of item rather than a source; the three study aid ones
     * share the "Study Aid" text and differ only in the parenthesised part.
     */
    public static final String GA_LABEL_DISMISS_SUGGESTION_GROUP = "Group";
    public static final String GA_LABEL_DISMISS_SUGGESTION_FRIEND = "Friend";
    public static final String GA_LABEL_DISMISS_SUGGESTION_STUDY_AID_FROM_PROFILE = "Study Aid (Profile)";
    public static final String GA_LABEL_DISMISS_SUGGESTION_STUDY_AID_FROM_PIN = "Study Aid (Pin)";
    public static final String GA_LABEL_DISMISS_SUGGESTION_STUDY_AID_FROM_RATING = "Study Aid (Rating)";
    public static final String GA_LABEL_REQUEST_TO_JOIN_GROUP_FROM_DISCOVER_GROUPS = "Discover Groups";
    public static final String GA_LABEL_REQUEST_TO_JOIN_GROUP_FROM_SUGGESTION = "Suggestion";
    /**
     * These values are bare item kind names; "Note", "Slide Set" and "Quiz" differ from the screen
     * values for those items, which all end in "Screen".
     */
    public static final String GA_LABEL_COMPLETE_COURSE_NOTE = "Note";
    public static final String GA_LABEL_COMPLETE_COURSE_SLIDE_SET = "Slide Set";
    public static final String GA_LABEL_COMPLETE_COURSE_HEADING = "Heading";
    public static final String GA_LABEL_COMPLETE_COURSE_MIND_MAP = "Mind Map";
    public static final String GA_LABEL_COMPLETE_COURSE_FLASHCARD_DECK = "Flashcard Deck";
    public static final String GA_LABEL_COMPLETE_COURSE_QUIZ = "Quiz";
    /**
     * Only status update, comment and reply have like labels; "Comment" and "Reply" also equal the
     * view user profile labels for those sources.
     */
    public static final String GA_LABEL_LIKE_STATUS_UPDATE = "Status Update";
    public static final String GA_LABEL_LIKE_COMMENT = "Comment";
    public static final String GA_LABEL_LIKE_REPLY = "Reply";
    /**
     * "Notification" also equals GA_LABEL_VIEW_GROUP_FROM_NOTIFICATION and
     * GA_LABEL_VIEW_USER_PROFILE_FROM_NOTIFICATION, so this value too only marks a case alongside
     * its action.
     */
    public static final String GA_LABEL_VIEW_COMMENT_FROM_NOTIFICATION = "Notification";
}
