package com.obdevan.android.library.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Base handler for JSON responses delivered to a Fragment.
 */
public abstract class BaseFragmentHandler<TFragment extends Fragment> extends Handler {

    /**
     * A weak reference lets the fragment be collected while a response is pending; messages
     * arriving after that are dropped.
     */
    private WeakReference<TFragment> fragment;

    /**
     * With this constructor the reference stays null, so every message is ignored apart from
     * onFinish.
     */
    public BaseFragmentHandler() {

    }

    public BaseFragmentHandler(TFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message message) {

        try {

            // Both checks are needed: the reference is null for the no-arg constructor, and its
            // target is null once collected.
            if (fragment == null || getFragment() == null) {
                return;
            }

            Bundle bundle = message.getData();

            // A "response" key wins over "error"; a bundle with neither is treated as a connection
            // error with the default message.
            if (bundle.containsKey("response")) {
                try {
                    JSONObject json = new JSONObject(bundle
                            .getString("response"));
                    // A missing or non-boolean "success" counts as false and goes to
                    // onUnsuccessfulResponse.
                    if (json.optBoolean("success")) {
                        onSuccessfulResponse(bundle, json);
                    } else {
                        onUnsuccessfulResponse(bundle, json);
                    }
                } catch (Exception ex) {
                    // Exceptions thrown by the success and failure callbacks land here too, not
                    // only JSON parse errors.
                    onExceptionCaught(bundle, ex);
                }
            } else if (bundle.containsKey("error")) {
                // connection error
                DialogHelper.showConnectionErrorDialog(fragment.get().getActivity(),
                        bundle.getString("error"));
                onError(bundle);
            } else {
                // connection error
                DialogHelper.showConnectionErrorDialog(fragment.get().getActivity());
                onError(bundle);
            }
        } finally {
            // Runs even when the early return drops the message, so onFinish fires for every
            // message.
            onFinish();
        }

    }

    /**
     * Always called in a finally block after success, non-success, errors, and exceptions.
     */
    protected void onFinish() {
    }

    /**
     * Called after the connection error dialog has been shown. Not called if the handler holds no live fragment.
     */
    protected void onError(@NonNull Bundle data) {
    }

    /**
     * Called if the JSON response returns "success" = true.
     */
    protected abstract void onSuccessfulResponse(@NonNull Bundle data, @NonNull JSONObject data2);

    /**
     * Called if the JSON response returns "success" = false.
     */
    protected abstract void onUnsuccessfulResponse(@NonNull Bundle data, @NonNull JSONObject data2);

    /**
     * Called if an exception is raised when attempting to parse the JSON response.
     */
    protected void onExceptionCaught(@NonNull Bundle data, @NonNull Exception ex) {
        ex.printStackTrace();
        String url = data.getString("target_url");
        CrashlyticsHelper.logNonFatalException(fragment.get().getActivity(), new ObdeVanException("BaseFragmentHandler.onExceptionCaught:" + url, ex));
    }

    protected TFragment getFragment() {
        return fragment.get();
    }

}
