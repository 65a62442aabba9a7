/*
 * Models one key/value property of a slide, with an optional image, media and nested
 * sub-properties, built from server JSON or from a Parcel. The JSON constructor reads every field.
 * The parcel pair carries all fields except the two dates, in a fixed order that writer and reader
 * must share. Slide.getValue matches properties by key and returns their value. Slide.equals
 * compares only the size of its property lists.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdevan.android.library.utilities.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideProperty implements Parcelable {

    private String renderedContent;

    private int id;

    private Date createdAt;

    private Image image;

    /**
     * Read from "waiting_image_upload" and parcelled as a single byte, 1 for true.
     */
    private boolean waitingImageUpload;

    private String propertyType;

    private String key;

    private Date updatedAt;

    private int slideId;

    private String value;

    private String localImagePath;

    private ArrayList<SlidePropertyProperties> slidePropertyProperties;

    /**
     * Public, and left null unless the JSON has a "media" key; it is the last item written to and
     * read from the Parcel.
     */
    public Media media;

    /**
     * Debug text of all fields; each sub-property is appended through its own toString with no
     * separator.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[SlideProperty:");
        out.append("id=").append(id).append(", ");
        out.append("renderedContent=").append(renderedContent).append(", ");
        out.append("created_at=").append(createdAt).append(", ");
        out.append("image=").append(image).append(", ");
        out.append("waitingImageUpload=").append(waitingImageUpload).append(", ");
        out.append("propertyType=").append(propertyType).append(", ");
        out.append("key=").append(key).append(", ");
        out.append("updated_at=").append(updatedAt).append(", ");
        out.append("slideId=").append(slideId).append(", ");
        out.append("value=").append(value).append(", ");
        out.append("localImagePath=").append(localImagePath).append(", ");
        out.append("media=").append(media).append(", ");

        out.append("slidePropertyProperties={");
        if (slidePropertyProperties != null) {
            for (SlidePropertyProperties slidePropertyProperty : slidePropertyProperties) {
                out.append(slidePropertyProperty);
            }
        }
        out.append("}");
        out.append("]");
        return out.toString();
    }

    public SlideProperty() {
    }

    public SlideProperty(JSONObject jsonObject) {

        // has() is also true when "media" holds JSON null. In that case optJSONObject returns
        // null, and that null is passed to Media.
        if (jsonObject.has("media")) {
            this.media = new Media(jsonObject.optJSONObject("media"));
        }

        this.renderedContent = jsonObject.optString("rendered_content");
        this.id = jsonObject.optInt("id");
        // An Image is always constructed, even when "image" is missing; it then receives the null
        // that optJSONObject returns.
        this.image = new Image(jsonObject.optJSONObject("image"));
        this.waitingImageUpload = jsonObject.optBoolean("waiting_image_upload");
        this.propertyType = jsonObject.optString("property_type");
        this.key = jsonObject.optString("key");
        this.slideId = jsonObject.optInt("slide_id");
        this.value = jsonObject.optString("value");
        // optString turns a JSON null into the text "null", which is mapped to ""; a missing key
        // already yields "".
        this.localImagePath = (jsonObject.optString("local_image_path").equals("null")) ? "" : jsonObject.optString("local_image_path");
        this.slidePropertyProperties = new ArrayList<SlidePropertyProperties>();
        SlidePropertyProperties slidePropertyPropertiesItem = null;
        // Unlike Slide, only the array form is read here. A single object under this key is
        // ignored and the list stays empty.
        JSONArray arrayProperties = jsonObject.optJSONArray("slide_property_properties");
        JSONObject objectProperties = null;
        if (arrayProperties != null) {
            int propertiesLength = arrayProperties.length();
            for (int i = 0; i < propertiesLength; i++) {
                objectProperties = arrayProperties.optJSONObject(i);
                if (objectProperties != null) {
                    slidePropertyPropertiesItem = new SlidePropertyProperties(objectProperties);
                    this.slidePropertyProperties.add(slidePropertyPropertiesItem);
                }
            }
        }

        // Dates arrive as strings and are converted by DateUtils.getDate; a missing key passes ""
        // to it.
        String createdAt = jsonObject.optString("created_at");
        this.createdAt = DateUtils.getDate(createdAt);
        String updatedAt = jsonObject.optString("updated_at");
        this.updatedAt = DateUtils.getDate(updatedAt);
    }

    public String getRenderedContent() {
        return renderedContent;
    }

    public void setRenderedContent(String renderedContent) {
        this.renderedContent = renderedContent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getSlideId() {
        return slideId;
    }

    public void setSlideId(int slideId) {
        this.slideId = slideId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean getWaitingImageUpload() {
        return waitingImageUpload;
    }

    public void setWaitingImageUpload(boolean waitingImageUpload) {
        this.waitingImageUpload = waitingImageUpload;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public ArrayList<SlidePropertyProperties> getSlidePropertyProperties() {
        return slidePropertyProperties;
    }

    public void setSlidePropertyProperties(ArrayList<SlidePropertyProperties> slidePropertyProperties) {
        this.slidePropertyProperties = slidePropertyProperties;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createdAt and updatedAt are not written, so an instance rebuilt from a Parcel has null
     * dates.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.renderedContent);
        parcel.writeInt(this.id);
        // writeParcelable accepts null, and readParcelable then returns null, so a missing image
        // or media comes back as null.
        parcel.writeParcelable(this.image, i);
        parcel.writeByte((byte) (this.waitingImageUpload ? 0x01 : 0x00));

        parcel.writeString(this.propertyType);
        parcel.writeString(this.key);
        parcel.writeInt(this.slideId);
        parcel.writeString(this.value);
        parcel.writeString(this.localImagePath);

        // Presence byte: 0 for a null list, or 1 followed by the list. The Parcel constructor
        // checks for 1 before reading a list.
        if (this.slidePropertyProperties == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(this.slidePropertyProperties);
        }

        parcel.writeParcelable(this.media, i);
    }

    /**
     * Reads in exactly the write order, so any new field must be added at the same position on
     * both sides.
     */
    protected SlideProperty(Parcel in) {
        this.renderedContent = in.readString();
        this.id = in.readInt();
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.waitingImageUpload = in.readByte() != 0x00;

        this.propertyType = in.readString();
        this.key = in.readString();
        this.slideId = in.readInt();
        this.value = in.readString();
        this.localImagePath = in.readString();


        if (in.readByte() == 0x01) {
            this.slidePropertyProperties = new ArrayList<SlidePropertyProperties>();
            in.readList(slidePropertyProperties, SlideProperty.class.getClassLoader());
        } else {
            this.slidePropertyProperties = null;
        }

        this.media = in.readParcelable(Media.class.getClassLoader());
    }

    /**
     * Unequal when the key, type or value differs, or when the sub-property counts differ; a null
     * field or list equals only null.
     */
    @Override
    public boolean equals(Object object) {

        boolean returnVal = true;

        if (object == this) {
            returnVal = true;
        } else if (object == null) {
            returnVal = false;
        } else if (getClass() != object.getClass()) {
            returnVal = false;
        } else {
            SlideProperty tmp = (SlideProperty) object;

            // TextUtils.equals handles null and returns true when both values are null.
            if (!TextUtils.equals(tmp.key, this.key)
                    || !TextUtils.equals(tmp.propertyType, this.propertyType)
                    || !TextUtils.equals(tmp.value, this.value)) {
                returnVal = false;
            } else if (tmp.slidePropertyProperties == null || this.slidePropertyProperties == null) {
                returnVal = tmp.slidePropertyProperties == this.slidePropertyProperties;
            } else if (tmp.slidePropertyProperties.size() != this.slidePropertyProperties.size()) {
                returnVal = false;
            }

        }
        return returnVal;
    }

    /**
     * Required by Parcelable. readParcelable and readList use it to rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<SlideProperty> CREATOR = new Parcelable.Creator<SlideProperty>() {
        @Override
        public SlideProperty createFromParcel(Parcel in) {
            return new SlideProperty(in);
        }

        @Override
        public SlideProperty[] newArray(int size) {
            return new SlideProperty[size];
        }
    };
}
