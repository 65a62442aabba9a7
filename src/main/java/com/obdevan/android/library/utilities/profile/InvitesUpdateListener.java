/*
 * Callbacks that report how a request for the current user's invites ended.
 */
package com.obdevan.android.library.utilities.profile;

public interface InvitesUpdateListener {

    void onInvitesUpdateComplete();
    void onInvitesUpdateFailed(String message);
    void onInvitesUpdateFinished();

}
