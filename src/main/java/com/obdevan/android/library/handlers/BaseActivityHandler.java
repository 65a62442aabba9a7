package com.obdevan.android.library.handlers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Base handler for JSON responses delivered to an Activity.
 */
public abstract class BaseActivityHandler<TActivity extends Activity> extends Handler {

    /**
     * A weak reference lets the activity be collected while a response is pending; messages
     * arriving after that are dropped.
     */
    private WeakReference<TActivity> activity;

    /**
     * With this constructor the reference stays null, so every message is ignored apart from
     * onFinish.
     */
    public BaseActivityHandler() {

    }

    public BaseActivityHandler(TActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message message) {

        try {

            // Both checks are needed: the reference is null for the no-arg constructor, and its
            // target is null once collected.
            if (activity == null || getActivity() == null) {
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
                DialogHelper.showConnectionErrorDialog(activity.get(),
                        bundle.getString("error"));
                onError(bundle);
            } else {
                // connection error
                DialogHelper.showConnectionErrorDialog(activity.get());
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
     * Called after the connection error dialog has been shown. Not called if the handler holds no live activity.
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
        String response = data.getString("response");
        String url = data.getString("target_url");
        // The log message carries the request URL, which is null when "target_url" is absent.
        CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("BaseActivityHandler.onExceptionCaught:" + url, ex));
    }

    protected TActivity getActivity() {
        return activity.get();
    }

}
