/*
 * Extends the group status update with an optional parent resource taken from the
 * "parent_resource" JSON object. The parent's fields go into the Parcel first and the resource
 * last, and the Parcel constructor reads them in that order, so both sides must change together.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GroupShareStatusUpdate extends GroupStatusUpdate implements Parcelable {


    private AttachedResource parentResource;

    public GroupShareStatusUpdate(JSONObject json) {
        super(json);

       // A missing or non-object "parent_resource" value leaves the field null, and the getter
       // then returns null.
       parentResource = json.optJSONObject("parent_resource") != null ? new AttachedResource(json.optJSONObject("parent_resource")) : null;


    }

    public AttachedResource getParentResource() {
        return parentResource;
    }

    public void setParentResource(AttachedResource parent_resource) {
        this.parentResource = parent_resource;
    }

    @Override
    public void writeToParcel(Parcel dest, int flegs) {
        super.writeToParcel(dest, flegs);
        // writeValue tags the value with its type, so a null resource reads back as null.
        dest.writeValue(this.parentResource);
    }

    public static final Parcelable.Creator<GroupShareStatusUpdate> CREATOR = new Parcelable.Creator<GroupShareStatusUpdate>() {
        public GroupShareStatusUpdate createFromParcel(Parcel source) {
            return new GroupShareStatusUpdate(source);
        }

        public GroupShareStatusUpdate[] newArray(int size) {
            return new GroupShareStatusUpdate[size];
        }
    };

    protected GroupShareStatusUpdate(Parcel in) {
        super(in);
        this.parentResource = (AttachedResource) in.readValue(AttachedResource.class.getClassLoader());
    }
}
