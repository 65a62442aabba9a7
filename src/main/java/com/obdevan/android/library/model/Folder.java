/*
 * Models a folder of study-aid listings within a subject. SerializedName annotations tell Gson
 * which JSON keys map to the fields, and a separate constructor parses the same keys with
 * org.json. Identity is the numeric id alone: equals, hashCode and compareTo all use only it, so
 * two folders with the same id but different names or contents count as equal and sort together.
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Folder implements Parcelable, Comparable<Folder>, Identifiable {
    private int id;
    private String name;

    @SerializedName("is_default")
    private boolean isDefault;

    @SerializedName("subject_id")
    private int subjectId;

    @SerializedName("study_aids")
    private ArrayList<StudyAidListing> studyAids;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Each listing title is followed by ", ", so the list ends with a trailing separator, e.g.
        // "{Notes, Quiz, }".
        StringBuilder b = new StringBuilder();
        b.append("[Folder:id=");
        b.append(id);
        b.append(", name=");
        b.append(name);
        b.append(", isDefault=");
        b.append(isDefault);
        b.append(", subjectId=");
        b.append(subjectId);
        b.append(", studyAids={");
        for (StudyAidListing s : studyAids)
        {
            b.append(s.getTitle());
            b.append(", ");
        }
        b.append("}]");
        return b.toString();
    }

    public Folder() {
        super();
    }

    /**
     * Reads in the exact order writeToParcel writes: id, name, default flag byte, subject id, then
     * the listing list.
     */
    public Folder(Parcel in) {
        setId(in.readInt());
        setName(in.readString());
        setDefault(in.readByte() != 0x00);
        setSubjectId(in.readInt());
        // Passes StudyAidListing's class loader so that the list items can be rebuilt.
        setStudyAids(in.readArrayList(StudyAidListing.class.getClassLoader()));

    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getName());
        dest.writeByte((byte) (isDefault() ? 0x01 : 0x00));
        dest.writeInt(getSubjectId());
        dest.writeList(getStudyAids());
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    /**
     * Reads the Gson key names by hand; absent keys give 0, "" or false.
     */
    public Folder(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        isDefault = json.optBoolean("is_default");
        subjectId = json.optInt("subject_id");

        // "study_aids" can be an array, whose non-object entries are skipped, or a single object
        // that becomes a one-item list; otherwise the list is empty.
        studyAids = new ArrayList<StudyAidListing>();
        JSONArray arrayStudyAids = json.optJSONArray("study_aids");
        if (arrayStudyAids != null) {
            int studyAidsLength = arrayStudyAids.length();
            for (int i = 0; i < studyAidsLength; i++) {
                JSONObject item = arrayStudyAids.optJSONObject(i);
                if (item != null) {
                    studyAids.add(new StudyAidListing(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("study_aids");
            if (item != null) {
                studyAids.add(new StudyAidListing(item));
            }
        }
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public ArrayList<StudyAidListing> getStudyAids() {
        return studyAids;
    }

    public void setStudyAids(ArrayList<StudyAidListing> studyAids) {
        this.studyAids = studyAids;
    }


    @Override
    public boolean equals(Object another) {
        // A null argument fails in the getId call and a non-Folder fails in the cast; both are
        // caught and reported as not equal.
        try {
            return id == ((Folder) another).getId();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the id directly, so folders that are equal always have equal hash codes.
        return id;
    }

    @Override
    public int compareTo(Folder another) {
        // Negative when this id is smaller, e.g. 3 against 7 gives -4, so folders sort by
        // ascending id.
        return id - another.id;
    }


}
