// Stand-in for Google Play services' com.google.android.gms.plus.People (not served here): only
// the result type of a people load, which nothing here ever delivers.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Result;

public interface People {

    interface LoadPeopleResult extends Result {
    }
}
