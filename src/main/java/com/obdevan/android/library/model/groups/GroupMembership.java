/*
 * Holds one user's membership in a group, built from a JSONObject through opt* lookups, from a
 * Parcel, or empty through the no-argument constructor and setters. The @SerializedName
 * annotations map the Java field names to the snake_case keys Gson uses. The nested Group is built
 * from the "group" sub-object and travels inside the parcel as a nested Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together.
 */
package com.obdevan.android.library.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class GroupMembership implements Parcelable {
	@SerializedName("group_id")
	private int groupId;
	private int id;
	@SerializedName("created_at")
	private String createdAt;
	private boolean administrator;
	@SerializedName("user_id")
	private int userId;
	private Group group;
	@SerializedName("updated_at")
	private String updatedAt;
	@SerializedName("alerts_enabled")
	private boolean alertsEnabled;
	private boolean notifications;

	public GroupMembership() {
		super();
	}

	/**
	 * Missing keys fall back to opt* defaults: 0 for ints, false for booleans and "" for strings.
	 * A Group is always constructed, even when "group" is absent; in that case optJSONObject
	 * returns null and Group's constructor receives null.
	 */
	public GroupMembership(JSONObject object) {
		this.groupId = object.optInt("group_id");
		this.id = object.optInt("id");
		this.createdAt = object.optString("created_at");
		this.administrator = object.optBoolean("administrator");
		this.userId = object.optInt("user_id");
		this.group = new Group(object.optJSONObject("group"));
		this.updatedAt = object.optString("updated_at");
		this.alertsEnabled = object.optBoolean("alerts_enabled");
		this.notifications = object.optBoolean("notifications");
	}

	public int getGroupId() { return this.groupId; }
	public void setGroupId(int value) { this.groupId = value; }

	public int getId() { return this.id; }
	public void setId(int value) { this.id = value; }

	public String getCreatedAt() { return this.createdAt; }
	public void setCreatedAt(String value) { this.createdAt = value; }

	public boolean getAdministrator() { return this.administrator; }
	public void setAdministrator(boolean value) { this.administrator = value; }

	public int getUserId() { return this.userId; }
	public void setUserId(int value) { this.userId = value; }

	public Group getGroup() { return this.group; }
	public void setGroup(Group value) { this.group = value; }

	public String getUpdatedAt() { return this.updatedAt; }
	public void setUpdatedAt(String value) { this.updatedAt = value; }

	public boolean getAlertsEnabled() { return this.alertsEnabled; }
	public void setAlertsEnabled(boolean value) { this.alertsEnabled = value; }

	public boolean getNotifications() { return this.notifications; }
	public void setNotifications(boolean value) { this.notifications = value; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.groupId);
		dest.writeInt(this.id);
		dest.writeString(this.createdAt);
		// Each boolean goes out as one byte, 1 or 0. The reader treats any non-zero byte as true.
		dest.writeByte(this.administrator ? (byte) 1 : (byte) 0);
		dest.writeInt(this.userId);
		// The same flags are passed on, so the nested Group is written under the same write flags
		// as its parent.
		dest.writeParcelable(this.group, flags);
		dest.writeString(this.updatedAt);
		dest.writeByte(this.alertsEnabled ? (byte) 1 : (byte) 0);
		dest.writeByte((byte) (this.notifications ? 1 : 0));
	}

	/**
	 * Reads must follow writeToParcel's order and types exactly. One field out of place shifts
	 * every later read and corrupts the rest of the object.
	 */
	protected GroupMembership(Parcel in) {
		this.groupId = in.readInt();
		this.id = in.readInt();
		this.createdAt = in.readString();
		this.administrator = in.readByte() != 0;
		this.userId = in.readInt();
		// Group's class loader lets readParcelable find Group's CREATOR when it rebuilds the
		// nested object.
		this.group = in.readParcelable(Group.class.getClassLoader());
		this.updatedAt = in.readString();
		this.alertsEnabled = in.readByte() != 0;
		this.notifications = in.readByte() != 0;
	}

	/**
	 * Android finds this static field by the name CREATOR when it rebuilds memberships from a
	 * parcel, either singly or as arrays.
	 */
	public static final Parcelable.Creator<GroupMembership> CREATOR = new Parcelable.Creator<GroupMembership>() {
		@Override
		public GroupMembership createFromParcel(Parcel source) {
			return new GroupMembership(source);
		}

		@Override
		public GroupMembership[] newArray(int size) {
			return new GroupMembership[size];
		}
	};
}
