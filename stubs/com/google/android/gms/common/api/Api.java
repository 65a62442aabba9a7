// Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served here): names
// an API a GoogleApiClient is built with; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
