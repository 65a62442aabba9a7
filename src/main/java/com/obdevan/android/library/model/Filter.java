/*
 * Holds a mutable pairing of an API name string with an int display string id, set together in the
 * constructor and changeable through setters.
 */
package com.obdevan.android.library.model;

public class Filter 
{
	private String apiName;
	private int displayStringId;

	public Filter(String apiName, int displayStringId)
	{
		this.apiName = apiName;
		this.displayStringId = displayStringId;
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public int getDisplayStringId() {
		return displayStringId;
	}

	public void setDisplayStringId(int displayStringId) {
		this.displayStringId = displayStringId;
	}
}
