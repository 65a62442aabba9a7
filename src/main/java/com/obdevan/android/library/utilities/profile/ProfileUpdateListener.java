/*
 * Profile refresh callbacks: Complete on success, Finished when the refresh ends.
 */
package com.obdevan.android.library.utilities.profile;

public interface ProfileUpdateListener {
    void onProfileUpdateComplete();
    void onProfileUpdateFinished();
}
