/*
 * Describes one slide image: its id, the remote image, whether an upload is pending, and a local
 * file path. It is built from JSON or rebuilt from a Parcel, where the nested Image travels
 * through its own CREATOR. hasId lets callers match an image by id without exposing the id.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An image of a slide: {"id","image":{"url"},"waiting_image_upload","local_image_path"}. A local
 * path of "null" (a JSON null) is kept as an empty string.
 */
public class SlideImage implements Parcelable {

    private int id;
    private Image image;
    private boolean waitingImageUpload;
    private String localImagePath;

    public SlideImage(JSONObject json) {
        id = json.optInt("id");
        // A missing or non-object image key passes null to Image, which then has a null url rather
        // than throwing.
        image = new Image(json.optJSONObject("image"));
        waitingImageUpload = json.optBoolean("waiting_image_upload");
        String path = json.optString("local_image_path");
        // optString yields "null" for a JSON null, so {"local_image_path":null} becomes "". A
        // missing key gives "" directly, and a real path such as "/tmp/a.jpg" is kept as it is.
        localImagePath = "null".equals(path) ? "" : path;
    }

    protected SlideImage(Parcel in) {
        id = in.readInt();
        // The Image class loader is needed so readParcelable can find Image's CREATOR. A null
        // image written by writeParcelable reads back as null.
        image = in.readParcelable(Image.class.getClassLoader());
        waitingImageUpload = in.readByte() != 0;
        localImagePath = in.readString();
    }

    public boolean hasId(int imageId) {
        return id == imageId;
    }

    public Image getImage() {
        return image;
    }

    public boolean isWaitingImageUpload() {
        return waitingImageUpload;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The image is written between id and the upload flag, the same position the Parcel
        // constructor reads it from.
        dest.writeParcelable(image, flags);
        dest.writeByte((byte) (waitingImageUpload ? 1 : 0));
        dest.writeString(localImagePath);
    }

    public static final Parcelable.Creator<SlideImage> CREATOR = new Parcelable.Creator<SlideImage>() {
        @Override
        public SlideImage createFromParcel(Parcel source) {
            return new SlideImage(source);
        }

        @Override
        public SlideImage[] newArray(int size) {
            return new SlideImage[size];
        }
    };
}
