/*
 * Handles the reply to a profile request made from an activity and reports the outcome to a
 * ProfileRequester. A success parses the "profile" object into a Profile; a JSON error goes
 * through onExceptionCaught, so the requester is told the load failed instead. A failed reply
 * shows an error dialog before reporting failure. onFinish forwards onProfileLoadFinished after
 * the base class's own finish handling.
 */
package com.valrevex.android.handlers;

import android.os.Bundle;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.handlers.BaseActivityHandler;
import com.obdevan.android.library.interfaces.ProfileRequester;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.utilities.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileActivityHandler extends BaseActivityHandler {

    private ProfileRequester profileRequester;

    public GetProfileActivityHandler(BaseActivity baseActivity, ProfileRequester profileRequester) {
        super(baseActivity);
        this.profileRequester = profileRequester;
    }

    @Override
    protected void onSuccessfulResponse(Bundle arguments, JSONObject response) {
        try {
            // getJSONObject throws JSONException when the key is absent or not an object, which
            // the catch turns into a failure.
            Profile profile = new Profile(response.getJSONObject("profile"));
            profileRequester.onProfileLoaded(profile);
        } catch (JSONException ex) {
            onExceptionCaught(arguments, ex);
        }
    }

    @Override
    protected void onUnsuccessfulResponse(Bundle arguments, JSONObject response) {
        // With an httpResponseCode entry in the arguments the not-found message is chosen; without
        // one the connection-problem message is chosen.
        int messageResId = arguments.containsKey("httpResponseCode") ?
                R.string.profile_not_found_dialog_message : R.string.connection_problem_message;

        DialogHelper.showDialog(getActivity(), R.string.error, messageResId);
        profileRequester.onLoadProfileFailed();
    }

    @Override
    protected void onExceptionCaught(Bundle arguments, Exception exception) {
        // Base handling runs first, then the requester hears of the failure.
        super.onExceptionCaught(arguments, exception);
        profileRequester.onLoadProfileFailed();
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        profileRequester.onProfileLoadFinished();
    }
}
