package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Shares of study aids to one group, grouped together. Adds no fields of its own: the group and
 * the parcel layout are inherited, and the CREATOR lets this type be rebuilt.
 */
public class AggregatedGroupShareStatusUpdate extends AggregatedGroupStatusUpdate implements Parcelable {
    /**
     * The layout is the parent's, so this CREATOR stays correct only while the constructor and
     * writeToParcel just delegate.
     */
    public static final Parcelable.Creator<AggregatedGroupShareStatusUpdate> CREATOR = new Parcelable.Creator<AggregatedGroupShareStatusUpdate>() {
        @Override
        public AggregatedGroupShareStatusUpdate createFromParcel(Parcel source) {
            return new AggregatedGroupShareStatusUpdate(source);
        }

        @Override
        public AggregatedGroupShareStatusUpdate[] newArray(int size) {
            return new AggregatedGroupShareStatusUpdate[size];
        }
    };

    public AggregatedGroupShareStatusUpdate(JSONObject json) {
        super(json);
    }

    protected AggregatedGroupShareStatusUpdate(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing, so the parcel written is the parent's.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
