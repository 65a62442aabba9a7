/*
 * Holds the group id and the optional group for the group status update subclasses, parsed from
 * the "group_id" and "group" JSON keys. The shown subclass constructors call these constructors
 * first, and their writeToParcel methods call super first. As a result, these two fields sit right
 * after StatusUpdate's data in the Parcel.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.groups.Group;

import org.json.JSONObject;

public abstract class GroupStatusUpdate extends StatusUpdate {


    private int groupId;
    private Group group;

    public GroupStatusUpdate() {
    }

    public GroupStatusUpdate(JSONObject json) {
        super(json);

        // optInt gives 0 when "group_id" is absent or not numeric, so a missing id reads as 0.
        groupId = json.optInt("group_id");
        group = json.optJSONObject("group") != null ? new Group(json.optJSONObject("group")) : null;

    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int group_id) {
        this.groupId = group_id;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.groupId);
        dest.writeValue(this.group);
    }

    /**
     * This creator builds GroupDiscussionStatusUpdate objects from the Parcel, because the
     * abstract class itself cannot be instantiated.
     */
    public static final Parcelable.Creator<GroupDiscussionStatusUpdate> CREATOR = new Parcelable.Creator<GroupDiscussionStatusUpdate>() {
        public GroupDiscussionStatusUpdate createFromParcel(Parcel source) {
            return new GroupDiscussionStatusUpdate(source);
        }

        public GroupDiscussionStatusUpdate[] newArray(int size) {
            return new GroupDiscussionStatusUpdate[size];
        }
    };

    protected GroupStatusUpdate(Parcel in) {
        super(in);
        // The read order mirrors writeToParcel: the int first, then the group value.
        this.groupId = in.readInt();
        this.group = (Group) in.readValue(Group.class.getClassLoader());
    }

}
