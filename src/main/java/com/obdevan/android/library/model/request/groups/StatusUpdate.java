/*
 * Holds a post's content: an attached resource id, a body, a title, optional attached images, an
 * optional poll and a public media_id. It can be built from JSON, from a Parcel, or empty. The
 * JSON constructor never reads media_id, so that field is set only by direct assignment or by
 * unparcelling. toString also prints the nested images and poll through their own toString
 * methods.
 */
package com.obdevan.android.library.model.request.groups;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class StatusUpdate implements Parcelable {
    private String attachedResourceId;
    private String body;
    private String title;
    private AttachedImagesAttributes attachedImagesAttributes;
    private PollAttributes pollAttributes;
	/**
	 * This public field is assigned directly by callers and defaults to 0.
	 */
	public int media_id;

    @Override
    public String toString() {
        // Nested objects that are null print as "null".
        return "[StatusUpdate:attachedResourceId="+attachedResourceId+
                ", body="+body+
                ", title="+title+
                ", media_id="+media_id+
                ", attachedImagesAttributes="+attachedImagesAttributes+
                ", pollAttributes="+pollAttributes+
                "]";
    }

    public StatusUpdate() {
        super();
    }

    /**
     * Images and poll stay null when their keys are missing, as for a post without them.
     */
    public StatusUpdate(JSONObject object) {
        // Missing strings become "" through optString, but the no-argument constructor leaves them
        // null, so callers can see either value.
        this.attachedResourceId = object.optString("attached_resource_id");
        this.body = object.optString("body");
        this.title = object.optString("title");
        // A value under the key that is not an object is treated as missing and also gives null.
        this.attachedImagesAttributes = object.optJSONObject("attached_images_attributes") == null ? null : new AttachedImagesAttributes(object.optJSONObject("attached_images_attributes"));
        this.pollAttributes = object.optJSONObject("poll_attributes") == null ? null : new PollAttributes(object.optJSONObject("poll_attributes"));

    }

    public String getAttachedResourceId() { return this.attachedResourceId; }
    public void setAttachedResourceId(String value) { this.attachedResourceId = value; }

    public String getBody() { return this.body; }
    public void setBody(String value) { this.body = value; }

    public String getTitle() { return this.title; }
    public void setTitle(String value) { this.title = value; }

    public AttachedImagesAttributes getAttachedImagesAttributes() { return this.attachedImagesAttributes; }
    public void setAttachedImagesAttributes(AttachedImagesAttributes value) { this.attachedImagesAttributes = value; }

    public PollAttributes getPollAttributes() { return this.pollAttributes; }
    public void setPollAttributes(PollAttributes value) { this.pollAttributes = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attachedResourceId);
        dest.writeString(this.body);
        dest.writeString(this.title);
        // A null nested object is written as a null marker, and readParcelable returns null for
        // it, so optional parts survive a round trip.
        dest.writeParcelable(this.attachedImagesAttributes, flags);
        dest.writeParcelable(this.pollAttributes, flags);
        // media_id is written last, and the Parcel constructor reads it last.
        dest.writeInt(this.media_id);

    }

    protected StatusUpdate(Parcel in) {
        this.attachedResourceId = in.readString();
        this.body = in.readString();
        this.title = in.readString();
        this.attachedImagesAttributes = in.readParcelable(AttachedImagesAttributes.class.getClassLoader());
        this.pollAttributes = in.readParcelable(PollAttributes.class.getClassLoader());
        this.media_id = in.readInt();
    }

    /**
     * Android looks up this field by name to rebuild StatusUpdate objects, including when they are
     * nested inside CreateDiscussionRequest.
     */
    public static final Parcelable.Creator<StatusUpdate> CREATOR = new Parcelable.Creator<StatusUpdate>() {
        @Override
        public StatusUpdate createFromParcel(Parcel source) {
            return new StatusUpdate(source);
        }

        @Override
        public StatusUpdate[] newArray(int size) {
            return new StatusUpdate[size];
        }
    };
}
