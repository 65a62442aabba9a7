/*
 * Holds the metadata of one embeddable item as public fields: provider, author, title, HTML
 * snippet, sizes and thumbnail. It is filled either from a JSON object with snake_case keys or
 * from a Parcel. writeToParcel writes it back to a Parcel, so it can pass between Android
 * components. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EmbedCode implements Parcelable
{
	public String	providerUrl;
	public String	description;
	public String	title;
	public String	url;
	public String	authorName;
	public int		height;
	public int		thumbnailWidth;
	public int		width;
	public String	html;
	public String	authorUrl;
	public String	version;
	public String	providerName;
	public String	thumbnailUrl;
	public String	type;
	public int		thumbnailHeight;
	
	public EmbedCode ()
	{
		
	}
	
	/**
	 * A null object leaves every field at its default, null for strings and 0 for ints, the same
	 * as the no-argument constructor. A missing key gives "" for strings and 0 for ints, because
	 * optString and optInt fall back to those values. A JSON null read by optString comes back as
	 * the text "null".
	 */
	public EmbedCode (JSONObject object)
	{
		if (object != null)
		{
			this.providerUrl = object.optString ("provider_url");
			this.description = object.optString ("description");
			this.title = object.optString ("title");
			this.url = object.optString ("url");
			this.authorName = object.optString ("author_name");		
			this.height = object.optInt ("height");
			this.thumbnailWidth = object.optInt ("thumbnail_width");
			this.width = object.optInt ("width");
			this.html = object.optString ("html");
			this.authorUrl = object.optString ("author_url");
			this.version = object.optString ("version");
			this.providerName = object.optString ("provider_name");
			this.thumbnailUrl = object.optString ("thumbnail_url");
			this.type = object.optString ("type");
			this.thumbnailHeight = object.optInt ("thumbnail_height");
		}
	}
	
	@Override
	public String toString ()
	{
		// Lists every field by name, and null strings appear as "null".
		return "[EmbedCode:providerUrl=" + providerUrl + ", description=" + description + ", title=" + title + ", url=" + url + ", authorName=" + authorName + ", height=" + height + ", thumbnailWidth=" + thumbnailWidth + ", width=" + width + ", html=" + html + ", authorUrl=" + authorUrl + ", version=" + version + ", providerName=" + providerName + ", thumbnailUrl=" + thumbnailUrl + ", type=" + type + ", thumbnailHeight=" + thumbnailHeight + "]";
	}
	
	/**
	 * Lets the Android framework rebuild instances and arrays from a Parcel, and createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Creator<EmbedCode>	CREATOR	= new Creator<EmbedCode> ()
													{
														
														@Override
														public EmbedCode createFromParcel (Parcel in)
														{
															return new EmbedCode (in);
														}
														
														@Override
														public EmbedCode[] newArray (int size)
														{
															return new EmbedCode[size];
														}													
													};													

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: five strings, three ints,
	 * six strings and one int. Reordering one side only shifts every later value into the wrong
	 * field.
	 */
	public EmbedCode (Parcel in)
	{
		providerUrl = in.readString ();
		description = in.readString ();
		title = in.readString ();
		url = in.readString ();
		authorName = in.readString ();
		height = in.readInt ();
		thumbnailWidth = in.readInt ();
		width = in.readInt ();
		html = in.readString ();
		authorUrl = in.readString ();
		version = in.readString ();
		providerName = in.readString ();
		thumbnailUrl = in.readString ();
		type = in.readString ();
		thumbnailHeight = in.readInt ();
	}

	@Override
	public int describeContents ()
	{
		// 0 means the Parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		dest.writeString (providerUrl);
		dest.writeString (description);
		dest.writeString (title);
		dest.writeString (url);
		dest.writeString (authorName);
		dest.writeInt (height);
		dest.writeInt (thumbnailWidth);
		dest.writeInt (width);
		dest.writeString (html);
		dest.writeString (authorUrl);
		dest.writeString (version);
		dest.writeString (providerName);
		dest.writeString (thumbnailUrl);
		dest.writeString (type);
		dest.writeInt (thumbnailHeight);
	}
}
