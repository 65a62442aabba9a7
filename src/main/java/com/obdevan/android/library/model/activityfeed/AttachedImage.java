/*
 * Pairs an attached image's media id with its Image, read from JSON or a Parcel. The nested Image
 * is written and read through its own CREATOR, after the id. The parcel therefore has to keep that
 * order.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.Image;

import org.json.JSONObject;

/**
 * An image attached to a status update: {"id","image":{"url"}}. The id is the media id of the
 * image.
 */
public class AttachedImage implements Parcelable {

    private int id;
    private Image image;

    public AttachedImage(JSONObject json) {
        id = json.optInt("id");
        // A missing image key gives an Image with a null url, not a null Image, so getImage never
        // returns null after JSON parsing.
        image = new Image(json.optJSONObject("image"));
    }

    protected AttachedImage(Parcel in) {
        id = in.readInt();
        // The Image class loader lets readParcelable locate Image's CREATOR; it must follow
        // readInt to match writeToParcel.
        image = in.readParcelable(Image.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // flags are passed on so the nested Image is written with the same flags as this object.
        dest.writeParcelable(image, flags);
    }

    public static final Parcelable.Creator<AttachedImage> CREATOR = new Parcelable.Creator<AttachedImage>() {
        @Override
        public AttachedImage createFromParcel(Parcel source) {
            return new AttachedImage(source);
        }

        @Override
        public AttachedImage[] newArray(int size) {
            return new AttachedImage[size];
        }
    };
}
