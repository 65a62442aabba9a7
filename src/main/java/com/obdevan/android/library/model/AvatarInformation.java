/*
 * Carries an avatar's image id, third-party image URL and provider, loaded from a JSON object or a
 * Parcel and written back to a Parcel.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AvatarInformation implements Parcelable {

	private String imageId;
	private String thirdPartyImageUrl;
	private String provider;

	/**
	 * Leaves all three strings null, whereas the JSON constructor gives empty text for missing
	 * keys.
	 */
	public AvatarInformation() {
		super();
	}

	public AvatarInformation(final JSONObject json) {

		this.imageId = json.optString("image_id");
		this.thirdPartyImageUrl = json.optString("third_party_image_url");
		this.provider = json.optString("provider");

	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThirdPartyImageUrl() {
		return thirdPartyImageUrl;
	}

	public void setThirdPartyImageUrl(String thirdPartyImageUrl) {
		this.thirdPartyImageUrl = thirdPartyImageUrl;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The three strings go out in the order the Parcel constructor reads them; changing one side
	 * alone would shift values into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.imageId);
		dest.writeString(this.thirdPartyImageUrl);
		dest.writeString(this.provider);
	}

	protected AvatarInformation(Parcel in) {
		this.imageId = in.readString();
		this.thirdPartyImageUrl = in.readString();
		this.provider = in.readString();
	}

	public static final Parcelable.Creator<AvatarInformation> CREATOR = new Parcelable.Creator<AvatarInformation>() {
		@Override
		public AvatarInformation createFromParcel(Parcel source) {
			return new AvatarInformation(source);
		}

		@Override
		public AvatarInformation[] newArray(int size) {
			return new AvatarInformation[size];
		}
	};
}
