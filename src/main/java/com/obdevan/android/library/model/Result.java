/*
 * Holds one result parsed from JSON: a title string and two numeric fields.
 */
package com.obdevan.android.library.model;

import org.json.JSONObject;

public class Result {
	private String title;
	private double authorName;
	private double id;

	public Result() {}

	public Result(JSONObject json) {
		this.title = json.optString("title");
		// optDouble yields NaN when the key is missing or not numeric, for authorName and id
		// alike.
		this.authorName = json.optDouble("author_name");
		this.id = json.optDouble("id");
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public double getAuthorName() {
		return authorName;
	}
	public void setAuthorName(double authorName) {
		this.authorName = authorName;
	}

	public double getId() {
		return id;
	}
	public void setId(double id) {
		this.id = id;
	}

}
