/*
 * Represents one entry of a course, loaded from JSON or a Parcel, which may or may not be a
 * heading. The JSON constructor fills the scalar fields and builds a CourseHeading when
 * course_heading is an object. It turns the study aid name and type into null when they are blank
 * or the text null, and collects course_completion_criteria into a list. isHeading answers from
 * whether a CourseHeading exists, not from a stored flag. The Parcel constructor and writeToParcel
 * form one positional format and must change together.
 */
package com.obdevan.android.library.model.courses;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseItem implements Parcelable {

    private int id;
    private String title;
    private String createdAt;
    private String updatedAt;
    private int courseId;
    private int weight;
    private int position;
    private int studyAidId;
    /**
     * Null unless the JSON held a course_heading object or setCourseHeading was called; isHeading
     * depends on this.
     */
    private CourseHeading courseHeading;
    /**
     * Read independently of courseHeading and 0 when the key is missing, so it can be nonzero
     * while courseHeading is null.
     */
    private int courseHeadingId;
    private String studyAidName;
    private String studyAidType;
    /**
     * Null when the JSON had no course_completion_criteria key, otherwise a list that may be
     * empty.
     */
    private ArrayList<CourseCompletionCriteria> courseCompletionCriteria;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStudyAidId() {
        return studyAidId;
    }

    public void setStudyAidId(int studyAidId) {
        this.studyAidId = studyAidId;
    }

    public CourseHeading getCourseHeading() {
        return courseHeading;
    }

    public void setCourseHeading(CourseHeading courseHeading) {
        this.courseHeading = courseHeading;
    }

    public int getCourseHeadingId() {
        return courseHeadingId;
    }

    public void setCourseHeadingId(int courseHeadingId) {
        this.courseHeadingId = courseHeadingId;
    }

    public String getStudyAidName() {
        return studyAidName;
    }

    public void setStudyAidName(String studyAidName) {
        this.studyAidName = studyAidName;
    }

    public String getStudyAidType() {
        return studyAidType;
    }

    public void setStudyAidType(String studyAidType) {
        this.studyAidType = studyAidType;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * An item counts as a heading only when a CourseHeading object is attached.
     */
    public boolean isHeading() {
        return courseHeading != null;
    }

    public ArrayList<CourseCompletionCriteria> getCourseCompletionCriteria() {
        return courseCompletionCriteria;
    }

    public void setCourseCompletionCriteria(ArrayList<CourseCompletionCriteria> courseCompletionCriteria) {
        this.courseCompletionCriteria = courseCompletionCriteria;
    }

    public CourseItem() {
    }

    /**
     * Missing numeric keys read as 0 and missing text as an empty string, except for the two study
     * aid fields below.
     */
    public CourseItem(JSONObject wrapper) {
        this.id = wrapper.optInt("id");
        this.title = wrapper.optString("title");
        this.createdAt = wrapper.optString("created_at");
        this.updatedAt = wrapper.optString("updated_at");
        this.weight = wrapper.optInt("weight");
        this.position = wrapper.optInt("position");
        this.studyAidId = wrapper.optInt("study_aid_id");
        JSONObject jCourseHeading = wrapper.optJSONObject("course_heading");
        this.courseHeading = jCourseHeading != null ? new CourseHeading(jCourseHeading) : null;
        this.courseHeadingId = wrapper.optInt("course_heading_id");

        String studyAidNameStr = wrapper.optString("study_aid_name");
        // optString returns the text null for a JSON null, so both that and an empty string map to
        // null. A study aid named "Quiz" stays "Quiz".
        this.studyAidName = !TextUtils.isEmpty(studyAidNameStr) && !studyAidNameStr.equals("null") ? studyAidNameStr : null;

        String studyAidTypeStr = wrapper.optString("study_aid_type");
        this.studyAidType = !TextUtils.isEmpty(studyAidTypeStr) && !studyAidTypeStr.equals("null") ? studyAidTypeStr : null;

        this.courseId = wrapper.optInt("course_id");

        // An array adds each object element and skips the others, a lone object becomes a
        // one-element list, and any other value leaves the list empty.
        if (wrapper.has("course_completion_criteria")) {
            this.courseCompletionCriteria = new ArrayList<>();
            JSONArray arrayCourseCompletionCriteria = wrapper.optJSONArray("course_completion_criteria");
            if(arrayCourseCompletionCriteria != null) {
                int courseCompletionCriteriaLength = arrayCourseCompletionCriteria.length();
                for (int i = 0; i < courseCompletionCriteriaLength; i++) {
                    JSONObject item = arrayCourseCompletionCriteria.optJSONObject(i);
                    if (item != null) {
                        this.courseCompletionCriteria.add(new CourseCompletionCriteria(item));
                    }
                }
            }else{
                JSONObject item = wrapper.optJSONObject("course_completion_criteria");
                if (item != null) {
                    this.courseCompletionCriteria.add(new CourseCompletionCriteria(item));
                }
            }
        }
    }

    /**
     * Mirrors writeToParcel field by field, since the order is the format.
     */
    protected CourseItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        weight = in.readInt();
        position = in.readInt();
        studyAidId = in.readInt();

        // readValue returns null when null was written, so an item that is not a heading stays
        // that way after the round trip.
        courseHeading = (CourseHeading) in.readValue(CourseHeading.class.getClassLoader());

        courseHeadingId = in.readInt();
        // readString gives back null when writeString was given null, so the study aid fields keep
        // their null after the round trip.
        studyAidName = in.readString();
        studyAidType = in.readString();
        courseId = in.readInt();

        // 0x01 means the list follows; otherwise null is restored, which keeps "no list" apart
        // from an empty list.
        if (in.readByte() == 0x01) {
            courseCompletionCriteria = new ArrayList<>();
            in.readList(this.courseCompletionCriteria, CourseCompletionCriteria.class.getClassLoader());
        } else {
            courseCompletionCriteria = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeInt(weight);
        dest.writeInt(position);
        dest.writeInt(studyAidId);

        // writeValue records the type along with the value, so readValue can read back either null
        // or a CourseHeading.
        dest.writeValue(courseHeading);

        dest.writeInt(courseHeadingId);
        dest.writeString(studyAidName);
        dest.writeString(studyAidType);
        dest.writeInt(courseId);

        if (courseCompletionCriteria == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.courseCompletionCriteria);
        }
    }

    /**
     * Android uses this CREATOR to rebuild items from a Parcel, including items inside lists.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CourseItem> CREATOR = new Parcelable.Creator<CourseItem>() {
        @Override
        public CourseItem createFromParcel(Parcel in) {
            return new CourseItem(in);
        }

        @Override
        public CourseItem[] newArray(int size) {
            return new CourseItem[size];
        }
    };
}
