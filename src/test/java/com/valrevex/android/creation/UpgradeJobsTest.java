/*
 * Drives the upgrade flow end to end with Robolectric against a test server: log in on the free
 * plan, bind the in-app billing service to the app, open the upgrade screen and buy through a
 * simulated store result. Products and purchases recorded on InAppBillingService decide what the
 * screen offers, and the @After hook clears the recorded purchases. Results are checked in the
 * server's payments table, the premium flag, PurchaseStore and the texts shown. One test turns
 * connectivity off during the purchase to check that the purchase is kept locally and sent at the
 * next log-in.
 */
package com.valrevex.android.creation;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.obdevan.android.library.upgrade.PurchaseStore;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.upgrade.UpgradeOverlayActivity;
import com.valrevex.android.AppTestBase;
import com.valrevex.android.R;
import com.valrevex.android.activities.HomeActivity;
import com.valrevex.android.activities.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import server.CreationStoreView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upgrading to premium, and re-sending a stored purchase at log-in. */
public class UpgradeJobsTest extends AppTestBase {

    /**
     * Product details the billing service reports. The upgrade message is expected to show the
     * price text, and price_amount_micros is that price in millionths: 4.99 × 1,000,000 = 4990000.
     */
    private static final String PRODUCT = "{\"productId\":\"premium_subscription_2017\",\"price\":\"€4.99\","
            + "\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}";
    /**
     * The purchase the store hands back. Its purchaseToken is what the server must store as the
     * payment receipt, and its productId matches PRODUCT.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.valrevex.android\","
            + "\"productId\":\"premium_subscription_2017\",\"purchaseState\":0,\"purchaseToken\":\"token-1\","
            + "\"price_cents\":\"499\",\"currency_code\":\"EUR\"}";

    @After
    public void forgetBillingStandIn() {
        // Recorded purchases are held in static state on the service class, so they are cleared
        // after each test to keep them from reaching the next one.
        InAppBillingService.clearPurchases();
    }

    /** Logs Ann, on the free plan, in through the form and answers the home screen's intent. */
    private Intent logIn() {
        // The account starts on the free plan, and its plan_name is the text the settings plan row
        // is expected to show before the upgrade.
        server.store().addAccount("ann@studyapp.example", "secret-1",
                "{\"first_name\":\"Ann\",\"plan\":\"free\",\"plan_name\":\"Basic (free)\"}");
        // Returns the intent the form starts HomeActivity with, so a test can build the home
        // screen from it.
        return logInThroughForm("ann@studyapp.example", "secret-1", HomeActivity.class);
    }

