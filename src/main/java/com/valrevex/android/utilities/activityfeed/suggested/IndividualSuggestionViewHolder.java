/*
 * Base holder for suggestion rows: it binds the annotated view fields when constructed, keeps the
 * click listener for subclasses and makes the whole row clickable on each setData. Subclasses call
 * super.setData first and supply onClick.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.obdevan.android.library.model.suggestions.Activity;

public abstract class IndividualSuggestionViewHolder<TActivity extends Activity>
	extends RecyclerView.ViewHolder
	implements View.OnClickListener {

	private SuggestionActivityClickListener suggestionActivityClickListener;

	public IndividualSuggestionViewHolder(View itemView, SuggestionActivityClickListener suggestionActivityClickListener) {

		super(itemView);

		this.suggestionActivityClickListener = suggestionActivityClickListener;

		// Binding runs after the listener is stored, so view fields are set before any setData
		// call.
		ButterKnife.bind(this, itemView);
	}

	public SuggestionActivityClickListener getSuggestionActivityClickListener() {
		return suggestionActivityClickListener;
	}

	public void setData(final Context context, final TActivity activity) {

		// Registers this holder as the row's listener, so a row tap reaches the subclass onClick.
		itemView.setOnClickListener(this);
	}
}
