/*
 * Concrete aggregated status update that adds no fields: JSON parsing, the nested updates list and
 * parceling all come from AggregatedStatusUpdate.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AggregatedAttemptStatusUpdate extends AggregatedStatusUpdate implements Parcelable {

    /**
     * Lets Android rebuild instances from a Parcel; the Parcel constructor defers wholly to the
     * superclass, so reading stays in step with the inherited writeToParcel.
     */
    public static final Parcelable.Creator<AggregatedAttemptStatusUpdate> CREATOR = new Parcelable.Creator<AggregatedAttemptStatusUpdate>() {
        @Override
        public AggregatedAttemptStatusUpdate createFromParcel(Parcel source) {
            return new AggregatedAttemptStatusUpdate(source);
        }

        @Override
        public AggregatedAttemptStatusUpdate[] newArray(int size) {
            return new AggregatedAttemptStatusUpdate[size];
        }
    };

    public AggregatedAttemptStatusUpdate(JSONObject json) {
        super(json);
    }

    protected AggregatedAttemptStatusUpdate(Parcel in) {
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
