/*
 * Models one alert entry and lets it travel between Android components as a Parcelable. Twelve
 * constants name alert kinds, and supportedTypes picks the ones that both isSupported methods
 * accept: one checks this alert's type, the other checks a given string. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, so changing one means changing
 * the other. Implementing AlertItemType gives Alert the same marker type as LoadMoreAlertItem.
 */
package com.obdevan.android.library.model.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Alert implements Parcelable, AlertItemType {
    public static final String ALERT_EXTERNAL_PRIVATE_SHARE_COURSE_ACTION = "Alert::ExternalPrivateShareCourseAction";
    public static final String ALERT_EXTERNAL_PRIVATE_SHARE_STUDY_AID_ACTION = "Alert::ExternalPrivateShareStudyAidAction";
    public static final String ALERT_FRIEND_ACCEPT_ACTION = "Alert::FriendAcceptAction";
    public static final String ALERT_FRIEND_INVITE_ACTION = "Alert::FriendInviteAction";
    public static final String ALERT_GROUP_ACCEPTANCE_ACTION = "Alert::GroupAcceptanceAction";
    public static final String ALERT_GROUP_INVITE_ACTION = "Alert::GroupInviteAction";
    public static final String ALERT_FRIEND_SHARE_ACTION = "Alert::FriendShareAction";
    public static final String ALERT_GROUP_NEW_STUDY_AID_ACTION = "Alert::GroupNewStudyAidAction";
    public static final String ALERT_STATUS_UPDATE_COMMENT_ACTION = "Alert::StatusUpdateCommentAction";
    public static final String ALERT_STATUS_UPDATE_COMMENT_LIKE_ACTION = "Alert::StatusUpdateCommentLikeAction";
    public static final String ALERT_STATUS_UPDATE_COMMENT_REPLY_ACTION = "Alert::StatusUpdateCommentReplyAction";
    public static final String ALERT_STATUS_UPDATE_LIKE_ACTION = "Alert::StatusUpdateLikeAction";
    /**
     * Holds nine of the twelve constants. Group invite, friend share and group new study aid are
     * left out, so both isSupported methods return false for those types.
     */
    public static String[] supportedTypes = {
            ALERT_EXTERNAL_PRIVATE_SHARE_COURSE_ACTION,
            ALERT_EXTERNAL_PRIVATE_SHARE_STUDY_AID_ACTION,
            ALERT_FRIEND_ACCEPT_ACTION,
            ALERT_FRIEND_INVITE_ACTION,
            ALERT_GROUP_ACCEPTANCE_ACTION,
            ALERT_STATUS_UPDATE_LIKE_ACTION,
            ALERT_STATUS_UPDATE_COMMENT_LIKE_ACTION,
            ALERT_STATUS_UPDATE_COMMENT_ACTION,
            ALERT_STATUS_UPDATE_COMMENT_REPLY_ACTION
    };

    /**
     * Calls equals on each list entry rather than on this.type, so a null type returns false
     * instead of throwing. For example, type "Alert::FriendInviteAction" matches the fourth entry,
     * stops the loop and returns true.
     */
    public boolean isSupported() {
        boolean supported = false;
        for (String supportedType : supportedTypes) {
            if (supportedType.equals(this.type)) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * Same exact, case-sensitive scan for a string the caller supplies, so it works without an
     * Alert instance; null returns false.
     */
    public static boolean isSupported(String type) {
        boolean supported = false;
        for (String supportedType : supportedTypes) {
            if (supportedType.equals(type)) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    public String type;
    public String created_at;
    public String content;
    public boolean is_read;
    public String performer_name;
    public String performer_avatar;
    public int count;
    public ArrayList<AlertActionItem> action_items;

    /**
     * Reads three strings, the is_read byte, two more strings and then count as an int, mirroring
     * writeToParcel.
     */
    protected Alert(Parcel in) {
        type = in.readString();
        created_at = in.readString();
        content = in.readString();
        // Any non-zero byte becomes true, matching the 1 or 0 that writeToParcel stores.
        is_read = in.readByte() != 0;
        performer_name = in.readString();
        performer_avatar = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(created_at);
        dest.writeString(content);
        dest.writeByte((byte) (is_read ? 1 : 0));
        dest.writeString(performer_name);
        dest.writeString(performer_avatar);
        dest.writeInt(count);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild single Alerts and Alert arrays
     * from a Parcel.
     */
    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[Alert:")
                .append("type=").append(type)
                .append(", created_at=").append(created_at)
                .append(", content=").append(content)
                .append(", is_read=").append(is_read)
                .append(", performer_name=").append(performer_name)
                .append(", performer_avatar=").append(performer_avatar)
                .append(", count=").append(count)
                .append(", action_items=[");
        // Each item's own toString output is appended with no separator between items; a null or
        // empty list prints as empty brackets.
        if (action_items != null && !action_items.isEmpty()) {
            for (AlertActionItem item : action_items) {
                builder.append(item);
            }
        }
        builder.append("]").append("]");
        return builder.toString();
    }
}
