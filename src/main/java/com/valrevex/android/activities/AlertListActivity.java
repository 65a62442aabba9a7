package com.valrevex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.model.alerts.Alert;
import com.obdevan.android.library.model.alerts.AlertActionItem;
import com.obdevan.android.library.model.alerts.AlertItemType;
import com.obdevan.android.library.model.alerts.AlertResponse;
import com.obdevan.android.library.model.alerts.AlertsMarkAsReadResponse;
import com.obdevan.android.library.model.alerts.LoadMoreAlertItem;
import com.obdevan.android.library.model.alerts.Notification;
import com.obdevan.android.library.utilities.AlertListAdapter;
import com.obdevan.android.library.utilities.UIUtils;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the current user's alerts, newest first, a page at a time. Alerts shown are marked read on
 * the server; a tap opens what the alert is about through NotificationsActivity.
 */
public class AlertListActivity extends BaseActivity implements AlertListAdapter.AlertListItemClickListener {

    private static final int PAGE_SIZE = 20;

    private ObdeVanService obdeVanService;
    private RecyclerView alertListRecyclerView;
    private LinearLayoutManager layoutManager;
    private AlertListAdapter adapter;

    /**
     * date_time of the next page, or null when the last page has been loaded.
     */
    private String nextPageDateTime;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover_groups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        UIUtils.configureActionBar(this, "Notifications");

        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_fragment);
        LayoutInflater.from(this).inflate(R.layout.fragment_note_index, contentLayout, true);

        obdeVanService = ServiceGenerator.getObdeVanService(this);

        adapter = new AlertListAdapter(this, new ArrayList<AlertItemType>());
        layoutManager = new LinearLayoutManager(this);
        alertListRecyclerView = (RecyclerView) findViewById(R.id.alert_list_recycler_view);
        alertListRecyclerView.setLayoutManager(layoutManager);
        alertListRecyclerView.setAdapter(adapter);
        alertListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the load-more row at the end comes into view.
                if (!isLoading && nextPageDateTime != null
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    requestAlerts(nextPageDateTime);
                }
            }
        });

        showLoadingProgressDialog();
        requestAlerts(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Notifications Screen");
    }

    /**
     * Asks for the page of alerts before dateTime; null asks for the newest page.
     */
    private void requestAlerts(String dateTime) {
        isLoading = true;
        Call<AlertResponse> call = obdeVanService.getAlerts(dateTime, PAGE_SIZE, Locale.getDefault().getLanguage());
        call.enqueue(new Callback<AlertResponse>() {
            @Override
            public void onResponse(Call<AlertResponse> call, Response<AlertResponse> response) {
                isLoading = false;
                hideLoadingProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    onAlertsLoaded(response.body());
                } else {
                    Log.w("AlertListActivity.requestAlerts", "Alerts could not be loaded: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<AlertResponse> call, Throwable t) {
                isLoading = false;
                hideLoadingProgressDialog();
                Log.w("AlertListActivity.requestAlerts", "Alerts could not be loaded.", t);
            }
        });
    }

    private void onAlertsLoaded(AlertResponse alertResponse) {
        adapter.removeLoadingMore();

        // Alert types the app cannot show are left out, as in the unread count.
        ArrayList<AlertItemType> alerts = new ArrayList<>();
        if (alertResponse.alerts != null) {
            for (Alert alert : alertResponse.alerts) {
                if (alert.isSupported() && alert.action_items != null && !alert.action_items.isEmpty()) {
                    alerts.add(alert);
                }
            }
        }

        nextPageDateTime = getNextPageDateTime(alertResponse.next);
        if (alertResponse.alerts == null || alertResponse.alerts.size() < PAGE_SIZE) {
            nextPageDateTime = null;
        }

        if (nextPageDateTime != null) {
            alerts.add(new LoadMoreAlertItem());
        }
        adapter.addToAlertsList(alerts, nextPageDateTime == null);

        markAsRead(alerts);
    }

    /**
     * "next" is either the date_time of the next page or a URL carrying it.
     */
    private String getNextPageDateTime(String next) {
        if (TextUtils.isEmpty(next) || "null".equals(next)) {
            return null;
        }
        if (next.contains("date_time=")) {
            return Uri.parse(next).getQueryParameter("date_time");
        }
        return next;
    }

    /**
     * Marks the unread action items of the alerts as read, grouped by type:
     * {"mark_as_read": {"<type>": ["<id>", ...]}}.
     */
    private void markAsRead(ArrayList<AlertItemType> alerts) {
        JsonObject typeList = new JsonObject();
        for (AlertItemType alertItemType : alerts) {
            if (!(alertItemType instanceof Alert)) {
                continue;
            }
            for (AlertActionItem actionItem : ((Alert) alertItemType).action_items) {
                if (actionItem.is_read) {
                    continue;
                }
                String type = actionItem.type != null ? actionItem.type : ((Alert) alertItemType).type;
                if (!typeList.has(type)) {
                    typeList.add(type, new JsonArray());
                }
                typeList.getAsJsonArray(type).add(String.valueOf(actionItem.id));
            }
        }

        if (typeList.entrySet().isEmpty()) {
            return;
        }

        JsonObject params = new JsonObject();
        params.add("mark_as_read", typeList);

        Call<AlertsMarkAsReadResponse> call = obdeVanService.markAlertsAsRead(params);
        call.enqueue(new Callback<AlertsMarkAsReadResponse>() {
            @Override
            public void onResponse(Call<AlertsMarkAsReadResponse> call, Response<AlertsMarkAsReadResponse> response) {
                // The badges recount the unread alerts.
                LocalBroadcastManager.getInstance(AlertListActivity.this).sendBroadcast(new Intent("com.obdevan.android.library.common.ACTION_CHECK_NOTIFICATION_COUNTS"));
            }

            @Override
            public void onFailure(Call<AlertsMarkAsReadResponse> call, Throwable t) {
                Log.w("AlertListActivity.markAsRead", "Alerts could not be marked as read.", t);
            }
        });
    }

    @Override
    public void onAlertListItemClick(Alert alert) {
        String action = getNotificationAction(alert.type);
        if (action == null) {
            return;
        }

        AlertActionItem actionItem = alert.action_items.get(0);

        Notification notification = new Notification();
        notification.id = String.valueOf(actionItem.id);
        notification.type = alert.type;
        notification.action = action;
        // Friend alerts lead to the other user's profile; the others to their status update or
        // group.
        if (Alert.ALERT_FRIEND_INVITE_ACTION.equals(alert.type) || Alert.ALERT_FRIEND_ACCEPT_ACTION.equals(alert.type)) {
            notification.actionId = String.valueOf(actionItem.performer_id);
        } else {
            notification.actionId = String.valueOf(actionItem.action_id);
        }
        notification.title = actionItem.performer_name;
        notification.body = alert.content;

        trackEvent("User", "Open Alert", alert.type);

        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra(Notification.NOTIFICATION, notification);
        intent.putExtra("from_snackbar", true);
        startActivity(intent);
    }

    /**
     * The push notification action that opens the same screen as the alert type, or null when
     * there is none.
     */
    private String getNotificationAction(String alertType) {
        if (alertType == null) {
            return null;
        }
        switch (alertType) {
            case Alert.ALERT_FRIEND_INVITE_ACTION:
                return "friend_request";
            case Alert.ALERT_FRIEND_ACCEPT_ACTION:
                return "friend_accepted";
            case Alert.ALERT_STATUS_UPDATE_LIKE_ACTION:
                return "status_like";
            case Alert.ALERT_STATUS_UPDATE_COMMENT_LIKE_ACTION:
                return "comment_like";
            case Alert.ALERT_STATUS_UPDATE_COMMENT_ACTION:
            case Alert.ALERT_STATUS_UPDATE_COMMENT_REPLY_ACTION:
                return "status_comment";
            case Alert.ALERT_GROUP_ACCEPTANCE_ACTION:
                return "group_request_accepted";
            default:
                return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_slow, R.anim.slide_out_right_no_fade);
    }
}
