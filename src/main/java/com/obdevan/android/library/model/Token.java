package com.obdevan.android.library.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The API session token and its time to live, read from the tokens call by ApiClient (JSONObject)
 * or by Retrofit (Gson).
 */
public class Token {

    /**
     * The same key is used by the JSONObject constructor, and the two must stay equal.
     */
    @SerializedName("authentication_token")
    private String authenticationToken;
    @SerializedName("ttl")
    private int ttl;

    /**
     * For Gson, which fills the fields directly.
     */
    public Token() {
    }

    public Token(JSONObject json) {
        authenticationToken = json.optString("authentication_token");
        ttl = json.optInt("ttl");
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public int getTtl() {
        return ttl;
    }
}
