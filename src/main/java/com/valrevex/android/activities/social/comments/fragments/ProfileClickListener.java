/*
 * Callback for a tap on a profile, receiving the profile entity's id.
 */
package com.valrevex.android.activities.social.comments.fragments;

public interface ProfileClickListener {
    void onProfileClick(int profileEntityId);
}
