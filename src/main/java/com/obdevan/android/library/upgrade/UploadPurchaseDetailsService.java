/*
 * Sends a stored Play Store purchase to the payments endpoint and handles the server's answer. The
 * constructor keeps the raw purchase JSON and a weak reference to the context. upload() checks
 * connectivity, parses the JSON into PlayStorePurchaseDetails and posts a body built from it
 * through ApiClient, passing a handler that reads the reply. On confirmed success the handler
 * deletes the saved purchase, requests the profile and closes an UpgradeOverlayActivity host. A
 * missing connection, bad JSON or a reply without success all go to onUploadfailed, which saves
 * the purchase again and shows an error dialog.
 */
package com.obdevan.android.library.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.PlayStorePurchaseDetails;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.profile.ProfileService;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPurchaseDetailsService {

    /**
     * Weak, so a pending request does not hold the activity; every get() may return null once the
     * context has been collected.
     */
    private WeakReference<Context> context;
    /**
     * Raw purchase JSON; it is parsed for the request body and, on failure, written unchanged to
     * PurchaseStore.
     */
    private String purchaseData;

    public UploadPurchaseDetailsService(String purchaseData, Context context) {
        this.purchaseData = purchaseData;
        this.context = new WeakReference<>(context);
    }

    /**
     * Either starts an asynchronous POST whose outcome reaches UploadPurchaseDetailsHandler, or
     * fails at once through onUploadfailed when there is no connection or the JSON does not parse.
     */
    public void upload() {
        if (ApiClient.getInstance().doesDeviceHaveConnection(context.get())) {
            try {
                // Malformed purchaseData throws JSONException here, so the same string is saved by
                // onUploadfailed rather than sent.
                PlayStorePurchaseDetails purchase = new PlayStorePurchaseDetails(new JSONObject(purchaseData));
                JsonObject requestBody = new JsonObject();
                requestBody.addProperty("payment_origin", purchase.getPackageName());
                requestBody.addProperty("product_id", purchase.getProductId());
                requestBody.addProperty("receipt", purchase.getPurchaseToken());
                requestBody.addProperty("price_cents", purchase.getPriceCents());
                requestBody.addProperty("currency_code", purchase.getCurrencyCode());
                // The handler holds this service strongly, so the service lives until the reply is
                // handled.
                ApiClient.getInstance().doCallWithJsonBody(context.get(), EnvironmentHelper.getPaymentsUrl(), "POST", true, requestBody, null, new UploadPurchaseDetailsHandler(this));
            } catch (JSONException ex) {
                Log.e(getClass().getSimpleName() + ".upload()", ex.getMessage());
                onUploadfailed(ex.getMessage());
            }
        } else {
            onUploadfailed("No connection");
        }
    }

    /**
     * Static nested class, so it holds only the service it is given; the context is still reached
     * through the service's weak reference.
     */
    private static class UploadPurchaseDetailsHandler extends Handler {

        UploadPurchaseDetailsService service;

        public UploadPurchaseDetailsHandler(UploadPurchaseDetailsService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            // Used only to label the crash report when the reply cannot be parsed.
            String url = bundle.getString("target_url");
            Log.d("debug test", String.valueOf(msg.getData().getString("response")));

            // A message without a "response" key is ignored: nothing is stored, deleted or shown.
            if (bundle.containsKey("response")) {
                String dataString = bundle.getString("response");

                try {
                    JSONObject jsonResponse = new JSONObject(dataString);
                    // A missing or non-boolean "success" throws JSONException and takes the catch
                    // path, just like an unparsable body.
                    if (jsonResponse.getBoolean("success")) {
                        Log.i(UploadPurchaseDetailsHandler.class.getSimpleName() + ".handleMessage()", "Purchase details succesfully uploaded to server");
                        if (service.context.get() instanceof BaseActivity) {
                            ((BaseActivity) service.context.get()).trackEvent("User", "Upgrade Successful", "");
                        }
                        // The purchase is removed from the store only after the server confirms
                        // it, so an unconfirmed purchase stays saved.
                        PurchaseStore.delete(service.context.get());
                        ProfileService.requestProfile(service.context.get());
                        if (service.context.get() instanceof UpgradeOverlayActivity) {
                            ((UpgradeOverlayActivity) service.context.get()).finish();
                        }
                    } else {
                        // Used when the server reports failure without a "message" field.
                        String message = "No error message";
                        if (jsonResponse.has("message")) {
                            message = jsonResponse.getString("message");
                        }
                        Log.i(UploadPurchaseDetailsHandler.class.getSimpleName() + ".handleMessage()", "Purchase details upload failed... saving to PurchaseStore");
                        service.onUploadfailed(message);
                    }
                } catch (JSONException ex) {
                    Log.e(UploadPurchaseDetailsHandler.class.getSimpleName() + ".handleMessage()", ex.getMessage());
                    CrashlyticsHelper.logNonFatalException(service.context.get(), new ObdeVanException("UploadPurchaseDetailsService.UploadPurchaseDetailsHandler:" + url, ex));
                    service.onUploadfailed(ex.getMessage());
                }
            }
        }
    }

    /**
     * Common failure path: saves the purchase first, then reports a non-fatal exception, then
     * shows a dialog, so the record is kept whatever happens in the UI.
     */
    private void onUploadfailed(String message) {
        PurchaseStore.save(context.get(), purchaseData);
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        // Prefers the in-memory profile and falls back to the stored credential; a result of 0 or
        // less is reported as "UNKNOWN", so userId 0 gives "Upgrade upload failed for user UNKNOWN
        // (message)".
        final int userId;
        if(Globals.profile != null){
            userId = Globals.profile.getUserId();
        }else{
            userId = CredentialStore.getUserId(context.get());
        }

        CrashlyticsHelper.logNonFatalException(context.get(), new ObdeVanException(String.format("UploadPurchaseDetailsService.onUploadfailed:Upgrade upload failed for user %s (%s).", userId > 0 ? userId: "UNKNOWN", message)));
        DialogHelper.showDialogWithOptions(context.get(), R.string.error, R.string.upgrade_overlay_error_purchase_details_update_failed, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, context.get() instanceof UpgradeOverlayActivity ? new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((UpgradeOverlayActivity) context.get()).finish();
            }
        } : null);
    }
}
