/*
 * Extends a Play Store purchase with its price in cents and its currency code. Both values are
 * read from JSON and copied through a Parcel after the PlayStorePurchase fields.
 * getPurchaseDetailsJson builds the matching JSON for sending. priceCents is kept as a String, so
 * a numeric price_cents in incoming JSON is stored as its text form.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStorePurchaseDetails extends PlayStorePurchase implements Parcelable {

    private String priceCents;

    private String currencyCode;

    public PlayStorePurchaseDetails() {

    }

    public PlayStorePurchaseDetails(JSONObject jsonObject) {
        super(jsonObject);
        priceCents = jsonObject.optString("price_cents");
        currencyCode = jsonObject.optString("currency_code");
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceCents() {
        return priceCents;
    }

    public void setPriceCents(String priceCents) {
        this.priceCents = priceCents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.priceCents);
        dest.writeString(this.currencyCode);
    }

    protected PlayStorePurchaseDetails(Parcel in) {
        super(in);
        this.priceCents = in.readString();
        this.currencyCode = in.readString();
    }

    public static final Parcelable.Creator<PlayStorePurchaseDetails> CREATOR = new Parcelable.Creator<PlayStorePurchaseDetails>() {
        @Override
        public PlayStorePurchaseDetails createFromParcel(Parcel source) {
            return new PlayStorePurchaseDetails(source);
        }

        @Override
        public PlayStorePurchaseDetails[] newArray(int size) {
            return new PlayStorePurchaseDetails[size];
        }
    };

    /**
     * Serializes the purchase with Gson, which reflects over its fields, then adds price_cents and
     * currency_code, replacing any properties with the same names. Micros are millionths of a
     * currency unit, so dividing by 10,000 gives cents, and integer division drops the remainder.
     * For example, 1,990,000 micros becomes 199, and 1,995,000 micros also becomes 199.
     */
    public static String getPurchaseDetailsJson(PlayStoreProduct product, PlayStorePurchase purchase) throws JSONException {
        // micros to cents
        long priceCents = Long.valueOf(product.getPriceAmountMicros()) / 10000;
        String currencyCode = product.getPriceCurrencyCode();

        Gson gson = new Gson();
        JsonObject jsonObject = gson.toJsonTree(purchase).getAsJsonObject();
        jsonObject.addProperty("price_cents", priceCents);
        jsonObject.addProperty("currency_code", currencyCode);

        return jsonObject.toString();
    }
}
