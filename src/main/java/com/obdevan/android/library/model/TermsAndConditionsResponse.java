/*
 * Carries the terms-and-conditions payload: a status string, a success flag, HTML bodies for the
 * terms, privacy and acceptable-use policies, and page paths for the latter two. The JSON
 * constructor copies each value from its snake_case key, and absolutifyUrls can rewrite
 * root-relative links inside the terms HTML so they point at a fixed site origin.
 */
package com.obdevan.android.library.model;

import org.json.JSONObject;

public class TermsAndConditionsResponse {
    private String status;
    private String privacyPolicyHtml;
    private String acceptableUsePolicyHtml;
    private String privacyPolicyPagePath;
    private String acceptableUsePolicyPagePath;
    private boolean success;
    private String termsAndConditionsHtml;

    public TermsAndConditionsResponse() {
    }

    /**
     * Uses optString and optBoolean, so a missing key leaves an empty string or false instead of
     * throwing; after this constructor no string field is null, unlike after the no-argument one.
     */
    public TermsAndConditionsResponse(JSONObject object) {
        this.status = object.optString("status");
        this.privacyPolicyHtml = object.optString("privacy_policy_html");
        this.acceptableUsePolicyHtml = object.optString("acceptable_use_policy_html");
        this.privacyPolicyPagePath = object.optString("privacy_policy_page_path");
        this.acceptableUsePolicyPagePath = object.optString("acceptable_use_policy_page_path");
        this.success = object.optBoolean("success");
        this.termsAndConditionsHtml = object.optString("terms_and_conditions_html");
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPrivacyPolicyHtml() {
        return privacyPolicyHtml;
    }

    public void setPrivacyPolicyHtml(String privacyPolicyHtml) {
        this.privacyPolicyHtml = privacyPolicyHtml;
    }

    public String getAcceptableUsePolicyHtml() {
        return acceptableUsePolicyHtml;
    }

    public void setAcceptableUsePolicyHtml(String acceptableUsePolicyHtml) {
        this.acceptableUsePolicyHtml = acceptableUsePolicyHtml;
    }

    public String getPrivacyPolicyPagePath() {
        return privacyPolicyPagePath;
    }

    public void setPrivacyPolicyPagePath(String privacyPolicyPagePath) {
        this.privacyPolicyPagePath = privacyPolicyPagePath;
    }

    public String getAcceptableUsePolicyPagePath() {
        return acceptableUsePolicyPagePath;
    }

    public void setAcceptableUsePolicyPagePath(String acceptableUsePolicyPagePath) {
        this.acceptableUsePolicyPagePath = acceptableUsePolicyPagePath;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTermsAndConditionsHtml() {
        return termsAndConditionsHtml;
    }

    public void setTermsAndConditionsHtml(String termsAndConditionsHtml) {
        this.termsAndConditionsHtml = termsAndConditionsHtml;
    }

    /**
     * Replaces every anchor whose double-quoted href starts with a slash by one on the fixed
     * origin, so a link to /help gains the origin in front of help; single-quoted or already
     * absolute links are left as they are. termsAndConditionsHtml must be non-null here.
     */
    private void absolutifyUrls() {
        termsAndConditionsHtml =
                termsAndConditionsHtml.replace("<a href=\"/", "<a href=\"http://www.studysite.example/");
    }
}
