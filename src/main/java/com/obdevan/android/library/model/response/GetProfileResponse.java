package com.obdevan.android.library.model.response;

import com.obdevan.android.library.model.Profile;

import org.json.JSONObject;

/**
 * Profile response, read by Gson (Retrofit) or from a JSONObject (ApiClient). The profile is null
 * when the key is absent.
 */
public class GetProfileResponse {

    private boolean success;
    private Profile profile;

    /**
     * Used by Gson, which fills the fields itself; this sets nothing, so success starts false.
     */
    public GetProfileResponse() {
    }

    public GetProfileResponse(JSONObject json) {
        success = json.optBoolean("success");
        JSONObject profileJson = json.optJSONObject("profile");
        profile = profileJson != null ? new Profile(profileJson) : null;
    }

    public boolean getSuccess() {
        return success;
    }

    public Profile getProfile() {
        return profile;
    }
}
