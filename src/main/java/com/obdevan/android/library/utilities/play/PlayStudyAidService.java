/*
 * Sends the user to an external app for a study aid: it launches that app if it is installed, or
 * its Play Store listing if it is not. playResource picks the branch from an install check and
 * from a SharedPreferences flag. The first time through it shows a yes/no dialog and sets the flag
 * at once. Every later call skips the dialog and acts directly. Both launch paths then report an
 * analytics event through the application object, labelled by which branch was taken.
 */
package com.obdevan.android.library.utilities.play;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseApplication;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.IntentHelper;

public class PlayStudyAidService {

    /**
     * Opens study aid id in the external app, or sends the user to its store listing. The install
     * check decides which action, and the prompt flag decides whether the user is asked first.
     * Only openConsumptionApp receives id; the store branch ignores it.
     */
    public void playResource(final Activity activity, final int id) {

        if (IntentHelper.isAppInstalled(activity, "com.valrevex.android")) {

            // The flag is shared with the not-installed branch. If the prompt was answered once
            // while the app was missing, a later call after installing launches the app without
            // asking.
            if (hasConsumptionAppPromptBeenShownBefore(activity)) {

                Log.d(activity.getClass().getSimpleName() + ".playResource()", "Consumption app is installed, launching it.");
                openConsumptionApp(activity, id);
            } else {

                // Only the Yes listener launches anything; No just dismisses, so nothing is
                // tracked on a refusal.
                DialogHelper.showDialogWithOptions(
                        activity,
                        R.string.play_confirmation_dialog_title,
                        R.string.play_open_consumption_app_confirmation_dialog_message,
                        R.string.yes,
                        R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Try to open Consumption app
                                Log.d(activity.getClass().getSimpleName() + ".playDeck()", "Consumption app is installed, launching it.");
                                openConsumptionApp(activity, id);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                // Runs right after the dialog is shown, not from a button handler. The flag is set
                // whatever the user answers, including No or dismissing the dialog, so this dialog
                // appears at most once per preference store.
                saveConsumptionAppPromptShownPreference(activity);
            }
        } else {

            // Same rule as the installed branch: once the flag is set, the Play Store opens with
            // no confirmation.
            if (hasConsumptionAppPromptBeenShownBefore(activity)) {

                Log.d(activity.getClass().getSimpleName() + ".playResource()", "Consumption app is not installed, launching Play Store.");
                openConsumptionAppInPlayStore(activity);
            } else {

                DialogHelper.showDialogWithOptions(
                        activity,
                        R.string.play_confirmation_dialog_title,
                        R.string.play_redirect_to_play_store_confirmation_dialog_message,
                        R.string.yes,
                        R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Open Consumption App listing in Play Store
                                Log.d(activity.getClass().getSimpleName() + ".playDeck()", "Consumption app is not installed, launching Play Store.");
                                openConsumptionAppInPlayStore(activity);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                saveConsumptionAppPromptShownPreference(activity);
            }
        }
    }

    /**
     * Returns false when the key has never been written, so a fresh install always gets the dialog
     * once.
     */
    public boolean hasConsumptionAppPromptBeenShownBefore(Activity activity) {

        SharedPreferences generalPreferences = activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        return generalPreferences.getBoolean("consumption_app_prompt_shown", false);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preference is updated at once. A
     * call to hasConsumptionAppPromptBeenShownBefore right after this already sees true.
     */
    public void saveConsumptionAppPromptShownPreference(Activity activity) {

        SharedPreferences generalPreferences = activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = generalPreferences.edit();
        editor.putBoolean("consumption_app_prompt_shown", true);
        editor.apply();
    }

    /**
     * Launches the app first and then tracks the event. The label records that the installed
     * branch was taken.
     */
    public void openConsumptionApp(Activity activity, int studyAidId) {

        IntentHelper.openConsumptionApp(activity, studyAidId);
        trackEvent(activity, "User", getPlayStudyAidGaEventName(), "Consumption App Installed");
    }

    public void openConsumptionAppInPlayStore(Activity activity) {

        // Open Consumption App listing in Play Store
        IntentHelper.openAppInPlayStore(activity, "com.valrevex.android");
        trackEvent(activity, "User", getPlayStudyAidGaEventName(), "Consumption App Not Installed");
    }

    /**
     * A null activity skips tracking silently. The application must be a BaseApplication,
     * otherwise the cast throws ClassCastException.
     */
    public void trackEvent(Activity activity, String category, String action, String label) {
        if (activity != null) {
            ((BaseApplication)activity.getApplication()).trackGAEvent(category, action, label);
        }
    }

    /**
     * Protected so a subclass can change the analytics action name that both launch methods send.
     */
    protected String getPlayStudyAidGaEventName() {
        return "Play";
    }
}
