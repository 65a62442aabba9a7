/*
 * Abstract aggregated update that also carries a Group, parsed from the group key and parceled
 * after all inherited fields.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.groups.Group;

import org.json.JSONObject;

public abstract class AggregatedGroupStatusUpdate extends AggregatedStatusUpdate implements Parcelable {

    private Group group;

    public AggregatedGroupStatusUpdate(JSONObject json) {
        super(json);
        this.group = new Group(json.optJSONObject("group"));
    }

    /**
     * Reads the group only after super(in) has consumed the inherited fields, mirroring
     * writeToParcel, which writes the group last.
     */
    protected AggregatedGroupStatusUpdate(Parcel in) {
        super(in);
        this.group = in.readParcelable(Group.class.getClassLoader());
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    public void writeToParcel(Parcel dest, int flegs) {
        super.writeToParcel(dest, flegs);
        dest.writeParcelable(this.group, flegs);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
