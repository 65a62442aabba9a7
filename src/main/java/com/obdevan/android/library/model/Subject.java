/*
 * Models a subject and its folders, built from a JSON object or a Parcel and written back to a
 * Parcel. The JSON constructor reads the same subject_id and is_default keys that the Gson
 * annotations name. Identity rests only on id: equals, hashCode and compareTo all use it, so two
 * subjects with the same id but different names are equal. getDefaultFolder picks the first folder
 * flagged default.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subject implements Parcelable, Comparable<Subject> {
    public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("[Subject:id=").append(id)
                .append(", name=").append(name)
                .append(", isDefault=").append(isDefault)
                .append(", folders={");
        for (Folder folder : folders) {
            str.append(folder).append(", ");
        }
        str.append("}]");
        return str.toString();
    }

    public Subject() {
    }

    /**
     * Reads id, name, flag and folders in the order writeToParcel writes them; changing one side
     * alone misreads every later field. Any non-zero flag byte means true.
     */
    public Subject(Parcel in) {
        setId(in.readInt());
        setName(in.readString());
        setDefault(in.readByte() != 0);
        setFolders(in.readArrayList(Folder.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flegs) {
        dest.writeInt(this.getId());
        dest.writeString(this.getName());
        dest.writeByte((byte) (isDefault() ? 1 : 0));
        dest.writeList(this.getFolders());
    }

    @SerializedName("subject_id")
    private int id;
    private String name;
    @SerializedName("is_default")
    private boolean isDefault;
    private ArrayList<Folder> folders;

    public Subject(JSONObject object) {
        this.id = object.optInt("subject_id");
        this.name = object.optString("name");
        this.isDefault = object.optBoolean("is_default");

        folders = new ArrayList<>();
        JSONArray arrayFolders = object.optJSONArray("folders");
        // An array gives one Folder per object element, skipping other elements; otherwise a lone
        // folders object becomes a one-element list, and with neither the list is empty, not null.
        if (arrayFolders != null){
            for (int i = 0, foldersLength = arrayFolders.length(); i < foldersLength; i++) {
                JSONObject item = arrayFolders.optJSONObject(i);
                if (item != null) {
                    folders.add(new Folder(item));
                }
            }
        } else {
            JSONObject item = object.optJSONObject("folders");
            if (item != null) {
                folders.add(new Folder(item));
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public ArrayList<Folder> getFolders() {
        return folders;
    }

    public void setFolders(ArrayList<Folder> folders) {
        this.folders = folders;
    }

    /**
     * Returns the first default folder in list order, or null when none is flagged, so callers
     * must handle null.
     */
    public Folder getDefaultFolder() {
        Folder defaultFolder = null;
        for (Folder folder : getFolders()) {
            if (folder.isDefault()) {
                defaultFolder = folder;
                break;
            }
        }
        return defaultFolder;
    }

    @Override
    public int compareTo(Subject another) {
        return id - another.id;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        try {
            Subject another = (Subject) o;
            result = (id == another.getId());
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
