package com.obdevan.android.library.net;

/**
 * What ApiClient recorded about the last request sent to a URL: its method, URL and the
 * authentication token in use when it was sent ("" when there was none).
 */
public class RequestDetails {

    /**
     * All final, so a recorded request never changes.
     */
    private final String method;
    private final String url;
    private final String authenticationToken;

    public RequestDetails(String method, String url, String authenticationToken) {
        this.method = method;
        this.url = url;
        // Null becomes "", so getAuthenticationToken never returns null.
        this.authenticationToken = authenticationToken == null ? "" : authenticationToken;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
