/*
 * Holds an optional image read from the "logo" key of the given object; a null object, or a
 * missing key, leaves the image null.
 */
package com.obdevan.android.library.model.suggestions;

import com.obdevan.android.library.model.Image;

import org.json.JSONObject;

public class Logo {
	private Image logo;

	public Logo(){

	}
	public Logo(JSONObject json) {
		if (json!= null) {
			logo = json.has("logo") ? new Image(json.optJSONObject("logo")) : null;
		}
	}

	public Image getLogo() {
		return logo;
	}

	public void setLogo(Image logo) {
		this.logo = logo;
	}
}
