// Stand-in for the Play Store's billing service, the one bound with the action
// com.android.vending.billing.InAppBillingService.BIND (not here). It takes no payments: nothing
// is bought through it (getBuyIntent answers BILLING_UNAVAILABLE), and it knows no products and
// owns nothing unless a test records them with recordProduct and recordPurchase.
package com.android.vending.billing;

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

    /** Test hook: forgets every recorded purchase and product. */
    public static synchronized void clearPurchases() {
        purchases.clear();
        products.clear();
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
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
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
