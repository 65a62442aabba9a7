/*
 * Holds one scored attempt: the resource attempted and its score out of a possible total. It is
 * read from JSON, which may be null, or from a Parcel. The resource may be null either way, and
 * writeParcelable and readParcelable carry that null through the parcel.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A scored attempt at a study aid: {"resource":AttachedResource,"total_score","total_possible"}.
 * A null JSON object gives an attempt with no resource and zero scores.
 */
public class Attempt implements Parcelable {

    private AttachedResource resource;
    private double totalScore;
    private double totalPossible;

    public Attempt(JSONObject json) {
        if (json == null) {
            // With a null object every field keeps its default: resource null, and both scores
            // 0.0.
            return;
        }
        JSONObject resourceJson = json.optJSONObject("resource");
        // A missing or non-object resource gives null here, so callers of getResource must check
        // for null.
        resource = resourceJson != null ? new AttachedResource(resourceJson) : null;
        // Missing or non-numeric values fall back to 0. For example,
        // {"total_score":7,"total_possible":10} gives 7.0 and 10.0, while a missing total_possible
        // leaves 0.0.
        totalScore = json.optDouble("total_score", 0);
        totalPossible = json.optDouble("total_possible", 0);
    }

    protected Attempt(Parcel in) {
        // The AttachedResource class loader is needed to find its CREATOR. This read comes first,
        // matching writeToParcel.
        resource = in.readParcelable(AttachedResource.class.getClassLoader());
        totalScore = in.readDouble();
        totalPossible = in.readDouble();
    }

    public AttachedResource getResource() {
        return resource;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public double getTotalPossible() {
        return totalPossible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(resource, flags);
        dest.writeDouble(totalScore);
        dest.writeDouble(totalPossible);
    }

    public static final Parcelable.Creator<Attempt> CREATOR = new Parcelable.Creator<Attempt>() {
        @Override
        public Attempt createFromParcel(Parcel source) {
            return new Attempt(source);
        }

        @Override
        public Attempt[] newArray(int size) {
            return new Attempt[size];
        }
    };
}
