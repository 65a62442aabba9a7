/*
 * Wraps a single image URL taken from the "url" key of a JSON object, and carries it through a
 * Parcel as one string.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EmbedImage implements Parcelable
{
	public String url;

	public EmbedImage ()
	{

	}

	/**
	 * A null object leaves url null, and a missing key gives "".
	 */
	public EmbedImage (JSONObject object)
	{
		if (object != null)
		{
			url = object.optString ("url");
		}
	}

	public static final Creator<EmbedImage>	CREATOR	= new Creator<EmbedImage> ()
													{
														@Override
														public EmbedImage createFromParcel (Parcel in)
														{
															return new EmbedImage (in);
														}

														@Override
														public EmbedImage[] newArray (int size)
														{
															return new EmbedImage[size];
														}
													};

	@Override
	public String toString ()
	{
		return "[EmbedImage:url=" + url + "]";
	}

	/**
	 * Reads the one string that writeToParcel writes, so the two must stay in step.
	 */
	protected EmbedImage (Parcel in)
	{
		url = in.readString ();
	}

	@Override
	public int describeContents ()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		dest.writeString (url);
	}
}
