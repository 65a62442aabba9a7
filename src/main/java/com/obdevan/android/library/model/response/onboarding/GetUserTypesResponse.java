/*
 * Turns a JSON reply carrying the available user types into a success flag, a status and a list of
 * UserType items. Everything is read in the JSON constructor, and the getters and setters expose
 * the stored values unchanged.
 */
package com.obdevan.android.library.model.response.onboarding;

import com.obdevan.android.library.model.onboarding.UserType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserTypesResponse
{
    private boolean success;
    private String status;
    private ArrayList<UserType> userTypes;


    public GetUserTypesResponse()
    {

    }

    /**
     * Missing keys never throw: success falls back to false and status to an empty string. The
     * userTypes list is always created here, so it is non-null after this constructor.
     */
    public GetUserTypesResponse(JSONObject jsonObject)
    {
        success = jsonObject.optBoolean("success");
        status = jsonObject.optString("status");

        userTypes = new ArrayList<>();

        JSONArray arrayUserTypes = jsonObject.optJSONArray("user_types");

        // An array yields one UserType per object element, and elements that are not objects are
        // skipped. A single object is wrapped into a one-item list.
        if(arrayUserTypes != null)
        {
            for(int i = 0; i < arrayUserTypes.length() ; i++)
            {
               JSONObject itemJObject = arrayUserTypes.optJSONObject(i);

                if(itemJObject != null) userTypes.add(new UserType(itemJObject));
            }
        }
        else
        {
            JSONObject itemJObject = jsonObject.optJSONObject("user_types");
            if(itemJObject != null) userTypes.add(new UserType(itemJObject));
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

    /**
     * Returns the live list, so edits made by a caller change this response.
     */
    public ArrayList<UserType> getUserTypes()
    {
        return userTypes;
    }

    public void setUserTypes(ArrayList<UserType> userTypes)
    {
        this.userTypes = userTypes;
    }
}
