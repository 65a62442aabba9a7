/*
 * Turns the JSON reply of the first onboarding step into a success flag, a status string, a naming
 * flag, a selected country code and a list of Country items. The JSON constructor reads every
 * field once, and the getters and setters then expose or replace them. The no-argument constructor
 * leaves every field at its Java default, so countries stays null until setCountries is called.
 */
package com.obdevan.android.library.model.response.onboarding;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOnboardingStep1Response
{
    private boolean success;
    private String status;
    private boolean requiresNaming;
    private String selectedCountryCode;
    private ArrayList<Country> countries;


    public GetOnboardingStep1Response()
    {

    }

    /**
     * Every key is read with an opt call, so a missing key never throws: booleans fall back to
     * false and strings to an empty string.
     */
    public GetOnboardingStep1Response(JSONObject jsonObject)
    {
        success = jsonObject.optBoolean("success");
        status = jsonObject.optString("status");
        requiresNaming = jsonObject.optBoolean("requires_naming");
        selectedCountryCode = jsonObject.optString("selected_country_code");

        // After this constructor countries is never null; an absent or unusable "countries" key
        // gives an empty list.
        countries = new ArrayList<>();

        JSONArray arrayCountries = jsonObject.optJSONArray("countries");
        if(arrayCountries != null)
        {
            for(int i = 0; i < arrayCountries.length() ; i++)
            {
                // optJSONObject returns null for an element that is not an object, so [{...}, 5,
                // {...}] yields two countries.
                JSONObject itemJObject = arrayCountries.optJSONObject(i);
                if(itemJObject != null) countries.add(new Country(itemJObject));
            }
        }
        else
        {
            // A single country may come as a plain object instead of an array
            JSONObject itemJObject = jsonObject.optJSONObject("countries");
            if(itemJObject != null) countries.add(new Country(itemJObject));
        }

    }


    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public boolean requiresNaming()
    {
        return requiresNaming;
    }

    public void setRequiresNaming(boolean namingRequired)
    {
        this.requiresNaming = namingRequired;
    }

    public String getSelectedCountryCode()
    {
        return selectedCountryCode;
    }

    public void setSelectedCountryCode(String selectedCountryCode)
    {
        this.selectedCountryCode = selectedCountryCode;
    }

    /**
     * Returns the stored list itself, so a caller who edits it also changes this response.
     */
    public ArrayList<Country> getCountries()
    {
        return countries;
    }

    public void setCountries(ArrayList<Country> countries)
    {
        this.countries = countries;
    }
}
