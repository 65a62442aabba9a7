/*
 * Plain holder for one user's push notification settings: an id, the user id, an overall enabled
 * flag, per-event boolean switches, and creation and update times kept as strings.
 */
package com.obdevan.android.library.model.alerts;

public class PushNotificationConfig {
    public int id;
    public int user_id;
    public boolean comment_like;
    public String updated_at;
    public boolean enabled;
    public boolean friend_accepted;
    public boolean friend_request;
    public boolean group_request_accepted;
    public boolean status_comment;
    public boolean status_like;
    public String created_at;

    /**
     * Builds a one-line bracketed summary of the settings.
     */
    @Override
    public String toString() {
        return "[PushNotificationConfig:" + "id=" + id +
                ", user_id=" + user_id +
                ", comment_like=" + comment_like +
                ", updated_at=" + updated_at +
                ", enabled=" + enabled +
                ", comment_like=" + comment_like +
                ", friend_accepted=" + friend_accepted +
                ", friend_request=" + friend_request +
                ", group_request_accepted=" + group_request_accepted +
                ", status_comment=" + status_comment +
                ", status_like=" + status_like +
                "]";
    }
}
