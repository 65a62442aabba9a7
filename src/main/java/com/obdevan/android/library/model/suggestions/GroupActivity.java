/*
 * A group activity parsed from JSON with an optional nested logo; its model id is the activity's
 * own id.
 */
package com.obdevan.android.library.model.suggestions;

import android.text.TextUtils;

import org.json.JSONObject;

public class GroupActivity extends Activity {
	private Logo logo;

	public GroupActivity(JSONObject json) {
		super(json);
		logo = json.has("logo") ? new Logo(json.optJSONObject("logo")) : null;
	}

	public Logo getLogo() {
		return logo;
	}

	public void setLogo(Logo logo) {
		this.logo = logo;
	}
	
	public boolean hasLogo() {
		// True only when every link down to the image URL is present and the URL is neither empty
		// nor the literal text "null" in any letter case.
		return getLogo() != null && getLogo().getLogo() != null && !TextUtils.isEmpty(getLogo().getLogo().getUrl()) && !getLogo().getLogo().getUrl().equalsIgnoreCase("null");
	}
	
	@Override
	public int getModelId() {
		return getId();
	}

}
