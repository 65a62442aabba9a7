/*
 * Login entry screen that, on top of the inherited login flow, sends the user to their first
 * screen. For a VIEW intent carrying a study aid id, it fetches that study aid and opens the
 * player, falling back to launchNextActivity on any failure. Otherwise launchNextActivity opens
 * the home screen, or the notifications screen when the intent carries a notification. While the
 * activity exists it listens for local link broadcasts; for a course or study-aid link that
 * carries a user id, it fetches the item, opens it and finishes. After login it sends the Firebase
 * token to the server before the base flow continues.
 */
package com.valrevex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.valrevex.android.MyApplication;
import com.valrevex.android.R;
import com.valrevex.android.courses.index.CourseIndexActivity;
import com.valrevex.android.utilities.PlayStudyAidHelper;
import com.obdevan.android.library.common.BaseApplication;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.login.BaseLoginActivity;
import com.obdevan.android.library.model.StudyAid;
import com.obdevan.android.library.model.StudyAidResponse;
import com.obdevan.android.library.model.alerts.Notification;
import com.obdevan.android.library.model.response.courses.GetCourseDetailResponse;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.firebase.FcmFirebaseInstanceIdService;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseLoginActivity<OnboardingActivity> {

    AlertDialog dialog;
    /**
     * Receives study-aid lookup results as Message bundles, which GetStudyAidHandler interprets.
     */
    private Handler getStudyAidHandler;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public BaseApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Starts Crashlytics reporting through Fabric; the non-fatal reports in GetStudyAidHandler
        // go through it.
        Fabric.with(this, new Crashlytics());

        getStudyAidHandler = new GetStudyAidHandler(this);
        // Takes the URI from each OPEN_SMART_LINK broadcast. Because it is registered with
        // LocalBroadcastManager, only broadcasts sent inside this app reach it.
        broadcastReceiver = new BroadcastReceiver() {
            Uri uri;

            @Override
            public void onReceive(Context context, Intent intent) {
                uri = intent.getParcelableExtra("URI");
                checkAndHandleSmartLinks(uri);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("OPEN_SMART_LINK"));

    }

    @Override
    protected void onDestroy() {

        // Unregistering before super.onDestroy pairs with the registration in onCreate, so the
        // receiver does not outlive this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    /**
     * Handles two link shapes, told apart by path: "/c/<id>" opens a course and "/p/<id>" opens a
     * study aid. Both need the text "uid" in the URI and must not contain with_data_capture; any
     * other URI, including null, is ignored, and so is a link whose uid parameter is empty.
     */
    private void checkAndHandleSmartLinks(Uri uri) {
        if (uri != null && uri.toString().contains("obdevan.com/c/")
                && uri.toString().contains("uid") && !uri.toString().contains("with_data_capture")) {

            String userId = uri.getQueryParameter("uid");

            if (!TextUtils.isEmpty(userId)) {
                String courseId = uri.getLastPathSegment();
                // The service is built for the user id taken from the link, not for any logged-in
                // user.
                ObdeVanService service = ServiceGenerator.getObdeVanService(this, userId);
                Call<ResponseBody> call;
                // The last path segment must be numeric. For example, ".../c/123?uid=7" requests
                // course 123 as user 7, while a non-numeric segment returns without making any
                // request.
                try {
                    call = service.getCourse(Integer.parseInt(courseId));
                } catch (NumberFormatException ex) {
                    return;
                }
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Any exception while reading the body, parsing it or building the
                            // intent is caught here, and the screen is left as it is.
                            JSONObject json = new JSONObject(response.body().string());
                            GetCourseDetailResponse responseObj = new GetCourseDetailResponse(json);

                            Intent intent = new Intent(LoginActivity.this, CourseIndexActivity.class);
                            intent.putExtra("COURSE", responseObj.getCourse());
                            intent.putParcelableArrayListExtra("COURSE_COMPLETION_MARKERS", responseObj.getCourseCompletionMarkers());
                            intent.putExtra("opened_from_smart_link", true);
                            startActivity(intent);

                            // Finishing after starting the course index removes this screen from
                            // the back stack.
                            finish();

                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        } else if (uri != null && uri.toString().contains("obdevan.com/p/")
                && uri.toString().contains("uid") && !uri.toString().contains("with_data_capture")) {

            String userId = uri.getQueryParameter("uid");

            if (!TextUtils.isEmpty(userId)) {
                String studyAidId = uri.getLastPathSegment();
                ObdeVanService service = ServiceGenerator.getObdeVanService(this, userId);
                Call<ResponseBody> call;
                try {
                    call = service.getStudyAid(Integer.parseInt(studyAidId));
                } catch (NumberFormatException ex) {
                    return;
                }
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            JSONObject sa = json.optJSONObject("study_aid");
                            StudyAid studyAid = Globals.getStudyAidFromJSON(sa);
                            Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(LoginActivity.this, studyAid);
                            // Stores the parsed study aid in the Globals holder before the launch,
                            // as the start-up path in onOnboardingNotRequired also does.
                            Globals.setTempStudyAidHolder(studyAid);
                            startActivity(intent);
                            finish();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        }
    }

    @Override
    protected String getAppNameKey() {
        return "consumption_app";
    }

    @Override
    protected Class<OnboardingActivity> getOnboardingActivityClass() {
        return OnboardingActivity.class;
    }

    /**
     * Called by the base class when onboarding is not needed. A fetch happens only for an
     * ACTION_VIEW intent that has a MIME type and a positive STUDY_AID_ID; every other
     * combination, and every fetch or parse failure, goes to launchNextActivity instead.
     */
    @Override
    protected void onOnboardingNotRequired() {

        Intent incomingIntent = getIntent();

        String action = incomingIntent.getAction();
        String productId = incomingIntent.getStringExtra("IN_APP_PRODUCT_ID");
        int studyAidId = incomingIntent.getIntExtra("STUDY_AID_ID", 0);

        if (action!=null && action.equals(Intent.ACTION_VIEW) && incomingIntent.getType() != null) {
            if (studyAidId > 0) {
                // Uses the default service, whereas the link path above passes the user id from
                // the link.
                ObdeVanService service = ServiceGenerator.getObdeVanService(this);
                Call<ResponseBody> call = service.getStudyAid(studyAidId);
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            JSONObject sa = json.optJSONObject("study_aid");
                            StudyAid studyAid = Globals.getStudyAidFromJSON(sa);
                            Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(LoginActivity.this, studyAid);
                            Globals.setTempStudyAidHolder(studyAid);
                            startActivity(intent);
                            // The study-aid path finishes this screen, unlike launchNextActivity.
                            finish();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            launchNextActivity();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        launchNextActivity();
                    }
                });
            } else {
                launchNextActivity();
            }
        } else {
            launchNextActivity();
        }
    }

    @Override
    protected void onSuccessfulLogin() {

        // The token is sent before super.onSuccessfulLogin, so registration is requested before
        // the base login flow continues.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        FcmFirebaseInstanceIdService.sendRegistrationToServer(this, refreshedToken);

        super.onSuccessfulLogin();
    }

    /**
     * Opens HomeActivity by default, or NotificationsActivity when the launching intent carries a
     * notification, which is passed along. It does not finish this activity.
     */
    private void launchNextActivity() {
        Intent homeActivityIntent = new Intent(this, HomeActivity.class);

        //Intent to direct to notifications activity if parceable exists
        Notification notification = getIntent().getParcelableExtra("notification");

        if(notification != null) {
            homeActivityIntent = new Intent(this, NotificationsActivity.class);
            homeActivityIntent.putExtra("notification", notification);
        }

        startActivity(homeActivityIntent);

        // A slow fade replaces the default transition for this launch.
        overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out_slow);
    }

    private void launchIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * LoginActivity alive.
     */
    private static class GetStudyAidHandler extends Handler {

        private WeakReference<LoginActivity> activity;

        public GetStudyAidHandler(LoginActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        /**
         * The bundle holds either response (JSON text), error, or neither. Only a parsed response
         * whose success flag is true opens the player. Every other outcome is logged and falls
         * back to launchNextActivity; parse failures and the error and unknown cases are also
         * reported as non-fatal.
         */
        @Override
        public void handleMessage(Message message) {
            // Drops the message when the activity has already been collected.
            if (activity.get() == null) {
                return;
            }

            Bundle data = message.getData();
            String url = data.getString("target_url");

            if (data.containsKey("response")) {
                String dataString = data.getString("response");

                try {
                    JSONObject json = new JSONObject(dataString);
                    StudyAidResponse studyAidResponse = new StudyAidResponse(json);
                    if (studyAidResponse.getSuccess()) {
                        Intent intent = PlayStudyAidHelper.getPlayStudyAidIntent(activity.get(), studyAidResponse.getStudyAid());
                        activity.get().launchIntent(intent);
                    } else {
                        Log.e("LoginActivity.GetStudyAidHandler", String.format("Get study aid returned false: %s", studyAidResponse.getMessage()));
                        activity.get().launchNextActivity();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("LoginActivity.GetStudyAidHandler:" + url, ex));
                    activity.get().launchNextActivity();
                }
            } else if (data.containsKey("error")) {
                Log.e("LoginActivity.GetStudyAidHandler", "error");
                CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException(String.format("Error when getting initial study aid: %s", data.getString("error"))));
                activity.get().launchNextActivity();
            } else {
                Log.e("LoginActivity.GetStudyAidHandler", "Get study aid failed with unknown error.");
                CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("Error when getting initial study aid: Unknown error:" + url));
                activity.get().launchNextActivity();
            }
        }
    }
}
