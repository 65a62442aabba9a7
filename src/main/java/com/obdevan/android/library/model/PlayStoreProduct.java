package com.obdevan.android.library.model;

import org.json.JSONObject;

/**
 * A product as the billing service describes it (one DETAILS_LIST entry): its id, the formatted
 * price shown to the user, and the price in micros with its currency.
 */
public class PlayStoreProduct {

    private String productId;
    private String price;
    /**
     * The price in millionths of the currency unit. For example, 1990000 with "USD" is 1.99
     * dollars.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public PlayStoreProduct(JSONObject json) {
        productId = json.optString("productId");
        // Already formatted for display, so it is not parsed into a number.
        price = json.optString("price");
        priceAmountMicros = json.optLong("price_amount_micros");
        priceCurrencyCode = json.optString("price_currency_code");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
