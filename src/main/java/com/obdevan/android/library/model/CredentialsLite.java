/*
 * Holds a snapshot of login state: the last and current email, a token, a ttl, a login time and a
 * logged-in flag. It can be written to a Parcel and rebuilt from one.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CredentialsLite implements Parcelable {

	private boolean isLoggedIn;
	private String lastEmailUsed;
	private String email;
	private String token;
	private int ttl;
	private long loginTime;

	/**
	 * Leaves the strings null, ttl and loginTime 0 and the flag false.
	 */
	public CredentialsLite() {
		super();
	}

	/**
	 * Takes loggedIn last, though its field is declared first, so callers must pass arguments in
	 * this parameter order.
	 */
	public CredentialsLite(String lastEmailUsed, String email, String token, int ttl, long loginTime, boolean loggedIn) {
		this.lastEmailUsed = lastEmailUsed;
		this.email = email;
		this.token = token;
		this.ttl = ttl;
		this.loginTime = loginTime;
		this.isLoggedIn = loggedIn;
	}

	public String getLastEmailUsed() {
		return lastEmailUsed;
	}

	public void setLastEmailUsed(String lastEmailUsed) {
		this.lastEmailUsed = lastEmailUsed;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes through the getters in the order the Parcel constructor reads through the setters,
	 * with the flag as one byte, 1 or 0; swapping the email and token lines on one side would put
	 * the email into the token.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(getLastEmailUsed());
		parcel.writeString(getEmail());
		parcel.writeString(getToken());
		parcel.writeInt(getTtl());
		parcel.writeLong(getLoginTime());
		parcel.writeByte((byte) (isLoggedIn() ? 1 : 0));
	}

	/**
	 * Reads in writeToParcel's order and stores values through the setters, so any logic added to
	 * a setter also runs when unparcelling.
	 */
	protected CredentialsLite(Parcel parcel) {
		setLastEmailUsed(parcel.readString());
		setEmail(parcel.readString());
		setToken(parcel.readString());
		setTtl(parcel.readInt());
		setLoginTime(parcel.readLong());
		setLoggedIn(parcel.readByte() != 0);
	}

	public static final Creator<CredentialsLite> CREATOR = new Creator<CredentialsLite>() {
		@Override
		public CredentialsLite createFromParcel(Parcel in) {
			return new CredentialsLite(in);
		}

		@Override
		public CredentialsLite[] newArray(int size) {
			return new CredentialsLite[size];
		}
	};
}
