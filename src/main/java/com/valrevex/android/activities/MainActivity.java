/*
 * Abstract base activity that keeps the subject list and fetches it in two ways: a Retrofit call
 * handled in place, or an ApiClient request whose reply goes to SubjectsHandler. Both paths store
 * the list, publish it to Globals.subjects, then call notifySubjectsUpdated and the
 * afterSubjectsUpdated hook. The subjectsLoading flag guards the ApiClient paths:
 * requestSubjectsFromCache and requestSubjects(Handler) set it and skip while it is set, and
 * SubjectsHandler clears it once it handles a message. onCreate must run before any ApiClient
 * request, because it creates the handler those requests report to. While the activity is resumed,
 * local broadcasts about added subjects or topics trigger a fresh Retrofit fetch.
 */
package com.valrevex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valrevex.android.MyApplication;
import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseHomeActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.Subject;
import com.obdevan.android.library.model.SubjectResponse;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.net.RequestDetails;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class MainActivity extends BaseHomeActivity {

    private Bitmap avatar;

    private MainActivity thisActivity = this;
    private Handler subjectsHandler;
    private ArrayList<Subject> subjects;
    /**
     * True from the moment an ApiClient subjects request is issued until SubjectsHandler handles
     * the reply; the Retrofit path in requestSubjects() neither reads nor sets it.
     */
    public boolean subjectsLoading = false;
    protected final Context context = this;

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Activities other than HomeActivity get the slide-to-the-right exit animation; a
        // HomeActivity keeps the default transition.
        if (!(this instanceof HomeActivity)) {
            overridePendingTransition(R.anim.slide_in_left_no_fade, R.anim.slide_out_right_no_fade);
        }
    }

    public ArrayList<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<Subject> subjects) {
        this.subjects = subjects;
    }

    public void requestSubjects() {
        // Uses the obdeVanService inherited from the base class; the call is asynchronous, so the
        // list is not yet updated when this method returns.
        Call<SubjectResponse> call = obdeVanService.getSubjects();
        call.enqueue(new retrofit2.Callback<SubjectResponse>() {
            @Override
            public void onResponse(Call<SubjectResponse> call, Response<SubjectResponse> response) {
                // A successful status with a body replaces the list; error statuses, an empty body
                // and network failures leave the current subjects and Globals.subjects unchanged.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        setSubjects(response.body().getSubjects());
                        // Set before the hooks run, so code reading Globals.subjects during them
                        // already sees the new list.
                        Globals.subjects = getSubjects();
                        notifySubjectsUpdated();
                        afterSubjectsUpdated();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubjectResponse> call, Throwable t) {

            }
        });
    }

    public void requestSubjectsFromCache() {
        // The flag is set before the call, so a second invocation made before the reply is handled
        // is skipped.
        if (!subjectsLoading) {
            String url = EnvironmentHelper.getSubjectsUrl();
            subjectsLoading = true;
            // Cache-only request whose result goes to SubjectsHandler, which parses it and clears
            // subjectsLoading in its finally block.
            ApiClient.getInstance().doCallToCacheOnlyWithJsonBody(context, url, "GET", true,
                    null, null, getSubjectsHandler());
        }
    }

    @Override
    public MyApplication getMyApplication() {
        return (MyApplication)getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so getSubjectsHandler returns null until onCreate has run.
        subjectsHandler = new SubjectsHandler(this);
        // Stores the display density factor, e.g. 2.0 on a screen with two pixels per
        // density-independent pixel.
        Globals.setScale(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so broadcasts sent while the
        // activity is paused trigger no fetch.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                subjectAddedReceiver,
                new IntentFilter("SUBJECT_ADDED_BROADCAST"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                topicAddedReceiver,
                new IntentFilter("TOPIC_ADDED_BROADCAST"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.subjectAddedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.topicAddedReceiver);
    }

    /**
     * Both receivers ignore the intent's contents and re-fetch the whole subject list.
     */
    private BroadcastReceiver subjectAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestSubjects();
        }
    };

    private BroadcastReceiver topicAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestSubjects();
        }
    };

    protected Handler getSubjectsHandler() {
        return subjectsHandler;
    }


    /**
     * Can be overridden in subclasses if they want to do something immediately after we've received
     * the subjects network request response (before we start parsing it).
     */
    protected void onSubjectsResponseReceived() {
        // Do nothing.
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reads its payload from the
     * message's data Bundle under target_url, response or error.
     */
    private static class SubjectsHandler extends Handler {
        private WeakReference<MainActivity> activity;

        public SubjectsHandler(MainActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // The handler holds the activity only weakly, so a response arriving after the
            // activity is collected is ignored.
            final MainActivity owner = activity.get();
            if (owner == null) {
                return;
            }
            try {
                // Runs before parsing and inside the try, so an exception thrown by an override
                // skips parsing but still clears subjectsLoading in the finally block.
                owner.onSubjectsResponseReceived();

                Bundle data = message.getData();

                String url = data.getString("target_url");
                // Three outcomes: a response string is parsed, an error string is shown in a
                // connection dialog, and a message with neither key shows the generic connection
                // dialog.
                if (data.containsKey("response")) {
                    String dataString = data.getString("response");
                    try {
                        JSONObject json = new JSONObject(dataString);

                        // optBoolean yields false when success is missing or not a boolean, so
                        // e.g. {"success":false} leaves the subjects untouched while
                        // subjectsLoading is still cleared.
                        if (json.optBoolean("success")) {
                            SubjectResponse response = new SubjectResponse(json);
                            owner.setSubjects(response.getSubjects());

                            Globals.subjects = owner.getSubjects();

                            // Logs the count, or 0 when the parsed list is null; e.g. 12 subjects
                            // log "12 subjects retrieved from API."
                            Log.d("BaseActivity.onCreate", String.format("%s subjects retrieved from API.", owner.getSubjects() != null ? owner.getSubjects().size() : 0));

                            owner.notifySubjectsUpdated();

                            owner.afterSubjectsUpdated();

                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // Malformed JSON or an exception from the update hooks lands here and is
                        // reported as non-fatal with the request URL in its message; no dialog is
                        // shown.
                        CrashlyticsHelper.logNonFatalException(owner, new ObdeVanException("MainActivity.SubjectsHandler:" + url, ex));
                    }
                } else if (data.containsKey("error")) {
                    DialogHelper.showConnectionErrorDialog(owner, data.getString("error"));
                } else {
                    DialogHelper.showConnectionErrorDialog(owner);
                }
            }finally {
                // Runs on every path after the owner check, parse failures and error dialogs
                // included, so the next request is not blocked.
                owner.subjectsLoading = false;
            }
        }
    }

    protected void afterSubjectsUpdated(){
        // subclasses will implement this functionality if needed.
        return;
    }

    /**
     * Uses the same guard as requestSubjectsFromCache but makes a network call and delivers the
     * reply to the given handler; passing getSubjectsHandler() lets its finally block reset
     * subjectsLoading.
     */
    protected void requestSubjects(Handler onSubjectsLoadedHandler) {
        if (!subjectsLoading) {
            Log.d("MainActivity.requestSubjects", "Requesting subjects...");
            String url = EnvironmentHelper.getSubjectsUrl();
            subjectsLoading = true;
            ApiClient.getInstance().doCallWithNoBody(context, url, "GET", true, null, onSubjectsLoadedHandler);
        } else {
            Log.d("MainActivity.requestSubjects", "Subjects already loading, so skipping this call.");
        }
    }

    protected RequestDetails getLastSubjectsRequest(){
        // Looks up what ApiClient recorded for the most recent request matching both GET and the
        // subjects URL.
        return ApiClient.getLastRequest("GET", EnvironmentHelper.getSubjectsUrl());
    }
}
