/*
 * Parses one suggestion list from JSON. The constructor reads "list_type" and walks "activities",
 * handing each object to the subclass's getActivityFromJson, so each subclass chooses the concrete
 * activity type. getTypeOfModelSuggested then maps the list type to a model name.
 */
package com.obdevan.android.library.model.suggestions;

import com.obdevan.android.library.model.ActivityFeedItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Suggestion<TActivity extends Activity> implements ActivityFeedItem {
	public static String SUGGESTION_TYPE_STUDY_AID = "study_aids";
	public static String SUGGESTION_TYPE_RATING = "rating";
	public static String SUGGESTION_TYPE_PIN = "pin";
	public static String SUGGESTION_TYPE_GROUPS = "groups";
	public static String SUGGESTION_TYPE_FRIENDSHIP = "friendship";
	private ArrayList<TActivity> activities;
	private String listType;

	public Suggestion(){}

	public Suggestion(JSONObject json) {
		activities = new ArrayList<TActivity>();
		listType = json.optString("list_type");

		// "activities" may be an array or a single object. Non-object array entries are skipped,
		// and when the key holds neither form the list stays empty.
		JSONArray arrayActivity = json.optJSONArray("activities");
		if (arrayActivity != null) {
			for (int i = 0, size = arrayActivity.length(); i < size; i++) {
				JSONObject item = arrayActivity.optJSONObject(i);
				if (item != null) {
					// The abstract factory runs inside the superclass constructor, so subclass
					// fields are not yet set when it is called; the overrides shown only create a
					// new object.
					activities.add(getActivityFromJson(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("activities");
			if (item != null) {
				activities.add(getActivityFromJson(item));
			}		}
	}
	
	public ArrayList<TActivity> getActivity() {
		return activities;
	}

	public void setActivity(ArrayList<TActivity> activities) {
		this.activities = activities;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}
	
	protected abstract TActivity getActivityFromJson(JSONObject item);
	
	public String getTypeOfModelSuggested() {
		String classType = null;
		// The pin, rating and study_aids list types all map to "StudyAid". Any list type that
		// matches none of the three branches returns null.
		if (getListType().equals(SUGGESTION_TYPE_STUDY_AID) || getListType().equals(SUGGESTION_TYPE_PIN) || getListType().equals(SUGGESTION_TYPE_RATING)) {
			classType = "StudyAid";
		}
		else if (getListType().equals(SUGGESTION_TYPE_FRIENDSHIP)) {
			classType = "User";
		}
		else if (getListType().equals(SUGGESTION_TYPE_GROUPS)) {
			classType = "Group";
		}
		return classType;
	}
}
