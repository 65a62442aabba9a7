/*
 * Parses a related study aids response into its status text, its success flag and a list of
 * StudyAidListing entries.
 */
package com.obdevan.android.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedStudyAidResponse {
	private String status ;
	private boolean success;
	private ArrayList<StudyAidListing> relatedStudyAids;

	public RelatedStudyAidResponse(){}
	
	public RelatedStudyAidResponse(JSONObject json){
		status = json.optString("status");
		success = json.optBoolean("success");
		
		relatedStudyAids = new ArrayList<StudyAidListing>();
		JSONArray arrayRelatedStudyAids;

		// The "related_study_aids" key may hold an array or a single object, and both fill the
		// same list; non-object array elements are skipped, and a missing key leaves the list
		// empty.
		if((arrayRelatedStudyAids = json.optJSONArray("related_study_aids")) != null) {
			for (int i = 0, relatedStudyAidsLength = arrayRelatedStudyAids.length(); i < relatedStudyAidsLength; ++i) {
				JSONObject item = arrayRelatedStudyAids.optJSONObject(i);
				if(item != null) {
					relatedStudyAids.add(new StudyAidListing(item));
				}
			}
		} else {
			JSONObject item = json.optJSONObject("related_study_aids");
			if(item != null) {
				relatedStudyAids.add(new StudyAidListing(item));
			}
		}
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public boolean getSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public ArrayList<StudyAidListing> getRelatedStudyAids() {
		return relatedStudyAids;
	}
	public void setRelatedStudyAids(ArrayList<StudyAidListing> relatedStudyAids) {
		this.relatedStudyAids = relatedStudyAids;
	}
	
}
