/*
 * Shows the upgrade prompt and runs a Google Play in-app billing (API version 3) subscription
 * purchase for a single product. onCreate binds the billing service, and once it connects, two
 * background tasks load the user's existing subscriptions and the product's details. Their results
 * set hasActiveSubscription and fill the screen with a message that depends on the price and on
 * the trigger read from the launching intent. The upgrade button either refuses because a
 * subscription is already active or opens the Play purchase screen with request code 1001, and
 * that screen's outcome comes back through onActivityResult. A successful purchase is turned into
 * a details JSON and uploaded, while cancellations and failures are tracked and reported as
 * non-fatal exceptions.
 */
package com.obdevan.android.library.upgrade;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.obdevan.android.library.R;
import com.obdevan.android.library.common.BaseOverlayActivity;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.model.PlayStoreProduct;
import com.obdevan.android.library.model.PlayStorePurchase;
import com.obdevan.android.library.model.PlayStorePurchaseDetails;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.DialogHelper;
import com.obdevan.android.library.utilities.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpgradeOverlayActivity extends BaseOverlayActivity {

    /** Billing response types. */
    private final int BILLING_RESPONSE_RESULT_USER_CANCELLED = 1;
    private final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    private final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Billing error names. */
    private final String BILLING_ERROR_SERVICE_UNAVAILABLE = "Service Unavailable";
    private final String BILLING_ERROR_BILLING_UNAVAILABLE = "Billing Unavailable";
    private final String BILLING_ERROR_ITEM_UNAVAILABLE = "Item Unavailable";
    private final String BILLING_ERROR_DEVELOPER_ERROR = "Developer Error";
    private final String BILLING_ERROR_ERROR = "Error";
    private final String BILLING_ERROR_ITEM_ALREADY_OWNED = "Item Already Owned";
    private final String BILLING_ERROR_ITEM_NOT_OWNED = "Item Not Owned";

    /**
     * The only subscription SKU this screen queries, checks for ownership and buys; the products
     * and purchases maps are both looked up by this key.
     */
    private static final String PRODUCT_ID = "premium_subscription_2017";

    private UpgradeTrigger trigger;
    private String analyticsLabel;
    private Map<Integer, String> billingErrorMap;
    /**
     * Starts empty, so populateActivity run before product details arrive takes the no-product
     * branch; onProductsLoaded replaces the whole map.
     */
    private Map<String, PlayStoreProduct> products = new HashMap<>();
    /**
     * Set to true only by onPurchasesLoaded when the product is found in the purchased state, and
     * never reset to false.
     */
    private boolean hasActiveSubscription;
    /**
     * Null until the connection callback fires and null again after a disconnect; every billing
     * call dereferences it.
     */
    private IInAppBillingService billingService;

    private TextView messageTextView;
    private ProgressBar messageProgressBar;

    @Override
    public void onBackPressed() {
        // When cancellable is false, which happens once a successful purchase starts uploading,
        // back presses do nothing at all.
        if (cancellable) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
            trackEvent("User", "Upgrade Cancelled (Prompt)", analyticsLabel);
        }
    }

    public void onUpgradeButtonClick(View button) {
        // The purchases task sets hasActiveSubscription, and an owned subscription leads to a
        // dialog whose OK closes the screen instead of starting a second purchase.
        if (hasActiveSubscription) {
            DialogHelper.showDialogWithOptions(UpgradeOverlayActivity.this, R.string.oops, R.string.upgrade_overlay_error_active_subscription_message, R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UpgradeOverlayActivity.this.finish();
                }
            }, null);
        } else {
            trackEvent("User", "Upgrade Started", analyticsLabel);
            // Result 1002 is recorded before the Play screen opens, so the caller receives it
            // unless a later back press replaces it with RESULT_CANCELED.
            setResult(1002);
            purchaseProduct(PRODUCT_ID);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProgressBar = (ProgressBar) findViewById(R.id.upgrade_activity_message_progress_bar);
        // Binding is asynchronous, so loading products and purchases waits for the connection
        // callback instead of running here.
        bindBillingService();
        trackScreen("Upgrade Screen");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when the connection callback has set billingService.
        if (billingService != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_upgrade;
    }

    @Override
    protected void getParametersFromIntent(Intent intent) {
        super.getParametersFromIntent(intent);
        // These defaults apply when the intent has no UPGRADE_TRIGGER extra.
        trigger = UpgradeTrigger.DEFAULT;
        analyticsLabel = "In App Advert";
        if (intent.hasExtra("UPGRADE_TRIGGER")) {
            // valueOf throws IllegalArgumentException for a name that is not a constant, and the
            // switch has no DEFAULT case, so an explicit "DEFAULT" extra reaches the throw;
            // callers wanting the default label must leave the extra out.
            trigger = UpgradeTrigger.valueOf(intent.getStringExtra("UPGRADE_TRIGGER"));
            switch (trigger) {
                case SETTINGS: analyticsLabel = "Settings"; break;
                case CREATE_STUDY_AID: analyticsLabel = "Create Study Aid"; break;
                case CLONE_STUDY_AID: analyticsLabel = "Clone Study Aid"; break;
                case MAKE_STUDY_AID_PRIVATE: analyticsLabel = "Make Study Aid Private"; break;
                case PROHIBIT_COPIES: analyticsLabel = "Prohibit Copies"; break;
                case CREATE_SUBJECT: analyticsLabel = "Create Subject"; break;
                case PIN_STUDY_AID: analyticsLabel = "Pin Study Aid"; break;
                case UPLOAD_MEDIA: analyticsLabel = "Upload Media"; break;
                default: throw new IllegalArgumentException(String.format("Unexpected trigger %s.", trigger.name()));
            }
        }
        trackEvent("User", "Upgrade Triggered", analyticsLabel);
    }

    @Override
    protected void populateActivity() {
        super.populateActivity();
        //Set upgrade button text using actual Google price
        String price = "";
        // Before onProductsLoaded runs, or when the SKU query returned nothing, the map has no
        // entry, so the button is disabled with the no-connection text and price stays empty.
        PlayStoreProduct product = products.get(PRODUCT_ID);
        if (product != null) {
            price = product.getPrice();
        } else {
            Button upgradeButton = (Button) findViewById(R.id.upgrade_activity_upgrade_button);
            upgradeButton.setText(R.string.no_connection);
            upgradeButton.setEnabled(false);
        }

        //Set message text and show it
        String message = getUpgradeMessage(trigger, price);
        messageTextView = (TextView) findViewById(R.id.upgrade_activity_message_text_view);
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
        // The progress bar is hidden only once a message has been set and shown.
        messageProgressBar.setVisibility(View.GONE);
    }

    private String getUpgradeMessage(UpgradeTrigger trigger, String price) {
        String message;
        // An empty price selects each message's no-price variant. For example, price "£2.99" with
        // CREATE_SUBJECT formats upgrade_overlay_message_quota_subject with that price, while an
        // empty price picks upgrade_overlay_message_quota_subject_no_price.
        boolean hasPrice = !TextUtils.isEmpty(price);
        switch (trigger) {
            case SETTINGS: message = hasPrice ? getString(R.string.upgrade_overlay_message_settings, price) : getString(R.string.upgrade_overlay_message_settings_no_price); break;
            case CREATE_STUDY_AID: message = hasPrice ? getString(R.string.upgrade_overlay_message_quota_resource, price) : getString(R.string.upgrade_overlay_message_quota_resource_no_price); break;
            case CLONE_STUDY_AID: message = hasPrice ? getString(R.string.upgrade_overlay_message_quota_resource, price) : getString(R.string.upgrade_overlay_message_quota_resource_no_price); break;
            case PIN_STUDY_AID: message = hasPrice ? getString(R.string.upgrade_overlay_message_quota_resource, price) : getString(R.string.upgrade_overlay_message_quota_resource_no_price); break;
            case UPLOAD_MEDIA:
                // The quota comes from the AVAILABLE_QUOTA extra, defaulting to 100000000 when
                // absent, and is passed through humanReadableByteCount before being formatted into
                // the message together with the price.
                long quotaLimit = getIntent().getLongExtra("AVAILABLE_QUOTA", 100000000);
                message = hasPrice ? String.format(getString(R.string.upgrade_overlay_message_media_quota), humanReadableByteCount(quotaLimit, true), price) : String.format(getString(R.string.upgrade_overlay_message_media_quota_no_price), humanReadableByteCount(quotaLimit, true));
                break;
            case MAKE_STUDY_AID_PRIVATE: message = hasPrice ? getString(R.string.upgrade_overlay_message_private, price) : getString(R.string.upgrade_overlay_message_private_no_price); break;
            case PROHIBIT_COPIES: message = hasPrice ? getString(R.string.upgrade_overlay_message_prohibit_copies, price) : getString(R.string.upgrade_overlay_message_prohibit_copies_no_price); break;
            case CREATE_SUBJECT: message = hasPrice ? getString(R.string.upgrade_overlay_message_quota_subject, price) : getString(R.string.upgrade_overlay_message_quota_subject_no_price); break;
            case DEFAULT: message = hasPrice ? getString(R.string.upgrade_overlay_message_settings, price) : getString(R.string.upgrade_overlay_message_settings_no_price); break;
            default: message = hasPrice ? getString(R.string.upgrade_overlay_message_settings, price) : getString(R.string.upgrade_overlay_message_settings_no_price);
        }
        return message;
    }

    //handle response from billing screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.w(getClass().getSimpleName()+".onActivityResult()", "...has been called");
        Log.w(getClass().getSimpleName()+".onActivityResult()", "requestCode = " + requestCode + "\n resultCode = " + resultCode + "\n responseCode = " + data.getIntExtra("RESPONSE_CODE", 0));

        // 1001 is the request code purchaseProduct passes to startIntentSenderForResult; any other
        // request code is only logged.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                JSONObject purchaseJo = null;
                try {
                    trackEvent("User", "Payment Successful", analyticsLabel);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    // INAPP_PURCHASE_DATA holds the purchase JSON returned by the Play purchase
                    // screen, and a parse failure here goes to the catch below.
                    purchaseJo = new JSONObject(purchaseData);
                    PlayStorePurchase purchase = new PlayStorePurchase(purchaseJo);
                    // The product is looked up by the purchase's own productId, so the details
                    // combine the loaded SKU details with this purchase.
                    String purchaseDetails = PlayStorePurchaseDetails.getPurchaseDetailsJson(products.get(purchaseJo.getString("productId")), purchase);
                    Log.w(getClass().getSimpleName() + ".onActivityResult()", purchaseDetails);
                    new UploadPurchaseDetailsService(purchaseDetails, UpgradeOverlayActivity.this).upload();
                    // Once the upload has started, back presses no longer close the screen.
                    cancellable = false;
                }catch (Exception e){
                    Log.e(getClass().getSimpleName()+".onActivityResult", e.getMessage());
                    // The purchase data may not have been parsed
                    String purchaseToken = purchaseJo != null ? purchaseJo.optString("purchaseToken") : null;
                    String packageName = purchaseJo != null ? purchaseJo.optString("packageName") : null;
                    String productId = purchaseJo != null ? purchaseJo.optString("productId") : null;
                    // The report carries whichever purchase fields were parsed: each is null if
                    // the JSON never parsed, and optString gives an empty string for a missing
                    // key.
                    CrashlyticsHelper.logNonFatalException(this, new ObdeVanException(String.format("UpgradeOverlayActivity.onActivityResult:Error posting purchase details to API for user %s with purchase details: \n purchaseToken: %s \n packageName: %s \n productId: %s.", Globals.profile.getUserId(), purchaseToken, packageName, productId)));
                    // Show the error dialog after a short delay
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            DialogHelper.showDialog(UpgradeOverlayActivity.this, R.string.error, R.string.upgrade_overlay_error_purchase_details_update_failed);
                        }
                    }, 500);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // RESPONSE_CODE defaults to 0 when the extra is absent.
                int serverResponseCode = data.getIntExtra("RESPONSE_CODE", 0);
                if (serverResponseCode == BILLING_RESPONSE_RESULT_USER_CANCELLED) {
                    trackEvent("User", "Upgrade Cancelled (Payment)", analyticsLabel);
                } else {
                    // Codes outside the map keep this fallback text. For example, code 3 becomes
                    // "Billing Unavailable", while code 9 gives "Response code not found (9).".
                    String billingError = String.format("Response code not found (%s).", serverResponseCode);
                    if (getBillingErrorMap().containsKey(serverResponseCode)) {
                        billingError = getBillingErrorMap().get(serverResponseCode);
                    }
                    trackEvent("User", "Upgrade Failed", billingError);
                    CrashlyticsHelper.logNonFatalException(this, new ObdeVanException(String.format("UpgradeOverlayActivity.onActivityResult:Payment failed with response code %s (%s) for user %s.", serverResponseCode, billingError, Globals.profile.getUserId())));
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            DialogHelper.showDialog(UpgradeOverlayActivity.this, R.string.error, R.string.upgrade_overlay_error_purchase_details_update_failed);
                        }
                    }, 500);
                }
            } else {
                // Any result other than OK or CANCELED is only reported, and no dialog is shown.
                CrashlyticsHelper.logNonFatalException(this, new ObdeVanException(String.format("UpgradeOverlayActivity.onActivityResult:Unexpected activity result code %s.", resultCode)));
            }
        } else {
            Log.w(getClass().getSimpleName() + ".onActivityResult", "purchase failed with responseCode = " + data.getIntExtra("RESPONSE_CODE", 0));
        }

    }

    /**
     * Built on first use and then reused. Code 1 (user cancelled) is left out because
     * onActivityResult handles it before the lookup.
     */
    private Map<Integer, String> getBillingErrorMap() {
        if (billingErrorMap == null) {
            billingErrorMap = new HashMap<>();
            billingErrorMap.put(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, BILLING_ERROR_SERVICE_UNAVAILABLE);
            billingErrorMap.put(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, BILLING_ERROR_BILLING_UNAVAILABLE);
            billingErrorMap.put(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, BILLING_ERROR_ITEM_UNAVAILABLE);
            billingErrorMap.put(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, BILLING_ERROR_DEVELOPER_ERROR);
            billingErrorMap.put(BILLING_RESPONSE_RESULT_ERROR, BILLING_ERROR_ERROR);
            billingErrorMap.put(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, BILLING_ERROR_ITEM_ALREADY_OWNED);
            billingErrorMap.put(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, BILLING_ERROR_ITEM_NOT_OWNED);
        }

        return billingErrorMap;
    }

    /**
     * Both tasks run in parallel on the thread pool executor, so their completions can arrive in
     * either order.
     */
    private void onServiceConnected() {
        // Get previous purchases
        new GetPurchasesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Get all products
        new GetSkuDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onProductsLoaded(Map<String, PlayStoreProduct> products) {
        // Replaces the whole map and re-renders the screen, which then shows either the price or
        // the no-connection state.
        this.products = products;
        populateActivity();
    }

    private void onPurchasesLoaded(Map<String, PlayStorePurchase> purchases) {
        PlayStorePurchase purchase = purchases.get(PRODUCT_ID);
        // Purchase state 0 is the billing API's purchased state; any other state, or a missing
        // purchase, leaves the flag unchanged.
        if (purchase != null && purchase.getPurchaseState() == 0.0) {
            hasActiveSubscription = true;
        }
    }

    private void purchaseProduct(String productId) {

        try {
            //getBuyIntent() returns a Bundle with a "PendingIntent" for the purchase screen.
            //Type of purchase - 3 = Version 3, "subs" = subscriptions type
            //The user's numerical ID is passed as the developer payload of the transaction.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), productId, "subs", String.valueOf(CredentialStore.getUserId(this)));
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // Only a zero RESPONSE_CODE opens the purchase screen; any other code returns without
            // a message or a log entry.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            }
        } catch (Exception ex) {
            // If the service has not connected yet, billingService is null, and the resulting
            // exception ends here and is only logged.
            String errorMessage = ex != null && !TextUtils.isEmpty(ex.getMessage()) ? ex.getMessage() : "UNKNOWN EXCEPTION";
            Log.e(getClass().getSimpleName(), errorMessage);
        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the billing interface before the activity starts its
            // loading tasks.
            billingService = IInAppBillingService.Stub.asInterface(service);
            UpgradeOverlayActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, billing calls in the tasks or in purchaseProduct throw, and
            // those exceptions are caught there.
            billingService = null;
        }
    };

    private void bindBillingService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the service intent explicit, which bindService requires from Android
        // 5.0 onward, and limits the binding to the Play Store app.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Queries SKU details for PRODUCT_ID on a background thread and hands the result to
     * onProductsLoaded on the UI thread.
     */
    private class GetSkuDetailsTask extends AsyncTask<Void, Void, Map<String, PlayStoreProduct>> {

        @Override
        protected Map<String, PlayStoreProduct> doInBackground(Void... params) {
            Map<String, PlayStoreProduct> products = new HashMap<>();
            try {

                Bundle querySkuDetails = new Bundle();
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(PRODUCT_ID);
                querySkuDetails.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "subs", querySkuDetails);
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                // Each DETAILS_LIST entry is a JSON string stored under its productId, so a later
                // entry with the same id replaces an earlier one.
                if (responseList.size() > 0) {
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        PlayStoreProduct product = new PlayStoreProduct(object);
                        products.put(product.getProductId(), product);
                        Log.d("product_available", thisResponse);
                    }

                }

            } catch (NullPointerException ex) {
                // A null response list or an unconnected service ends up here and is logged
                // without a crash report.
                Log.e(getClass().getSimpleName() + ".onServiceConnected()", ex.toString());

            } catch (Exception ex) {
                Log.e(getClass().getSimpleName() + ".onServiceConnected()", ex.toString());
                CrashlyticsHelper.logNonFatalException(UpgradeOverlayActivity.this, new ObdeVanException("UpgradeOverlayActivity.GetSkuDetailsTask.billingService.getSkuDetails", ex));
            } finally {
                // Returning from finally yields the map built so far, whether full, partly filled
                // or empty, whatever happened in the try block.
                return products;
            }
        }

        @Override
        protected void onPostExecute(Map<String, PlayStoreProduct> products) {
            // Runs even with an empty map, which makes populateActivity show the no-connection
            // state.
            UpgradeOverlayActivity.this.onProductsLoaded(products);
        }
    }

    /**
     * Loads the user's owned subscriptions in the same way and passes them to onPurchasesLoaded.
     */
    private class GetPurchasesTask extends AsyncTask<Void, Void, Map<String, PlayStorePurchase>> {

        @Override
        protected Map<String, PlayStorePurchase> doInBackground(Void... params) {
            Map<String, PlayStorePurchase> purchases = new HashMap<>();
            try {

                // A null continuation token requests the first page of owned subscriptions.
                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "subs", null);
                ArrayList<String> responseList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (responseList.size() > 0) {
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        PlayStorePurchase purchase = new PlayStorePurchase(object);
                        // Keyed by productId so that onPurchasesLoaded can look up PRODUCT_ID
                        // directly.
                        purchases.put(purchase.getProductId(), purchase);
                        Log.d(getClass().getSimpleName(), "product_purchased = " + thisResponse);
                    }

                } else {
                    Log.d(getClass().getSimpleName(), "No purchases returned by " + "billingService.getPurchases()!");

                }

            } catch (NullPointerException ex) {
                Log.e(getClass().getSimpleName() + ".onServiceConnected()", ex.toString());
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName() + ".onServiceConnected()", ex.toString());
                CrashlyticsHelper.logNonFatalException(UpgradeOverlayActivity.this, new ObdeVanException("UpgradeOverlayActivity.GetPurchasesTask.billingService.getPurchases", ex));
            } finally {
                // As in the SKU task, whatever was collected is returned, so onPostExecute always
                // receives a non-null map.
                return purchases;
            }
        }

        @Override
        protected void onPostExecute(Map<String, PlayStorePurchase> purchases) {
            if (purchases != null) {
                UpgradeOverlayActivity.this.onPurchasesLoaded(purchases);
            }
        }
    }
}
