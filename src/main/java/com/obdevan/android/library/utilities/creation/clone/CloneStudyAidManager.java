/*
 * Clones a study aid through a chain of API calls whose replies arrive as Messages on three
 * handlers. doClone creates the handlers and posts the clone request. CopyStudyAidHandler reads
 * the returned job and subject ids and starts polling the job status. DelayedJobStatusHandler
 * re-polls every two seconds until the status reads "none", then asks for the subject's last
 * created study aid. LastCreatedHandler refreshes the profile and fetches that study aid for the
 * activity's own handler. The handlers and subjectId are static, so a new doClone replaces the
 * previous chain's handlers, and failures clear the loading state through onError.
 */
package com.obdevan.android.library.utilities.creation.clone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.interfaces.HasStudyAidHandler;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.obdevan.android.library.upgrade.UpgradeTrigger;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.profile.ProfileService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CloneStudyAidManager {

    private static Handler studyAidHandler;
    private static Handler copyStudyAidHandler;
    private static Handler delayedJobStatusHandler;
    private static Handler lastCreatedHandler;

    /**
     * Subject id from the clone reply, kept between handlers because the last-created lookup needs
     * it after the job finishes; each clone reply overwrites it.
     */
    private static int subjectId;

    /**
     * Requests the status of a delayed job; the reply goes to delayedJobStatusHandler, so doClone
     * must have set that handler first.
     */
    private static void getJobStatus(Context context, int jobId) {
        ApiClient.getInstance().doCallWithNoBody(context, EnvironmentHelper.getDelayedJobStatusUrl(jobId), "GET", true, null, delayedJobStatusHandler);
    }

    /**
     * The handlers are built before the request so replies have somewhere to go; the copy
     * handler's constructor throws if the activity lacks HasStudyAidHandler, which stops the clone
     * before any request is sent. The handlers take no Looper argument, so this must run on a
     * thread with a Looper, and replies are handled there.
     */
    public static void doClone(Activity activity, int studyAidId) {
        copyStudyAidHandler = new CopyStudyAidHandler(activity);
        delayedJobStatusHandler = new DelayedJobStatusHandler(activity);
        lastCreatedHandler = new LastCreatedHandler(activity);

        ApiClient.getInstance().doCallWithNoBody(activity, EnvironmentHelper.getCloneStudyAidUrl(studyAidId), "POST", true, null, copyStudyAidHandler);
    }

    /**
     * Undoes the loading state shown during cloning; the activity must be a BaseActivity or the
     * cast throws ClassCastException.
     */
    private static void onError(Activity activity) {
        ((BaseActivity) activity).hideLoadingProgressDialog();
        ((BaseActivity) activity).setLoadingStudyAid(false);
    }

    /**
     * Handles the last-created study aid reply and passes the found id on to the activity's own
     * study aid request.
     */
    private static class LastCreatedHandler extends Handler {
        private WeakReference<Activity> activity;

        public LastCreatedHandler(Activity activity) {
            if (!(activity instanceof HasStudyAidHandler)) throw new ObdeVanException("Calling activity " + activity.getClass().getSimpleName() + " does not implement " + HasStudyAidHandler.class.getName());
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            // The activity is held weakly, so a reply that arrives after it was collected is
            // dropped without any dialog or cleanup.
            if (activity.get() == null) {
                return;
            }
            Bundle b = m.getData();
            String url = b.getString("target_url");
            if (b.containsKey("response")) {
                String dataString = b.getString("response");
                try {
                    JSONObject json = new JSONObject(dataString);

                    if (json.optBoolean("success")) {
                        ProfileService.requestProfile(activity.get());

                        // The profile is requested before the study aid is fetched, and a missing
                        // id gives 0 from optInt; the study aid reply goes to the activity's
                        // handler rather than one in this class, so the chain ends here.
                        ApiClient.getInstance().doCallWithNoBody(activity.get(), EnvironmentHelper.getStudyAidUrl(json.optInt("id")), "GET", true, null, ((HasStudyAidHandler) activity.get()).getStudyAidHandler());
                    } else {
                        DialogHelper.showConnectionErrorDialog(activity.get());
                        onError(activity.get());
                    }
                } catch (Exception ex) {
                    Log.e(getClass().getSimpleName(), ex.toString());
                    CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("CloneStudyAidManager.LastCreatedHandler:" + url, ex));
                    onError(activity.get());
                }
            } else {
                DialogHelper.showConnectionErrorDialog(activity.get());
                onError(activity.get());
            }
        }
    }

    private static class CopyStudyAidHandler extends Handler {
        private WeakReference<Activity> activity;

        public CopyStudyAidHandler(Activity activity) {
            if (!(activity instanceof HasStudyAidHandler)) throw new ObdeVanException("Calling activity " + activity.getClass().getSimpleName() + " does not implement " + HasStudyAidHandler.class.getName());
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            if (activity.get() == null) {
                return;
            }
            Bundle b = m.getData();
            String url = b.getString("target_url");
            if (b.containsKey("response")) {
                String dataString = b.getString("response");
                try {
                    JSONObject json = new JSONObject(dataString);
                    // A success reply carries job_id and subject_id; a missing job_id falls back
                    // to -1 and no polling starts.
                    if (json.optBoolean("success")) {
                        int jobId = json.optInt("job_id", -1);
                        subjectId = json.optInt("subject_id");
                        if (jobId > -1) {
                            getJobStatus(activity.get(), jobId);
                        }
                    } else {
                        // A quota_reached status, compared ignoring case, opens the upgrade
                        // overlay tagged with the clone trigger instead of an error dialog; either
                        // way the loading state is cleared.
                        if (json.optString("status").equalsIgnoreCase("quota_reached")) {
                            Intent upgradeActivityIntent = new Intent(activity.get(), UpgradeOverlayActivity.class);
                            upgradeActivityIntent.putExtra("UPGRADE_TRIGGER", UpgradeTrigger.CLONE_STUDY_AID.name());
                            ((BaseActivity) activity.get()).showOverlayActivity(upgradeActivityIntent, 1001);
                        } else {
                            DialogHelper.showConnectionErrorDialog(activity.get(), json.optString("message"));
                        }

                        onError(activity.get());
                    }
                } catch (Exception ex) {
                    Log.e(getClass().getSimpleName(), ex.toString());
                    CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("CloneStudyAidManager.CopyStudyAidHandler:" + url, ex));
                    onError(activity.get());
                }
            } else {
                DialogHelper.showConnectionErrorDialog(activity.get());
                onError(activity.get());
            }
        }
    }

    /**
     * Polls one delayed job until the server reports no status for it, then switches to the
     * last-created lookup.
     */
    private static class DelayedJobStatusHandler extends Handler {
        private WeakReference<Activity> activity;

        public DelayedJobStatusHandler(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            if (activity.get() == null) {
                return;
            }
            Bundle b = m.getData();
            String url = b.getString("target_url");
            if (b.containsKey("response")) {
                String dataString = b.getString("response");
                try {
                    JSONObject json = new JSONObject(dataString);

                    final int jobId = json.optInt("job_id", -1);

                    // A reply without job_id is treated as a failure; any status other than
                    // "none", including a missing one, schedules another poll.
                    if (jobId > -1) {
                        if ("none".equals(json.optString("status"))) {
                            // Job status is no longer available, so get the last created Study Aid instead
                            ApiClient.getInstance().doCallWithNoBody(activity.get(), EnvironmentHelper.getLastCreatedStudyAidUrl(subjectId), "GET", true, null, lastCreatedHandler);
                        } else {
                            // The next poll is posted to this handler 2000 ms later, and each
                            // reply repeats this decision, so polling continues for as long as the
                            // job reports a status.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getJobStatus(activity.get(), jobId);
                                }
                            }, 2000);
                        }
                    } else {
                        DialogHelper.showConnectionErrorDialog(activity.get());
                        onError(activity.get());
                    }
                } catch (Exception ex) {
                    Log.e(getClass().getSimpleName(), ex.toString());
                    CrashlyticsHelper.logNonFatalException(activity.get(), new ObdeVanException("CloneStudyAidManager.DelayedJobStatusHandler:" + url, ex));
                    onError(activity.get());
                }
            } else if (b.containsKey("error")) {
                DialogHelper.showConnectionErrorDialog(activity.get(), b.getString("error"));
                onError(activity.get());
            } else {
                DialogHelper.showConnectionErrorDialog(activity.get());
                onError(activity.get());
            }
        }
    }
}
