/*
 * Shows two groups of switches built in code: server-backed ones from SERVER_SETTINGS and
 * device-only ones from DEVICE_SETTINGS. onCreate builds the rows from stored preferences, locks
 * the server switches and requests the config. Every server reply, after a load or a write, goes
 * through onConfigReceived, which copies each value into the preferences and the switches and
 * unlocks them. A changed server switch updates config and preferences at once, locks the switches
 * and sends the whole config back. A failed call shows the stored values and a connection error.
 */
package com.obdevan.android.library.notifications;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.alerts.PushNotificationConfig;
import com.obdevan.android.library.model.alerts.PushNotificationConfigResponse;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.obdevan.android.library.views.NotificationsSettingView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Push notification settings. The switches of the server's push notification config are loaded
 * from and written to the server, and mirrored into the default preferences under the same keys
 * ("enabled" and one per notification action), where incoming pushes are checked against them.
 * Sound and vibration are kept on the device only.
 */
public class NotificationsSettingsActivity extends BaseActivity {

    /**
     * Each row is {preference and config key, title, description}; a row's index is also its
     * view's index in serverSettingViews, and row 0 must stay "enabled" because
     * setServerSettingsEnabled treats view 0 as the master switch.
     */
    private static final String[][] SERVER_SETTINGS = {
            {"enabled", "Push notifications", "Receive notifications on this device"},
            {"friend_request", "Friend requests", "Someone wants to be your friend"},
            {"friend_accepted", "Accepted friend requests", "Someone accepted your friend request"},
            {"status_like", "Likes", "Someone likes your post"},
            {"comment_like", "Comment likes", "Someone likes your comment"},
            {"status_comment", "Comments", "Someone commented on your post"},
            {"group_request_accepted", "Groups", "Your request to join a group was accepted"},
    };

    /**
     * Same row shape; these keys are never sent to the server, and when nothing is stored only
     * play_sound starts on.
     */
    private static final String[][] DEVICE_SETTINGS = {
            {"play_sound", "Sound", "Play a sound for notifications"},
            {"vibrate", "Vibrate", "Vibrate for notifications"},
            {"do_not_disturb", "Do not disturb", "No sound or vibration from 22:00 to 08:00"},
    };

