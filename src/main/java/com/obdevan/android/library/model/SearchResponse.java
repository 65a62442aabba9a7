/*
 * Parses a search reply JSON object into a success flag, a status text and a list of
 * StudyAidListing entries. The JSON constructor accepts "study_aids" either as an array or as a
 * single object, so an instance built from JSON always has a non-null list. The no-argument
 * constructor leaves the list null until setStudyAidListing is called.
 */
package com.obdevan.android.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResponse {

	private boolean success;

	private String status;

	private ArrayList<StudyAidListing> studyAidListing;

	public SearchResponse() {

	}

	public SearchResponse(JSONObject json) {
		this.success = json.optBoolean("success");
		this.status = json.optString("status");
		this.studyAidListing = new ArrayList<StudyAidListing>();
		StudyAidListing studyAidListingItem = null;

		// optJSONArray returns null when the key is missing or holds a non-array value, which
		// sends control to the single-object branch below.
		JSONArray arrayStudyAidListing = json.optJSONArray("study_aids");
		JSONObject objectStudyAidListing = null;
		if (arrayStudyAidListing != null) {
			int StudyAidListingLength = arrayStudyAidListing.length();
			for (int i = 0; i < StudyAidListingLength; i++) {
				objectStudyAidListing = arrayStudyAidListing.optJSONObject(i);
				// Array elements that are not objects, such as numbers or JSON null, are skipped
				// rather than failing the parse.
				if(objectStudyAidListing != null) {
					studyAidListingItem = new StudyAidListing(objectStudyAidListing);
					this.studyAidListing.add(studyAidListingItem);
				}
			}
		}else {
			objectStudyAidListing = json.optJSONObject("study_aids");
			if(objectStudyAidListing != null){
				studyAidListingItem = new StudyAidListing(objectStudyAidListing);
				this.studyAidListing.add(studyAidListingItem);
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
