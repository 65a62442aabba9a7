/*
 * Plain holder for one suggested person, filled once from JSON and read through getters; it has no
 * setters.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

/**
 * A person in a friendship suggestion: {"id","profile_id","full_name","avatar_url"}.
 */
public class Friend {

    private int id;
    private int profileId;
    private String fullname;
    private String avatarUrl;

    /**
     * Absent numeric keys become 0 and absent strings become empty strings; id and profileId come
     * from separate keys and can differ.
     */
    public Friend(JSONObject json) {
        id = json.optInt("id");
        profileId = json.optInt("profile_id");
        fullname = json.optString("full_name");
        avatarUrl = json.optString("avatar_url");
    }

    public int getId() {
        return id;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getFullname() {
        return fullname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
