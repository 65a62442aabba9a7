// Stand-in for the Play Store's billing service, the one bound with the action
// com.android.vending.billing.InAppBillingService.BIND (not here). It takes no payments: nothing
// is bought through it (getBuyIntent answers BILLING_UNAVAILABLE) unless a test's own call to
// armSale allows one sale, and it knows no products and owns nothing unless a test records them
// with recordProduct and recordPurchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingService extends Service {

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final ArrayList<String> purchases = new ArrayList<>();
    private static final ArrayList<String> products = new ArrayList<>();
    private static String armedSale;

    /**
     * Test hook: records one owned purchase, as the purchase JSON getPurchases returns.
     */
    public static synchronized void recordPurchase(String purchaseDataJson) {
        purchases.add(purchaseDataJson);
    }

    /**
     * Test hook: records one product the store offers, as the SKU details JSON getSkuDetails
     * returns (productId, price, price_amount_micros, price_currency_code).
     */
    public static synchronized void recordProduct(String skuDetailsJson) {
        products.add(skuDetailsJson);
    }

    /**
     * Test hook: lets the next getBuyIntent sell once; the buy intent's result carries this
     * purchase JSON as INAPP_PURCHASE_DATA, as the store's purchase screen returns it.
     */
    public static synchronized void armSale(String purchaseDataJson) {
        armedSale = purchaseDataJson;
    }

    /** Test hook: forgets every recorded purchase and product and any armed sale. */
    public static synchronized void clearPurchases() {
        purchases.clear();
        products.clear();
        armedSale = null;
    }

    /** Takes the armed sale, if any; the sold purchase is then owned. */
    private static synchronized String takeArmedSale() {
        String sale = armedSale;
        armedSale = null;
        if (sale != null) {
            purchases.add(sale);
        }
        return sale;
    }

    private static synchronized ArrayList<String> getRecordedProducts() {
        return new ArrayList<>(products);
    }

    private static synchronized ArrayList<String> getRecordedPurchases() {
        return new ArrayList<>(purchases);
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", getRecordedProducts());
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            String sale = takeArmedSale();
            if (sale == null) {
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                return result;
            }
            // The purchase screen's result: the intent the buy intent starts holds what it returns.
            Intent purchaseResult = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", sale);
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, purchaseResult,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", getRecordedPurchases());
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
