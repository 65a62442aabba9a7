/*
 * Describes a resource attached to a feed entry: id, clazz, title, type, and author data held both
 * as name strings and as an optional Author object. It is built from JSON, from a Course, or from
 * a Parcel, and the name getters fall back from the full name to the short name to the Author's
 * own name when a value is empty. getSafeTitle swaps in a localized placeholder for blank titles.
 */
package com.obdevan.android.library.model.activityfeed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.courses.Course;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AttachedResource implements Parcelable {

    public static final Parcelable.Creator<AttachedResource> CREATOR = new Parcelable.Creator<AttachedResource>() {
        @Override
        public AttachedResource createFromParcel(Parcel source) {
            return new AttachedResource(source);
        }

        @Override
        public AttachedResource[] newArray(int size) {
            return new AttachedResource[size];
        }
    };
    private int id;
    private String clazz;
    private String title;
    @SerializedName("author_name")
    private String authorName;
    private String type;
    private Author author;
    @SerializedName("author_full_name")
    private String authorFullName;

    public AttachedResource() {
    }

    public AttachedResource(JSONObject object) {
        this.id = object.optInt("id");
        this.clazz = object.optString("clazz");
        this.title = object.optString("title");
        this.authorName = object.optString("author_name");
        this.authorFullName = object.optString("author_full_name");
        this.type = object.optString("type");
        // Author is created only when the key exists; otherwise it is null and the name getters
        // rely on the string fields alone.
        this.author = object.has("author") ? new Author(object.optJSONObject("author")) : null;
    }

    /**
     * Course conversion: both author strings take the course's author name, type gets a fixed
     * status-update type string, and clazz and author stay null.
     */
    public AttachedResource(Course course) {
        this.id = course.getId();
        this.title = course.getTitle();
        this.authorName = course.getAuthorName();
        this.authorFullName = course.getAuthorName();
        this.type = "StatusUpdates::GroupCourseAssignmentStatusUpdate";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Falls back to the Author's name only when the stored string is null or empty and an Author
     * exists; otherwise returns the stored value, which may be null.
     */
    public String getAuthorName() {
        String authorName = this.authorName;
        if (TextUtils.isEmpty(authorName) && author != null) {
            authorName = author.getName();
        }
        return authorName;
    }

    /**
     * A non-empty authorFullName wins, else getAuthorName, which may in turn use the Author: with
     * both strings empty and an Author present, the Author's name is returned.
     */
    public String getAuthorFullName() {
        String name = authorFullName;
        if (TextUtils.isEmpty(name)) {
            name = getAuthorName();
        }
        return name;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flegs) {
        dest.writeInt(this.id);
        dest.writeString(this.clazz);
        dest.writeString(this.title);
        dest.writeString(this.authorName);
        dest.writeString(this.type);
        dest.writeParcelable(this.author, flegs);
        dest.writeString(this.authorFullName);
    }

    protected AttachedResource(Parcel in) {
        this.id = in.readInt();
        this.clazz = in.readString();
        this.title = in.readString();
        this.authorName = in.readString();
        this.type = in.readString();
        this.author = in.readParcelable(Author.class.getClassLoader());
        this.authorFullName = in.readString();
    }

    /**
     * Treats the literal text null like an empty title, so both show the untitled string resource
     * from the given Context.
     */
    public String getSafeTitle(Context context) {
        String titleVal = getTitle();
        if (TextUtils.isEmpty(titleVal) || titleVal.equals("null")) {
            titleVal = context.getString(R.string.untitled);
        }
        return titleVal;
    }
}
