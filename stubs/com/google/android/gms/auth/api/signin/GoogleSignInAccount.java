// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount
// (not served here): a signed-in Google account. Only a test builds one, and hands it over with
// GoogleSignInApi.setSignInAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String email, String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /** The one-time code the server exchanges for Google tokens. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
