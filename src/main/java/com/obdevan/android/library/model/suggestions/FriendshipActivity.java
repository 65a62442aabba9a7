/*
 * Wraps one friendship activity read from JSON. The base Activity constructor parses the shared
 * fields first, then this class adds an optional existing friend and an optional suggested friend.
 * Its model id comes from the suggested friend.
 */
package com.obdevan.android.library.model.suggestions;

import org.json.JSONObject;

public class FriendshipActivity extends Activity {
	private Friend existingFriend;
	private Friend suggestedFriend;

	public FriendshipActivity(JSONObject json) {
		super(json);

		// Each friend is built only when its key holds a JSON object; a missing key or a
		// non-object value leaves the field null.
		existingFriend = json.optJSONObject("existing_friend")!=null? new Friend(json.optJSONObject("existing_friend")) :null;
		suggestedFriend = json.optJSONObject("suggested_friend")!=null? new Friend(json.optJSONObject("suggested_friend")) :null;
	}

	public Friend getExistingFriend() {
		return existingFriend;
	}

	public void setExistingFriend(Friend existingFriend) {
		this.existingFriend = existingFriend;
	}

	public Friend getSuggestedFriend() {
		return suggestedFriend;
	}

	public void setSuggestedFriend(Friend suggestedFriend) {
		this.suggestedFriend = suggestedFriend;
	}
	
	@Override
	public int getModelId() {
		// This needs a suggested friend to be set, because the id is taken from that friend and
		// not from the activity's own id.
		return getSuggestedFriend().getId();
	}

}
