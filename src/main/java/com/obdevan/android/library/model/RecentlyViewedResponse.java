/*
 * Parses a recently viewed study aids response into its success flag, its status text and a list
 * of StudyAidListing entries, each built from one JSON object.
 */
package com.obdevan.android.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentlyViewedResponse {
	private boolean success;
	private String status;
	private ArrayList<StudyAidListing> studyAidListing;
	
	public RecentlyViewedResponse(){}
	
	public RecentlyViewedResponse(JSONObject json){
		this.success = json.optBoolean("success");
		this.status = json.optString("status");
		
		studyAidListing = new ArrayList<StudyAidListing>();
		JSONArray arrayStudyAidListing;

		// Entries come from the "recent_study_aids" array; when that key holds no array, a single
		// object under "study_aids" is read instead, and if neither is present the list stays
		// empty.
		if((arrayStudyAidListing = json.optJSONArray("recent_study_aids")) != null) {
			for (int i = 0, StudyAidListingLength = arrayStudyAidListing.length(); i < StudyAidListingLength; ++i) {
				JSONObject item = arrayStudyAidListing.optJSONObject(i);
				if(item != null) {
					studyAidListing.add(new StudyAidListing(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("study_aids");
			if(item != null) {
				studyAidListing.add(new StudyAidListing(item));
			}
		}
	}
	
	public boolean getSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<StudyAidListing> getStudyAidListing() {
		return studyAidListing;
	}
	public void setStudyAidListing(ArrayList<StudyAidListing> studyAidListing) {
		this.studyAidListing = studyAidListing;
	}
	
}
