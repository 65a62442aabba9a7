/*
 * Holds a study aid made of note pages, built from JSON or restored from a Parcel. The JSON
 * constructor lets StudyAid read the shared fields first, then turns each object in note_pages
 * into a NotePage and sorts the result. The note config is never read from JSON: it is set through
 * setNoteConfig and carried only through the Parcel. Parcel writing and reading both start with
 * StudyAid's fields, so the fields added here must follow in the same order on both sides.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Note extends StudyAid implements Parcelable {

    private ArrayList<NotePage> notePages;

    private NoteConfig noteConfig;

    public Note(JSONObject jsonObject) {
        super(jsonObject);
        notePages = new ArrayList<>();
        // Entries that are not JSON objects are skipped. A missing note_pages key leaves an empty
        // list, not a null one.
        JSONArray notePagesArray = jsonObject.optJSONArray("note_pages");
        if (notePagesArray != null) {
            for (int i = 0; i < notePagesArray.length(); i++) {
                JSONObject noteJson = notePagesArray.optJSONObject(i);
                if (noteJson != null) {
                    NotePage notePage = new NotePage(noteJson);
                    if (notePage != null) {
                        notePages.add(notePage);
                    }
                }
            }
        }
        // Sorting relies on NotePage's natural ordering, so pages end up in that order whatever
        // order the server sent them in.
        Collections.sort(notePages);
    }

    public ArrayList<NotePage> getNotePages() {
        return notePages;
    }

    public void setNotePages(ArrayList<NotePage> notePages) {
        this.notePages = notePages;
    }

    public NoteConfig getNoteConfig() {
        return noteConfig;
    }

    public void setNoteConfig(NoteConfig noteConfig) {
        this.noteConfig = noteConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.noteConfig);
        // A presence byte before the page list lets a null list come back as null.
        if (this.notePages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.notePages);
        }
    }

    protected Note(Parcel in) {
        super(in);
        this.noteConfig = (NoteConfig) in.readValue(NoteConfig.class.getClassLoader());
        if (in.readByte() == 0x01) {
            this.notePages = new ArrayList<>();
            in.readList(this.notePages, Clipping.class.getClassLoader());
        } else {
            this.notePages = null;
        }
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
