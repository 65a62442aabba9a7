package com.obdevan.android.library.model;

/**
 * The email and password kept from sign up, used to log in once the account is confirmed.
 */
public class ConfirmationCredentials {

    /**
     * Plain holder with no checks; both fields stay null until set.
     */
    private String email;
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
