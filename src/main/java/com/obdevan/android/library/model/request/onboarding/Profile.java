/*
 * Holds one onboarding profile request body, filled by one of four partial constructors that each
 * set only their own group of fields, read from a JSON object, or restored from a Parcel. Fields a
 * constructor does not set stay null. The presence bytes written by writeToParcel let the Parcel
 * constructor restore those nulls. Both Parcel methods must use the same order: three strings, the
 * place attributes value, then userTypeId, levels and interests, each behind a flag byte.
 */
package com.obdevan.android.library.model.request.onboarding;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile implements Parcelable
{
    private String firstName;
    private String lastName;
    private String countryCode;
    private PlaceAttributes placeAttributes;
    /**
     * Boxed so an unset user type stays null, and the parcel flag byte can tell that apart from 0.
     */
    private Integer userTypeId;
    private ArrayList<String> levels;
    private ArrayList<String> interests;

    /*
     * Empty Constructor
     */
    public Profile()
    {
    }

    /*
     * Request body for name and country
     */
    public Profile(String firstName, String lastName, String countryCode)
    {
        this();

        this.firstName = firstName;
        this.lastName = lastName;
        this.countryCode = countryCode;
    }

    /*
     * Request body for user type
     */
    public Profile(int userTypeId)
    {
        this();

        this.userTypeId = userTypeId;
    }

    /*
     * Request body for place attributes and levels
     */
    public Profile(PlaceAttributes placeAttributes, ArrayList<String> levels)
    {
        this();

        this.placeAttributes = placeAttributes;
        this.levels = levels;
    }


    /*
     * Request body for user interests
     */
    public Profile(ArrayList<String> interests)
    {
        this();

        this.interests = interests;
    }

    /**
     * A missing user_type_id becomes 0 rather than null, because optInt returns 0. Both lists are
     * always created here, so they are never null after this constructor, while the partial
     * constructors leave them null.
     */
    public Profile(JSONObject json)
    {
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        countryCode = json.optString("country_code");
        // If place_attributes is absent, optJSONObject returns null and that null is what the
        // PlaceAttributes constructor receives.
        placeAttributes = new PlaceAttributes(json.optJSONObject("place_attributes"));
        userTypeId = json.optInt("user_type_id");

        levels = new ArrayList<String>();
        // levels may come as an array or as a single value. Each array entry is read as a string,
        // so ["A1","B2"] becomes the list A1, B2.
        JSONArray arrayLevels = json.optJSONArray("levels");
        if(arrayLevels != null)
        {
            for(int i = 0; i < arrayLevels.length(); i++)
            {
                String item = arrayLevels.optString(i);
                if(item != null)
                {
                    levels.add(item);
                }
            }
        }
        else
        {
            // A value that is not an array, such as "A1", is stored as a one-element list.
            String item = json.optString("levels");
            if(item != null)
            {
                levels.add(item);
            }

        }

        interests = new ArrayList<String>();
        // interests follows the same array-or-single-value rule as levels.
        JSONArray arrayInterests = json.optJSONArray("interests");
        if(arrayInterests != null)
        {
            for(int i = 0; i < arrayInterests.length(); i++)
            {
                String item = arrayInterests.optString(i);
                if(item != null)
                {
                    interests.add(item);
                }
            }
        }
        else
        {
            String item = json.optString("interests");
            if(item != null)
            {
                interests.add(item);
            }
        }
    }


    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public PlaceAttributes getPlaceAttributes()
    {
        return placeAttributes;
    }

    public void setPlaceAttributes(PlaceAttributes placeAttributes)
    {
        this.placeAttributes = placeAttributes;
    }

    public Integer getUserTypeId()
    {
        return userTypeId;
    }

    public void setUserTypeId(int userTypeId)
    {
        this.userTypeId = userTypeId;
    }

    public ArrayList<String> getLevels()
    {
        return levels;
    }

    public void setLevels(ArrayList<String> levels)
    {
        this.levels = levels;
    }

    public ArrayList<String> getInterests()
    {
        return interests;
    }

    public void setInterests(ArrayList<String> interests) {
        this.interests = interests;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them. userTypeId, levels and
     * interests each get a leading byte, 0 for null and 1 for present. For example, Profile(7)
     * writes three null strings, the null place value, 1 and 7, then 0 and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.countryCode);
        dest.writeValue(this.placeAttributes);
        if(this.userTypeId == null)
        {
            dest.writeByte((byte) 0);
        }
        else
        {
            dest.writeByte((byte) 1);
            dest.writeInt(this.userTypeId);
        }
        if(this.levels == null)
        {
            dest.writeByte((byte) 0);
        }
        else
        {
            dest.writeByte((byte) 1);
            dest.writeList(this.levels);
        }
        if(this.interests == null)
        {
            dest.writeByte((byte) 0);
        }
        else
        {
            dest.writeByte((byte) 1);
            dest.writeList(this.interests);
        }
    }

    /**
     * Mirrors writeToParcel step by step. The userTypeId flag is tested against 0 and the list
     * flags against 1; these agree because the writer only emits 0 or 1. A list flagged as present
     * is read into a fresh ArrayList.
     */
    protected Profile(Parcel in)
    {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.countryCode = in.readString();
        this.placeAttributes = (PlaceAttributes) in.readValue(PlaceAttributes.class.getClassLoader());
        if(in.readByte() == 0)
        {
            this.userTypeId = null;
        }
        else
        {
            this.userTypeId = in.readInt();
        }
        if(in.readByte() == 1)
        {
            this.levels = new ArrayList<String>();
            in.readList(this.levels, String.class.getClassLoader());
        }
        else
        {
            this.levels = null;
        }
        if(in.readByte() == 1)
        {
            this.interests = new ArrayList<String>();
            in.readList(this.interests, String.class.getClassLoader());
        }
        else
        {
            this.interests = null;
        }
    }

    /**
     * Routes unparceling to the protected Parcel constructor.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>()
    {
        @Override
        public Profile createFromParcel(Parcel source)
        {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size)
        {
            return new Profile[size];
        }
    };
}
