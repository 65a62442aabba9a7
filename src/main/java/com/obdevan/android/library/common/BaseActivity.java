/*
 * Gives every screen shared plumbing that subclasses call into. The lifecycle callbacks keep an
 * active flag, and they register a local-broadcast receiver only between onResume and onPause, so
 * an in-app message dialog appears only on the screen in front. Permission requests are filed by
 * request code in two maps. The result callback takes both entries out again and passes the action
 * and a permission-to-granted map to afterPermissionResult. The show and hide methods share one
 * loading dialog field, and attached fragments are collected in a list as they attach.
 */
package com.obdevan.android.library.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obdevan.android.library.R;
import com.obdevan.android.library.model.alerts.Notification;
import com.obdevan.android.library.utilities.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: tracking, runtime permissions, the loading dialog, overlay screens
 * and the in-app message shown when a push notification arrives while a screen is in front.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * onAttachFragment fills this in attach order, and nothing in this class removes entries, so
     * it also keeps fragments that have since been detached.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Local broadcast action that this screen listens for while resumed. The intent carries a
     * Notification under Notification.NOTIFICATION and may carry an Intent under "target_intent".
     */
    public static final String ACTION_SNACKBAR = "com.obdevan.android.library.common.SNACKBAR";

    /**
     * Set in onCreate and onStart and cleared in onStop and onDestroy; isActive reads it together
     * with isFinishing.
     */
    private boolean active;
    /**
     * Only stored here; subclasses set and read it.
     */
    private boolean loadingStudyAid;
    /**
     * The screen's single loading or progress dialog; it is null before the first show and after
     * hideLoadingProgressDialog.
     */
    private AlertDialog loadingProgressDialog;
    private View snackbarView;

    /**
     * Maps request code to action; requestPermissions fills it and onRequestPermissionsResult
     * empties it. A second request with the same code made before the first result replaces the
     * first one's action and parameters.
     */
    private final Map<Integer, String> permissionRequestActions = new HashMap<>();
    private final Map<Integer, Map<String, Object>> permissionRequestParameters = new HashMap<>();
    /**
     * Parameters of the request whose result came in last; afterPermissionResult returns them, and
     * the next result overwrites them.
     */
    private Map<String, Object> permissionCallbackParameters;

    private final BroadcastReceiver snackbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers to its receivers on the main thread, so the dialog
            // can be built here directly.
            showNotificationMessage(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so only the resumed screen receives
        // ACTION_SNACKBAR; a screen in the background never shows the message.
        LocalBroadcastManager.getInstance(this).registerReceiver(snackbarReceiver, new IntentFilter(ACTION_SNACKBAR));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(snackbarReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        active = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        active = false;
        // Dismisses a dialog that is still showing so it is not left attached to a window that is
        // going away.
        hideLoadingProgressDialog();
        super.onDestroy();
    }

    /**
     * True while the screen is created or visible; dialogs are only shown then.
     */
    public boolean isActive() {
        // isFinishing covers the time after finish() and before onStop, while active is still
        // true.
        return active && !isFinishing();
    }

    public BaseApplication getMyApplication() {
        // Throws ClassCastException unless the app's Application class is a BaseApplication.
        return (BaseApplication) getApplication();
    }

    public void trackScreen(String screenLabel) {
        getMyApplication().trackGAScreen(screenLabel);
    }

    public void trackEvent(String category, String action, String label) {
        getMyApplication().trackGAEvent(category, action, label);
    }

    // Permissions

    public boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions; afterPermissionResult then gets the action and the results, and
     * hands back the callback parameters given here.
     */
    public void requestPermissions(String[] permissions, int requestCode, String action, Map<String, Object> callbackParameters) {
        // Stored before the request is sent so the result callback can find them; null
        // callbackParameters are handed back as null.
        permissionRequestActions.put(requestCode, action);
        permissionRequestParameters.put(requestCode, callbackParameters);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for codes that did not go through the four-argument requestPermissions, or that
        // were already handled, stop here and never reach afterPermissionResult.
        if (!permissionRequestActions.containsKey(requestCode)) {
            return;
        }

        String action = permissionRequestActions.remove(requestCode);
        permissionCallbackParameters = permissionRequestParameters.remove(requestCode);

        Map<String, Boolean> results = new HashMap<>();
        // Pairs names and grants by index and stops at the shorter array. For example, {CAMERA,
        // RECORD_AUDIO} with {GRANTED, DENIED} gives {CAMERA=true, RECORD_AUDIO=false}, and an
        // interrupted request with empty arrays gives an empty map.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }

        afterPermissionResult(action, results);
    }

    /**
     * Hook for subclasses; returns the callback parameters given to requestPermissions.
     */
    protected Map<String, Object> afterPermissionResult(String action, Map<String, Boolean> results) {
        // Overrides can call super to get the parameters stored for this result.
        return permissionCallbackParameters;
    }

    // Loading dialogs

    public void showLoadingProgressDialog() {
        showLoadingProgressDialog(true);
    }

    public void showLoadingProgressDialog(boolean isCancelable) {
        // When a dialog is already showing, it returns at once and keeps that dialog and its
        // cancelable setting.
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            return;
        }
        loadingProgressDialog = DialogHelper.getMinimalProgressDialog(this);
        loadingProgressDialog.setCancelable(isCancelable);
        // When the screen is not active, the dialog is still built and stored, but it is not
        // shown.
        if (isActive()) {
            loadingProgressDialog.show();
        }
    }

    public void showProgressDialog(int messageResourceId, boolean isCancelable) {
        // Unlike the minimal variant, this always replaces any dialog that is already showing.
        hideLoadingProgressDialog();
        loadingProgressDialog = DialogHelper.getProgressDialog(this, R.string.app_name, messageResourceId, isCancelable);
        if (isActive()) {
            loadingProgressDialog.show();
        }
    }

    public void hideLoadingProgressDialog() {
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
        // Reset even when the dialog was not showing, so the next call builds a fresh one.
        loadingProgressDialog = null;
    }

    public boolean isLoadingStudyAid() {
        return loadingStudyAid;
    }

    public void setLoadingStudyAid(boolean loadingStudyAid) {
        this.loadingStudyAid = loadingStudyAid;
    }

    // Overlays

    public void showOverlayActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // Called right after startActivityForResult so the slide-up animation applies to this
        // transition.
        overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
    }

    public void showOverlayActivityWithNoAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // Zero for both means no enter or exit animation.
        overridePendingTransition(0, 0);
    }

    // In-app notification messages

    public View getSnackbarView() {
        return snackbarView;
    }

    public void setSnackbarView(View snackbarView) {
        this.snackbarView = snackbarView;
    }

    /**
     * A push notification arrived while this screen is in front: its title and body are shown,
     * and OK opens the screen the notification points to ("target_intent").
     */
    private void showNotificationMessage(Intent intent) {
        // Without a Notification extra, nothing is tracked or shown; "target_intent" may be
        // absent.
        Notification notification = intent.getParcelableExtra(Notification.NOTIFICATION);
        final Intent targetIntent = intent.getParcelableExtra("target_intent");
        if (notification == null) {
            return;
        }

        trackEvent("Notifications", "Raised Notification", Constants.GA_LABEL_SNACKBAR);

        DialogHelper.showDialogWithOptions(this, notification.title, notification.body,
                getString(R.string.ok), getString(R.string.dismiss_label),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With no target intent, OK just closes the dialog, the same as Dismiss.
                        if (targetIntent != null) {
                            startActivity(targetIntent);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Tells the screens listening for SUBJECTS_UPDATED_BROADCAST that Globals.subjects changed.
     */
    public void notifySubjectsUpdated() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.INTENT_ACTION_SUBJECTS_UPDATED_BROADCAST));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        fragments.add(fragment);
    }

    /**
     * The fragments attached to this activity (the served support library's FragmentManager
     * cannot list them).
     */
    public List<Fragment> getFragments() {
        // Returns the live list, so callers see later attachments and any change they make affects
        // this activity.
        return fragments;
    }
}
