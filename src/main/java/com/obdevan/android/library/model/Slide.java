/*
 * Models one slide of a slide set, built either from server JSON or from a Parcel. The JSON
 * constructor collects images and two property keys into lists. getValue, getImagesFromProperties
 * and getTemplateType then read those lists and the template code. writeToParcel and the Parcel
 * constructor must keep the same field order. A presence byte before each list lets a null list
 * survive the round trip as null.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Slide implements Parcelable {

    /**
     * Empty after JSON parsing when "images" is absent; null after unparcelling if it was null
     * when written.
     */
    private ArrayList<SlideImage> images;

    private int position;

    private int id;

    private String createdAt;

    private String templateName;

    private int slideSetId;

    /**
     * Holds entries from both "slide_properties" and "properties" in the JSON; getValue and equals
     * assume it is non-null.
     */
    private ArrayList<SlideProperty> properties;

    private String updatedAt;

    /**
     * Debug text listing the scalar fields, then each image and each property through its own
     * toString, with no separator between elements.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[Slide:");
        out.append("id=").append(id).append(", ");
        out.append("position=").append(position).append(", ");
        out.append("templateName=").append(templateName).append(", ");
        out.append("slideSetId=").append(slideSetId).append(", ");

        out.append("created_at=").append(createdAt).append(", ");
        out.append("updated_at=").append(updatedAt).append(", ");

        out.append("images={");
        if (images != null) {
            for (SlideImage image : images) {
                out.append(image);
            }
        }
        out.append("}").append(", ");

        out.append("properties={");
        if (properties != null) {
            for (SlideProperty property : properties) {
                out.append(property);
            }
        }
        out.append("}");
        out.append("]");
        return out.toString();
    }

    public Slide() {
    }

    /**
     * Each list key may hold an array or a single object. A single object becomes a one-element
     * list, and non-object array elements are skipped.
     */
    public Slide(JSONObject jsonObject) {
        this.images = new ArrayList<>();
        SlideImage imageItem;
        JSONArray arrayImages = jsonObject.optJSONArray("images");
        JSONObject objectImages;
        if (arrayImages != null) {
            int imagesLength = arrayImages.length();
            for (int i = 0; i < imagesLength; i++) {
                objectImages = arrayImages.optJSONObject(i);
                if (objectImages != null) {
                    imageItem = new SlideImage(objectImages);
                    this.images.add(imageItem);
                }
            }
        } else {
            objectImages = jsonObject.optJSONObject("images");
            if (objectImages != null) {
                imageItem = new SlideImage(objectImages);
                this.images.add(imageItem);
            }
        }
        // optInt returns 0 for a missing or non-numeric value, so an absent position, id or
        // slide_set_id reads as 0.
        this.position = jsonObject.optInt("position");
        this.id = jsonObject.optInt("id");
        // optString yields "" for a missing key, so templateName is non-null after JSON parsing;
        // getTemplateType and equals call methods on it.
        this.templateName = jsonObject.optString("template_name");
        this.slideSetId = jsonObject.optInt("slide_set_id");
        // Entries from "slide_properties" are added first, then those from "properties" are
        // appended. Nothing removes entries that appear under both keys.
        this.properties = new ArrayList<SlideProperty>();
        SlideProperty propertyItem = null;
        JSONArray arrayProperties = jsonObject.optJSONArray("slide_properties");
        JSONObject objectProperties = null;
        if (arrayProperties != null) {
            int propertiesLength = arrayProperties.length();
            for (int i = 0; i < propertiesLength; i++) {
                objectProperties = arrayProperties.optJSONObject(i);
                if (objectProperties != null) {
                    propertyItem = new SlideProperty(objectProperties);
                    this.properties.add(propertyItem);
                }
            }
        } else {
            objectProperties = jsonObject.optJSONObject("slide_properties");
            if (objectProperties != null) {
                propertyItem = new SlideProperty(objectProperties);
                this.properties.add(propertyItem);
            }
        }
        JSONArray arrayProperties2 = jsonObject.optJSONArray("properties");
        JSONObject objectProperties2 = null;
        if (arrayProperties2 != null) {
            int propertiesLength = arrayProperties2.length();
            for (int i = 0; i < propertiesLength; i++) {
                objectProperties2 = arrayProperties2.optJSONObject(i);
                if (objectProperties2 != null) {
                    propertyItem = new SlideProperty(objectProperties2);
                    this.properties.add(propertyItem);
                }
            }
        } else {
            objectProperties2 = jsonObject.optJSONObject("properties");
            if (objectProperties2 != null) {
                propertyItem = new SlideProperty(objectProperties2);
                this.properties.add(propertyItem);
            }
        }

        // optString turns a JSON null into the text "null", which is mapped to "", and a missing
        // key already gives "". Example: "created_at": null leaves createdAt as "".
        this.createdAt = (jsonObject.optString("created_at").equals("null")) ? "" : jsonObject.optString("created_at");
        this.updatedAt = (jsonObject.optString("updated_at").equals("null")) ? "" : jsonObject.optString("updated_at");

    }

    public ArrayList<SlideImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<SlideImage> images) {
        this.images = images;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public int getSlideSetId() {
        return slideSetId;
    }

    public void setSlideSetId(int slideSetId) {
        this.slideSetId = slideSetId;
    }

    public ArrayList<SlideProperty> getProperties() {
        return properties;
    }

    /**
     * Scans every property without breaking, so when several share the key, the last one's value
     * wins. It returns "" when none match. key and the property list must be non-null, or the call
     * throws.
     */
    public String getValue(String key) {
        String value = "";
        for (SlideProperty slideProperty : this.properties) {
            if (key.equals(slideProperty.getKey())) {
                value = slideProperty.getValue();
            }
        }
        return value;
    }

    public void setProperties(ArrayList<SlideProperty> properties) {
        this.properties = properties;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns null, not an empty list, when there are no properties. Otherwise it keeps only
     * property images that pass the checks below, which include a non-null image with a non-empty
     * URL.
     */
    public ArrayList<Image> getImagesFromProperties() {
        ArrayList<Image> images = null;
        if (this.getProperties() != null) {
            images = new ArrayList<>();
            for (SlideProperty slideProperty : this.getProperties()) {
                if(slideProperty.getImage() != null && !TextUtils.isEmpty(slideProperty.getImage().getUrl()) && !slideProperty.getImage().equals("null")){
                    images.add(slideProperty.getImage());
                }
            }
        }
        return images;
    }

    /**
     * Maps the template code to a SlideTemplate, ignoring case; for example "T_C_E" gives
     * TEXT_MEDIA. Any other code returns null, and a null templateName throws.
     */
    public SlideTemplate getTemplateType() {

        SlideTemplate template = null;

        if (getTemplateName().equalsIgnoreCase("t_c")) {
            template = SlideTemplate.TEXT_ONLY;
        } else if (getTemplateName().equalsIgnoreCase("t_c_c")) {
            template = SlideTemplate.TEXT_TEXT;
        } else if (getTemplateName().equalsIgnoreCase("t_c_e")) {
            template = SlideTemplate.TEXT_MEDIA;
        } else if (getTemplateName().equalsIgnoreCase("t_c_r")) {
            template = SlideTemplate.TEXT_RESOURCES;
        } else if (getTemplateName().equalsIgnoreCase("t_e_c")) {
            template = SlideTemplate.MEDIA_TEXT;
        } else if (getTemplateName().equalsIgnoreCase("t_e_e")) {
            template = SlideTemplate.MEDIA_MEDIA;
        } else if (getTemplateName().equalsIgnoreCase("t_e_r")) {
            template = SlideTemplate.MEDIA_RESOURCES;
        } else if (getTemplateName().equalsIgnoreCase("t_r_c")) {
            template = SlideTemplate.RESOURCES_TEXT;
        } else if (getTemplateName().equalsIgnoreCase("t_r_e")) {
            template = SlideTemplate.RESOURCES_MEDIA;
        } else if (getTemplateName().equalsIgnoreCase("t_r_r")) {
            template = SlideTemplate.RESOURCES_RESOURCES;
        } else if (getTemplateName().equalsIgnoreCase("t_e")) {
            template = SlideTemplate.MEDIA_ONLY;
        }

        return template;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel carries no field names, so this write order must match the Parcel constructor
     * exactly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flegs) {

        // A 0 byte records a null list; a 1 byte comes before a written list, so the reader can
        // restore null rather than an empty list.
        if (images == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(images);
        }

        parcel.writeInt(position);
        parcel.writeInt(id);
        parcel.writeString(templateName);
        parcel.writeInt(slideSetId);

        if (properties == null) {
            parcel.writeByte((byte) 0x00);
        } else {
            parcel.writeByte((byte) 0x01);
            parcel.writeList(properties);
        }

        parcel.writeString(createdAt);
        parcel.writeString(updatedAt);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Changing one side without the other
     * shifts every later read.
     */
    protected Slide(Parcel parcel) {

        if (parcel.readByte() == 0x01) {
            this.images = new ArrayList<SlideImage>();
            // readList fills the new list, using the SlideImage class loader to recreate the
            // elements.
            parcel.readList(images, SlideImage.class.getClassLoader());
        } else {
            this.images = null;
        }

        this.position = parcel.readInt();
        this.id = parcel.readInt();
        this.templateName = parcel.readString();
        this.slideSetId = parcel.readInt();

        if (parcel.readByte() == 0x01) {
            this.properties = new ArrayList<SlideProperty>();
            parcel.readList(properties, SlideProperty.class.getClassLoader());
        } else {
            this.properties = null;
        }

        this.createdAt = parcel.readString();
        this.updatedAt = parcel.readString();
    }

    /**
     * Required by Parcelable. Parcel readers use it to rebuild slides through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>() {

        @Override
        public Slide createFromParcel(Parcel parcel) {
            return new Slide(parcel);
        }

        @Override
        public Slide[] newArray(int size) {
            return new Slide[size];
        }
    };


    public boolean hasId(int id) {
        return this.getId() == id;
    }

    /**
     * Get an image from a slide by it's id
     *
     * @param imageId Id of the image to find
     * @return The target image or null
     */
    public SlideImage findImageById(int imageId) {

        SlideImage imageToReturn = null;

        if (this.getImages() != null) {

            // Stops at the first match, so if ids repeat, the earliest image in the list is
            // returned.
            for (SlideImage image : this.getImages()) {
                if (image.hasId(imageId)) {
                    imageToReturn = image;
                    break;
                }
            }
        }

        return imageToReturn;
    }

    /**
     * True as soon as one image is waiting for upload and has a non-empty local path. Unlike
     * findImageById, there is no null check here, so the image list must be non-null.
     */
    public boolean hasImagesToUpload() {

        boolean hasImagesToUpload = false;

        for (SlideImage image : this.getImages()) {
            if (image.isWaitingImageUpload() && !TextUtils.isEmpty(image.getLocalImagePath())) {
                hasImagesToUpload = true;
                break;
            }
        }

        return hasImagesToUpload;
    }

    /**
     * Compares only position, template name and property count, ignoring id, images, timestamps
     * and property contents. For example, two slides at position 2 with template "t_c" and three
     * properties each are equal. The other slide's templateName, and both property lists, must be
     * non-null.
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
            Slide tmp = (Slide) object;
            if (tmp.position != this.position) {
                returnVal = false;
            } else if (!tmp.templateName.equals(this.templateName)) {
                returnVal = false;
            } else if (tmp.properties.size() != this.properties.size()) {
                returnVal = false;
            }
        }
        return returnVal;
    }
}
