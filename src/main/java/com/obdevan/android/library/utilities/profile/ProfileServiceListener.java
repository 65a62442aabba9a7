/*
 * Results of getProfile and sendFriendInvite: one success and one failure callback for each
 * request, chosen by ProfileService's request code.
 */
package com.obdevan.android.library.utilities.profile;

import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.response.SendFriendInviteResponse;

public interface ProfileServiceListener {

    /**
     * reason is the origin passed to getProfile, or null if none was given.
     */
    void onGetProfileSuccessful(Profile profile, String reason);
    void onGetProfileFailed();

    void onSendFriendInviteSuccessful(SendFriendInviteResponse sendFriendInviteResponse,
                                      int profileId,
                                      String reason);

    /**
     * profileId is parsed back from the request parameters, so it matches the id passed to
     * sendFriendInvite.
     */
    void onSendFriendInviteFailed(int profileId);
}
