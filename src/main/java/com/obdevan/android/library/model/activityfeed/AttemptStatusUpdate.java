/*
 * Status update that carries one Attempt, parsed from the attempt key and parceled after the
 * fields StatusUpdate writes.
 */
package com.obdevan.android.library.model.activityfeed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AttemptStatusUpdate extends StatusUpdate implements Parcelable {
    public static final Parcelable.Creator<AttemptStatusUpdate> CREATOR = new Parcelable.Creator<AttemptStatusUpdate>() {
        @Override
        public AttemptStatusUpdate createFromParcel(Parcel source) {
            return new AttemptStatusUpdate(source);
        }

        @Override
        public AttemptStatusUpdate[] newArray(int size) {
            return new AttemptStatusUpdate[size];
        }
    };
    private Attempt attempt;

    public AttemptStatusUpdate(JSONObject json) {
        super(json);
        // optJSONObject gives null when attempt is missing or not an object, and that null is
        // passed to the Attempt constructor as is.
        this.attempt = new Attempt(json.optJSONObject("attempt"));
    }

    public Attempt getAttempt() {
        return attempt;
    }

    public void setAttempt(Attempt attempt) {
        this.attempt = attempt;
    }

    protected AttemptStatusUpdate(Parcel in) {
        super(in);
        // readValue after super(in) mirrors writeValue after the inherited writes; the order on
        // both sides must stay the same.
        attempt = (Attempt) in.readValue(Attempt.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.attempt);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
