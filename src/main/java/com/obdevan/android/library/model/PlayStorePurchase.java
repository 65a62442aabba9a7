/*
 * Holds one purchase record from the billing service. It is filled from the billing JSON, or from
 * a Parcel when passed between Android components. The JSON constructor and the Parcel pair cover
 * the same eight fields. Only four of those fields have getters; the rest are kept so a parcel
 * round trip loses nothing.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (INAPP_PURCHASE_DATA). The field names are the
 * billing JSON keys, so the Gson form of this object reads back through the JSON constructor.
 */
public class PlayStorePurchase implements Parcelable {

    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    /**
     * 0 purchased, 1 cancelled, 2 refunded.
     */
    private int purchaseState;
    private String developerPayload;
    private String purchaseToken;
    private boolean autoRenewing;

    /**
     * Leaves every field at its Java default: null strings, 0 time and state, and autoRenewing
     * false.
     */
    public PlayStorePurchase() {
    }

    public PlayStorePurchase(JSONObject json) {
        // Any missing key gives an empty string, 0 or false. A purchase with no purchaseState key
        // therefore reads as state 0.
        orderId = json.optString("orderId");
        packageName = json.optString("packageName");
        productId = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        purchaseState = json.optInt("purchaseState");
        developerPayload = json.optString("developerPayload");
        purchaseToken = json.optString("purchaseToken");
        autoRenewing = json.optBoolean("autoRenewing");
    }

    /**
     * The read order must exactly mirror writeToParcel. Inserting or reordering a field on one
     * side only would shift every later value.
     */
    protected PlayStorePurchase(Parcel in) {
        orderId = in.readString();
        packageName = in.readString();
        productId = in.readString();
        purchaseTime = in.readLong();
        purchaseState = in.readInt();
        developerPayload = in.readString();
        purchaseToken = in.readString();
        // autoRenewing travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        autoRenewing = in.readByte() != 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // To add a field, write it here and read it in the Parcel constructor at the same
        // position.
        dest.writeString(orderId);
        dest.writeString(packageName);
        dest.writeString(productId);
        dest.writeLong(purchaseTime);
        dest.writeInt(purchaseState);
        dest.writeString(developerPayload);
        dest.writeString(purchaseToken);
        dest.writeByte((byte) (autoRenewing ? 1 : 0));
    }

    public static final Parcelable.Creator<PlayStorePurchase> CREATOR = new Parcelable.Creator<PlayStorePurchase>() {
        @Override
        public PlayStorePurchase createFromParcel(Parcel source) {
            return new PlayStorePurchase(source);
        }

        @Override
        public PlayStorePurchase[] newArray(int size) {
            return new PlayStorePurchase[size];
        }
    };
}
