/*
 * Builds the request body for one onboarding step. Static builders choose the step number and fill
 * either a Profile or the two subject lists. getRequestBody then turns the whole object into JSON
 * through the Gson from BaseRequest. Instances can also be read from JSON or carried through a
 * Parcel, where writeToParcel and the Parcel constructor must keep the same order: profile, step
 * flag and value, then each subject list behind a presence byte. Fields a builder leaves out stay
 * null.
 */
package com.obdevan.android.library.model.request.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdevan.android.library.model.onboarding.Subject;
import com.obdevan.android.library.model.request.BaseRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateOnboardingRequest extends BaseRequest implements Parcelable {

    private Profile profile;
    /**
     * Boxed so a request without a step, such as the name-and-country one, keeps step null.
     */
    private Integer step;
    private ArrayList<Subject> subjects;
    private ArrayList<Subject> existingSubjects;

    /*
     * Request body for name and country
     */
    public static UpdateOnboardingRequest buildNameAndCountryRequest(String firstName, String lastName, String countryCode) {
        // No step number is set here, so step stays null and only the Profile is filled.
        Profile profile = new Profile(firstName, lastName, countryCode);
        return new UpdateOnboardingRequest(profile);
    }

    /*
     * Request body for user type
     */
    public static UpdateOnboardingRequest buildStep1Request(int userTypeId) {
        // Step 1 carries only the user type in its Profile.
        Profile profile = new Profile(userTypeId);
        return new UpdateOnboardingRequest(1, profile);
    }

    /*
     * Request body for levels
     */
    public static UpdateOnboardingRequest buildStep2Request(ArrayList<String> levels) {
        // placeAttributes is left null, so only levels are set in the Profile.
        PlaceAttributes placeAttributes = null;
        Profile profile = new Profile(placeAttributes, levels);
        return new UpdateOnboardingRequest(2, profile);
    }

    /*
     * Request body for interests
     */
    public static UpdateOnboardingRequest buildInterestsRequest(ArrayList<String> interests)
    {
        // Uses the same step number, 2, as buildStep2Request; only the Profile contents differ.
        Profile profile = new Profile(interests);
        return new UpdateOnboardingRequest(2, profile);
    }

    /**
     * Step 3 sends no Profile. Each subject list is kept only when it has at least one element, so
     * an empty list and null both become null. For example, empty subjects with two existing
     * subjects gives subjects null and existingSubjects of size two.
     */
    public static UpdateOnboardingRequest buildStep3Request(ArrayList<Subject> subjects, ArrayList<Subject> existingSubjects) {
        UpdateOnboardingRequest request = new UpdateOnboardingRequest(3);
        request.setSubjects(subjects != null && subjects.size() > 0 ? subjects : null); // extra null checking here to ensure list is null if empty
        request.setExistingSubjects(existingSubjects != null && existingSubjects.size() > 0 ? existingSubjects : null);
        return request;
    }

    public UpdateOnboardingRequest() {
    }

    public UpdateOnboardingRequest(int step) {
        this();
        this.step = step;
    }

    public UpdateOnboardingRequest(Profile profile) {
        this();
        this.profile = profile;
    }

    public UpdateOnboardingRequest(int step, Profile profile) {
        this(step);
        this.profile = profile;
    }

    /**
     * A missing step becomes 0 through optInt. Both subject lists are always created here, so an
     * absent key gives an empty list rather than the null that buildStep3Request uses.
     */
    public UpdateOnboardingRequest(JSONObject json) {
        profile = new Profile(json.optJSONObject("profile"));
        step = json.optInt("step");

        subjects = new ArrayList<Subject>();
        JSONArray arraySubjects = json.optJSONArray("subjects");
        if (arraySubjects != null) {
            for (int i = 0; i < arraySubjects.length(); i++) {
                JSONObject item = arraySubjects.optJSONObject(i);
                if (item != null) {
                    subjects.add(new Subject(item));
                }
            }
        } else {
            // A single object under subjects, instead of an array, is wrapped as a one-element
            // list. Array entries that are not objects are skipped.
            JSONObject item = json.optJSONObject("subjects");
            if (item != null) {
                subjects.add(new Subject(item));
            }
        }

        existingSubjects = new ArrayList<Subject>();
        // existing_subjects follows the same array-or-single-object rule as subjects.
        JSONArray arrayExistingSubjects = json.optJSONArray("existing_subjects");
        if (arrayExistingSubjects != null) {
            for (int i = 0; i < arrayExistingSubjects.length(); i++) {
                JSONObject item = arrayExistingSubjects.optJSONObject(i);
                if (item != null) {
                    existingSubjects.add(new Subject(item));
                }
            }
        } else {
            JSONObject item = json.optJSONObject("existing_subjects");
            if (item != null) {
                existingSubjects.add(new Subject(item));
            }
        }
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public ArrayList<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<Subject> subjects) {
        this.subjects = subjects;
    }

    public ArrayList<Subject> getExistingSubjects() {
        return existingSubjects;
    }

    public void setExistingSubjects(ArrayList<Subject> existingSubjects) {
        this.existingSubjects = existingSubjects;
    }

    /**
     * Serialises this object's fields by reflection with the Gson from getGson. The nulls left by
     * the builders are therefore handled by that Gson's settings.
     */
    @Override
    public JsonObject getRequestBody()
    {
        Gson gson = getGson();
        return gson.toJsonTree(this).getAsJsonObject();
    }

    /**
     * Reads fields in the order writeToParcel writes them. A step flag of 0 restores null, and a
     * list flag of 1 fills a fresh list using Subject's class loader.
     */
    protected UpdateOnboardingRequest(Parcel in) {
        profile = (Profile) in.readValue(Profile.class.getClassLoader());
        step = in.readByte() == 0 ? null : in.readInt();
        if (in.readByte() == 1) {
            subjects = new ArrayList<Subject>();
            in.readList(subjects, Subject.class.getClassLoader());
        } else {
            subjects = null;
        }
        if (in.readByte() == 1) {
            existingSubjects = new ArrayList<Subject>();
            in.readList(existingSubjects, Subject.class.getClassLoader());
        } else {
            existingSubjects = null;
        }
    }

    /**
     * Each nullable field after profile is written as a flag byte: 0 for null, or 1 followed by
     * its value. A step 3 request without existing subjects writes the null profile value, 1, 3, 1
     * and the subjects list, then 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(profile);
        if (step == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(step);
        }
        if (subjects == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(subjects);
        }
        if (existingSubjects == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(existingSubjects);
        }
    }

    public static final Parcelable.Creator<UpdateOnboardingRequest> CREATOR = new Parcelable.Creator<UpdateOnboardingRequest>() {
        @Override
        public UpdateOnboardingRequest createFromParcel(Parcel in) {
            return new UpdateOnboardingRequest(in);
        }

        @Override
        public UpdateOnboardingRequest[] newArray(int size) {
            return new UpdateOnboardingRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
