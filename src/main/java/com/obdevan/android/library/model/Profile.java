/*
 * Holds one user's account data and fills it from three sources: Gson through the SerializedName
 * keys, a JSONObject through the hand-written constructor, or a Parcel. Getters and setters expose
 * the raw fields. Derived helpers compute age, display name, plan date display, relative
 * member-since and last-login text through DateUtils, and quota checks. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order, so a new field has to be
 * added at the same position in both. findInviteForProfileId reads the shared Globals.invites list
 * instead of instance state.
 */
package com.obdevan.android.library.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdevan.android.library.utilities.DateUtils;
import com.obdevan.android.library.utilities.Globals;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.json.JSONObject;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class Profile implements Parcelable {

    // VARIABLES
    private String place;
    // These keys tell Gson which snake_case JSON names map to the camelCase fields. The JSONObject
    // constructor reads the same keys by hand, so renaming a key means changing it in both places.
    @SerializedName(value = "private_resource_quota")
    private int privateResourceQuota;
    @SerializedName(value = "private_resource_count")
    private int privateResourceCount;
    private String plan;
    @SerializedName(value = "plan_end_date")
    private String planEndDate;
    @SerializedName(value = "user_id")
    private int userId;
    private String country;
    @SerializedName(value = "date_of_birth")
    private String dateOfBirth;
    @SerializedName(value = "country_code")
    private String countryCode;
    private String industry;
    @SerializedName(value = "avatar_url")
    private String avatarUrl;
    private String name;
    @SerializedName(value = "first_name")
    private String firstName;
    @SerializedName(value = "last_name")
    private String lastName;
    @SerializedName(value = "full_name")
    private String fullName;
    @SerializedName(value = "preferred_language")
    private String preferredLanguage;
    @SerializedName(value = "plan_name")
    private String planName;
    private int id;
    @SerializedName(value = "non_private_resource_count")
    private int nonPrivateResourceCount;
    @SerializedName(value = "plan_next_due_date")
    private String planNextDueDate;
    private String email;
    @SerializedName(value = "billing_detail_state")
    private String billingDetailState;
    @SerializedName(value = "user_type")
    private String userType;
    @SerializedName(value = "non_private_resource_quota")
    private int nonPrivateResourceQuota;
    @SerializedName(value = "time_zone")
    private String timeZone;
    @SerializedName(value = "registration_step")
    private int registrationStep;
    @SerializedName(value = "subject_count")
    private int subjectCount;
    @SerializedName(value = "subject_quota")
    private int subjectQuota;
    @SerializedName(value = "created_at")
    private String createdAt;
    @SerializedName(value = "current_sign_in_at")
    private String currentSignInAt;
    private String about;
    @SerializedName(value = "user_classification")
    private String userClassification;
    // END: VARIABLES


    // METHODS
    public Profile() {
    }

    // optString gives "" for a missing key, and Android's org.json gives the text "null" for a
    // JSON null. optInt gives 0 for either case. Only planEndDate, planNextDueDate and about are
    // normalised here. Fields such as dateOfBirth, fullName and currentSignInAt can keep the
    // literal "null", which is why their helper methods test for it.
    public Profile(JSONObject jsonObject) {
        place = jsonObject.optString("place");
        userClassification = jsonObject.optString("user_classification");
        privateResourceQuota = jsonObject.optInt("private_resource_quota");
        privateResourceCount = jsonObject.optInt("private_resource_count");
        plan = jsonObject.optString("plan");
        String planEndDate = jsonObject.optString("plan_end_date");

        // An empty or "null" end date is stored as a real null, so getPlanEndDateDisplay can fall
        // back to the next due date.
        if (TextUtils.isEmpty(planEndDate) || planEndDate.equals("null")) {
            planEndDate = null;
        }

        this.planEndDate = planEndDate;
        userId = jsonObject.optInt("user_id");
        country = jsonObject.optString("country");
        dateOfBirth = jsonObject.optString("date_of_birth");
        countryCode = jsonObject.optString("country_code");
        industry = jsonObject.optString("industry");
        avatarUrl = jsonObject.optString("avatar_url");
        // Every "desktop" in the URL becomes "thumb", so ".../desktop/a.png" turns into
        // ".../thumb/a.png". This rewrite happens only on the JSON path. Gson, the Parcel and
        // setAvatarUrl store the URL unchanged.
        avatarUrl = avatarUrl.replace("desktop", "thumb");
        name = jsonObject.optString("name");
        firstName = jsonObject.optString("first_name");
        lastName = jsonObject.optString("last_name");
        fullName = jsonObject.optString("full_name");
        preferredLanguage = jsonObject.optString("preferred_language");
        planName = jsonObject.optString("plan_name");
        id = jsonObject.optInt("id");
        nonPrivateResourceCount = jsonObject.optInt("non_private_resource_count");

        String planNextDueString = jsonObject.optString("plan_next_due_date");

        // Normalised the same way as planEndDate: an empty value or "null" becomes null rather
        // than staying as text.
        if (TextUtils.isEmpty(planNextDueString) || planNextDueString.equals("null")) {
            planNextDueString = null;
        }
        planNextDueDate = planNextDueString;

        email = jsonObject.optString("email");
        billingDetailState = jsonObject.optString("billing_detail_state");
        userType = jsonObject.optString("user_type");
        nonPrivateResourceQuota = jsonObject.optInt("non_private_resource_quota");
        timeZone = jsonObject.optString("time_zone");
        subjectCount = jsonObject.optInt("subject_count");
        subjectQuota = jsonObject.optInt("subject_quota");
        createdAt = jsonObject.optString("created_at");
        currentSignInAt = jsonObject.optString("current_sign_in_at");

        String about = jsonObject.optString("about");

        // Unlike the two dates, an absent about text becomes an empty string, so getAbout returns
        // non-null for objects built here.
        if (TextUtils.isEmpty(about) || about.equals("null")) {
            about = "";
        }
        this.about = about;
        registrationStep = jsonObject.optInt("registration_step");
    }

    public String getUserClassification() {
        return userClassification;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getPrivateResourceQuota() {
        return privateResourceQuota;
    }

    public void setPrivateResourceQuota(int privateResourceQuota) {
        this.privateResourceQuota = privateResourceQuota;
    }

    public int getPrivateResourceCount() {
        return privateResourceCount;
    }

    public void setPrivateResourceCount(int privateResourceCount) {
        this.privateResourceCount = privateResourceCount;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getPlanEndDate() {
        return planEndDate;
    }

    public void setPlanEndDate(String planEndDate) {
        this.planEndDate = planEndDate;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    // Returns 0 when the birth date is empty or "null". Otherwise it parses the stored text with
    // DateUtils and lets DateUtils count the years between that date and the current time. A parse
    // failure inside DateUtils is not handled here.
    public int getAge() {
        int age = 0;

        if (TextUtils.isEmpty(getDateOfBirth()) || getDateOfBirth().equals("null")) {
            return age;
        }

        Date dob = DateUtils.getDate(getDateOfBirth(), true);

        Date currentDate = new Date();

        age = DateUtils.getDifferenceInYears(dob, currentDate);

        return age;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFullName() {
        return fullName;
    }

    // Prefers fullName and falls back to name when fullName is empty or the literal "null". The
    // fallback is not checked, so an empty name is returned as it is.
    public String getDisplayName() {
        if (TextUtils.isEmpty(fullName) || "null".equals(fullName)) {
            return name;
        } else {
            return fullName;
        }
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserClassification(String userClassification) {
        this.userClassification = userClassification;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNonPrivateResourceCount() {
        return nonPrivateResourceCount;
    }

    public void setNonPrivateResourceCount(int nonPrivateResourceCount) {
        this.nonPrivateResourceCount = nonPrivateResourceCount;
    }

    public String getPlanNextDueDate() {
        return planNextDueDate;
    }

    public void setPlanNextDueDate(String planNextDueDate) {
        this.planNextDueDate = planNextDueDate;
    }

    // Relies on the constructor having turned blank end dates into null. For example, with
    // planEndDate null and planNextDueDate set, the next due date is returned. When both are
    // absent the result is null.
    public String getPlanEndDateDisplay() {
        return !TextUtils.isEmpty(getPlanEndDate()) ? getPlanEndDate() : getPlanNextDueDate();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBillingDetailState() {
        return billingDetailState;
    }

    public void setBillingDetailState(String billingDetailState) {
        this.billingDetailState = billingDetailState;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getNonPrivateResourceQuota() {
        return nonPrivateResourceQuota;
    }

    public void setNonPrivateResourceQuota(int nonPrivateResourceQuota) {
        this.nonPrivateResourceQuota = nonPrivateResourceQuota;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    public int getSubjectQuota() {
        return subjectQuota;
    }

    public void setSubjectQuota(int subjectQuota) {
        this.subjectQuota = subjectQuota;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    // Returns null only when createdAt is null or empty. Otherwise the stored text is parsed and
    // DateUtils turns the gap to now into a string, using the activity as its Context.
    public String getMemberSince(Activity activity) {
        String response = null;

        if (TextUtils.isEmpty(getCreatedAt())) {
            return response;
        }

        Date createdAt = DateUtils.getDate(getCreatedAt());
        Date currentDate = new Date();

        response = DateUtils.getDateDifferenceAsString(activity, createdAt, currentDate);

        return response;
    }

    public String getCurrentSignInAt() {
        return currentSignInAt;
    }

    public void setCurrentSignInAt(String currentSignInAt) {
        this.currentSignInAt = currentSignInAt;
    }

    // Works like getMemberSince but on currentSignInAt, and it also treats the literal "null" as
    // absent. The local variable is named createdAt but holds the sign-in time.
    public String getLastLogin(Context context) {
        String response = null;

        if (TextUtils.isEmpty(getCurrentSignInAt()) || getCurrentSignInAt().equals("null")) {
            return response;
        }

        Date createdAt = DateUtils.getDate(getCurrentSignInAt());
        Date currentDate = new Date();

        response = DateUtils.getDateDifferenceAsString(context, createdAt, currentDate);

        return response;
    }

    // Uses >=, so a count equal to the quota already counts as reached. Count 5 with quota 5 gives
    // true. When both keys are missing from the JSON, both are 0 and the quota reads as reached.
    public boolean nonPrivateResourceQuotaReached() {
        return nonPrivateResourceCount >= nonPrivateResourceQuota;
    }

    public boolean privateResourceQuotaReached() {
        return privateResourceCount >= privateResourceQuota;
    }

    public boolean subjectQuotaReached() {
        return subjectCount >= subjectQuota;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getRegistrationStep() {
        return registrationStep;
    }

    public void setRegistrationStep(int registrationStep) {
        this.registrationStep = registrationStep;
    }

    // Scans Globals.invites in list order and returns the first invite whose own or target profile
    // id equals profileId. Returns null when the list is null or nothing matches.
    public static Invite findInviteForProfileId(int profileId) {
        Invite matchingInvite = null;

        if (Globals.invites != null) {
            for (Invite invite : Globals.invites) {
                if (invite.getUserProfileId() == profileId || invite.getUserTargetProfileId() == profileId) {
                    matchingInvite = invite;
                    break;
                }
            }
        }

        return matchingInvite;
    }
    // END: METHODS


    // PARCELABLE
    protected Profile(Parcel in) {
        // The read order must mirror writeToParcel exactly, because a Parcel carries no field
        // names. Note that registrationStep comes after timeZone here, not in field declaration
        // order.
        place = in.readString();
        privateResourceQuota = in.readInt();
        privateResourceCount = in.readInt();
        plan = in.readString();
        planEndDate = in.readString();
        userId = in.readInt();
        country = in.readString();
        dateOfBirth = in.readString();
        countryCode = in.readString();
        industry = in.readString();
        avatarUrl = in.readString();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        fullName = in.readString();
        preferredLanguage = in.readString();
        planName = in.readString();
        id = in.readInt();
        nonPrivateResourceCount = in.readInt();
        planNextDueDate = in.readString();
        email = in.readString();
        billingDetailState = in.readString();
        userType = in.readString();
        nonPrivateResourceQuota = in.readInt();
        timeZone = in.readString();
        registrationStep = in.readInt();
        subjectCount = in.readInt();
        subjectQuota = in.readInt();
        createdAt = in.readString();
        currentSignInAt = in.readString();
        about = in.readString();
        userClassification = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this write order must be repeated in the Parcel constructor, or every
        // later field will be read into the wrong slot.
        dest.writeString(place);
        dest.writeInt(privateResourceQuota);
        dest.writeInt(privateResourceCount);
        dest.writeString(plan);
        dest.writeString(planEndDate);
        dest.writeInt(userId);
        dest.writeString(country);
        dest.writeString(dateOfBirth);
        dest.writeString(countryCode);
        dest.writeString(industry);
        dest.writeString(avatarUrl);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fullName);
        dest.writeString(preferredLanguage);
        dest.writeString(planName);
        dest.writeInt(id);
        dest.writeInt(nonPrivateResourceCount);
        dest.writeString(planNextDueDate);
        dest.writeString(email);
        dest.writeString(billingDetailState);
        dest.writeString(userType);
        dest.writeInt(nonPrivateResourceQuota);
        dest.writeString(timeZone);
        dest.writeInt(registrationStep);
        dest.writeInt(subjectCount);
        dest.writeInt(subjectQuota);
        dest.writeString(createdAt);
        dest.writeString(currentSignInAt);
        dest.writeString(about);
        dest.writeString(userClassification);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    // Android looks up this static CREATOR field to rebuild Profile objects and arrays from a
    // Parcel.
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
    // END: PARCELABLE
}
