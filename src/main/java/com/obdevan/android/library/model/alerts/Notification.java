/*
 * Builds a notification from a string key-value map and carries it between Android components as a
 * Parcelable. The map constructor copies recognised keys into fields, isCancelled interprets the
 * raw cancel text, and toString reports both that text and the result. The parcel order puts type
 * last, unlike the field declaration order, and writeToParcel and the Parcel constructor must stay
 * in step.
 */
package com.obdevan.android.library.model.alerts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class Notification implements Parcelable {

    public static final String NOTIFICATION = "notification";
    public static final String ID = "id";
    public static final String CANCEL = "cancel";
    public static final String TYPE = "type";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_BODY = "body";
    public static final String NOTIFICATION_ACTION = "action";
    public static final String NOTIFICATION_ACTION_ID = "action_id";
    public static final String COMMENT_ID = "comment_id";

    public String id;
    public String actionId;
    public String action;
    public String commentId;
    public String type;
    public String title;
    public String body;
    public String cancel;

    /**
     * Leaves every field null, for callers that set the fields directly.
     */
    public Notification() {
    }

    /**
     * Assigns each matched key's value to its field, ignores unknown keys and leaves fields for
     * missing keys null. For example, {"id":"7","cancel":"TRUE","extra":"x"} sets id and cancel
     * and drops extra. A null map, or a null key in the string switch, throws
     * NullPointerException.
     */
    public Notification(Map<String, String> map) {
        for (String key : map.keySet()) {
            switch (key) {
                case ID:
                    id = map.get(key);
                    break;
                case NOTIFICATION_TITLE:
                    title = map.get(key);
                    break;
                case NOTIFICATION_BODY:
                    body = map.get(key);
                    break;
                case NOTIFICATION_ACTION_ID:
                    actionId = map.get(key);
                    break;
                case NOTIFICATION_ACTION:
                    action = map.get(key);
                    break;
                case COMMENT_ID:
                    commentId = map.get(key);
                    break;
                case TYPE:
                    type = map.get(key);
                    break;
                case CANCEL:
                    cancel = map.get(key);
                    break;
            }
        }
    }

    /**
     * Compares cancel to "true" ignoring case, so "TRUE" and "True" count as cancelled, while
     * null, "1" or "yes" do not.
     */
    public boolean isCancelled() {
        return Boolean.TRUE.toString().equalsIgnoreCase(cancel);
    }

    @Override
    public String toString() {
        return "[Notification:id=" + id
                + ", actionId=" + actionId
                + ", action=" + action
                + ", commentId=" + commentId
                + ", type=" + type
                + ", title=" + title
                + ", body=" + body
                + ", cancel=" + cancel
                + ", isCancelled=" + isCancelled()
                + "]";
    }

    /**
     * Reads id, actionId, action, commentId, title, body, cancel and type, in the order
     * writeToParcel writes them.
     */
    protected Notification(Parcel in) {
        id = in.readString();
        actionId = in.readString();
        action = in.readString();
        commentId = in.readString();
        title = in.readString();
        body = in.readString();
        cancel = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(actionId);
        dest.writeString(action);
        dest.writeString(commentId);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(cancel);
        dest.writeString(type);
    }

    /**
     * Android uses this public static CREATOR to rebuild Notification objects and arrays from a
     * Parcel.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
