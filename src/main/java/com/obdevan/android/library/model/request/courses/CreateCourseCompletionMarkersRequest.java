package com.obdevan.android.library.model.request.courses;

import com.obdevan.android.library.model.request.BaseRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Request model that carries a list of course item ids and turns itself into a JSON body through
 * BaseRequest's Gson.
 */
public class CreateCourseCompletionMarkersRequest extends BaseRequest {

	private ArrayList<Integer>  courseModuleIds;

	/**
	 * This constructor leaves the list null. Gson omits null fields by default, so the body is
	 * then {}.
	 */
	public CreateCourseCompletionMarkersRequest() {
	}

    // EXPECTED COURSE ITEM ID
	public CreateCourseCompletionMarkersRequest(int courseItemId) {
		this();
        courseModuleIds = new ArrayList<>();
		courseModuleIds.add(courseItemId);
	}

    // EXPECTED COURSE ITEM IDS
	public CreateCourseCompletionMarkersRequest(ArrayList<Integer> courseItemIds) {
		this();
        // The caller's list is stored by reference, so later changes to that list show up in the
        // body.
        courseModuleIds = (courseItemIds);
	}

    public ArrayList<Integer> getCourseItemIds() { return this.courseModuleIds; }
    public void setCourseItemIds(ArrayList<Integer> courseItemIds) { this.courseModuleIds = courseItemIds; }


    @Override
	public JsonObject getRequestBody() {
		Gson gson = getGson();

		// Under the underscore policy, the field courseModuleIds becomes the key
		// "course_module_ids". For example, the single-id constructor with 12 gives
		// {"course_module_ids":[12]}.
		return gson.toJsonTree(this).getAsJsonObject();
	}
}
