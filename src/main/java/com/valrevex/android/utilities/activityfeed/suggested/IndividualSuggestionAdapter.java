/*
 * Feeds a RecyclerView at most two suggestion activities and picks a holder type for each item
 * from the activity's class. getItemViewType returns a layout resource id, which
 * onCreateViewHolder both inflates and switches on to build a friend, group or study aid holder.
 * onBindViewHolder then passes the activity at that position to the holder's setData.
 * dismissSuggestion swaps or removes an item in the list and notifies the view so the rows stay in
 * step with it.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.android.R;
import com.obdevan.android.library.model.suggestions.Activity;
import com.obdevan.android.library.model.suggestions.FriendshipActivity;
import com.obdevan.android.library.model.suggestions.GroupActivity;
import com.obdevan.android.library.model.suggestions.StudyAidActivity;

import java.util.ArrayList;

public class IndividualSuggestionAdapter<TActivity extends Activity>
	extends RecyclerView.Adapter<IndividualSuggestionViewHolder> {

	private final int NUMBER_OF_SUGGESTIONS_TO_DISPLAY_AT_ONCE = 2;

	private Context context;

	private ArrayList<TActivity> currentActivities;

	private SuggestionActivityClickListener suggestionActivityClickListener;

	private boolean imageDownloadAllowed = false;

	public IndividualSuggestionAdapter(Context
		context, ArrayList<TActivity> activities, boolean imageDownloadAllowed, SuggestionActivityClickListener suggestionActivityClickListener) {

		this.context = context;

		currentActivities = new ArrayList<>();
		// Copies only the first two entries: five activities give two rows and one gives one.
		// Later entries of the passed list are not kept.
		for (int i = 0; i < activities.size() && i < NUMBER_OF_SUGGESTIONS_TO_DISPLAY_AT_ONCE; i++) {
			currentActivities.add(activities.get(i));
		}

		this.imageDownloadAllowed = imageDownloadAllowed;

		this.suggestionActivityClickListener = suggestionActivityClickListener;
	}

	@Override public IndividualSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The view type is itself a layout id, so it can be inflated directly.
		View v = LayoutInflater.from(context).inflate(viewType, null, false);

		IndividualSuggestionViewHolder viewHolder = null;

		switch (viewType) {
			case R.layout.list_item_suggested_friend:
				viewHolder = new IndividualFriendViewHolder(v, imageDownloadAllowed, suggestionActivityClickListener);
				break;
			case R.layout.list_item_suggested_group:
				viewHolder = new IndividualGroupViewHolder(v, imageDownloadAllowed, suggestionActivityClickListener);
				break;
			case R.layout.study_aid_mini_view:
				viewHolder = new IndividualStudyAidViewHolder(v, suggestionActivityClickListener);
				break;
			default:
				break;
		}

		return viewHolder;
	}

	@Override public void onBindViewHolder(IndividualSuggestionViewHolder holder, int position) {

		TActivity activity = currentActivities.get(position);

		holder.setData(context, activity);
	}

	/**
	 * Checks run in the order study aid, friendship, group. An activity of none of these types
	 * gets 0, which matches no case in onCreateViewHolder.
	 */
	@Override public int getItemViewType(int position) {

		int id = 0;

		TActivity activity = currentActivities.get(position);

		if (activity instanceof StudyAidActivity) {
			id = R.layout.study_aid_mini_view;
		} else if (activity instanceof FriendshipActivity) {
			id = R.layout.list_item_suggested_friend;
		} else if (activity instanceof GroupActivity) {
			id = R.layout.list_item_suggested_group;
		}

		return id;
	}

	/**
	 * Row ids come from each activity's model id.
	 */
	@Override public long getItemId(int position) {
		return currentActivities.get(position).getModelId();
	}

	@Override public int getItemCount() {
		return currentActivities.size();
	}

	/**
	 * With a replacement, the row keeps its position and is rebound. With null, the row is removed
	 * and later rows move up by one. Because the method is synchronized, calls on the same adapter
	 * run one at a time.
	 */
	public synchronized void dismissSuggestion(int position, TActivity replacementActivity) {

		if (replacementActivity != null) {
			currentActivities.set(position, replacementActivity);
			notifyItemChanged(position);
			Log.d(IndividualSuggestionAdapter.this.getClass().getSimpleName() + ".dismissSuggestion()", "currentActivities.size = " + currentActivities
				.size());
		} else {
			currentActivities.remove(position);
			notifyItemRemoved(position);
			Log.d(IndividualSuggestionAdapter.this.getClass().getSimpleName() + ".dismissSuggestion()", "currentActivities.size = " + currentActivities
				.size());
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it skip the notify calls.
	 */
	public ArrayList<TActivity> getCurrentActivities() {
		return currentActivities;
	}
}
