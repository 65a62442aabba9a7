/*
 * Carries the quota limit error message read from the quota_limit key of a JSON object.
 */
package com.obdevan.android.library.model.response;

import org.json.JSONObject;

public class Errors
{
    private String quotaLimit;

    public Errors()
    {
    }

    public Errors(JSONObject json)
    {
        quotaLimit = json.optString("quota_limit");
    }

    public String getQuotaLimitError()
    {
        return quotaLimit;
    }

    public void setQuotaLimitError(String quotaLimit)
    {
        this.quotaLimit = quotaLimit;
    }
}
