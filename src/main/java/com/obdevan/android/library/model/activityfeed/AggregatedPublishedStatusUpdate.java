/*
 * Concrete subclass of AggregatedStatusUpdate with no state of its own; its JSON and Parcel
 * constructors and writeToParcel simply delegate to the superclass.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AggregatedPublishedStatusUpdate extends AggregatedStatusUpdate implements Parcelable {
    /**
     * Android looks up this static CREATOR to recreate instances from a Parcel, for example when
     * they are read back from the updates list of an enclosing aggregate.
     */
    public static final Parcelable.Creator<AggregatedPublishedStatusUpdate> CREATOR = new Parcelable.Creator<AggregatedPublishedStatusUpdate>() {
        @Override
        public AggregatedPublishedStatusUpdate createFromParcel(Parcel source) {
            return new AggregatedPublishedStatusUpdate(source);
        }

        @Override
        public AggregatedPublishedStatusUpdate[] newArray(int size) {
            return new AggregatedPublishedStatusUpdate[size];
        }
    };

    public AggregatedPublishedStatusUpdate(JSONObject json) {
        super(json);
    }

    protected AggregatedPublishedStatusUpdate(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flegs) {
        super.writeToParcel(dest, flegs);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
