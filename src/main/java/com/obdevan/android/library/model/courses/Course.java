/*
 * Holds one course as read from a JSON object or rebuilt from an Android Parcel, with a getter and
 * setter for each field. The JSON constructor fills each field from a snake_case key, builds a
 * nested CourseAssignment when one is present and turns the course_modules value into a list of
 * CourseModule objects. writeToParcel and the Parcel constructor must keep the same field order,
 * because the Parcel is read back by position. headerTitle is never taken from JSON, but it does
 * travel through the Parcel.
 */
package com.obdevan.android.library.model.courses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course implements Parcelable {

    private int authorId;
    private int id;
    private CourseAssignment courseAssignment;
    private String title;
    private String authorName;
    private String description;
    /**
     * Filled by optDouble, so a missing or non-numeric progress key leaves NaN rather than 0.
     */
    private double progress;
    private boolean onlyAllowSequential;
    /**
     * Null when the JSON has no course_modules key, and an empty list when the key holds neither
     * an array nor an object; a flag byte keeps that difference through the Parcel round trip.
     */
    private ArrayList<CourseModule> courseItems;
    private String createdAt;
    private int userId;
    /**
     * Read from the JSON key private, which cannot be a Java field name.
     */
    private boolean privateProperty;
    private String updatedAt;

    /**
     * Set only through setHeaderTitle or the Parcel; the JSON constructor leaves it null.
     */
    private String headerTitle = null;

    public int getAuthorId() {
        return this.authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CourseAssignment getCourseAssignment() {
        return  this.courseAssignment;
    }

    public void setCourseAssignment(CourseAssignment courseAssignment) {
        this.courseAssignment = courseAssignment;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getProgress() {
        return this.progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public boolean isOnlyAllowSequential() {
        return onlyAllowSequential;
    }

    public void setOnlyAllowSequential(boolean onlyAllowSequential) {
        this.onlyAllowSequential = onlyAllowSequential;
    }

    public ArrayList<CourseModule> getCourseItems() {
        return courseItems;
    }

    public void setCourseItems(ArrayList<CourseModule> courseItems) {
        this.courseItems = courseItems;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isPrivateProperty() {
        return privateProperty;
    }

    public void setPrivateProperty(boolean privateProperty) {
        this.privateProperty = privateProperty;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getHeaderTitle() {
        return this.headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public Course() {
    }

    /**
     * Missing keys give defaults rather than exceptions: 0 for ints, false for booleans, an empty
     * string for text and NaN for progress.
     */
    public Course(JSONObject wrapper) {
        this.authorId = wrapper.optInt("author_id");
        this.id = wrapper.optInt("id");
        JSONObject jCourseAssignment = wrapper.optJSONObject("course_assignment");
        // A CourseAssignment is built only when course_assignment is a JSON object; any other
        // value, or no key at all, leaves null.
        this.courseAssignment = jCourseAssignment != null ? new CourseAssignment(jCourseAssignment) : null;
        this.title = wrapper.optString("title");
        this.authorName = wrapper.optString("author_name");
        this.description = wrapper.optString("description");
        this.progress = wrapper.optDouble("progress");
        this.onlyAllowSequential = wrapper.optBoolean("only_allow_sequential");
        // Accepts either an array of modules or a single module object. For [{...}, 5, {...}] the
        // loop adds two modules and skips the number, because optJSONObject returns null for it.
        if (wrapper.has("course_modules")) {
            this.courseItems = new ArrayList<>();
            JSONArray arrayCourseItems = wrapper.optJSONArray("course_modules");
            if(arrayCourseItems != null) {
                int courseItemsLength = arrayCourseItems.length();
                for (int i = 0; i < courseItemsLength; i++) {
                    JSONObject item = arrayCourseItems.optJSONObject(i);
                    if (item != null) {
                        this.courseItems.add(new CourseModule(item));
                    }
                }
            }else{
                JSONObject item = wrapper.optJSONObject("course_modules");
                if (item != null) {
                    this.courseItems.add(new CourseModule(item));
                }
            }
        }
        this.createdAt = wrapper.optString("created_at");
        this.userId = wrapper.optInt("user_id");
        this.privateProperty = wrapper.optBoolean("private");
        this.updatedAt = wrapper.optString("updated_at");

        this.headerTitle = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side without the other shifts every later read.
     */
    protected Course(Parcel in) {
        // Overwritten at the end by the last string in the Parcel, so the rebuilt course carries
        // the sender's header title.
        this.headerTitle = null;

        authorId = in.readInt();
        id = in.readInt();

        // readValue restores null when writeValue was given null, so a course without an
        // assignment survives the round trip.
        courseAssignment = (CourseAssignment) in.readValue(CourseAssignment.class.getClassLoader());

        title = in.readString();
        authorName = in.readString();
        description = in.readString();
        progress = in.readDouble();
        onlyAllowSequential = in.readByte() != 0;
        // A 0x01 flag means a list follows; any other byte leaves courseItems null, matching the
        // 0x00 written for a null list.
        if (in.readByte() == 0x01) {
            courseItems = new ArrayList<>();
            in.readList(courseItems, CourseModule.class.getClassLoader());
        } else {
            courseItems = null;
        }
        createdAt = in.readString();
        userId = in.readInt();
        privateProperty = in.readByte() != 0;
        updatedAt = in.readString();

        headerTitle = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(authorId);
        dest.writeInt(id);

        dest.writeValue(courseAssignment);

        dest.writeString(title);
        dest.writeString(authorName);
        dest.writeString(description);
        dest.writeDouble(progress);
        // Booleans are stored as one byte, 1 for true and 0 for false; the Parcel constructor
        // reads back any nonzero byte as true.
        dest.writeByte((byte) (onlyAllowSequential ? 0x01 : 0x00));
        if (courseItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(courseItems);
        }
        dest.writeString(createdAt);
        dest.writeInt(userId);
        dest.writeByte((byte) (privateProperty ? 0x01 : 0x00));
        dest.writeString(updatedAt);

        dest.writeString(headerTitle);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild Course objects from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