    /** Opens the upgrade screen as the settings plan row does, with the billing stand-in bound. */
    private UpgradeOverlayActivity openUpgradeFromSettings() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric returns this service's binder for any bindService call that uses the same
        // intent, so the upgrade screen reaches the recorded products and purchases.
        InAppBillingService billing = Robolectric.buildService(InAppBillingService.class, bind).create().get();
        shadowOf((Application) app)
                .setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing.onBind(bind));
        // The SETTINGS trigger selects the settings wording that the no-price test looks for in
        // the message.
        Intent intent = new Intent(app, UpgradeOverlayActivity.class).putExtra("UPGRADE_TRIGGER", "SETTINGS");
        UpgradeOverlayActivity activity = Robolectric.buildActivity(UpgradeOverlayActivity.class, intent).setup().get();
        // Returns only once the message view is shown, so callers can assert on the screen's texts
        // at once.
        waitFor("upgrade message", () -> activity.findViewById(R.id.upgrade_activity_message_text_view).isShown());
        return activity;
    }

    /**
     * Taps Upgrade with one sale armed in the store and hands the store's result for request 1001
     * back to the screen, as the purchase screen would.
     */
    private static void buyOnTheScreen(UpgradeOverlayActivity activity) {
        // The sale is armed before the click, so the store answers this buy with PURCHASE.
        InAppBillingService.armSale(PURCHASE);
        activity.findViewById(R.id.upgrade_activity_upgrade_button).performClick();
        // Robolectric records the intent sender rather than starting the store screen. Its saved
        // intent is the store's reply, fed back through onActivityResult with RESULT_OK under the
        // same request code 1001.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        Intent storeResult = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, storeResult);
    }

    @Test
    public void aPurchaseOnTheUpgradeScreenIsPaidAndThePlanIsPremium() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logIn()).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor("settings", () -> home.findViewById(R.id.settings_fragment_plan_text_view) != null);
        TextView planRow = home.findViewById(R.id.settings_fragment_plan_text_view);
        assertEquals("Basic (free)", planRow.getText().toString());
        // The product is recorded before the screen opens, so the screen has a price to show.
        InAppBillingService.recordProduct(PRODUCT);
        UpgradeOverlayActivity activity = openUpgradeFromSettings();

        buyOnTheScreen(activity);

        // The server must get exactly one payment whose receipt is the purchase token. After that
        // the user becomes premium, the screen finishes, and PurchaseStore is empty because the
        // purchase was delivered.
        waitFor("payment", () -> CreationStoreView.rows(server, "payments").size() == 1);
        assertEquals("token-1", CreationStoreView.rows(server, "payments").get(0).get("receipt").getAsString());
        waitFor("premium", Globals::isUserPremium);
        assertTrue(activity.isFinishing());
        assertNull(PurchaseStore.get(app));
        // planRow was fetched before the purchase, so this checks that the open settings screen
        // updates its text in place.
        waitFor("settings names the premium plan", () -> "Premium".equals(planRow.getText().toString()));
    }

    @Test
    public void withoutAPriceTheUpgradeButtonIsOff() {
        // No product is recorded here, so the screen has no price.
        logIn();
        UpgradeOverlayActivity activity = openUpgradeFromSettings();

        Button upgrade = activity.findViewById(R.id.upgrade_activity_upgrade_button);
        // Without a price the button is disabled and carries the no-connection text instead of a
        // buy label.
        assertFalse(upgrade.isEnabled());
        assertEquals(activity.getString(R.string.no_connection), upgrade.getText().toString());
        assertTrue(textOf(activity.findViewById(R.id.upgrade_activity_message_text_view))
                .contains(activity.getString(R.string.upgrade_overlay_message_settings_no_price)));
    }

    @Test
    public void anActiveSubscriptionBlocksASecondPurchase() {
        logIn();
        InAppBillingService.recordProduct(PRODUCT);
        // A purchase already on record must make the screen refuse a second one.
        InAppBillingService.recordPurchase(PURCHASE);
        UpgradeOverlayActivity activity = openUpgradeFromSettings();
        Button upgrade = activity.findViewById(R.id.upgrade_activity_upgrade_button);
        assertTrue(upgrade.isEnabled());
        assertTrue(textOf(activity.findViewById(R.id.upgrade_activity_message_text_view)).contains("€4.99"));

        // The click is repeated inside the wait until the active-subscription dialog appears, so a
        // click made before the screen has its purchases does not fail the test.
        waitFor("purchases", () -> {
            upgrade.performClick();
            return latestDialogText().contains(activity.getString(R.string.upgrade_overlay_error_active_subscription_message));
        });
        assertTrue(CreationStoreView.rows(server, "payments").isEmpty());
    }

    @Test
    public void aPurchaseKeptOfflineIsSentAtTheNextLogIn() {
        logIn();
        InAppBillingService.recordProduct(PRODUCT);
        UpgradeOverlayActivity activity = openUpgradeFromSettings();
        // The current network info is kept so it can be restored; setting it to null makes the app
        // see no connection during the buy.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        buyOnTheScreen(activity);

        // The token must be kept in PurchaseStore; the stored value doubles as the failure
        // message.
        assertTrue(PurchaseStore.get(app), PurchaseStore.get(app).contains("token-1"));
        assertTrue(latestDialogText().contains(app.getString(R.string.upgrade_overlay_error_purchase_details_update_failed)));
        assertTrue(CreationStoreView.rows(server, "payments").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Starting the log-in screen with the network back must send the stored purchase and then
        // clear it.
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor("payment", () -> CreationStoreView.rows(server, "payments").size() == 1);
        waitFor("stored purchase cleared", () -> PurchaseStore.get(app) == null);
        assertEquals("token-1", CreationStoreView.rows(server, "payments").get(0).get("receipt").getAsString());
        assertEquals("premium_subscription_2017", CreationStoreView.rows(server, "payments").get(0).get("product_id").getAsString());
        assertNull(PurchaseStore.get(app));

        // A further log-in screen is built because the premium flag is only expected after the
        // next profile load.
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor("premium on the next profile load", Globals::isUserPremium);
    }
}
