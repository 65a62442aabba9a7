/*
 * A published status update with an optional parent resource parsed from the "parent_resource"
 * JSON object. It extends StatusUpdate directly rather than the group base, so its Parcel holds
 * StatusUpdate's data followed by the resource. describeContents defers to the parent, and the
 * protected field lets subclasses read the resource directly.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PublishedStatusUpdate extends StatusUpdate implements Parcelable {


    protected AttachedResource parentResource;

    public PublishedStatusUpdate(JSONObject json) {
        super(json);
        // A missing or non-object value leaves parentResource null.
        parentResource = json.optJSONObject("parent_resource") != null ? new AttachedResource(json.optJSONObject("parent_resource")) : null;

    }

    protected PublishedStatusUpdate(Parcel in) {
        super(in);
        // This read must come after super(in) to match writeToParcel, which writes the parent's
        // data first.
        this.parentResource = (AttachedResource) in.readValue(AttachedResource.class.getClassLoader());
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
        dest.writeValue(this.parentResource);

    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public static final Parcelable.Creator<PublishedStatusUpdate> CREATOR = new Parcelable.Creator<PublishedStatusUpdate>() {
        @Override
        public PublishedStatusUpdate createFromParcel(Parcel in) {
            return new PublishedStatusUpdate(in);
        }

        @Override
        public PublishedStatusUpdate[] newArray(int size) {
            return new PublishedStatusUpdate[size];
        }
    };
}
