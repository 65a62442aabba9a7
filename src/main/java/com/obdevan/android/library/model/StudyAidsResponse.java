/*
 * Parses a listing reply into two independent lists of StudyAidListing, the main study aids and
 * the pinned ones, alongside the success and status values.
 */
package com.obdevan.android.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyAidsResponse {
	private boolean success;
	
	private String status;
	
	private ArrayList<StudyAidListing> studyAidListings;
	
	private ArrayList<StudyAidListing> pinnedStudyAids;
	
	public StudyAidsResponse() {
	}
	
	public StudyAidsResponse(JSONObject json) {
		success = json.optBoolean("success");
		status = json.optString("status");
		
		// Each list is created up front, so a missing key or a value of another form leaves it
		// empty rather than null.
		studyAidListings = new ArrayList<StudyAidListing>();
		// An array yields one listing per object entry and skips the rest. A single object yields
		// a one-item list.
		JSONArray arrayStudyAidListing = json.optJSONArray("study_aids");
		if ( arrayStudyAidListing != null ) {
			int studyAidListingsLength = arrayStudyAidListing.length();
			for (int i = 0; i < studyAidListingsLength; i++) {
				JSONObject jObj = arrayStudyAidListing.optJSONObject(i);
				if ( jObj != null ) {
					studyAidListings.add(new StudyAidListing(jObj));
				}
			}
		}
		else {
			JSONObject jObj = json.optJSONObject("study_aids");
			if ( jObj != null ) {
				studyAidListings.add(new StudyAidListing(jObj));
			}
		}
		
		// Parsed the same way from "pinned_study_aids". A study aid present under both keys
		// becomes two separate objects, which are still equal by id.
		pinnedStudyAids = new ArrayList<StudyAidListing>();
		JSONArray arrayPinnedStudyAids = json.optJSONArray("pinned_study_aids");
		if ( arrayPinnedStudyAids != null ) {
			int pinnedStudyAidsLength = arrayPinnedStudyAids.length();
			
			for (int i = 0; i < pinnedStudyAidsLength; i++) {
				JSONObject jObj = arrayPinnedStudyAids.optJSONObject(i);
				if ( jObj != null ) {
					pinnedStudyAids.add(new StudyAidListing(jObj));
				}
			}
		}
		else {
			JSONObject jObj = json.optJSONObject("pinned_study_aids");
			if ( jObj != null ) {
				pinnedStudyAids.add(new StudyAidListing(jObj));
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
	
	public ArrayList<StudyAidListing> getStudyAidListings() {
		return studyAidListings;
	}
	
	/**
	 * The setter name is singular while the getter is getStudyAidListings. Both use the same
	 * field.
	 */
	public void setStudyAidListing(ArrayList<StudyAidListing> studyAidListings) {
		this.studyAidListings = studyAidListings;
	}
	
	public ArrayList<StudyAidListing> getPinnedStudyAids() {
		return pinnedStudyAids;
	}
	
	public void setPinnedStudyAids(ArrayList<StudyAidListing> pinnedStudyAids) {
		this.pinnedStudyAids = pinnedStudyAids;
	}
}
