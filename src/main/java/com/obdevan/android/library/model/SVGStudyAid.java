/*
 * A Parcelable study aid that adds no state of its own. JSON parsing, parcel reading and parcel
 * writing are all handed to StudyAid, and CREATOR rebuilds instances through the protected Parcel
 * constructor.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SVGStudyAid extends StudyAid {

    public static final Parcelable.Creator<SVGStudyAid> CREATOR = new Parcelable.Creator<SVGStudyAid>() {
        @Override
        public SVGStudyAid createFromParcel(Parcel in) {
            return new SVGStudyAid(in);
        }

        @Override
        public SVGStudyAid[] newArray(int size) {
            return new SVGStudyAid[size];
        }
    };

    public SVGStudyAid() {
        super();
    }

    public SVGStudyAid(JSONObject jsonObject) {
        super(jsonObject);
    }

    protected SVGStudyAid(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what StudyAid writes, so the Parcel constructor's super(in) reads back
        // exactly this data.
        super.writeToParcel(dest, flags);
    }
}
