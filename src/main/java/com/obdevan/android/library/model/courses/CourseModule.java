/*
 * Represents one module of a course, the element type of Course's module list, built from JSON or
 * a Parcel. Its fields are public and are also exposed through getters. heading is a stored JSON
 * flag that both isHeading and getCourseHeading return. The JSON constructor collects
 * course_completion_criteria into a list and always builds a Media from the media key. toString
 * produces a multi-line dump for logging, and writeToParcel and the Parcel constructor share one
 * positional field order.
 */
package com.obdevan.android.library.model.courses;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.Media;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseModule implements Parcelable{

    public int attachmentId;
    public String attachmentType;
    public String contents;
    public int courseId;
    public String createdAt;
    /**
     * Read directly from the JSON boolean heading, and false when the key is absent.
     */
    public boolean heading;
    public int id;
    public int position;
    public String template;
    public String title;
    public String updatedAt;
    public int weight;
    /**
     * Unlike in CourseItem, this is kept exactly as optString returns it: an empty string when
     * missing and the text null for a JSON null.
     */
    public String studyAidName;
    public String studyAidType;
    /**
     * Null when the JSON key is missing; the JSON constructor shows how other shapes are handled.
     */
    public ArrayList<CourseCompletionCriteria> courseCompletionCriteria;
    /**
     * Never null after the JSON constructor, which always builds one; still null after the
     * no-argument constructor.
     */
    public Media media;

    /**
     * Puts each field on its own line after a comma, so the result spans many lines.
     */
    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();

        toString.append("[CourseModule");
        toString.append(":attachmentId=").append( attachmentId);
        toString.append(",\nattachmentType=").append( attachmentType);
        toString.append(",\ncontents=").append( contents);
        toString.append(",\ncourseId=").append( courseId);
        toString.append(",\ncreated_at=").append( createdAt);
        toString.append(",\nheading=").append( heading);
        toString.append(",\nid=").append( id);

        toString.append(",\nposition=").append( position);
        toString.append(",\ntemplate=").append( template);
        toString.append(",\ntitle=").append( title);
        toString.append(",\nupdated_at=").append( updatedAt);
        toString.append(",\nweight=").append( weight);
        toString.append(",\nattachmentType=").append( attachmentType);

        // A null list and an empty list both print as courseCompletionCriteria=null. Otherwise the
        // entries are joined inside angle brackets, so two criteria a and b print as <a, b>.
        if(courseCompletionCriteria != null && !courseCompletionCriteria.isEmpty()){
            toString.append(",\ncourseCompletionCriteria=<");
            for (int i=0; i<courseCompletionCriteria.size(); i++){
                CourseCompletionCriteria courseCompletionCriterium = courseCompletionCriteria.get(i);
                toString.append(courseCompletionCriterium);
                // Adds the separator only between entries, never after the last one.
                if(i+1 < courseCompletionCriteria.size()){
                    toString.append(", ");
                }
            }
            toString.append(">");
        }else{
            toString.append(",\ncourseCompletionCriteria=null");
        }

        toString.append(",\nstudyAidName=").append(studyAidName);
        toString.append(",\nstudyAidType=").append(studyAidType);
        toString.append(",\nmedia=").append(media);

        toString.append("\n]");

        return toString.toString();
    }

    public int getAttachmentId() {
        return this.attachmentId;
    }

    public String getAttachmentType() {
        return this.attachmentType;
    }

    public String getContents() {
        return this.contents;
    }

    public int getCourseId() {
        return this.courseId;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public int getId() {
        return this.id;
    }

    public int getPosition() {
        return this.position;
    }

    public String getTemplate() {
        return this.template;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public int getWeight() {
        return this.weight;
    }

    public ArrayList<CourseCompletionCriteria> getCourseCompletionCriteria() {
        return this.courseCompletionCriteria;
    }

    public String getStudyAidName() {
        return this.studyAidName;
    }

    public String getStudyAidType() {
        return this.studyAidType;
    }

    public Media getMedia() {
        return this.media;
    }

    public boolean isHeading(){
        return this.heading;
    }

    /**
     * Returns the same boolean flag as isHeading, not a CourseHeading object.
     */
    public boolean getCourseHeading(){
        return this.heading;
    }

    public CourseModule() {
    }

    /**
     * Missing keys give 0, false or an empty string, so no single key is required.
     */
    public CourseModule(JSONObject wrapper) {

        this.attachmentId = wrapper.optInt("attachment_id");
        this.attachmentType = wrapper.optString("attachment_type");
        this.contents = wrapper.optString("contents");
        this.courseId = wrapper.optInt("course_id");
        this.createdAt = wrapper.optString("created_at");
        this.heading = wrapper.optBoolean("heading");
        this.id = wrapper.optInt("id");

        this.position = wrapper.optInt("position");
        this.template = wrapper.optString("template");
        this.title = wrapper.optString("title");
        this.updatedAt = wrapper.optString("updated_at");
        this.weight = wrapper.optInt("weight");

        this.studyAidName = wrapper.optString("study_aid_name");
        this.studyAidType = wrapper.optString("study_aid_type");

        // An array adds each object element and skips the others, a single object becomes a
        // one-element list, and any other value leaves an empty list.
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

        // optJSONObject returns null when media is absent or not an object, and that null is
        // passed on to the Media constructor.
        this.media = new Media(wrapper.optJSONObject("media"));
    }

    /**
     * Reads in the order writeToParcel writes, with media last on both sides.
     */
    protected CourseModule(Parcel in) {
        attachmentId = in.readInt();
        attachmentType = in.readString();
        contents = in.readString();
        courseId = in.readInt();
        createdAt = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        heading = in.readByte() != 0;
        id = in.readInt();

        position = in.readInt();
        template = in.readString();
        title = in.readString();
        updatedAt = in.readString();
        weight = in.readInt();
        studyAidName = in.readString();
        studyAidType = in.readString();

        // The flag byte tells whether a list follows, so a null list comes back null rather than
        // empty.
        if (in.readByte() == 0x01) {
            courseCompletionCriteria = new ArrayList<>();
            in.readList(this.courseCompletionCriteria, CourseCompletionCriteria.class.getClassLoader());
        } else {
            courseCompletionCriteria = null;
        }

        // readValue uses Media's class loader to rebuild the object and returns null if null was
        // written.
        media = (Media) in.readValue(Media.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attachmentId);
        dest.writeString(attachmentType);
        dest.writeString(contents);
        dest.writeInt(courseId);
        dest.writeString(createdAt);
        dest.writeByte((byte) (heading ? 0x01 : 0x00));
        dest.writeInt(id);
        dest.writeInt(position);
        dest.writeString(template);
        dest.writeString(title);
        dest.writeString(updatedAt);
        dest.writeInt(weight);
        dest.writeString(studyAidName);
        dest.writeString(studyAidType);

        if (courseCompletionCriteria == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.courseCompletionCriteria);
        }
        // writeValue, unlike writeInt or writeString, tags the value with its type so that
        // readValue can rebuild a Media or a null.
        dest.writeValue(media);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild modules, including the ones inside
     * Course's module list.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CourseModule> CREATOR = new Parcelable.Creator<CourseModule>() {
        @Override
        public CourseModule createFromParcel(Parcel in) {
            return new CourseModule(in);
        }

        @Override
        public CourseModule[] newArray(int size) {
            return new CourseModule[size];
        }
    };
}