    private ObdeVanService obdeVanService;
    private SharedPreferences preferences;
    /**
     * Null until the first successful reply; while it is null, server switch changes are ignored
     * and the switches stay locked.
     */
    private PushNotificationConfig config;
    /**
     * Created in buildLayout, which must run before setServerSettingsEnabled or any reply handler
     * indexes into it.
     */
    private NotificationsSettingView[] serverSettingViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_label);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        obdeVanService = ServiceGenerator.getObdeVanService(this);

        // Must come before setServerSettingsEnabled, which reads serverSettingViews.
        setContentView(buildLayout());
        // Locked until the server config arrives, so no server setting can be changed before
        // config exists.
        setServerSettingsEnabled(false);

        if (getIntent().hasExtra("GA_ACTION")) {
            trackEvent("Notifications", getIntent().getStringExtra("GA_ACTION"), getIntent().getStringExtra("GA_LABEL"));
        }

        // Retrofit's enqueue runs the call off the main thread and on Android delivers the
        // callbacks on the main thread, so the handlers below may touch the views.
        requestConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Notification Settings Screen");
    }

    private void requestConfig() {
        obdeVanService.getPushNotificationConfig().enqueue(new Callback<PushNotificationConfigResponse>() {
            @Override
            public void onResponse(Call<PushNotificationConfigResponse> call, Response<PushNotificationConfigResponse> response) {
                PushNotificationConfigResponse body = response.body();
                // A non-2xx reply (null body), a false success flag or a missing config are all
                // handled like a network failure.
                if (body != null && body.success && body.push_notification_config != null) {
                    onConfigReceived(body.push_notification_config);
                } else {
                    onConfigFailed();
                }
            }

            @Override
            public void onFailure(Call<PushNotificationConfigResponse> call, Throwable t) {
                Log.e("NotificationsSettingsActivity.requestConfig", String.valueOf(t));
                onConfigFailed();
            }
        });
    }

    /**
     * Sends all seven values, not only the changed one, wrapped as
     * {"push_notification_config":{...}}.
     */
    private void writeConfig() {
        JsonObject values = new JsonObject();
        values.addProperty("enabled", config.enabled);
        values.addProperty("friend_request", config.friend_request);
        values.addProperty("friend_accepted", config.friend_accepted);
        values.addProperty("status_like", config.status_like);
        values.addProperty("comment_like", config.comment_like);
        values.addProperty("status_comment", config.status_comment);
        values.addProperty("group_request_accepted", config.group_request_accepted);

        JsonObject body = new JsonObject();
        body.add("push_notification_config", values);

        obdeVanService.writePushNotificationConfig(body).enqueue(new Callback<PushNotificationConfigResponse>() {
            @Override
            public void onResponse(Call<PushNotificationConfigResponse> call, Response<PushNotificationConfigResponse> response) {
                PushNotificationConfigResponse responseBody = response.body();
                if (responseBody != null && responseBody.success && responseBody.push_notification_config != null) {
                    // The config the server sends back replaces the local one, so the switches end
                    // up showing the server's values.
                    onConfigReceived(responseBody.push_notification_config);
                } else {
                    onConfigFailed();
                }
            }

            @Override
            public void onFailure(Call<PushNotificationConfigResponse> call, Throwable t) {
                Log.e("NotificationsSettingsActivity.writeConfig", String.valueOf(t));
                onConfigFailed();
            }
        });
    }

    private void onConfigReceived(PushNotificationConfig receivedConfig) {
        config = receivedConfig;

        SharedPreferences.Editor editor = preferences.edit();
        // Relies on getConfigValue knowing every SERVER_SETTINGS key; an unknown key would be
        // stored and shown as false.
        for (int i = 0; i < SERVER_SETTINGS.length; i++) {
            boolean value = getConfigValue(SERVER_SETTINGS[i][0]);
            editor.putBoolean(SERVER_SETTINGS[i][0], value);
            serverSettingViews[i].setChecked(value);
        }
        editor.apply();

        // Also reapplies the master rule from the new state of view 0.
        setServerSettingsEnabled(true);
    }

    /**
     * The switches show what is stored on the device and stay locked until the server answers.
     */
    private void onConfigFailed() {
        for (int i = 0; i < SERVER_SETTINGS.length; i++) {
            // Default true matches buildLayout; after a failed write the preference already holds
            // the new value, so the switch keeps the user's change.
            serverSettingViews[i].setChecked(preferences.getBoolean(SERVER_SETTINGS[i][0], true));
        }
        // After a failed first load config is still null and the switches stay locked; after a
        // failed write they unlock again with the local config.
        setServerSettingsEnabled(config != null);
        DialogHelper.showConnectionErrorDialog(this);
    }

    /**
     * Config and preferences are updated before the write, so whichever callback follows finds
     * both already holding the new value.
     */
    private void onServerSettingChanged(String key, boolean value) {
        if (config == null) {
            return;
        }
        setConfigValue(key, value);
        preferences.edit().putBoolean(key, value).apply();
        // The event label is the key plus " On" or " Off", for example "status_like Off".
        trackEvent("Notifications", "Change Notification Setting", key + (value ? " On" : " Off"));
        setServerSettingsEnabled(false);
        writeConfig();
    }

    private void setServerSettingsEnabled(boolean enabled) {
        // Reads view 0's checked state on each call: with enabled true and the master switch
        // unchecked, only view 0 is enabled and rows 1 onward stay locked.
        for (int i = 0; i < serverSettingViews.length; i++) {
            // The per-type switches only apply while notifications are on.
            boolean typeAllowed = i == 0 || serverSettingViews[0].isChecked();
            serverSettingViews[i].setEnabled(enabled && typeAllowed);
        }
    }

    /**
     * Maps a SERVER_SETTINGS key to its config field and must grow with setConfigValue,
     * writeConfig and SERVER_SETTINGS when a key is added; unknown keys give false.
     */
    private boolean getConfigValue(String key) {
        switch (key) {
            case "enabled": return config.enabled;
            case "friend_request": return config.friend_request;
            case "friend_accepted": return config.friend_accepted;
            case "status_like": return config.status_like;
            case "comment_like": return config.comment_like;
            case "status_comment": return config.status_comment;
            case "group_request_accepted": return config.group_request_accepted;
            default: return false;
        }
    }

    /**
     * Unknown keys leave config unchanged.
     */
    private void setConfigValue(String key, boolean value) {
        switch (key) {
            case "enabled": config.enabled = value; break;
            case "friend_request": config.friend_request = value; break;
            case "friend_accepted": config.friend_accepted = value; break;
            case "status_like": config.status_like = value; break;
            case "comment_like": config.comment_like = value; break;
            case "status_comment": config.status_comment = value; break;
            case "group_request_accepted": config.group_request_accepted = value; break;
        }
    }

    private ScrollView buildLayout() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);

        serverSettingViews = new NotificationsSettingView[SERVER_SETTINGS.length];
        for (int i = 0; i < SERVER_SETTINGS.length; i++) {
            final String key = SERVER_SETTINGS[i][0];
            // Initial state comes from preferences with default true, so on first launch every
            // server switch shows on until the server answers.
            NotificationsSettingView view = addSettingView(list, SERVER_SETTINGS[i], preferences.getBoolean(key, true));
            view.setOnSettingChangedListener(new NotificationsSettingView.OnSettingChangedListener() {
                @Override
                public void onSettingChange(boolean value) {
                    onServerSettingChanged(key, value);
                }
            });
            serverSettingViews[i] = view;
        }

        for (String[] setting : DEVICE_SETTINGS) {
            final String key = setting[0];
            // Only play_sound defaults on; vibrate and do_not_disturb default off.
            boolean defaultValue = "play_sound".equals(key);
            NotificationsSettingView view = addSettingView(list, setting, preferences.getBoolean(key, defaultValue));
            view.setOnSettingChangedListener(new NotificationsSettingView.OnSettingChangedListener() {
                @Override
                public void onSettingChange(boolean value) {
                    // Device switches write straight to preferences and never touch the server,
                    // config or the locking.
                    preferences.edit().putBoolean(key, value).apply();
                }
            });
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        return scrollView;
    }

    private NotificationsSettingView addSettingView(LinearLayout list, String[] setting, boolean checked) {
        NotificationsSettingView view = new NotificationsSettingView(this);
        view.setTitle(setting[1]);
        view.setDescription(setting[2]);
        view.setChecked(checked);
        // Each row fills the width and takes the height its content needs.
        list.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
