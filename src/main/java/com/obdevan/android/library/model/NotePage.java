/*
 * Builds one note page and its clippings from JSON, sorts the clippings by their own ordering, and
 * lets pages be sorted by position. The Parcel constructor restores the list in the order it was
 * written. The sorting is therefore done only once, when the page is read from JSON.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One page of a note: {"id","position","clippings":[Clipping]}. Pages sort by position, and the
 * clippings of a page are kept sorted by theirs.
 */
public class NotePage implements Comparable<NotePage>, Parcelable {

    private int id;
    private int position;
    private ArrayList<Clipping> clippings;

    public NotePage(JSONObject json) {
        id = json.optInt("id");
        position = json.optInt("position");
        clippings = new ArrayList<Clipping>();
        // The server may send clippings as an array or as a single object. Both shapes end up as a
        // list, and a missing key gives an empty list.
        JSONArray array = json.optJSONArray("clippings");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that aren't JSON objects, such as numbers or nulls, are skipped.
                if (item != null) {
                    clippings.add(new Clipping(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("clippings");
            if (item != null) {
                clippings.add(new Clipping(item));
            }
        }
        // This sort is needed because Clipping's compareTo sets the order the page shows.
        Collections.sort(clippings);
    }

    protected NotePage(Parcel in) {
        id = in.readInt();
        position = in.readInt();
        clippings = new ArrayList<Clipping>();
        // No sort here: writeList kept the sorted order.
        in.readList(clippings, Clipping.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public ArrayList<Clipping> getClippings() {
        // This returns the live list, so callers that change it change the page.
        return clippings;
    }

    @Override
    public int compareTo(NotePage other) {
        // The positions are compared without subtracting, so extreme values can't overflow. For
        // example, positions 2 and 5 give -1, and equal positions give 0.
        return position < other.position ? -1 : (position == other.position ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(position);
        dest.writeList(clippings);
    }

    public static final Parcelable.Creator<NotePage> CREATOR = new Parcelable.Creator<NotePage>() {
        @Override
        public NotePage createFromParcel(Parcel source) {
            return new NotePage(source);
        }

        @Override
        public NotePage[] newArray(int size) {
            return new NotePage[size];
        }
    };
}
