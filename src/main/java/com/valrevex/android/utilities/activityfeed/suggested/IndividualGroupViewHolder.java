/*
 * Shows one suggested group in a list row: it tags the row with a string built from the group id,
 * sets the name, loads a round logo and resets the join controls. The logo comes from its URL
 * through Picasso only when image downloads are allowed and the group has a logo. Otherwise, or if
 * that load fails, the group avatar drawable is shown, and every path hides the progress bar. A
 * tap on the join button disables it and reports the group id to the shared click listener.
 */
package com.valrevex.android.utilities.activityfeed.suggested;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.valrevex.android.R;
import com.obdevan.android.library.model.suggestions.GroupActivity;
import com.obdevan.android.library.utilities.CircleTransform;
import com.obdevan.android.library.views.FetchableImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class IndividualGroupViewHolder
	extends IndividualSuggestionViewHolder<GroupActivity> {

	/**
	 * Builds the simple class name, an underscore and the group id; id 42 gives
	 * "IndividualGroupViewHolder_42".
	 */
	private static String itemViewTagFormat = "%s_%d";

	@BindView (R.id.suggested_group_list_item_logo_progress_bar) ProgressBar logoProgressBar;
	@BindView (R.id.suggested_group_list_item_logo_image_view) FetchableImageView logoImageView;
	@BindView (R.id.suggested_group_list_item_group_name_text_view) TextView nameTextView;
	@BindView (R.id.suggested_group_list_item_request_to_join_button) Button requestToJoinButton;
	@BindView (R.id.suggested_group_list_item_request_sent_text_view) TextView requestSentTextView;

	/**
	 * Set once by the constructor; setData fetches the remote logo only when this is true.
	 */
	private boolean imageDownloadAllowed = false;

	public IndividualGroupViewHolder(View view, boolean imageDownloadAllowed, SuggestionActivityClickListener suggestionActivityClickListener) {
		super(view, suggestionActivityClickListener);
		this.imageDownloadAllowed = imageDownloadAllowed;
	}

	public static String getItemViewTag(int groupId) {

		return String.format(itemViewTagFormat, IndividualGroupViewHolder.class.getSimpleName(), groupId);
	}

	/**
	 * Every visible state is set on each call, because a holder is reused for different groups as
	 * rows scroll.
	 */
	public void setData(final Context context, final GroupActivity activity) {

		super.setData(context, activity);

		String tag = getItemViewTag(activity.getId());

		itemView.setTag(tag);
		requestToJoinButton.setTag(tag);

		nameTextView.setText(activity.getSafeTitle(context));

		// Both conditions must hold, so the placeholder is shown when downloads are off or the
		// group has no logo.
		if (imageDownloadAllowed && activity.hasLogo()) {
			Picasso.with(context)
				.load(activity.getLogo().getLogo().getUrl())
				.transform(new CircleTransform())
				.into(logoImageView, new Callback() {
					@Override public void onSuccess() {

						logoProgressBar.setVisibility(View.GONE);
						logoImageView.setVisibility(View.VISIBLE);
					}

					@Override public void onError() {

						logoProgressBar.setVisibility(View.GONE);

						//Set placeholder image
						Picasso.with(context).load(R.drawable.avatar_group).transform(new CircleTransform()).into(logoImageView);

						logoImageView.setVisibility(View.VISIBLE);
					}
				});
		} else {
			logoProgressBar.setVisibility(View.GONE);
			//Set placeholder image
			Picasso.with(context).load(R.drawable.avatar_group).transform(new CircleTransform()).into(logoImageView);
			logoImageView.setVisibility(View.VISIBLE);
		}

		// Re-enables the button and hides the sent text, because a click on an earlier binding of
		// this holder may have left the button disabled.
		requestToJoinButton.setVisibility(View.VISIBLE);
		requestToJoinButton.setEnabled(true);
		requestToJoinButton.setAlpha(1f);

		requestSentTextView.setVisibility(View.GONE);

		// This replaces the string tag set above, so the button's final tag is the holder itself.
		requestToJoinButton.setTag(this);
		requestToJoinButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View button) {
				// Without a listener the tap does nothing and the button stays enabled. With one,
				// the button is disabled before reporting, so repeat taps send nothing until the
				// holder is bound again.
				if (getSuggestionActivityClickListener() != null) {
					requestToJoinButton.setEnabled(false);
					getSuggestionActivityClickListener().onRequestToJoinButtonClick(
						activity.getId());
				}
			}
		});

	}

	/**
	 * Row taps do nothing here; only the join button reacts.
	 */
	@Override public void onClick(View v) {
	}

	/**
	 * For "IndividualGroupViewHolder_42", splitting on "_" gives two parts, and parts[1] parses to
	 * 42.
	 */
	private int getGroupIdFromTag(String tag) {

		String[] parts = tag.split("_");

		return Integer.valueOf(parts[1]);
	}
}
