/*
 * Extends StudyAid with a deck's display config and its list of FlashCard objects. The JSON
 * constructor lets StudyAid read the shared fields first, then parses "config" and "flash_cards".
 * The Parcel form writes the StudyAid part, then the config, then a flag byte and the list, and
 * reads them back in that same order.
 */
package com.obdevan.android.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashCardDeck extends StudyAid implements Parcelable

{
	
	private FlashCardConfig config;
	private ArrayList<FlashCard> flashCards;

	public FlashCardDeck ()
	{

	}

	public FlashCardDeck (JSONObject object)
	{
		super (object);
		// If a NullPointerException arises while reading "config", it is logged as a warning and
		// config stays null. A missing or non-object "config" also gives null.
		try
		{
			this.config = object.optJSONObject ("config") != null ? new FlashCardConfig(object.optJSONObject ("config")) : null ;
		}
		catch (NullPointerException e)
		{
			Log.w ("Exception thrown...", "Key \"config\" not found for this flashcard deck");
		}
		

		this.flashCards = new ArrayList<FlashCard> ();
		
		// "flash_cards" may be an array or a single object. Non-object array entries are skipped,
		// and the list is empty, not null, when the key is absent.
		JSONArray arrayFlashCards = object.optJSONArray ("flash_cards");
		if (arrayFlashCards != null)
		{
			
			int flashCardsLength = arrayFlashCards.length ();
			for (int i = 0; i < flashCardsLength; i++)
			{
				JSONObject item = arrayFlashCards.optJSONObject (i);
				if (item != null)
				{
					this.flashCards.add (new FlashCard (item));
				}
			}
		}
		else 
		{
			JSONObject item = object.optJSONObject ("flash_cards");
			if (item != null)
			{
				this.flashCards.add (new FlashCard (item));
			}
		}
	}

	public ArrayList<FlashCard> getFlashCards ()
	{
		return flashCards;
	}

	public void setFlashCards (ArrayList<FlashCard> flashCards)
	{
		this.flashCards = flashCards;
	}

	public FlashCardConfig getConfig ()
	{
		return config;
	}

	public void setConfig (FlashCardConfig config)
	{
		this.config = config;
	}

	public static final Creator<FlashCardDeck>	CREATOR	= new Creator<FlashCardDeck> ()
														{
															@Override
															public FlashCardDeck createFromParcel (Parcel in)
															{
																return new FlashCardDeck (in);
															}

															@Override
															public FlashCardDeck[] newArray (int size)
															{
																return new FlashCardDeck[size];
															}
														};

	protected FlashCardDeck (Parcel in)
	{
		super (in);
		// readValue returns null when writeValue stored a null config, so a deck without config
		// comes back without one.
		config = (FlashCardConfig) in.readValue (FlashCardConfig.class.getClassLoader ());
		// The flag byte tells a null list (0x00) from a present one (0x01), so an empty list comes
		// back empty rather than null.
		if (in.readByte () == 0x01)
		{
			flashCards = new ArrayList<FlashCard> ();
			in.readList (flashCards, FlashCard.class.getClassLoader ());
		}
		else
		{
			flashCards = null;
		}
	}

	@Override
	public int describeContents ()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		// The StudyAid part must come first here because the Parcel constructor calls super(in)
		// before reading config and the list.
		super.writeToParcel (dest, flags);
		dest.writeValue (config);
		if (flashCards == null)
		{
			dest.writeByte ((byte) (0x00));
		}
		else
		{
			dest.writeByte ((byte) (0x01));
			dest.writeList (flashCards);
		}
	}
}
