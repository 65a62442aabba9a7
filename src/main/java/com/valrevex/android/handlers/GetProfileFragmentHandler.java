/*
 * Handles the reply to a profile request made from a fragment and passes the result to a
 * ProfileRequester. On success the "profile" object becomes a Profile; a JSON error is sent to
 * onExceptionCaught, which reports onLoadProfileFailed. Failed replies show an error dialog on the
 * fragment's context and then report failure. onFinish calls the base class first and then tells
 * the requester that loading has ended.
 */
package com.valrevex.android.handlers;

import android.os.Bundle;

import com.valrevex.android.R;
import com.obdevan.android.library.fragments.BaseFragment;
import com.obdevan.android.library.handlers.BaseFragmentHandler;
import com.obdevan.android.library.interfaces.ProfileRequester;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.utilities.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileFragmentHandler extends BaseFragmentHandler<BaseFragment> {

    private ProfileRequester profileRequester;

    public GetProfileFragmentHandler(BaseFragment baseFragment, ProfileRequester profileRequester) {
        super(baseFragment);
        this.profileRequester = profileRequester;
    }

    @Override
    protected void onSuccessfulResponse(Bundle arguments, JSONObject response) {
        try {
            // A missing or non-object "profile" key throws JSONException and is handled as a
            // failure below.
            Profile profile = new Profile(response.getJSONObject("profile"));
            profileRequester.onProfileLoaded(profile);
        } catch (JSONException ex) {
            onExceptionCaught(arguments, ex);
        }
    }

    @Override
    protected void onUnsuccessfulResponse(Bundle arguments, JSONObject response) {
        // An httpResponseCode key selects the not-found message; its absence selects the
        // connection-problem message.
        int messageResId = arguments.containsKey("httpResponseCode") ?
                R.string.profile_not_found_dialog_message : R.string.connection_problem_message;

        // The dialog uses the fragment's context, unlike the activity handler, which shows it
        // through its activity.
        DialogHelper.showDialog(getFragment().getContext(), R.string.error, messageResId);
        profileRequester.onLoadProfileFailed();
    }

    @Override
    protected void onExceptionCaught(Bundle arguments, Exception exception) {
        // The requester is notified only after the base class has handled the exception.
        super.onExceptionCaught(arguments, exception);
        profileRequester.onLoadProfileFailed();
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        profileRequester.onProfileLoadFinished();
    }
}
