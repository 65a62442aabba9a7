/*
 * Base for request models. Each subclass supplies its JSON body, and getGson gives a Gson that
 * writes field names in lower_case_with_underscores.
 */
package com.obdevan.android.library.model.request;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public abstract class BaseRequest {

	public abstract JsonObject getRequestBody();

	protected Gson getGson() {
		GsonBuilder builder = new GsonBuilder();
		// Without this, Gson rejects NaN and infinite float values; with it, they are written out.
		builder.serializeSpecialFloatingPointValues();
		builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		return builder.create();
	}

}
