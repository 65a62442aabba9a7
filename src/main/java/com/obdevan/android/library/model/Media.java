/*
 * Describes one media item as public fields whose names equal the JSON keys they come from.
 * Instances are built from a server JSONObject, from a local MediaUpload, or from a Parcel.
 * writeToParcel and the Parcel constructor share one field order, with the embedded EmbedCode and
 * EmbedImage objects nested as Parcelables. toString dumps every field, one per line, for logging.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.media.MediaUpload;

import org.json.JSONObject;

public class Media implements Parcelable {
    public String created_at;
    public String deleted_at;
    public String direct_upload_location;
    public int duration;
    public EmbedCode embed_code;
    public EmbedImage embed_image;
    public String embed_url;
    public String format;
    public int height;
    public int id;
    public int image_copy_path_id;
    public String name;
    public String processing_error;
    /**
     * The 0 initializer equals the Java default. Only the MediaUpload constructor sets -1, and the
     * JSON constructor overwrites this field with the key's value or 0.
     */
    public int processor_id = 0;
    public int size;
    public String updated_at;
    public int user_id;
    public String waiting_file_upload;
    public int width;
    public String type;
    public String url;
    public String thumb_url;
    public boolean ready;
    public String hd_url;
    public String sd_url;
    public String file_url;

    public Media() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; nested objects are read
     * with their own class loaders so that their CREATOR fields can be found.
     */
    public Media(Parcel in) {
        created_at = in.readString();
        deleted_at = in.readString();
        direct_upload_location = in.readString();
        duration = in.readInt();
        embed_code = in.readParcelable(EmbedCode.class.getClassLoader());
        embed_image = in.readParcelable(EmbedImage.class.getClassLoader());
        embed_url = in.readString();
        format = in.readString();
        height = in.readInt();
        id = in.readInt();
        image_copy_path_id = in.readInt();
        name = in.readString();
        processing_error = in.readString();
        processor_id = in.readInt();
        size = in.readInt();
        updated_at = in.readString();
        user_id = in.readInt();
        waiting_file_upload = in.readString();
        width = in.readInt();
        type = in.readString();
        url = in.readString();
        thumb_url = in.readString();
        ready = in.readByte() != 0;
        hd_url = in.readString();
        sd_url = in.readString();
        file_url = in.readString();
    }

    /**
     * Builds an entry for a file still on the device: url holds the local URI string, type is
     * "upload" and processor_id is -1, while id, the dimensions and the other server fields stay
     * at their defaults.
     */
    public Media(MediaUpload upload) {
        url = upload.mediaUri.toString();
        name = upload.fileName;
        size = (int) upload.fileSize;
        this.type = "upload";
        processor_id = -1;
    }

    /**
     * A null json leaves every field at its default instead of throwing. Missing keys become ""
     * for strings, 0 for ints and false for ready.
     */
    public Media(JSONObject json) {
        if (json != null) {
            created_at = json.optString("created_at");
            deleted_at = json.optString("deleted_at");
            direct_upload_location = json.optString("direct_upload_location");
            duration = json.optInt("duration");
            // embed_image is constructed whether or not the key exists, with whatever
            // optJSONObject returns, including null.
            embed_image = new EmbedImage(json.optJSONObject("embed_image"));
            embed_url = json.optString("embed_url");
            format = json.optString("format");
            height = json.optInt("height");
            id = json.optInt("id");
            image_copy_path_id = json.optInt("image_copy_path_id");
            name = json.optString("name");
            processing_error = json.optString("processing_error");
            processor_id = json.optInt("processor_id");
            size = json.optInt("size");
            updated_at = json.optString("updated_at");
            user_id = json.optInt("user_id");
            waiting_file_upload = json.optString("waiting_file_upload");
            width = json.optInt("width");
            type = json.optString("type");
            url = json.optString("url");
            thumb_url = json.optString("thumb_url");
            ready = json.optBoolean("ready");
            hd_url = json.optString("hd_url");
            sd_url = json.optString("sd_url");
            file_url = json.optString("file_url");
            // embed_code, by contrast, is built only when the key is present, so it stays null for
            // JSON without that key.
            if (json.has("embed_code")) {
                embed_code = new EmbedCode(json.optJSONObject("embed_code"));
            }
        }
    }

    @Override
    public String toString() {
        // The text opens with "[Media:" and closes with "]" after file_url, and each field in
        // between is followed by a newline.
        return "[Media:created_at=" + created_at + "\n"
                + "deleted_at=" + deleted_at + "\n"
                + "direct_upload_location=" + direct_upload_location + "\n"
                + "duration=" + duration + "\n"
                + "embed_code=" + embed_code + "\n"
                + "embed_image=" + embed_image + "\n"
                + "embed_url=" + embed_url + "\n"
                + "format=" + format + "\n"
                + "height=" + height + "\n"
                + "id=" + id + "\n"
                + "image_copy_path_id=" + image_copy_path_id + "\n"
                + "name=" + name + "\n"
                + "processing_error=" + processing_error + "\n"
                + "processor_id=" + processor_id + "\n"
                + "size=" + size + "\n"
                + "updated_at=" + updated_at + "\n"
                + "user_id=" + user_id + "\n"
                + "waiting_file_upload=" + waiting_file_upload + "\n"
                + "width=" + width + "\n"
                + "type=" + type + "\n"
                + "url=" + url + "\n"
                + "thumb_url=" + thumb_url + "\n"
                + "ready=" + ready + "\n"
                + "hd_url=" + hd_url + "\n"
                + "sd_url=" + sd_url + "\n"
                + "file_url=" + file_url + "]";
    }

    /**
     * Zero means there are no file descriptors in the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(created_at);
        dest.writeString(deleted_at);
        dest.writeString(direct_upload_location);
        dest.writeInt(duration);
        // writeParcelable records the class name before the contents and accepts null, so a
        // missing embed_code or embed_image reads back as null.
        dest.writeParcelable(embed_code, flags);
        dest.writeParcelable(embed_image, flags);
        dest.writeString(embed_url);
        dest.writeString(format);
        dest.writeInt(height);
        dest.writeInt(id);
        dest.writeInt(image_copy_path_id);
        dest.writeString(name);
        dest.writeString(processing_error);
        dest.writeInt(processor_id);
        dest.writeInt(size);
        dest.writeString(updated_at);
        dest.writeInt(user_id);
        dest.writeString(waiting_file_upload);
        dest.writeInt(width);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(thumb_url);
        // ready is sent as a byte, 1 or 0, which matches the != 0 test on read.
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeString(hd_url);
        dest.writeString(sd_url);
        dest.writeString(file_url);
    }

    /**
     * Android finds this static CREATOR by name; createFromParcel calls the public Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
