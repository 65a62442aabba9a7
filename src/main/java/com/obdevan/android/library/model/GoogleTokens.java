package com.obdevan.android.library.model;

import org.json.JSONObject;

/**
 * The tokens Google hands back for a server auth code: access, refresh and id token, with type and
 * lifetime. Missing keys are read as empty strings and 0.
 */
public class GoogleTokens {

    private String accessToken;
    private String refreshToken;
    private String idToken;
    private String tokenType;
    private int expiresIn;

    /**
     * A key holding a JSON null reads as the string "null", not as an empty string.
     */
    public GoogleTokens(JSONObject json) {
        accessToken = json.optString("access_token");
        refreshToken = json.optString("refresh_token");
        idToken = json.optString("id_token");
        tokenType = json.optString("token_type");
        // expires_in is taken as sent, with no conversion.
        expiresIn = json.optInt("expires_in");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
